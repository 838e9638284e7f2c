// Stand-in for Google's APK expansion downloader library: starts the download service and hands
// its messages to the client on the main thread.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Starts the download service unless this process saw it complete, and relays its messages to the
 * client on the main looper; connect registers directly, where the library binds to the service.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 1;
    public static final int MSG_ONDOWNLOADPROGRESS = 2;

    /** Starts the service unless it has already completed the download. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) {
        if (DownloaderService.getState() == IDownloaderClient.STATE_COMPLETED) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass)
                .putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                    client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                }
            }
        });
        return new IStub() {
            public void connect(Context context) {
                DownloaderService.connect(messenger);
            }

            public void disconnect(Context context) {
                DownloaderService.disconnect(messenger);
            }
        };
    }
}
