/*
 * Receives the start notice and result string from GetRepositories on the UI thread.
 */
package com.fendetec.drawtattoo;

public interface AsyncCallback {
    void onAsyncStarted();
    void onAsyncCompleted(String res);
}
