// Stand-in for Google's APK expansion downloader library's service, which no registry serves. The
// download's address comes from Google Play's licensing server, whose stand-in always refuses, so
// this service only ever reports the unlicensed failure to its connected clients.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private static final List<Messenger> s_clients = new ArrayList<Messenger>();
    private static int s_state = 0;

    /** The licence key of the publisher's account, which checks the licensing server's answer. */
    public abstract String getPublicKey();

    /** The salt that the library obfuscates a kept licence answer with; refused, it keeps none. */
    public abstract byte[] getSALT();

    public static int getState() {
        return s_state;
    }

    public static void connect(Messenger client) {
        s_clients.add(client);
        if (s_state != 0) {
            send(client, s_state);
        }
    }

    public static void disconnect(Messenger client) {
        s_clients.remove(client);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        report(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            public void dontAllow(int reason) {
                report(IDownloaderClient.STATE_FAILED_UNLICENSED);
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void report(int state) {
        s_state = state;
        // A copy, as send drops a client that can no longer be reached
        for (Messenger client : new ArrayList<Messenger>(s_clients)) {
            send(client, state);
        }
    }

    private static void send(Messenger client, int state) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            s_clients.remove(client);
        }
    }
}
