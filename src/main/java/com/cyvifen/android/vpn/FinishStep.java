package com.cyvifen.android.vpn;

/**
 * The last step. It shows the finish screen like any step, and it is the flow's tracker: once its
 * screen was shown, InstallSteps.advance hands the next press to completeStep, which ends the install
 * by asking the primary server whether the device is active.
 */
class FinishStep extends InstallStep {

	FinishStep(final InstallationFlow flow, final String name, final int successResult, final int failureResult) {
		super(flow, name, successResult, failureResult);
		flow.tracker = this;
	}

	boolean isComplete() {
		return InstallationFlow.flowController.currentStep == this && showCount > 0;
	}

	void completeStep() {
		PrimaryServerClient.sendLog("install: all steps done, asking primary");
		flow.askPrimary(true);
	}
}
