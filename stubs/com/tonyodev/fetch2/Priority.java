/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.Priority, part of the small working download manager
 * in stubs/com/tonyodev. Downloads start in the order they were enqueued.
 */
package com.tonyodev.fetch2;

public enum Priority {
    /**
     * Only HIGH exists here, unlike Fetch, which also has LOW and NORMAL.
     */
    HIGH
}
