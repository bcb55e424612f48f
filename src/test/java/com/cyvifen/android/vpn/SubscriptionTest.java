package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.apps.AppStatus;
import com.store.iab.billing.util.BillingHelper;
import com.store.iab.billing.util.Purchase;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;

import static com.cyvifen.android.TestBackend.replies;
import static com.cyvifen.android.vpn.InstallWizardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A finished install that needs a subscription asks the server and the store, then reports. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    BackendStandIn server;

    @Before
    public void installedButUnsubscribed() {
        SettingsLoader.installationFinished = true;
        CyviFenApplication.buySubsNeeded = true;
        CertificateInstallerActivity.saveCertInstalledState(true);
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static long reports() {
        return BackendStandIn.requests.stream().filter(r -> "subs_report".equals(r.get("command"))).count();
    }

    /** Waits for the wizard's message dialog with that text. */
    static void message(InstallationFlow flow, int text) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && flow.getString(text).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
    }

    @Test
    public void pushedBuySubsLeadsToTheSubscriptionAndUnpaidStaysBlockedAtRegistration() throws Exception {
        // An item that no other test buys: the billing stand-in keeps its purchases.
        server = TestBackend.start("subs_info=scn=weekly&idp=pay3", "subs_report=ok=no&has_admin=no");
        CyviFenApplication.buySubsNeeded = false;
        ProfileSettings.setProfile(2);
        ProfileSettings.activeProtection = true;
        CyviFenApplication.commandHandler.handleCommand("buy_subs", "0", 0);
        assertTrue(CyviFenApplication.prefs.getBoolean("BuySubsNeeded", false));
        InstallationFlow flow = startWizard();
        waitFor(() -> flow.findViewById(com.tom.vpn.R.id.webview) != null);
        assertEquals("zebra", TestBackend.lastRequest("subs_report").get("token"));
        assertEquals("weekly", TestBackend.lastRequest("subs_report").get("scn"));
        assertEquals("pay3", TestBackend.lastRequest("subs_report").get("idp"));
        assertFalse(flow.isFinishing() || InstallationFlow.state.purchased);
        assertTrue(CyviFenApplication.buySubsNeeded);
        assertEquals(InstallationFlow.class.getName(), launch().getComponent().getClassName());
        AppStatus status = new AppStatus();
        status.update(null, 1, false, false, 0);
        assertEquals("HighFiltrationLevelAndExpired", status.reason);
    }

    @Test
    public void freeItemFinishesWithoutStoreAndBadServerDataStops() throws Exception {
        server = TestBackend.start("subs_info=scn=freefreefree&idp=pay1");
        InstallationFlow flow = startWizard();
        waitFor(flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        assertFalse(CyviFenApplication.buySubsNeeded);
        CyviFenApplication.buySubsNeeded = true;
        replies("subs_info=idp=pay1"); // no item named
        InstallationFlow bad = startWizard();
        message(bad, R.string.alert_server_data_error);
        assertEquals(0, reports());
    }

    @Test
    public void purchaseIsReportedAndApprovedThenStoreRulesHold() throws Exception {
        server = TestBackend.start("subs_info=scn=monthly&idp=pay1", "subs_report=ok=yes&has_admin=yes");
        BillingHelper.addPurchaseForTest(new Purchase("order1", "monthly", 1234L, 0, "pay1", "tok1"));
        InstallationFlow flow = startWizard();
        waitFor(flow::isFinishing);
        assertEquals("tok1", TestBackend.lastRequest("subs_report").get("token"));
        assertFalse(CyviFenApplication.buySubsNeeded || CyviFenApplication.prefs.getBoolean("BuySubsNeeded", true));
        assertTrue(CyviFenApplication.prefs.getBoolean("SubscriptionServerApproved", false));
        assertEquals("order1", CyviFenApplication.prefs.getString("SubscriptionOrderId", ""));
        assertEquals(WebSite.class.getName(), launch().getComponent().getClassName());

        // the store already holds this item for the user: another account must buy it
        CyviFenApplication.buySubsNeeded = true;
        message(startWizard(), R.string.switch_google_user);
        // a purchase for another payload is not taken nor reported
        replies("subs_info=scn=yearly&idp=pay2");
        BillingHelper.addPurchaseForTest(new Purchase("order2", "yearly", 1234L, 0, "other", "tok2"));
        InstallationFlow other = startWizard();
        waitFor(() -> "yearly".equals(InstallationFlow.state.sku));
        assertFalse(InstallationFlow.state.purchased || other.isFinishing());
        assertNull(other.subsRequest);
        assertEquals(1, reports());
    }
}
