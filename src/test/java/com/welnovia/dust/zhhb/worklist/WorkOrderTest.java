/*
 * Drives the work-order tab of MainActivity under Robolectric after login, checking lists filled
 * from the server. list() switches the bottom bar to tab 2, turns the inner ViewPager to a page
 * and waits for that page's ListView to fill. The first test checks the split by status between
 * the two pages, the toast on tapping a row and a refresh through the SwipeRefreshLayout listener.
 * The second fetches the raw order JSON through MySocket to check each row's badge and date, then
 * feeds the unfinished fragment a reply whose date does not parse. The field pager is set by
 * list() and read afterwards, so list() must run before any use of it.
 */
package com.welnovia.dust.zhhb.worklist;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkOrderTest extends AppTestBase {

    /**
     * Holds the pager of the latest list() call; the second test reads it to reach the page
     * fragments.
     */
    private ViewPager pager;

    /** Opens the work orders tab and waits for the list on inner page i. */
    private ListView list(MainActivity main, int i) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Both waits let the tab and page change settle; getView() gives null until the fragment
        // has built its view.
        idle(100);
        pager = main.findViewById(R.id.id_work_viewpager);
        pager.setCurrentItem(i);
        idle(100);
        ListView lv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.lv);
        // Needs both an adapter and at least one drawn row, so a page whose reply holds no orders
        // does not get past this wait.
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lv;
    }

    /** Unfinished and finished orders in two pages, pull to refresh reloads, tapping a row tells the site. */
    @Test
    public void listsOrdersAndTellsSite() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        ListView lv = list(main, 0);
        // Page 0 holds unfinished orders, status 0 or 1, hence each getStrutct() below 2.
        assertEquals(5, lv.getAdapter().getCount());
        for (int i = 0; i < 5; i++)
            assertTrue(((workorder_list_item) lv.getAdapter().getItem(i)).getStrutct() < 2);
        View row = lv.getChildAt(0);
        row.findViewById(R.id.layout_click).performClick();
        // The toast must match the row's site label, and the next check pins the first row to one
        // site, so this depends on the server's order.
        assertEquals(((TextView) row.findViewById(R.id.text_site)).getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals("王府井北区工地", ShadowToast.getTextOfLatestToast());

        SwipeRefreshView srl = (SwipeRefreshView) lv.getParent();
        Object before = lv.getAdapter();
        // Reads the private mListener of the support library's SwipeRefreshLayout, so renaming
        // that field in the library breaks this test.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        // Calling onRefresh directly does not turn on the spinner by itself, so this checks that
        // the fragment's listener sets refreshing.
        assertTrue(srl.isRefreshing());
        waitFor(() -> !srl.isRefreshing());
        // A new adapter object shows the reload replaced the data rather than only stopping the
        // spinner.
        assertNotSame(before, lv.getAdapter());
        assertEquals(5, lv.getAdapter().getCount());

        ListView done = list(main, 1);
        assertEquals(5, done.getAdapter().getCount());
        for (int i = 0; i < 5; i++)
            assertTrue(((workorder_list_item) done.getAdapter().getItem(i)).getStrutct() >= 2);
    }

    /** Badges by status (1 read, 2/3 green, other plain) and dates shown as month:day over hour:minute, or none when the date does not parse. */
    @Test
    public void badgesAndDates() throws Exception {
        login();
        // Maps each workorder_id to its raw date from both server lists; it gives the expected
        // date text of each row.
        Map<Integer, String> dates = new HashMap<>();
        for (int k = 0; k < 2; k++) {
            String[] raw = new String[1];
            // The callback stores the reply's text; the assignment yields a non-null string, so it
            // returns true and marks the message handled.
            Handler h = new Handler(Looper.getMainLooper(), m -> (raw[0] = m.obj.toString()) != null);
            if (k == 0) app.mySocket.ReadUnWorkOrder(h); else app.mySocket.ReadOKWorkOrder(h);
            waitFor(() -> raw[0] != null);
            JSONArray arr = new JSONObject(raw[0]).getJSONArray("array");
            for (int i = 0; i < arr.length(); i++)
                dates.put(arr.getJSONObject(i).getInt("workorder_id"), arr.getJSONObject(i).getString("date"));
        }
        MainActivity main = start(MainActivity.class, null);
        // Counts rows per status 0 to 3; a status of 4 or more would throw at the increment below.
        int[] seen = new int[4];
        for (int page = 0; page < 2; page++) {
            ListView lv = list(main, page);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                workorder_list_item item = (workorder_list_item) lv.getAdapter().getItem(i);
                // A null convertView builds a fresh row, so each item is checked, including rows
                // off screen.
                View row = lv.getAdapter().getView(i, null, lv);
                TextView badge = row.findViewById(R.id.text_repstruts);
                int status = item.getStrutct();
                seen[status]++;
                // Status 1 gets the read drawable, 2 and 3 the green one, 0 the plain one.
                int bg = status == 1 ? R.drawable.text_elliptical_bottom_read
                        : status >= 2 ? R.drawable.text_elliptical_bottom_green : R.drawable.text_elliptical_bottom;
                assertEquals(bg, shadowOf(badge.getBackground()).getCreatedFromResId());
                assertEquals(status == 1 ? 0xFF00FFFF : 0xFFFF00FF, badge.getCurrentTextColor());
                String d = dates.get(item.getMsgID());
                // From a raw date of the form yyyy-MM-dd HH:mm..., characters 5 to 7 give MM, 8 to
                // 10 dd and 11 to 16 HH:mm, so the row must read MM:dd, then \r\n, then HH:mm.
                assertEquals(d.substring(5, 7) + ":" + d.substring(8, 10) + "\r\n" + d.substring(11, 16),
                        ((TextView) row.findViewById(R.id.text_repdate)).getText().toString());
            }
        }
        // Three orders of status 0 and two of status 1 fill page 0 (5 rows); three of status 2 and
        // two of status 3 fill page 1 (5 rows).
        assertEquals("[3, 2, 3, 2]", Arrays.toString(seen));

        // a date in another form than the server's pattern: the row is drawn without a time
        worklist_unok_Fragment unfinished = (worklist_unok_Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Sends the fragment's handler a reply directly, bypassing the server, with a date in
        // slash form.
        unfinished.handler.obtainMessage(MySocket.READUNPRODEAL_OK, "{\"array\": [{\"workorder_id\": 1, \"sitename\": \"东直门地铁工地\", "
                + "\"msg\": \"扬尘超标\", \"status_str\": \"待处理\", \"date\": \"2026/12/12 09:30\", \"status\": 0}]}").sendToTarget();
        // Goes back to page 0, since the last list() call left the pager on page 1.
        pager.setCurrentItem(0);
        idle(100);
        ListView lv = unfinished.getView().findViewById(R.id.lv);
        assertEquals(1, lv.getChildCount());
        // With a date that does not parse, month, day and time are all empty and only the \r\n
        // separator is left.
        assertEquals("\r\n", ((TextView) lv.getChildAt(0).findViewById(R.id.text_repdate)).getText().toString());
    }
}
