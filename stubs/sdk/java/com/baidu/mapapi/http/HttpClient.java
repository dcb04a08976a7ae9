// Stand-in for the Baidu map SDK's HttpClient: the request callback and failure kinds, the device
// parameters of a request, and the map key authorisation, a licence check that never grants a token.
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.mapsdkplatform.comjni.util.AppMD5;

public class HttpClient {

    public enum HttpStateError {
        NETWORK_ERROR,
        REQUEST_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onSuccess(String body);

        public abstract void onFailed(HttpStateError error);
    }

    // No key is ever authorised, so there is never a token.
    public static String getAuthToken() {
        return null;
    }

    public static String getPhoneInfo() {
        return "&mb=" + AppMD5.encodeUrlParamsValue(Build.MODEL)
                + "&os=" + AppMD5.encodeUrlParamsValue(Build.VERSION.RELEASE);
    }
}
