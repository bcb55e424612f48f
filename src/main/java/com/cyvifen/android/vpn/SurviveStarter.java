package com.cyvifen.android.vpn;

/**
 * Started by Survive, on a thread of its own ("services"), for a service whose thread has died:
 * starts that service again (see Survive.startServiceById), which starts a new thread.
 */
class SurviveStarter implements Runnable {
	final int serviceId;

	SurviveStarter(int serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public void run() {
		try {
			VpnLoop.logMessage(true, "service " + serviceId + " thread is not alive, restarting");
			Survive.startServiceById(serviceId);
		} catch (Exception e) {
			VpnLoop.logException("restarting service " + serviceId, e);
		}
	}
}
