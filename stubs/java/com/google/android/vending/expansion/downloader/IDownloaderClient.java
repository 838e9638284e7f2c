// Stand-in for Google's APK expansion downloader library, which no registry serves: the client
// side's callbacks, and the states of a download.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_FETCHING_URL = 1;
    int STATE_DOWNLOADING = 2;
    int STATE_COMPLETED = 3;
    int STATE_FAILED_UNLICENSED = 4;
    int STATE_FAILED = 5;

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
