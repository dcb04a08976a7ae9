/*
 * Robolectric test of the unit tree on the second page of the device management tab. The page
 * builds a nested view inside one holder; row(i) walks to the i-th child of that tree's inner
 * list, so every visible row, unit or device, has one flat index, and expanding a row inserts its
 * children right below it and shifts later indices. rows() reads each row's name and dot() reads
 * its status drawable. A refresh is fired through the layout's private listener, and the rebuilt
 * tree must replace the old one.
 */
package com.welnovia.dust.zhhb.device;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnitsTreeTest extends AppTestBase {
    /**
     * Set by the test before row, rows or dot are called; all three read through it.
     */
    private ViewGroup holder;

    /** Units nest under their parents with their own devices and status dots, rows expand and collapse, and a refresh rebuilds the tree without duplicates. */
    @Test
    public void unitsTreeExpandsCollapsesAndRefreshes() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        idle(100);
        ViewPager pager = main.findViewById(R.id.id_device_mgmt_viewpager);
        pager.setCurrentItem(1);
        idle(100);
        // The fragment the pager adapter returns for position 1 supplies the page's view.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        holder = page.findViewById(R.id.devicemgmt_grading_View_first);
        SwipeRefreshView srl = page.findViewById(R.id.srl);
        // Waits until the tree is built and the first load's spinner has stopped.
        waitFor(() -> holder.getChildCount() > 0 && !srl.isRefreshing());
        assertEquals(Arrays.asList("北京市扬尘监测中心"), rows());

        // Expanding the root shows its three children, so the row indices now run from 0 to 3.
        row(0).performClick();
        assertEquals(Arrays.asList("北京市扬尘监测中心", "市中心广场站", "东城区监测站", "西城区监测站"), rows());
        // Row 2 is expanded first; its children then occupy rows 3 to 5, so row 5 is the
        // third-level unit that is expanded next.
        row(2).performClick();
        row(5).performClick();
        assertEquals(Arrays.asList("北京市扬尘监测中心", "市中心广场站", "东城区监测站", "东直门地铁工地", "东四路口站",
                "王府井片区监测点", "王府井北区工地", "王府井南区工地", "西城区监测站"), rows());
        // Deeper rows are indented further: root, second level and third level have growing left
        // padding.
        assertTrue(row(0).getPaddingLeft() < row(2).getPaddingLeft());
        assertTrue(row(2).getPaddingLeft() < row(5).getPaddingLeft());
        // Device rows carry a status dot whose drawable depends on the device's status in the test
        // data.
        assertEquals(R.drawable.green_circle_24, dot(1));
        assertEquals(R.drawable.yellow_circle_24, dot(3));
        assertEquals(R.drawable.red_circle_24, dot(6));
        // Collapsing row 2 also hides its expanded grandchildren, which leaves the four rows seen
        // before.
        row(2).performClick();
        assertEquals(4, rows().size());
        row(0).performClick();
        assertEquals(Arrays.asList("北京市扬尘监测中心"), rows());

        // Keeps the current root so the wait below can tell when it has been replaced.
        View old = holder.getChildAt(0);
        // SwipeRefreshLayout keeps its listener in a private field, which is read by reflection to
        // start a refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        assertTrue(srl.isRefreshing());
        waitFor(() -> holder.getChildAt(0) != old && !srl.isRefreshing());
        // One child after the refresh means the new tree replaced the old one rather than being
        // added next to it.
        assertEquals(1, holder.getChildCount());
        row(0).performClick();
        // The rebuilt tree starts collapsed and expands to the same four rows, with no duplicates.
        assertEquals(Arrays.asList("北京市扬尘监测中心", "市中心广场站", "东城区监测站", "西城区监测站"), rows());
    }

    /**
     * Returns null past the last row, since ViewGroup.getChildAt gives null for an index out of
     * range.
     */
    private View row(int i) {
        return ((ViewGroup) ((ViewGroup) holder.getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    /**
     * Stops at the first null row; unit rows carry the first name view, device rows the other one.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; row(i) != null; i++) {
            TextView unit = row(i).findViewById(R.id.gradingdevice_itemfirst_name);
            TextView device = row(i).findViewById(R.id.gradingdevice_item_name);
            names.add((unit != null ? unit : device).getText().toString());
        }
        return names;
    }

    /**
     * Robolectric's shadow drawable gives the resource id the status background was inflated from.
     */
    private int dot(int i) {
        return shadowOf(row(i).findViewById(R.id.gradingdevice_item_status).getBackground()).getCreatedFromResId();
    }
}
