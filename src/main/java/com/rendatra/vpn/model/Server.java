/*
 * An immutable value that holds one VPN server's country name, flag, ovpn value, login and extra.
 * SharedPreference saves it and rebuilds it field by field.
 */
package com.rendatra.vpn.model;

/**
 * One entry of MainActivity's server list. flagUrl is the flag's drawable id, which Glide loads.
 */
public class Server {
    private String country;
    /**
     * Held as an int and passed by the adapter to setImageResource, so it must be a drawable
     * resource id.
     */
    private int flagUrl;
    private String ovpn;
    private String ovpnUserName;
    private String ovpnUserPassword;
    private int extra;

    /**
     * Stores the arguments as given; nothing is checked, so null strings are kept.
     */
    public Server(String country, int flagUrl, String ovpn, String ovpnUserName, String ovpnUserPassword, int extra) {
        this.country = country;
        this.flagUrl = flagUrl;
        this.ovpn = ovpn;
        this.ovpnUserName = ovpnUserName;
        this.ovpnUserPassword = ovpnUserPassword;
        this.extra = extra;
    }

    public String getCountry() {
        return country;
    }

    public int getFlagUrl() {
        return flagUrl;
    }

    public String getOvpn() {
        return ovpn;
    }

    public String getOvpnUserName() {
        return ovpnUserName;
    }

    public String getOvpnUserPassword() {
        return ovpnUserPassword;
    }

    public int getExtra() {
        return extra;
    }
}
