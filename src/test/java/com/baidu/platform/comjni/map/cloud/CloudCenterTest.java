/*
 * Tests center a and its reply handler b in a Robolectric app. The listener registered in the
 * initializer records each callback as its kind, the result status and the error code. Every check
 * compares that list.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.HttpClient;
import com.welnovia.dust.zhhb.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CloudCenterTest extends AppTestBase {
    private final List<String> heard = new ArrayList<>();
    private final a center = new a();

    {
        center.a(new CloudListener() {
            public void onGetSearchResult(CloudSearchResult result, int error) {
                heard.add("search " + result.status + " " + error);
            }

            public void onGetDetailSearchResult(DetailSearchResult result, int error) {
                heard.add("detail " + result.status + " " + error);
            }

            public void onGetCloudRgcResult(CloudRgcResult result, int error) {
                heard.add("rgc " + result.status + " " + error);
            }
        });
    }

    /** Without a licence token each kind of request stops unsent and tells its own callback -4; an empty one tells nothing. */
    @Test
    public void requestsStopAtLicenceCheck() {
        // Each kind of request is expected to return false and report -4 with status 0 to its own
        // callback.
        assertFalse(center.a("http://127.0.0.1/geosearch?q=x"));
        assertFalse(center.b("http://127.0.0.1/detail?q=x"));
        assertFalse(center.c("http://127.0.0.1/rgc?q=x"));
        // An empty URL also returns false, but it is expected to add nothing.
        assertFalse(center.a(""));
        assertEquals(Arrays.asList("search 0 -4", "detail 0 -4", "rgc 0 -4"), heard);
    }

    /** A JSON reply reaches the listener with its status, at once on the main thread, else posted to it; bad JSON is dropped; failures give -3 (network) or 1. */
    @Test
    public void repliesAndFailuresReachListener() throws Exception {
        // A detail request is made first so the replies below are expected on the detail callback;
        // its -4 entry is then cleared.
        center.b("http://127.0.0.1/detail?q=x");
        heard.clear();
        final b reply = new b(center);
        reply.onSuccess("{\"status\":0}");
        assertEquals(Arrays.asList("detail 0 0"), heard);
        // From another thread nothing is recorded at once; the entry appears only after idle(50).
        Thread other = new Thread(() -> reply.onSuccess("{\"status\":2}"));
        other.start();
        other.join();
        assertEquals(1, heard.size());
        idle(50);
        // Invalid JSON is expected to add nothing; NETWORK_ERROR then gives -3 and REQUEST_ERROR
        // gives 1, both with status 0.
        reply.onSuccess("not json");
        reply.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
        reply.onFailed(HttpClient.HttpStateError.REQUEST_ERROR);
        assertEquals(Arrays.asList("detail 0 0", "detail 2 2", "detail 0 -3", "detail 0 1"), heard);
    }
}
