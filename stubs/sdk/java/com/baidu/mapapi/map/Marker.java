// Stand-in for the Baidu map SDK's Marker: a point on the map, shown by its icon view.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    /**
     * Fixed here; the SDK's Marker has setPosition.
     */
    private final LatLng position;
    private final int zIndex;
    private final String title;
    final ImageView view;

    Marker(MarkerOptions options, ImageView view) {
        this.position = options.position;
        this.zIndex = options.zIndex;
        this.title = options.title;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getZIndex() {
        return zIndex;
    }
}
