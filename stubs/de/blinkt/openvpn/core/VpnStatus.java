// Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. The
// stand-in writes no log, so there is no cache to set up.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {
    public static void initLogCache(File cacheDir) {
    }
}
