/*
 * Stand-in for Fast Android Networking's request priority; the replacement runs every request
 * at once.
 */
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH here; the library's enum also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
