/*
 * Stand-in for okhttputils (com.zhy), which is not served here: the base of the request callbacks.
 * parseNetworkResponse runs on okhttp3's thread, the others on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** progress is the fraction of total bytes received so far, 0 to 1. */
    public void inProgress(float progress, long total, int id) {
    }
}
