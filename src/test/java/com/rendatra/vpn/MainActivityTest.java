/*
 * Checks MainActivity's main screen, drawers, left menu and storage permission handling, starting
 * from the shared setup. State is read through views, the queue of started activities, toasts and
 * the drawer layout. Flags are checked by colour because an ImageView has no getter for the
 * resource it shows.
 */
package com.rendatra.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.rendatra.vpn.view.MainFragment;
import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the drawers, the menu and the permission check, each from MainActivity. */
public class MainActivityTest extends AppTest {
    @Test
    public void firstStartShowsUnitedStatesAndConnect() throws Exception {
        ImageView flag = activity.findViewById(R.id.iv_country);
        // Waits because the flag appears only after loading; the United States flag comes from the
        // default saved server.
        waitFor("the flag", 10, () -> shownColor(flag) == flagColor(R.drawable.flag_united_states));
        assertEquals("United States", text(R.id.tv_select_country).getText().toString());
        assertTrue(buttonReads(R.string.connect));
        // The ripple behind the connect button must already be animating while the app is
        // disconnected.
        assertTrue(((RippleBackground) activity.findViewById(R.id.main_ripple)).isRippleAnimationRunning());
    }

    @Test
    public void pickedServerIsMarkedShownAndConnected() throws Exception {
        // Picking row 1 must connect on its own, with no tap on the connect button.
        RecyclerView list = pick(1);
        waitFor("the connection", 10, () -> buttonReads(R.string.disconnect));
        assertEquals("Japan", text(R.id.tv_select_country).getText().toString());
        ImageView flag = activity.findViewById(R.id.iv_country);
        waitFor("the flag", 10, () -> shownColor(flag) == flagColor(R.drawable.flag_japan));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        waitFor("the server list to close", 5, () -> !drawerOpen(drawer, GravityCompat.END));
        // Row 1 must be selected and row 0 must not, so the adapter's mark follows the index saved
        // by the pick.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void recreatedShowsOneMainScreenAndDestroyedLeavesNoReceiver() throws Exception {
        // recreate() rebuilds the activity as on a configuration change; exactly one MainFragment
        // must result, not one for each creation.
        controller.recreate();
        activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
        pick(1);
        waitFor("the connection", 10, () -> buttonReads(R.string.disconnect));
        controller.pause().stop().destroy();
        // sendBroadcast returns false when no receiver matches, so this shows that the destroyed
        // activity unregistered its connectionState receiver.
        assertFalse(LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("connectionState")));
    }

    @Test
    public void noNetworkToastsAndFetchesNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what netCheck treats as offline, so the click must toast and
        // write no config.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals(activity.getString(R.string.no_internet_toast), ShadowToast.getTextOfLatestToast());
        // Half a second gives a fetch, if one had started, time to write the file before the
        // check.
        Thread.sleep(500);
        assertFalse(activity.getFileStreamPath("vpn.ovpn").exists());
    }

    @Test
    public void backClosesRightDrawerThenLeftThenLeaves() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // toggleDrawerSelect opens the right drawer and rl_menu opens the left, so both are open
        // before Back is tested.
        activity.toggleDrawerSelect();
        activity.findViewById(R.id.rl_menu).performClick();
        waitFor("both drawers", 5, () -> drawerOpen(drawer, GravityCompat.END) && drawerOpen(drawer, GravityCompat.START));
        // Each Back closes one drawer, the right one first; with none open, Back finishes the
        // activity.
        activity.onBackPressed();
        waitFor("the right drawer to close", 5, () -> !drawerOpen(drawer, GravityCompat.END));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        waitFor("the left drawer to close", 5, () -> !drawerOpen(drawer, GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionGrantedOrActivityCloses() {
        // The check returns the current grant; when the permission is denied it also requests it,
        // and the next lines read that request back.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.isStoragePermissionGranted());
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(activity.isStoragePermissionGranted());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Answering that request with a denial must close the activity.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftMenuOpensServerListStoreWebPagesAndShare() throws Exception {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view_left)).getMenu();
        // select_server_menu must open the server list in the right drawer.
        menu.performIdentifierAction(R.id.select_server_menu, 0);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        waitFor("the server list", 5, () -> drawerOpen(drawer, GravityCompat.END));
        menu.performIdentifierAction(R.id.nav_app_barcode, 0);
        // Before any activity handles market links, nav_app_barcode must start nothing, which
        // matches isIntentAvailable returning false.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity that answers ACTION_VIEW market links in the default category, so
        // that isIntentAvailable finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        int[] storeItems = {R.id.nav_app_barcode, R.id.nav_app_antivirus, R.id.nav_clear_the_trash, R.id.nav_weather, R.id.rate};
        String[] pages = {"com.rendatra.barcodescanner", "com.rendatra.antivirus", "com.rendatra.applock", "com.weatherlike", "com.rendatra.vpn"};
        // storeItems and pages are paired by index: each menu item must open the store page for
        // the matching id.
        for (int i = 0; i < storeItems.length; i++) {
            menu.performIdentifierAction(storeItems[i], 0);
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=" + pages[i], started.getDataString());
        }

        menu.performIdentifierAction(R.id.nav_tutorial, 0);
        // The tutorial item and the policy item must open the same page.
        assertEquals("https://vpn-app.example/vpn/privacy.html", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_policy, 0);
        assertEquals("https://vpn-app.example/vpn/privacy.html", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Share wraps the send intent in a chooser, and the text inside must end with the store
        // link from getLinkShare.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Utils.getLinkShare()));
    }
}
