/*
 * Drives MainActivity through its connect paths using the local backend and the OpenVPNService
 * status. Results are checked through the button text, the vpn.ovpn file written in the app's
 * files directory, toasts, dialogs, SharedPreference and the status string. Connecting counts as
 * done once the button reads the disconnect string. Asking the backend for a country returns a
 * link, and fetching that link returns the config text.
 */
package com.rendatra.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;

import de.blinkt.openvpn.core.OpenVPNService;

/** Connecting, disconnecting and the tunnel's states, each from MainActivity with the backend stand-in. */
public class ConnectionTest extends AppTest {
    private String vpnConfig() throws Exception {
        return new String(Files.readAllBytes(activity.getFileStreamPath("vpn.ovpn").toPath()));
    }

    private void connect() throws Exception {
        activity.findViewById(R.id.btn_connect).performClick();
        waitFor("the connection", 10, () -> buttonReads(R.string.disconnect));
    }

    @Test
    public void connectFetchesConfigStartsVpnAndRunsTimer() throws Exception {
        connect();
        // The inner get returns the link for the country and the outer get fetches that link, so
        // the saved file must equal what the backend serves, character for character.
        assertEquals(get(get(Utils.getServerLink() + "?country=United States")), vpnConfig());
        assertTrue(vpnConfig().contains("remote us1.vpn.test 1194"));
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        // The pattern accepts only 1 to 9 seconds, so the timer must have started from zero and be
        // counting.
        waitFor("the timer", 5, () -> text(R.id.tv_time).getText().toString().matches("0h 0m [1-9]s"));
    }

    @Test
    public void withNoAdFilledConnectingGoesStraightToTheBackend() throws Exception {
        LinearLayout ads = activity.findViewById(R.id.native_ad_container);
        assertEquals(0, ads.getChildCount());
        connect();
    }

    @Test
    public void countryWithNoServerToastsAndOpensTheList() throws Exception {
        // Passes the Australia link back as the link parameter with each & written as @@@, since a
        // raw & would start a new query parameter; after this call, row 11 is expected to give the
        // not_ready toast and reopen the list.
        String link = get(Utils.getServerLink() + "?country=Australia");
        get(Utils.getServerLink() + "?link=" + link.replace("&", "@@@"));
        pick(11);
        waitFor("the toast", 10, () -> activity.getString(R.string.not_ready).equals(ShadowToast.getTextOfLatestToast()));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        waitFor("the server list", 5, () -> drawerOpen(drawer, GravityCompat.END));
    }

    @Test
    public void refusedVpnPermissionToasts() throws Exception {
        Intent ask = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result makes the activity start that intent to ask for VPN consent.
        ShadowVpnService.setPrepareResult(ask);
        activity.findViewById(R.id.btn_connect).performClick();
        // Answers the consent request as cancelled; the app must then toast and write no config.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.permission_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getFileStreamPath("vpn.ovpn").exists());
    }

    @Test
    public void serverNotConnectedIn20SecondsIsReportedAndAnotherFetched() throws Exception {
        pick(11);
        waitFor("the config", 10, () -> activity.getFileStreamPath("vpn.ovpn").exists());
        // The time of the first download. The report must come at least 19 s later, which allows 1
        // s of slack on the 20-second limit.
        long downloaded = System.currentTimeMillis();
        waitFor("the report", 40, () -> {
            try {
                // The Australia answer stops starting with https once the app has reported that
                // server, so the loop polls the backend until that change.
                return !get(Utils.getServerLink() + "?country=Australia").startsWith("https");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(System.currentTimeMillis() - downloaded >= 19000);
        // A second download rewrites vpn.ovpn, and a modified time at least 19 s after the first
        // shows that a new config was fetched after the report.
        waitFor("another config", 10, () -> activity.getFileStreamPath("vpn.ovpn").lastModified() - downloaded >= 19000);
    }

    @Test
    public void disconnectAsksFirstThenStops() throws Exception {
        connect();
        activity.findViewById(R.id.btn_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave both the tunnel status and the button as they
        // were.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        assertTrue(buttonReads(R.string.disconnect));

        activity.findViewById(R.id.btn_connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        waitFor("the button", 5, () -> buttonReads(R.string.connect));
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        // Lets any posted work finish before the saved time is read; that time must be back at 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new SharedPreference(activity).getTime());
    }

    @Test
    public void autoSelectSavesShowsAndConnectsServer1To10() throws Exception {
        activity.findViewById(R.id.rl_auto_select_sever).performClick();
        connect();
        int picked = new SharedPreference(activity).getCurrentServer();
        assertTrue(picked >= 1 && picked <= 10);
        String country = new SharedPreference(activity).getServer().getCountry();
        assertEquals(country, text(R.id.tv_select_country).getText().toString());
        // split("remote ")[1] is everything after the first remote keyword, so that host, port and
        // the rest of the country's config must appear in the saved file.
        assertTrue(vpnConfig().contains("remote " + get(get(Utils.getServerLink() + "?country=" + country)).split("remote ")[1]));
    }

    @Test
    public void stoppedWhileConnectingRetriesWithAutoAndWalksTheLinks() throws Exception {
        pick(11);
        waitFor("the tunnel to start", 10, () -> text(R.id.log_tv).getText().toString().equals(activity.getString(R.string.connecting_toastt)));
        // Lets 300 ms of real time and the queued work pass, so that the stop lands while the
        // tunnel is still connecting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // Confirming the stop while connecting must lead to a new connection through auto select,
        // whose first link gives the us1 remote.
        waitFor("the first auto link", 15, () -> buttonReads(R.string.disconnect));
        assertTrue(vpnConfig().contains("remote us1.vpn.test 1194"));
    }

    @Test
    public void tunnelStatesAndTrafficAreShown() throws Exception {
        String[][] states = {{"WAIT", activity.getString(R.string.waiting_for_server)}, {"AUTH", activity.getString(R.string.server_authen)},
                {"RECONNECTING", activity.getString(R.string.state_reconnecting)}, {"NONETWORK", activity.getString(R.string.no_network)}};
        for (String[] state : states) {
            // Each state name is broadcast on the local connectionState action, and the log text
            // must change to that state's string.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("connectionState").putExtra("state", state[0]));
            waitFor(state[0], 5, () -> text(R.id.log_tv).getText().toString().equals(state[1]));
        }
        // A broadcast with download and upload extras must update both traffic fields, and the
        // icon must be visible afterwards.
        Intent traffic = new Intent("connectionState").putExtra("download", "12.5 KB/s").putExtra("upload", "3.1 KB/s");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(traffic);
        waitFor("the traffic", 5, () -> text(R.id.tv_download).getText().toString().equals("12.5 KB/s"));
        assertEquals("3.1 KB/s", text(R.id.tv_upload).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_icon).getVisibility());
    }
}
