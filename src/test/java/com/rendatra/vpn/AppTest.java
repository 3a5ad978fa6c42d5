/*
 * Base class for the Robolectric app tests. Before each test it resets the tunnel status, marks
 * VPN consent as given, starts a BackendServer and brings MainActivity through setup; after each
 * test it stops the backend and the activity. Its helpers open the right-hand drawer and tap a
 * row, poll the main looper until a condition holds, read a URL, and sample the centre pixel of an
 * image view or flag drawable so tests can tell which flag is shown.
 */
package com.rendatra.vpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rendatra.vpn.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Each test starts with the backend stand-in running, no tunnel, the VPN permission already
 * given, and MainActivity on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    BackendServer backend;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        OpenVPNService.setDefaultStatus();
        // A null prepare result means VpnService.prepare reports that no consent dialog is needed.
        ShadowVpnService.setPrepareResult(null);
        backend = new BackendServer();
        // setup() runs create, start, post-create, resume and visible, so the views exist when the
        // test body starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Also closes the main screen, so that no test leaves a receiver to the next. */
    @After
    public void stop() throws Exception {
        backend.stop();
        // Skips teardown when a test has already destroyed the activity itself.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Opens the server list from the main screen and taps the row at position. */
    RecyclerView pick(int position) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.ll_select_country).performClick();
        // The drawer slides open over looper time, so the test waits for it instead of checking at
        // once.
        waitFor("the server list", 5, () -> drawerOpen(drawer, GravityCompat.END));
        RecyclerView list = activity.findViewById(R.id.serverListRv);
        // Scrolling first gives the row at position a view holder;
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out.
        list.scrollToPosition(position);
        waitFor("row " + position, 5, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return list;
    }

    boolean buttonReads(int stringId) {
        return text(R.id.btn_connect).getText().toString().equals(activity.getString(stringId));
    }

    /** Whether the drawer at gravity is open, once the frames that move it have been drawn. */
    static boolean drawerOpen(DrawerLayout drawer, int gravity) {
        // computeScroll advances the drawer's settle animation, which otherwise moves only as
        // frames are drawn.
        drawer.computeScroll();
        return drawer.isDrawerOpen(gravity);
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after the given seconds. */
    static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall time because each turn also sleeps real time, which lets work off
        // the main looper run.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each turn moves the looper clock on by 100 ms. A 5-second wait with 20 ms sleeps can
            // therefore take up to about 250 turns, which is roughly 25 s of looper time; this is
            // how a 40-second wait covers a 20-second delay that the app has posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** What the backend answers at url. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The colour at the middle of what the image view shows. */
    static int shownColor(ImageView view) {
        // Returns 0 while nothing is shown or the view has not been laid out, so a waitFor on a
        // colour keeps polling.
        if (view.getDrawable() == null || view.getWidth() == 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Draws the view into a bitmap of its own size and samples the centre, so a scaled solid
        // flag gives the same colour as the raw drawable.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The colour of a solid flag drawable. */
    static int flagColor(int drawableId) {
        // Decodes the resource without any view, which gives the colour that shownColor should
        // match once that flag has loaded.
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
