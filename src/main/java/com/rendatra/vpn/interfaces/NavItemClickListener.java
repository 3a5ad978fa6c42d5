/*
 * Callback carrying a clicked list position, which MainActivity treats as a server index.
 */
package com.rendatra.vpn.interfaces;

public interface NavItemClickListener {
    void clickedItem(int pos);
}
