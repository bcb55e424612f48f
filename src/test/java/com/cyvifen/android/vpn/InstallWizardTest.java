package com.cyvifen.android.vpn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tom.vpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallWizardTest {
    BackendStandIn server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void explore() throws Exception {
        Activity client = Robolectric.buildActivity(NsVpnClient.class).setup().get();
        Intent next = shadowOf(client).getNextStartedActivity();
        System.out.println("NEXT " + next);
        InstallationFlow flow = Robolectric.buildActivity(InstallationFlow.class, next).setup().get();
        for (int i = 0; i < 15; i++) {
            System.out.println("SCREEN " + InstallSteps.class + " " + InstallationFlow.flowController.currentScreen + " step " + InstallationFlow.flowController.currentStep.stepName + " : " + texts(flow.findViewById(R.id.main_layout)));
            flow.findViewById(R.id.main_button).performClick();
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(flow).getNextStartedActivity();
            System.out.println("STARTED " + started);
        }
    }
}
