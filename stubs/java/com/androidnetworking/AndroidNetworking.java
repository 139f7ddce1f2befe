/*
 * Stand-in for Fast Android Networking, which no registry here serves: a small working
 * replacement with only the members that the app calls. See ANRequest.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /**
     * Returns the request itself; the library's download returns a DownloadBuilder whose build()
     * makes the ANRequest.
     */
    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(url, dirPath, fileName);
    }
}
