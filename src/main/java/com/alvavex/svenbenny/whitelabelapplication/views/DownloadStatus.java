/*
 * Mutable holder for one DownloadProgressTask's query results; every field starts at -1, meaning
 * nothing was read from the download manager.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

final class DownloadStatus {
    final DownloadProgressTask task;
    long               bytesSoFar;
    long               totalSize;
    long               status;
    long               reason;

    DownloadStatus(DownloadProgressTask task) {
        this.task       = task;
        this.bytesSoFar = -1;
        this.totalSize  = -1;
        this.status     = -1;
        this.reason     = -1;
    }
}
