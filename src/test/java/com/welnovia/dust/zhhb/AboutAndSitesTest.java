/*
 * Robolectric test that logs in, opens the main screen's fourth tab and follows its About and
 * Sites entries. It checks each started intent and the screens those intents open.
 */
package com.welnovia.dust.zhhb;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.welnovia.dust.zhhb.app.About_me_Activiy;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.device.Site_Activity;
import com.welnovia.dust.zhhb.device.ranking.Device_Rankeing_Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutAndSitesTest extends AppTestBase {

    /** The Me tab opens About (app name, installed version, exit) and Sites (the grading reply's units in order; tapping one opens its ranking). */
    @Test
    public void aboutAndSitesFromMeTab() {
        login();
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        // Lets the tab switch settle before the entries are clicked.
        idle(100);

        main.findViewById(R.id.user_main_about).performClick();
        Intent intent = started(main);
        assertEquals(About_me_Activiy.class.getName(), intent.getComponent().getClassName());
        About_me_Activiy about = start(About_me_Activiy.class, intent);
        assertEquals("扬尘监测", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        // The label is the prefix followed by the installed version name.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith(" 1.1"));
        about.findViewById(R.id.about_exit).performClick();
        // The exit control finishes the activity.
        assertTrue(about.isFinishing());

        main.findViewById(R.id.user_main_site).performClick();
        intent = started(main);
        assertEquals(Site_Activity.class.getName(), intent.getComponent().getClassName());
        Site_Activity sites = start(Site_Activity.class, intent);
        ListView list = sites.findViewById(R.id.lv);
        // Rows appear only after the grading reply reaches the activity's handler.
        waitFor(() -> list.getChildCount() > 0);
        String[] units = {"北京市扬尘监测中心", "东城区监测站", "王府井片区监测点", "西城区监测站"};
        // The reply's units are the only rows, in reply order.
        assertEquals(units.length, list.getCount());
        for (int i = 0; i < units.length; i++)
            assertEquals(units[i], list.getItemAtPosition(i));
        // Row 2 carries unit id 4, so the ids come from the reply and not from row positions.
        list.performItemClick(list.getChildAt(2), 2, 2);
        intent = started(sites);
        assertEquals(Device_Rankeing_Activity.class.getName(), intent.getComponent().getClassName());
        // UnitID is read as an int extra, which matches the cast in the click handler.
        assertEquals(4, intent.getIntExtra("UnitID", 0));
        assertEquals("王府井片区监测点", intent.getStringExtra("UnitName"));
    }
}
