// Stand-in for the Baidu map SDK's BaiduMap: keeps the camera, the markers (each an ImageView in the
// MapView, placed by a plain projection around the camera target at the view's centre) and the info
// window.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private MapStatus status = new MapStatus.Builder().build();
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        mapView.requestLayout();
    }

    // The stand-in moves the camera at once, without animation.
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Marker addOverlay(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        view.setImageBitmap(options.icon.bitmap);
        final Marker marker = new Marker(options, view);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (markerClickListener != null)
                    markerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        mapView.addView(view, wrapContent());
        return marker;
    }

    // Drops every marker, and the info window with them.
    public void clear() {
        for (Marker marker : markers)
            mapView.removeView(marker.view);
        markers.clear();
        hideInfoWindow();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view, wrapContent());
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    // The stand-in draws no location layer; it only keeps the setting.
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Places each marker's icon with its bottom centre on its point, and the info window with its
     * bottom centre yOffset pixels below its point, in a view of the given size.
     */
    void layoutOverlays(int width, int height) {
        for (Marker marker : markers)
            place(marker.view, marker.getPosition(), 0, width, height);
        if (infoWindow != null)
            place(infoWindow.view, infoWindow.position, infoWindow.yOffset, width, height);
    }

    private void place(View view, LatLng point, int yOffset, int width, int height) {
        // Latitude maps linearly, and rotate, overlook and targetScreen are ignored, so the target
        // always sits at the view's centre. The real map turns and tilts the view with the camera.
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        int x = (int) Math.round(width / 2.0
                + (point.longitude - status.target.longitude) * pixelsPerDegree);
        int y = (int) Math.round(height / 2.0
                - (point.latitude - status.target.latitude) * pixelsPerDegree) + yOffset;
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        view.layout(x - w / 2, y - h, x - w / 2 + w, y);
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
