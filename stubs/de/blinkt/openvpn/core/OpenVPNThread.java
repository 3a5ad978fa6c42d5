// Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves.
package de.blinkt.openvpn.core;

public class OpenVPNThread {
    /** Brings the tunnel down. */
    public static void stop() {
        OpenVPNService.stop();
    }
}
