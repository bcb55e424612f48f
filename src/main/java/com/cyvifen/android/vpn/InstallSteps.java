package com.cyvifen.android.vpn;

import com.cyvifen.android.security.OverlayPermission;

import java.util.ArrayList;
import java.util.List;

public class InstallSteps {
	final InstallationFlow flow;
	List<InstallStep> steps = null;
	List<InstallStep> allSteps = new ArrayList<InstallStep>();

	public int stepIndex;
	public int currentScreen;
	public final int invalidScreen = -1;
	public InstallStep currentStep;

	InstallSteps(final InstallationFlow forFlow) {
		flow = forFlow;
		// construct the steps
		allSteps.add(new InstallStep(flow, "INIT", invalidScreen, 1));
		allSteps.add(new InstallStep(flow, "START", invalidScreen, 2));
		if (CyviFenApplication.isMarshmallow) {
			allSteps.add(new InstallStep(flow, "OVERLAY", 20, 21));
			if (!OverlayPermission.canDrawOverlays()) {
				OverlayPermission.openOverlaySettings();
			}
		}
		if (CyviFenApplication.isIceCreamSandwich) {
			allSteps.add(new InstallStep(flow, "CERT", 3, 4));
		}
		allSteps.add(new InstallStep(flow, "ADMIN", 5, 6));
		allSteps.add(new InstallStep(flow, "PASSWORD", invalidScreen, 7));
		allSteps.add(new InstallStep(flow, "PASS_UNDERSTOOD", invalidScreen, 107));
		if (CyviFenApplication.isIceCreamSandwich) {
			allSteps.add(new InstallStep(flow, "VPN", 8, 9));
		}
		allSteps.add(new FinishStep(flow, "FINISH", invalidScreen, 10));
		stepIndex = 0;
		currentScreen = 0;
		// BUILD THE STEPS
		steps = allSteps;
		currentStep = steps.get(stepIndex);
	}

	final void advance() {
		if (flow.tracker.isComplete()) {
			flow.tracker.completeStep();
		}
		else {
			while (currentStep.completed) {
				currentStep = steps.get(++stepIndex);
			}
			currentStep.perform();
		}
	}

	final void goBack() {
		currentStep.completed = false;
		--stepIndex;
		if (stepIndex < 0) stepIndex = 0;
		currentStep = steps.get(stepIndex);
		currentStep.perform();
	}

	public boolean evaluateStep(final String stepName, boolean ret) {
		try {
			if (stepName.equals("START")) {
				if (CyviFenApplication.packageName.equals("com.nativ.vpn")) {
					ret = InstallationFlow.userAcceptedLicense;
				}
			}
			else if (stepName.equals("OVERLAY")) {
				ret = OverlayPermission.canDrawOverlays();
			}
			else if (stepName.equals("CERT")) {
				ret = CertificateInstallerActivity.isCertInstalled();
			}
			else if (stepName.equals("ADMIN")) {
				ret = flow.isAdminActive();
			}
			else if (stepName.equals("VPN")) {
				ret = flow.isVpnReady();
			}
			else if (stepName.equals("FINISH")) {
				ret = false;
			}
		}
		catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
