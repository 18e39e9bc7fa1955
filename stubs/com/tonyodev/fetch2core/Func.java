/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2core.Func (the library is not served by Maven Central):
 * part of the small working download manager in stubs/com/tonyodev, with only what the app calls.
 */
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
