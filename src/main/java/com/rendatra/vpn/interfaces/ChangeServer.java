/*
 * Callback through which MainActivity hands a newly chosen Server to MainFragment.
 */
package com.rendatra.vpn.interfaces;

import com.rendatra.vpn.model.Server;

public interface ChangeServer {
    void newServer(Server server);
}
