/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.FetchConfiguration, part of the small working download
 * manager in stubs/com/tonyodev: how many downloads may run at once.
 */
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final int downloadConcurrentLimit;

    private FetchConfiguration(int downloadConcurrentLimit) {
        this.downloadConcurrentLimit = downloadConcurrentLimit;
    }

    public static class Builder {
        private int downloadConcurrentLimit = 1;

        /**
         * The context is ignored here, unlike Fetch, whose builder keeps the application context.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            this.downloadConcurrentLimit = downloadConcurrentLimit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(downloadConcurrentLimit);
        }
    }
}
