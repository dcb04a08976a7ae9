package com.welnovia.dust.zhhb.device;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DeviceListTest extends AppTestBase {

    /** The monitoring tab lists the server's devices; tapping one opens its device screen. */
    @Test
    public void listsDevicesAndOpensOne() {
        login();
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        // Lets the tab switch attach the monitoring fragment, so its list can be found.
        idle(100);
        ListView list = main.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The list sits directly inside the swipe-refresh view. Once the data is shown, the
        // refresh spinner must have stopped.
        SwipeRefreshView srl = (SwipeRefreshView) list.getParent();
        assertFalse(srl.isRefreshing());
        assertEquals(7, list.getAdapter().getCount());
        TextView name = list.getChildAt(0).findViewById(R.id.device_list_item_name);
        assertEquals("市中心广场站", name.getText().toString());

        list.getChildAt(0).findViewById(R.id.device_list_item_linear).performClick();
        Intent intent = started(main);
        assertEquals(real_time_main_Activiy.class.getName(), intent.getComponent().getClassName());
        assertEquals("BJ-DS-0001", intent.getStringExtra("sn"));
    }
}
