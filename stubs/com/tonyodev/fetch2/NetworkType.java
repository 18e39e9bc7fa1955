/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.NetworkType, part of the small working download
 * manager in stubs/com/tonyodev: ALL downloads over any network.
 */
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Only ALL exists here, unlike Fetch, which also offers WIFI_ONLY.
     */
    ALL
}
