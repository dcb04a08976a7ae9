/*
 * Tests MainActivity's shell: the bottom bar and its four tab fragments, re-creation from saved
 * state, and the double-back exit. Each test logs in first through the base class, then drives the
 * screen with bar clicks, key events or an ActivityController. The tab checks rely on the fragment
 * manager listing the four tabs in tab order, and they filter out Glide's own fragment where it
 * can appear.
 */
package com.welnovia.dust.zhhb.app;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.view.MessageCenter_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    /** The bottom bar switches the four tabs, the title follows; the message button opens the message centre. */
    @Test
    public void tabsSwitchWithTitleAndMessageButtonOpensCentre() {
        login();
        MainActivity main = start(MainActivity.class, null);
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        TextView title = main.findViewById(R.id.mainTitleText);
        // Titles indexed by tab position, so titles[tab] is the title expected after selecting
        // that tab.
        String[] titles = {"首页", "监测", "工单", "我的"};
        // This order includes jumps across tabs, not just moves to a neighbour, and every tab is
        // shown once.
        for (int tab : new int[]{0, 3, 1, 2}) {
            bar.selectTab(tab);
            idle(100);
            assertEquals(titles[tab], title.getText().toString());
            // Index i is taken as tab i. After each switch, only the selected tab's fragment may
            // be visible.
            List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
            for (int i = 0; i < 4; i++)
                assertEquals("tab " + tab + " fragment " + i, i != tab, tabs.get(i).isHidden());
        }
        main.findViewById(R.id.topmsgImgBut).performClick();
        assertEquals(MessageCenter_Activity.class.getName(), started(main).getComponent().getClassName());
    }

    /** Re-created from saved state, the main screen holds just the four restored tabs (each tab its own pages) and shows the work orders again. */
    @Test
    public void recreatedKeepsOneSetOfTabs() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() rebuilds the activity from its saved state, which is where duplicate tab
        // fragments would appear.
        controller.recreate();
        MainActivity main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        idle(100);
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (!(f instanceof SupportRequestManagerFragment)) // Glide's own
                tabs.add(f);
        // Exactly four tabs means the restored fragments were reused and no second set was added.
        assertEquals(4, tabs.size());
        for (int i = 0; i < 4; i++)
            assertEquals("fragment " + i, i != 2, tabs.get(i).isHidden());
        ViewPager pager = main.findViewById(R.id.id_work_viewpager);
        // The work-order list fills asynchronously; a row in the list shows that its page was
        // rebuilt and loaded.
        waitFor(() -> pager.findViewById(R.id.lv) != null && ((ListView) pager.findViewById(R.id.lv)).getChildCount() > 0);
        assertTrue(pager.findViewById(R.id.lv).isShown());
    }

    /** A second back within 2 s exits and resets the connection; a slower one only warns again. */
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        login();
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, so the activity stays open, and it only shows the
        // warning.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s, longer than the 2 s window, makes the next press count as a first press
        // again.
        idle(2100);
        // Clearing the toasts makes the assertion below see a fresh warning, not the one shown
        // before.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(app.mySocket.LinkId != 0);
        // This press comes within 2 s of the previous one, so it exits and sets LinkId back to 0.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertEquals(0, app.mySocket.LinkId);
    }
}
