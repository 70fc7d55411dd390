/*
 * Stand-in for okhttputils (com.zhy), which is not served here: a small working replacement that hands
 * each request to okhttp3 and delivers its callback on the main thread. A cancelled call delivers nothing.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * initClient replaces any earlier instance on every call, and getInstance returns null until
     * initClient has run; okhttputils instead keeps its first instance and, when given no client,
     * builds a default OkHttpClient.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        mInstance = new OkHttpUtils(okHttpClient);
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(mOkHttpClient.dispatcher().queuedCalls());
        calls.addAll(mOkHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static class GetBuilder {
        private final Request.Builder builder = new Request.Builder();

        public GetBuilder url(String url) {
            builder.url(url);
            return this;
        }

        public GetBuilder tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(builder.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Runs the request on okhttp3's threads; a response that is not 2xx is an error. */
        public <T> void execute(final Callback<T> callback) {
            mInstance.mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    onMainThread(call, () -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final T result = callback.parseNetworkResponse(response, 0);
                        onMainThread(call, () -> callback.onResponse(result, 0));
                    } catch (final Exception e) {
                        onMainThread(call, () -> callback.onError(call, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    static void onMainThread(final Call call, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A cancelled call is dropped here without any callback, whereas okhttputils reports
            // the cancellation to onError.
            if (!call.isCanceled()) {
                runnable.run();
            }
        });
    }
}
