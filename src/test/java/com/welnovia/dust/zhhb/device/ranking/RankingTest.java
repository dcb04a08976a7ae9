/*
 * Robolectric tests for the device ranking of a unit, opened with a unit id and a title name. The
 * first test reads every row through the adapter and checks the name, value, rank, medal and name
 * colour, then taps a row's button and checks that the real-time screen opens for that device. The
 * second test fires a pull-to-refresh for a unit that has no data and checks that the spinner
 * stops without a list.
 */
package com.welnovia.dust.zhhb.device.ranking;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.device.real_time_main_Activiy;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends AppTestBase {

    /**
     * UnitID selects the unit to rank; UnitName is what the activity shows as its title.
     */
    private Device_Rankeing_Activity open(int unit) {
        login();
        Intent intent = new Intent().putExtra("UnitID", unit).putExtra("UnitName", "北京市扬尘监测中心");
        return start(Device_Rankeing_Activity.class, intent);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ascending ranks shared by equal values, medals for 1-3, zero values last in red; tap opens the device. */
    @Test
    public void ranksUnitDevices() {
        Device_Rankeing_Activity act = open(1);
        ListView lv = act.findViewById(R.id.lv);
        // Waits until the reply has produced an adapter and at least one row is laid out.
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        assertEquals("北京市扬尘监测中心", text(act.getWindow().getDecorView(), R.id.device_rankeing_realtime_devicename));
        // Null entries are the two tied rows, whose order among themselves is not checked.
        String[] names = {"西单商业区工地", null, null, "市中心广场站", "王府井北区工地", "东直门地铁工地", "金融街站"};
        String[] values = {"98.7", "142.3", "142.3", "186.5", "265.8", "0.0", "0.0"};
        // Ranks for non-zero values are dense and shared by ties: the two 142.3 rows both get 2
        // and the next value gets 3. Zero values go last with rank 7, the row count.
        String[] ranks = {"1", "2", "2", "3", "4", "7", "7"};
        // Only ranks 1 to 3 get a medal, so both tied rows show the rank-2 trophy; 0 means the
        // medal must be invisible.
        int[] medals = {R.drawable.trophy_1_32, R.drawable.trophy_2_32, R.drawable.trophy_2_32, R.drawable.trophy_3_32, 0, 0, 0};
        assertEquals(7, lv.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            // A null convertView makes the adapter build a fresh row for every position, including
            // rows off screen.
            View row = lv.getAdapter().getView(i, null, lv);
            if (names[i] != null)
                assertEquals(names[i], text(row, R.id.rankeing_devicename));
            assertEquals(values[i], text(row, R.id.rankeing_fraction));
            assertEquals(ranks[i], text(row, R.id.rankeing_rankeing));
            ImageView medal = row.findViewById(R.id.rankeing_medal);
            if (medals[i] != 0) {
                assertEquals(View.VISIBLE, medal.getVisibility());
                assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals(View.INVISIBLE, medal.getVisibility());
            }
            int colour = ((TextView) row.findViewById(R.id.rankeing_devicename)).getCurrentTextColor();
            // Rows 5 and 6 hold the zero values, whose names are red; no other name may be red.
            if (i >= 5)
                assertEquals(Color.RED, colour);
            else
                assertNotEquals(Color.RED, colour);
        }

        // The on-screen row at position 3 is the device that its button opens, with serial
        // BJ-DS-0001.
        lv.getChildAt(3).findViewById(R.id.rankeing_viewdevice).performClick();
        Intent intent = started(act);
        assertEquals(real_time_main_Activiy.class.getName(), intent.getComponent().getClassName());
        assertEquals("BJ-DS-0001", intent.getStringExtra("sn"));
    }

    /** On a pull to refresh, the failure code of an unknown unit stops the spinner; no list is shown. */
    @Test
    public void unknownUnitStopsSpinner() throws Exception {
        // Unit 999 has no data in the test server, so its reply is the failure code.
        Device_Rankeing_Activity act = open(999);
        ListView lv = act.findViewById(R.id.lv);
        SwipeRefreshView srl = (SwipeRefreshView) lv.getParent();
        // The first load must finish before the pull, so that the spinner seen next belongs to the
        // refresh.
        waitFor(() -> !srl.isRefreshing());
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        assertTrue(srl.isRefreshing());
        waitFor(() -> !srl.isRefreshing());
        // The failure leaves the list without any adapter.
        assertNull(lv.getAdapter());
    }
}
