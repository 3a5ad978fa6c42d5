// Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. It keeps
// the tunnel's state and tells the app of each change as the library does: a local broadcast
// "connectionState" with the extra "state".
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService {
    private static String status;
    private static Context context;
    /** Counts starts and stops: a tunnel stopped before it came up stays down. */
    private static volatile int attempt;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "";
    }

    /** The tunnel comes up a moment later, on its own thread, when the config names a remote. */
    public static void start(Context appContext, String config) {
        context = appContext;
        final int thisAttempt = ++attempt;
        for (String line : config.split("\n")) {
            if (line.trim().startsWith("remote ")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (thisAttempt == attempt) {
                            // Only CONNECTED is sent, half a second after start, where the library
                            // passes through its connecting states first, and this stub never
                            // reports those.
                            setStatus("CONNECTED");
                        }
                    }
                }).start();
                return;
            }
        }
        // No server to reach: the tunnel never comes up.
    }

    static void stop() {
        attempt++;
        setStatus("DISCONNECTED");
    }

    private static void setStatus(String state) {
        status = state;
        if (context != null) {
            Intent intent = new Intent("connectionState");
            intent.putExtra("state", state);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
