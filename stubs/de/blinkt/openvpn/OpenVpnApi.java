// Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. The tunnel
// is a device and is not rebuilt: a config that names a remote comes up, one without never does.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {
    public static void startVpn(Context context, String config, String name, String userName, String password) throws RemoteException {
        // name, userName and password are ignored, unlike the library.
        OpenVPNService.start(context.getApplicationContext(), config);
    }
}
