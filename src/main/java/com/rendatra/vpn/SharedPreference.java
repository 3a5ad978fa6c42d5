/*
 * Keeps the app's lasting VPN state in one private SharedPreferences file: the six fields of the
 * chosen Server, the list index marked as current, and a long time value. Every save writes
 * through the single Editor made in the constructor and commits before it returns, so a read right
 * after a save sees the new value. Each read falls back to a fixed default when nothing has been
 * saved yet.
 */
package com.rendatra.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendatra.vpn.model.Server;

/**
 * The saved server, the index of the current row of the server list and the time the tunnel
 * came up, kept in the app's SharedPreferences.
 */
public class SharedPreference {
    private static final String APP_PREFS_NAME = "VPNPreference";
    private static final String SERVER_COUNTRY = "server_country";
    private static final String SERVER_FLAG = "server_flag";
    private static final String SERVER_OVPN = "server_ovpn";
    private static final String SERVER_OVPN_USER = "server_ovpn_user";
    private static final String SERVER_OVPN_PASSWORD = "server_ovpn_password";
    private static final String SERVER_EXTRA = "server_extra";
    private static final String CURRENT_SERVER = "current_server";
    private static final String CURRENT_TIME = "current_time";

    private SharedPreferences appSharedPrefs;
    /**
     * One Editor is reused for every save; each save method commits its own puts, so nothing waits
     * on a later call.
     */
    private SharedPreferences.Editor prefsEditor;

    public SharedPreference(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public void saveServer(Server server) {
        prefsEditor.putString(SERVER_COUNTRY, server.getCountry());
        prefsEditor.putInt(SERVER_FLAG, server.getFlagUrl());
        prefsEditor.putString(SERVER_OVPN, server.getOvpn());
        prefsEditor.putString(SERVER_OVPN_USER, server.getOvpnUserName());
        prefsEditor.putString(SERVER_OVPN_PASSWORD, server.getOvpnUserPassword());
        prefsEditor.putInt(SERVER_EXTRA, server.getExtra());
        // commit() writes synchronously on the calling thread, and all six keys go out in this one
        // commit.
        prefsEditor.commit();
    }

    /**
     * The saved server; before anything is saved, the first entry of MainActivity's list.
     */
    public Server getServer() {
        // Each field falls back on its own, so a store that holds only some keys gives a mix of
        // saved and default values.
        return new Server(
                appSharedPrefs.getString(SERVER_COUNTRY, "United States"),
                appSharedPrefs.getInt(SERVER_FLAG, Utils.getImgURL(R.drawable.flag_united_states)),
                appSharedPrefs.getString(SERVER_OVPN, "us.ovpn"),
                appSharedPrefs.getString(SERVER_OVPN_USER, "freeopenvpn"),
                appSharedPrefs.getString(SERVER_OVPN_PASSWORD, "VPN_PASSWORD_PLACEHOLDER"),
                appSharedPrefs.getInt(SERVER_EXTRA, 8)
        );
    }

    public void saveCurrentServer(int index) {
        prefsEditor.putInt(CURRENT_SERVER, index);
        prefsEditor.commit();
    }

    public int getCurrentServer() {
        // Returns 0 before any save, so the first row is marked until another index is saved.
        return appSharedPrefs.getInt(CURRENT_SERVER, 0);
    }

    public void saveCurrentTime(long time) {
        prefsEditor.putLong(CURRENT_TIME, time);
        prefsEditor.commit();
    }

    public long getTime() {
        // Returns 0 before any save; ConnectionTest expects it to be back at 0 after a disconnect.
        return appSharedPrefs.getLong(CURRENT_TIME, 0);
    }
}
