package com.welnovia.dust.zhhb.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MySocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceScreenTest extends AppTestBase {

    private real_time_main_Activiy open(String sn) {
        login();
        return start(real_time_main_Activiy.class, new Intent().putExtra("sn", sn));
    }

    private ViewPager pager(real_time_main_Activiy act) {
        return act.findViewById(R.id.id_realtime_viewpager);
    }

    /** Waits until page i's list is filled and returns it. */
    private ListView list(real_time_main_Activiy act, int i) {
        // The page's fragment must already have its view; a page that has not been created yet
        // gives null here.
        View page = ((FragmentPagerAdapter) pager(act).getAdapter()).getItem(i).getView();
        ListView lv = page.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lv;
    }

    /**
     * Text of the TextView with the given id inside a row or window.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the view and checks that it opened the history of the sensor for the period. */
    private void opensHistory(real_time_main_Activiy act, View v, String sn, String sensor, String type) {
        v.performClick();
        // started() consumes the intent, so each click must be checked before the next one.
        Intent intent = started(act);
        assertEquals(historical_data_Activiy.class.getName(), intent.getComponent().getClassName());
        // The history screen receives its arguments as a Bundle under "Message".
        Bundle b = intent.getBundleExtra("Message");
        assertEquals(sn, b.getString("sn"));
        assertEquals(sensor, b.getString("sensor"));
        assertEquals(type, b.getString("type"));
    }

    /** Raw device: raw table with the wind direction as text; a row's graph opens its history. */
    @Test
    public void rawTableOpensHistory() {
        real_time_main_Activiy act = open("BJ-DS-0002");
        ListView lv = list(act, 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_real).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.layout_avg).getVisibility());
        assertTrue(lv.getAdapter() instanceof realtime_item_Adpter);
        // Eight rows; index 7 is wind direction, which is shown as text rather than a number.
        assertEquals(8, lv.getAdapter().getCount());
        // getView builds row 7 directly, because it may be outside the rows on screen.
        View wind = lv.getAdapter().getView(7, null, lv);
        assertEquals("风向", text(wind, R.id.realtime_dataitem_focta));
        assertEquals("东北风", text(wind, R.id.realtime_dataitem_value));
        assertEquals("东直门地铁工地", text(act.getWindow().getDecorView(), R.id.realtime_data_devicename));
        // The first row is TSP, and tapping its graph opens minute history.
        opensHistory(act, lv.getChildAt(0).findViewById(R.id.realtime_dataitem_graph), "BJ-DS-0002", "TSP", "分钟");
    }

    /** Averaged device: minute/hour/day table, each cell opens its period; a bad time drops an update. */
    @Test
    public void averagedTableAndBadTime() {
        real_time_main_Activiy act = open("BJ-DS-0001");
        ListView lv = list(act, 0);
        assertEquals(View.GONE, act.findViewById(R.id.layout_real).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_avg).getVisibility());
        Adapter adapter = lv.getAdapter();
        assertTrue(adapter instanceof realtime_item_avg_Adpter);
        View wind = adapter.getView(7, null, lv);
        assertEquals("东风", text(wind, R.id.text_minuta));
        assertEquals("东南风", text(wind, R.id.text_hodinu));
        assertEquals("东北风", text(wind, R.id.text_day));
        // Row 1 is PM10. Each of its three cells opens the history for its own period.
        View row = lv.getChildAt(1);
        opensHistory(act, row.findViewById(R.id.text_minuta), "BJ-DS-0001", "PM10", "分钟");
        opensHistory(act, row.findViewById(R.id.text_hodinu), "BJ-DS-0001", "PM10", "小时");
        opensHistory(act, row.findViewById(R.id.text_day), "BJ-DS-0001", "PM10", "天");

        real_time_data_Fragment data = (real_time_data_Fragment) ((FragmentPagerAdapter) pager(act).getAdapter()).getItem(0);
        TextView uptime = act.findViewById(R.id.realteim_data_uptime);
        String before = uptime.getText().toString();
        assertTrue(before.startsWith("更新于"));
        // The reply carries a collection_time in the wrong form, so the update must leave both the
        // time label and the adapter unchanged.
        Message msg = data.handler.obtainMessage(MySocket.READDEVICEREALTIME_OK, "{\"name\":\"x\",\"collection_time\":\"2024/01/01\",\"average\":0,"
                + "\"Online\":0,\"Item\":[{\"Key\":\"TSP\",\"Value\":1,\"StandardValue\":\"1\",\"Unit\":\"\"}]}");
        data.handler.sendMessage(msg);
        // Lets the handler process the injected message before the checks.
        idle(100);
        assertEquals(before, uptime.getText().toString());
        assertSame(adapter, lv.getAdapter());
    }

    /** Bottom bar and pager kept in step both ways; a camera row plays, tapped again stops; site info. */
    @Test
    public void pagesVideoAndInfo() {
        real_time_main_Activiy act = open("BJ-DS-0002");
        BottomNavigationBar bar = act.findViewById(R.id.id_realtime_navigation_bar);
        bar.selectTab(1);
        idle(100);
        assertEquals(1, pager(act).getCurrentItem());
        ListView lv = list(act, 1);
        // Two rows on the camera page for this device.
        assertEquals(2, lv.getAdapter().getCount());
        VideoView video = act.findViewById(R.id.mVideoView);
        ShadowVideoView sv = shadowOf(video);

        lv.getChildAt(0).findViewById(R.id.layout_click).performClick();
        View row = lv.getChildAt(0);
        // The first row's camera stream starts; the URI ends with the serial number and the camera
        // number 1.
        assertEquals("rtsp://dust-monitor.example:554/live/BJ-DS-0002/1", sv.getVideoURIString());
        assertTrue(video.isPlaying());
        // A playing row shows the pause icon and the blue_1 background.
        assertEquals(R.drawable.pause_32px,
                shadowOf(((ImageView) row.findViewById(R.id.list_ico)).getDrawable()).getCreatedFromResId());
        assertEquals(act.getResources().getColor(R.color.blue_1),
                ((ColorDrawable) row.findViewById(R.id.layout_back).getBackground()).getColor());

        row.findViewById(R.id.layout_click).performClick();
        // A second tap on the same row stops playback, puts the play icon back and clears the
        // background color to 0.
        assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
        assertEquals(R.drawable.play_32px,
                shadowOf(((ImageView) row.findViewById(R.id.list_ico)).getDrawable()).getCreatedFromResId());
        assertEquals(0, ((ColorDrawable) row.findViewById(R.id.layout_back).getBackground()).getColor());

        pager(act).setCurrentItem(2);
        idle(100);
        // Changing the pager page updates the bottom bar as well, which is the opposite direction
        // to the tab 1 step above.
        assertEquals(2, bar.getCurrentSelectedPosition());
        TextView project = act.findViewById(R.id.ProjectName);
        // Site information loads asynchronously, so the test waits for the project name.
        waitFor(() -> "东直门地铁工地项目".equals(project.getText().toString()));
    }
}
