package com.cyvifen.android.vpn;

public class InstallStep {
    final InstallationFlow flow;
    public String stepName = "";
    public int successScreen = 0;
    public int failureScreen = 0;
    public int showCount = 0;
    public boolean completed = false;
    public boolean succeeded = false;

    InstallStep(final InstallationFlow flow, final String name, final int successResult, final int failureResult) {
        this.flow = flow;
        this.stepName = name;
        successScreen = successResult;
        failureScreen = failureResult;
    }

    public void perform() {
        showCount++;
        final boolean result = InstallationFlow.flowController.evaluateStep(stepName, false);
        succeeded = result;
        completed = result;
        if (completed) {
            InstallationFlow.flowController.advance();
        }
        else {
            if ((InstallationFlow.flowController.currentScreen == successScreen)
                    || (InstallationFlow.flowController.currentScreen == failureScreen)) {
                InstallationFlow.flowController.currentScreen = failureScreen;
            }
            else {
                if (successScreen != InstallationFlow.flowController.invalidScreen)
                    InstallationFlow.flowController.currentScreen = successScreen;
                else
                    InstallationFlow.flowController.currentScreen = failureScreen;
            }
            showScreen();
        }
    }

    protected void showScreen() {
        PrimaryServerClient.sendLog("install: on action " + InstallationFlow.flowController.currentStep.stepName
                + "(showed " + InstallationFlow.flowController.currentStep.showCount + " times) showing screen "
                + Integer.toString(InstallationFlow.flowController.currentScreen));
        if (InstallationFlow.flowController.currentScreen == failureScreen)
            InstallationFlow.flowController.currentStep.updateCompleted();
        flow.showScreen(InstallationFlow.flowController.currentScreen);
    }

    public void updateCompleted() {
        if (stepName.equals("FINISH"))
            completed = false;
        else
            completed = true;
    }
}
