/*
 * Robolectric tests of the home map, which draws the devices as Baidu map markers. The number of
 * children of the map view is what the tests wait on: 8 once the devices are shown, 9 with an info
 * window or with the phone's own marker. Markers are read from BaiduMap's private list by
 * reflection. One test taps a marker and uses its window; the other refreshes, locates the phone,
 * and checks that the camera is saved on destroy and restored on the next start.
 */
package com.welnovia.dust.zhhb.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.device.real_time_main_Activiy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMapTest extends AppTestBase {
    private MapView map;

    /**
     * The reflected field is untyped, so the cast to a marker list is unchecked.
     */
    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        Field field = BaiduMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map.getMap());
    }

    /** Devices show as markers green, yellow or red by status; a tap zooms in and opens a window with live values whose buttons open the device or close it. */
    @Test
    public void markersAndWindow() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        map = main.findViewById(R.id.map_main_view);
        // Waits until the devices' markers have been added to the map.
        waitFor(() -> map.getChildCount() == 8);
        StringBuilder kinds = new StringBuilder();
        for (Marker marker : markers())
            kinds.append(marker.getTitle().substring(6)).append(':').append(marker.getZIndex()).append(' ');
        assertEquals("0001:2 0002:3 0003:2 0004:1 0005:2 0006:2 0007:3 ", kinds.toString());

        // Child 4 is the marker of BJ-DS-0004, the serial that the window's button passes on
        // below.
        map.getChildAt(4).performClick();
        MapStatus status = map.getMap().getMapStatus();
        // The tap zooms to level 18 centred on the marker, checked here by its latitude.
        assertEquals(18, status.zoom, 0);
        assertEquals(39.91893, status.target.latitude, 1e-6);
        waitFor(() -> map.getChildCount() == 9);
        View window = map.getChildAt(8);
        TextView name = window.findViewById(R.id.devicename_mapitemText);
        assertEquals("王府井北区工地", name.getText().toString());
        // The window's name background is red for this device.
        assertEquals(Color.RED, ((ColorDrawable) name.getBackground()).getColor());
        String values = ((TextView) window.findViewById(R.id.tsp_mapitemText)).getText().toString();
        assertTrue(values, values.startsWith("TSP:") && values.contains("265.8"));

        window.findViewById(R.id.ok_mapitem_btn).performClick();
        Intent intent = started(main);
        assertEquals(real_time_main_Activiy.class.getName(), intent.getComponent().getClassName());
        assertEquals("BJ-DS-0004", intent.getStringExtra("sn"));
        // Closing the window brings the map back to its 8 children.
        window.findViewById(R.id.close_mapitem_btn).performClick();
        assertEquals(8, map.getChildCount());
    }

    /** Refresh reloads the markers once; locate moves the camera to the phone with its own marker; the camera is saved on destroy and restored. */
    @Test
    public void refreshLocateAndCamera() throws Exception {
        login();
        // The controller is kept so that the test can later drive the activity through pause, stop
        // and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        map = controller.get().findViewById(R.id.map_main_view);
        waitFor(() -> map.getChildCount() == 8);
        controller.get().findViewById(R.id.map_refresh_Button).performClick();
        // Refresh clears the markers at once, leaving a single child.
        assertEquals(1, map.getChildCount());
        waitFor(() -> map.getChildCount() == 8);
        // After a further pause the count is still 8, so the refresh added its markers once and
        // not twice.
        idle(600);
        assertEquals(8, map.getChildCount());

        // With the permission granted and a last known GPS fix set, the locate button has a
        // position to use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.35);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        controller.get().findViewById(R.id.map_Location_Button).performClick();
        waitFor(() -> map.getChildCount() == 9);
        MapStatus status = map.getMap().getMapStatus();
        assertEquals(39.95, status.target.latitude, 1e-9);
        assertEquals(116.35, status.target.longitude, 1e-9);
        assertEquals(18, status.zoom, 0);
        // The phone's own marker comes first in the list, has no title and sits at the fix.
        assertNull(markers().get(0).getTitle());
        assertEquals(39.95, markers().get(0).getPosition().latitude, 1e-9);

        // Destroying the activity stores the camera in the "map" preferences, including the zoom
        // as a float.
        controller.pause().stop().destroy();
        SharedPreferences saved = app.getSharedPreferences("map", 0);
        assertEquals(18, saved.getFloat("zoom", 0), 0);
        // A new main screen must start at the saved target and zoom, with latitude and longitude
        // checked to within 1e-5.
        map = start(MainActivity.class, null).findViewById(R.id.map_main_view);
        status = map.getMap().getMapStatus();
        assertEquals(39.95, status.target.latitude, 1e-5);
        assertEquals(116.35, status.target.longitude, 1e-5);
        assertEquals(18, status.zoom, 0);
    }
}
