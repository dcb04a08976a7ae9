/*
 * Robolectric test of the message centre list: it waits for the first load, checks the rows, fires
 * a refresh through the swipe layout's private listener, and checks that a new adapter holds the
 * same seven entries.
 */
package com.welnovia.dust.zhhb.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCenterTest extends AppTestBase {

    /** The message centre lists the server's reply (the device list); a pull reloads it without duplicates. */
    @Test
    public void listsReplyAndRefreshes() throws Exception {
        login();
        MessageCenter_Activity center = start(MessageCenter_Activity.class, null);
        SwipeRefreshView srl = center.findViewById(R.id.srl);
        ListView list = center.findViewById(R.id.lv);
        // Waits for the first load to finish and at least one row to be laid out.
        waitFor(() -> !srl.isRefreshing() && list.getChildCount() > 0);
        assertEquals(7, list.getAdapter().getCount());
        TextView name = list.getChildAt(0).findViewById(R.id.device_list_item_name);
        assertEquals("市中心广场站", name.getText().toString());

        // The first adapter is kept so the refresh can be shown to install a new one.
        ListAdapter first = list.getAdapter();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        assertTrue(srl.isRefreshing());
        waitFor(() -> !srl.isRefreshing());
        assertTrue(list.getAdapter() != first);
        // Still 7 after the refresh, so the reloaded rows replace the old ones and are not
        // appended to them.
        assertEquals(7, list.getAdapter().getCount());
    }
}
