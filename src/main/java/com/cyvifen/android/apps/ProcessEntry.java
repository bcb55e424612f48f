/*
 * Holds what the tracker has learned about one process name: state, last importance and miss
 * count. promote marks it allowed and saves the tracker's list.
 */
package com.cyvifen.android.apps;

class ProcessEntry {
	int state; // -1 unknown, 0 reject, 1 allow
	int importance;
	int missCount;
	final ForegroundAppTracker owner;

	ProcessEntry(ForegroundAppTracker ownerClass) {
		owner = ownerClass;
		state = -1;
		importance = 0;
		missCount = 0;
	}

	ProcessEntry(ForegroundAppTracker ownerClass, int s) {
		owner = ownerClass;
		importance = 0;
		missCount = 0;
		state = s;
	}

	public void promote() {
		state = 1;
		owner.save();
	}

}
