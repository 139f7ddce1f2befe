/*
 * Stand-in for Fast Android Networking's error: a failed status or an I/O error of a download.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    /**
     * Carries only a message and a cause; the library's ANError also exposes an error code, body
     * and detail.
     */
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
