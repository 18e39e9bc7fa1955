/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.Request, part of the small working download manager
 * in stubs/com/tonyodev: what to download (url), where to write it (file) and the headers to send.
 */
package com.tonyodev.fetch2;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    final String url;
    final String file;
    final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Defaults to HIGH here, unlike Fetch, where requests default to NORMAL.
     */
    Priority priority = Priority.HIGH;
    NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /**
     * The same url and file always give the same id.
     */
    public int getId() {
        return (url + "\n" + file).hashCode();
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
