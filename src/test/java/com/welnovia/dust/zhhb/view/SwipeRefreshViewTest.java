/*
 * Robolectric test of SwipeRefreshView's load-more gesture on a plain ListView. The view is
 * measured at 720 by 400 pixels, then pulled up by chosen distances through real touch events, and
 * the load-more callback's count shows when the gesture fires.
 */
package com.welnovia.dust.zhhb.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnovia.dust.zhhb.AppTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SwipeRefreshViewTest extends AppTestBase {
    private SwipeRefreshView srl;
    private ListView list;
    /**
     * Counts the load-more callbacks.
     */
    private int loads;

    /** Rule: load-more fires only on a pull-up beyond the touch slop, with a full page, at the last row, and not while loading; loading shows a footer. */
    @Test
    public void loadMoreOnlyFromFullPageAtLastRow() {
        srl = new SwipeRefreshView(app);
        list = new ListView(app);
        srl.addView(list);
        // The view is set up with 5 before any gesture, and the rows shown below are 4 and 8.
        srl.InitSet(5);
        srl.setOnLoadMoreListener(() -> loads++);
        int slop = ViewConfiguration.get(app).getScaledTouchSlop();

        show(4);
        // All four rows fit in the 400-pixel height, so the last visible position is 3 and the
        // pull below fires nothing.
        assertEquals(3, list.getLastVisiblePosition());
        pullUp(100);
        assertEquals(0, loads);

        // With 8 rows the list is still at its top, not at its last row, so the pull fires
        // nothing.
        show(8);
        pullUp(100);
        assertEquals(0, loads);

        list.setSelection(7);
        layout();
        assertEquals(7, list.getLastVisiblePosition());
        // Half the touch slop is too short a pull; slop plus 10 fires one load.
        pullUp(slop / 2);
        assertEquals(0, loads);
        pullUp(slop + 10);
        assertEquals(1, loads);
        // While loading, a footer is added and another pull fires nothing until setLoading(false)
        // removes the footer.
        assertEquals(1, list.getFooterViewsCount());
        pullUp(100);
        assertEquals(1, loads);
        srl.setLoading(false);
        assertEquals(0, list.getFooterViewsCount());
    }

    private void show(int rows) {
        String[] items = new String[rows];
        Arrays.fill(items, "row");
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, items));
        layout();
    }

    private void layout() {
        srl.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        srl.layout(0, 0, 720, 400);
    }

    /**
     * Presses at y 300, moves up by the distance and releases there, so the pull is as long as the
     * distance.
     */
    private void pullUp(int distance) {
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300 - distance, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 300 - distance, 0));
    }
}
