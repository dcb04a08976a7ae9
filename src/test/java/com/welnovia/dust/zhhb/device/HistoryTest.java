/*
 * Robolectric tests for the history chart activity, which is opened with a serial, a sensor and a
 * period in a bundle under the "Message" extra. The chart is observed only through the last URL
 * loaded into the chart WebView: a javascript call whose argument is the chart options as a quoted
 * JSON string. The tests parse that string back and check the axis, the series and the zoom. They
 * also feed reply messages straight into the activity's handler to exercise retries, pick a day
 * without data, and check the EchartOption zoom-start rule directly.
 */
package com.welnovia.dust.zhhb.device;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {
    /**
     * The draw call is recognised by this prefix; after it comes a quoted JSON string and then the
     * closing ");".
     */
    private static final String CHART = "javascript:JsoncreateChart(";

    /**
     * Logs in before starting, so the activity's request goes out under a signed-in account.
     */
    private historical_data_Activiy open() {
        login();
        Bundle b = new Bundle();
        b.putString("sn", "BJ-DS-0002");
        b.putString("sensor", "TSP");
        b.putString("type", "分钟");
        return start(historical_data_Activiy.class, new Intent().putExtra("Message", b));
    }

    /**
     * An empty string instead of null lets startsWith checks run before anything has been loaded.
     */
    private static String url(historical_data_Activiy act) {
        String u = shadowOf((WebView) act.findViewById(R.id.chart_web)).getLastLoadedUrl();
        return u == null ? "" : u;
    }

    /** Once the page is loaded the server's history is drawn; zoom buttons reach the page. */
    @Test
    public void drawsHistoryAndZooms() throws Exception {
        historical_data_Activiy act = open();
        WebView web = act.findViewById(R.id.chart_web);
        ShadowWebView sw = shadowOf(web);
        // Robolectric's WebView does not load pages, so the page-finished callback is fired by
        // hand; drawing waits for it.
        sw.getWebViewClient().onPageFinished(web, sw.getLastLoadedUrl());
        waitFor(() -> url(act).startsWith(CHART));
        String u = url(act);
        assertTrue(u.endsWith(");"));
        // Cuts off the prefix and the trailing ");", lets JSONTokener read the quoted literal into
        // a plain string, then parses that string as the options object, e.g.
        // JsoncreateChart("{\"xAxis\":…}"); gives {"xAxis":…}.
        JSONObject option = new JSONObject((String) new JSONTokener(u.substring(CHART.length(), u.length() - 2)).nextValue());
        JSONArray time = option.getJSONObject("xAxis").getJSONArray("data");
        assertEquals("00:00", time.getString(0));
        JSONObject series = option.getJSONArray("series").getJSONObject(0);
        assertEquals("TSP", series.getString("name"));
        assertEquals(97.5, series.getJSONArray("data").getDouble(0), 0.001);
        // Each x-axis label must have exactly one sample value.
        assertEquals(time.length(), series.getJSONArray("data").length());
        assertEquals(2, option.getJSONArray("dataZoom").length());

        // Each zoom button loads its own javascript call, which replaces the chart call as the
        // last loaded URL.
        act.findViewById(R.id.but_zoomin).performClick();
        assertEquals("javascript:SetZoomIn();", url(act));
        act.findViewById(R.id.but_zoomout).performClick();
        assertEquals("javascript:SetZoomOut();", url(act));
    }

    /** A day picked in the date picker that has no samples is told as no data. */
    @Test
    public void pickedDayWithoutData() {
        historical_data_Activiy act = open();
        act.findViewById(R.id.but_calendar).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Ten days back, a day for which the test data has no samples.
        c.add(Calendar.DAY_OF_MONTH, -10);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("未找到对应的历史数据"));
        // After the no-data toast, no chart call may have been loaded.
        assertFalse(url(act).startsWith(CHART));
    }

    /** A bad reply asks again (and the answer is drawn); the 31st bad reply in a row gives up. */
    @Test
    public void badRepliesRetryThenGiveUp() throws Exception {
        historical_data_Activiy act = open();
        // Calls the handler directly with the reply code the activity handles; "<html>" is not
        // JSON, so it counts as a bad reply, and the repeated request's answer must still be
        // drawn.
        act.handler.handleMessage(act.handler.obtainMessage(81921, "<html>"));
        waitFor(() -> url(act).startsWith(CHART));
        // The good answer above resets the count, so these 30 bad replies in a row must not yet
        // raise the error toast.
        for (int i = 0; i < 30; i++)
            act.handler.handleMessage(act.handler.obtainMessage(81921, ""));
        assertFalse(ShadowToast.showedToast("加载历史数据出错了"));
        // The 31st bad reply in a row is the one that gives up.
        act.handler.handleMessage(act.handler.obtainMessage(81921, "{}"));
        assertTrue(ShadowToast.showedToast("加载历史数据出错了"));
        // Reads the socket's private command queue by reflection and waits for it to drain, so no
        // repeated request is left pending after giving up.
        Field f = app.mySocket.getClass().getDeclaredField("cmdSocketList");
        f.setAccessible(true);
        List<?> queue = (List<?>) f.get(app.mySocket);
        waitFor(queue::isEmpty);
    }

    /** The zoom rule: the last 60 points shown, start capped at 96 and not below 0; none for an empty axis. */
    @Test
    public void zoomStart() throws Exception {
        // Pairs of {axis length, expected start percent}: 200 gives (200−60)/200·100 = 70, 100
        // gives 40, 30 gives a negative value raised to 0, and 5000 gives 98.8, capped at 96.
        int[][] cases = {{200, 70}, {100, 40}, {30, 0}, {5000, 96}};
        for (int[] c : cases) {
            EchartOption option = new EchartOption();
            option.xCount = c[0];
            JSONArray zoom = new JSONObject(option.toString()).getJSONArray("dataZoom");
            assertEquals(2, zoom.length());
            assertEquals("inside", zoom.getJSONObject(0).getString("type"));
            assertEquals(c[1], zoom.getJSONObject(0).getInt("start"));
            assertEquals(c[1], zoom.getJSONObject(1).getInt("start"));
        }
        // Labels added through add_xAxis are counted too: 120 labels give (120−60)/120·100 = 50.
        EchartOption counted = new EchartOption();
        for (int i = 0; i < 120; i++)
            counted.add_xAxis("" + i);
        assertEquals(50, new JSONObject(counted.toString()).getJSONArray("dataZoom").getJSONObject(0).getInt("start"));
        // A fresh option with an empty axis has no dataZoom entries at all.
        assertEquals(0, new JSONObject(new EchartOption().toString()).getJSONArray("dataZoom").length());
    }
}
