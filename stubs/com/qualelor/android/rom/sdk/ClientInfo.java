/*
 * Stand-in for the ROM center SDK's ClientInfo (the maker's own SDK, not served anywhere): the
 * server roots the ROMCenter client posts to. Each root is a host name of its own; this machine's
 * backend stand-in (stubs/server/stubserver/StubServer.java) answers for all of them once the host
 * names are pointed at it (stubs/server/hosts, used through -Djdk.net.hosts.file=..., see README).
 */
package com.qualelor.android.rom.sdk;

public class ClientInfo {

    /** Roots for ROMCenter.ROMCENTER_URL_TEST, _INTERNAL, _ABROAD and _BLU. */
    private static final String[] ROOT_URLS = {
            "http://romcenter-test.example:8080",
            "http://romcenter.example:8080",
            "http://romcenter-abroad.example:8080",
            "http://romcenter-blu.example:8080"
    };

    public static String RESOURCE_ROOT_URL = ROOT_URLS[1];

    public static void setUrlAddress(int urlAddress) {
        if (urlAddress >= 0 && urlAddress < ROOT_URLS.length) {
            RESOURCE_ROOT_URL = ROOT_URLS[urlAddress];
        }
    }

    public static String getRootResourceUrl() {
        return RESOURCE_ROOT_URL;
    }
}
