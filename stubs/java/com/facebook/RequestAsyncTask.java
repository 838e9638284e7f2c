// Stand-in for the Facebook SDK: runs requests and delivers their answers on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] m_requests;

    public RequestAsyncTask(Request... requests) {
        m_requests = requests;
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Request request : m_requests) {
                    request.complete();
                }
            }
        });
        return this;
    }
}
