/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2core.DownloadBlock: a part of a download. This download
 * manager fetches each file in one piece, so it reports no blocks; the type is here for
 * FetchListener's signatures.
 */
package com.tonyodev.fetch2core;

/**
 * Empty here, unlike Fetch, whose DownloadBlock exposes per-block details.
 */
public interface DownloadBlock {
}
