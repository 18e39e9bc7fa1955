/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.Error, part of the small working download manager in
 * stubs/com/tonyodev: why a download failed.
 */
package com.tonyodev.fetch2;

/**
 * Four values only; Fetch's Error enum has many more, NONE and UNKNOWN among them.
 */
public enum Error {
    REQUEST_WITH_ID_ALREADY_EXIST,
    HTTP_NOT_FOUND,
    REQUEST_NOT_SUCCESSFUL,
    UNKNOWN_IO_ERROR
}
