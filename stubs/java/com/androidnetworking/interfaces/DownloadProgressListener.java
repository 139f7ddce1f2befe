/*
 * Stand-in for Fast Android Networking's progress listener, called on the download thread.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
