// Stand-in for Google's APK expansion downloader library: the client's end of its connection to
// the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
    void connect(Context context);

    void disconnect(Context context);
}
