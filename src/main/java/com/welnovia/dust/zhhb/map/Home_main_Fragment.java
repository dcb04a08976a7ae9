/*
 * Shows monitoring devices as colored markers on a Baidu map, places the user's own position on
 * it, and opens a data popup for a tapped device. Device lists and per-device readings are
 * requested through the application's shared socket object, which answers asynchronously through
 * the handler field; the handler adds markers or fills the popup's text views. The marker click
 * listener builds the popup and stores its text views in fields, and the handler later writes into
 * them. The map's camera is restored from the "map" preferences when the view is created and saved
 * back there in onDestroy.
 */
package com.welnovia.dust.zhhb.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.device.real_time_main_Activiy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on fields shared between the click listener, the location listener and the handler, all
 * run on the main thread, so no locking is used.
 */
public class Home_main_Fragment extends Fragment {
    private MapView mMapView=null;

    private BaiduMap bdMap;

    private ImageButton mMapLocationBtn=null;
    private ImageButton mMapRefresh=null;

    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
    private BitmapDescriptor bitmap;
    /**
     * Holds the location type of the last successful fix; the map is recentred and redrawn only
     * when a new fix's type differs from it.
     */
    int oldLocatOkMode=0;
    /**
     * Counts failed location callbacks so endless failures eventually stop the location client.
     */
    int locatCount=0;

    /**
     * Built on each marker click but shown only once the realtime reply fills it in.
     */
    InfoWindow MapinfoWindow;

    MyApplication app=null;

    ProgressBar loadProg;


    public Home_main_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.test_map, container, false);


        // The map and its controller are taken first because everything below, including
        // RefreshDevice, uses bdMap.
        mMapView=view.findViewById(R.id.map_main_view);
        bdMap=mMapView.getMap();
        // Drops the MapView's second child view.
        mMapView.removeViewAt(1);

        app=(MyApplication)getActivity().getApplication();

        bdMap.getMapStatus();


        loadProg=MyApplication.createLoadProgressBar(getActivity(),null);

        // Runs before the map's camera is restored, so the device request goes out at once; the
        // handler field is already set when the fragment object is constructed.
        RefreshDevice();
        bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
            public boolean onMarkerClick(final Marker marker){
                final String title=marker.getTitle();
                // Only device markers carry a title, their serial number, so tapping the plain
                // own-position marker does nothing.
                if(title!=null) {
                    LatLng point = marker.getPosition();
                    //创建inforWindow展示的view
                    View infoWindowsView = LayoutInflater.from(getActivity().getApplicationContext())
                            .inflate(R.layout.layout_map_item, null);
                    // These fields are overwritten on every click, so a late reply for an earlier
                    // tap fills the most recent popup.
                    tspText=infoWindowsView.findViewById(R.id.tsp_mapitemText);
                    timeText=infoWindowsView.findViewById(R.id.update_mapitemText);
                    devnameText=infoWindowsView.findViewById(R.id.devicename_mapitemText);

                    // Marker的层级
                    if (marker.getZIndex()==2)
                    {
                        devnameText.setBackgroundColor(Color.GREEN);
                        devnameText.setTextColor(Color.parseColor("#FF00FF"));
                    }
                    if (marker.getZIndex()==3)
                    {
                        devnameText.setBackgroundColor(Color.YELLOW);
                        devnameText.setTextColor(Color.parseColor("#FF00FF"));
                    }
                        if (marker.getZIndex()==1){
                        devnameText.setBackgroundColor(Color.RED);
                        devnameText.setTextColor(Color.parseColor("#00FFFF"));
                    }

                    Button okbutton = infoWindowsView.findViewById(R.id.ok_mapitem_btn);
                    okbutton.setBackground(getContext().getResources().getDrawable(R.drawable.blue_circle_24));
                    //点击事件
                    okbutton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Opens the realtime screen for this device, identified by the serial
                            // number taken from the marker title.
                            Intent intent=new Intent(getContext().getApplicationContext(), real_time_main_Activiy.class);
                            intent.putExtra("sn",title);
                            startActivity(intent);
                        }
                    });

                    Button del_button = infoWindowsView.findViewById(R.id.close_mapitem_btn);
                    del_button.setBackground(getContext().getResources().getDrawable(R.drawable.red_circle_24));
                    //点击事件
                    del_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            bdMap.hideInfoWindow();
                        }
                    });


                    //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                    // The window is only built here. It is shown once the realtime reply arrives,
                    // in the READDEVICEREALTIME_OK case.
                    MapinfoWindow = new InfoWindow(infoWindowsView, point, -67);


                    // Zooms in to level 18 only when the map is at level 15 or wider, so a closer
                    // view is kept as it is.
                    if (bdMap.getMapStatus().zoom<=15) {
                        MapStatus.Builder builder_m=new MapStatus.Builder();
                        builder_m.target(point).zoom(18.0f);
                        bdMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder_m.build()));
                    }

                    // The reply arrives in the handler as READDEVICEREALTIME_OK or
                    // READDEVICEREALTIME_INVALID, and each of these cases hides the progress bar
                    // again.
                    app.mySocket.ReadDeviceRealtimeData(title,handler);
                    loadProg.setVisibility(View.VISIBLE);

                }
                return false;
            }
        });
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bluepoint);

        //开启定位图层
        bdMap.setMyLocationEnabled(true);

        // The client is only configured here; it starts when the locate button is pressed.
        mLocClient=new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);  //注册监听函数
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true); // 打开GPS
        // Asks for coordinates in the bd09ll system so fixes line up with the map's markers
        // without conversion.
        option.setCoorType("bd09ll");
        // Requests a location update every 1500 ms until the client is stopped.
        option.setScanSpan(1500);
        mLocClient.setLocOption(option);


        mMapLocationBtn = view.findViewById(R.id.map_Location_Button);
        //定位
        mMapLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bdMap.setMyLocationEnabled(true);

                // Resets both counters so the first fix after this press recentres the map and the
                // failure limit starts over.
                mLocClient.start();
                oldLocatOkMode=0;
                locatCount=0;

                Toast.makeText(getActivity(),"定位中...",Toast.LENGTH_SHORT).show();

            }
        });


        mMapRefresh = view.findViewById(R.id.map_refresh_Button);
        mMapRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every overlay, including the own-position marker, before the device list
                // is fetched again.
                RefreshDevice();
                Toast.makeText(getActivity(),"数据加载中...",Toast.LENGTH_SHORT).show();
                loadProg.setVisibility(View.VISIBLE);
            }
        });


        SharedPreferences prefs = getActivity().getSharedPreferences("map", 0);
        // The second values are fallbacks used until onDestroy has saved a camera once.
        Point screenPoint=new Point(prefs.getInt("screen_x",540),prefs.getInt("screen_y",928));
        // Coordinates are stored as floats, so a restored position is limited to float precision.
        LatLng targetLatLng=new LatLng(prefs.getFloat("latitude",39.914883f),
                prefs.getFloat("longitude",116.403885f));

        MapStatus mapLastStatus = new MapStatus.Builder()
                .target(targetLatLng)
                .rotate(prefs.getFloat("rotate",0f))
                .zoom(prefs.getFloat("zoom",12f))
                .overlook(prefs.getFloat("overlook",0f))
                .targetScreen(screenPoint).build();

        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapLastStatus);
        bdMap.setMapStatus(update);

        return view;
    }


    /**
     * Full redraw: clears the map and then requests all devices.
     */
    void RefreshDevice(){
        bdMap.clear();
        LoadDevice();
    }

    /**
     * Adds device markers without clearing, so the location listener can draw its own marker first
     * and keep it.
     */
    void LoadDevice(){
        app.mySocket.LoadAllDeviceList(handler);
        loadProg.setVisibility(View.VISIBLE);
    }

    /**
     * Handles success and failure of each periodic location callback.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            switch (location.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeCacheLocation:
                case BDLocation.TypeOffLineLocation:
                    // Example: a network fix followed by more network fixes recentres the map
                    // once; a later GPS fix differs in type and recentres it again.
                    if(oldLocatOkMode!=location.getLocType()) {
                        LatLng ll = new LatLng(location.getLatitude(),
                                location.getLongitude());

                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(ll).zoom(18.0f);
                        bdMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                        //清除地图上的覆盖物
                        bdMap.clear();
                        MarkerOptions options;

                        // 定位新的点的位置
                        options = new MarkerOptions().position(ll).icon(bitmap);
                        bdMap.addOverlay(options);

                        //加载设备
                        LoadDevice();
                    }
                    // GPS定位成功后停止定位
                    if(location.getLocType()==BDLocation.TypeGpsLocation){
                        Toast.makeText(getActivity(),"定位成功",Toast.LENGTH_SHORT).show();
                        bdMap.setMyLocationEnabled(false);
                        if(mLocClient.isStarted()){
                            mLocClient.stop();
                        }
                    }
                    oldLocatOkMode=location.getLocType();
                    break;
                default:
                    // 定位失败
                    // 定位次数多了，关闭定位
                    if (locatCount++>100) {
                        bdMap.setMyLocationEnabled(false);
                        if (mLocClient.isStarted()) {
                            mLocClient.stop();
                        }
                    }
                    break;
            }
        }
    }

    TextView tspText=null;
    TextView timeText=null;
    TextView devnameText=null;
    /**
     * Messages arrive on the thread that created this fragment, so the views and the map can be
     * touched directly. What code 35 stands for comes only from its case comment, and the socket
     * calls name this handler as the receiver.
     */
    final Handler handler = new Handler(){
        // Each case hides the progress bar, including after a JSON error that the empty catch
        // blocks swallow.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 获取远程LPM-PM实时数据事件
                case MySocket.READDEVICEREALTIME_OK:
                    try {
                        JSONObject objData=new JSONObject(msg.obj.toString());
                        //更新数据
                        if(timeText!=null)timeText.setText(objData.getString("collection_time"));
                        if(devnameText!=null)devnameText.setText(objData.getString("name"));
                        if(tspText!=null){
                            JSONArray items=objData.getJSONArray("Item");
                            // Keeps a line break from being written before the first item.
                            boolean fg=false;
                            String valStr="";
                            for (int c=0; c<items.length(); c++){
                                JSONObject item=items.getJSONObject(c);
                                if(fg) valStr+="\r\n";
                                valStr+=item.getString("Key");
                                valStr+=":\t\t ";
                                // getDouble makes whole numbers print with a decimal, so an item
                                // {Key:"TSP", Value:12, Unit:"ug"} becomes "TSP:\t\t 12.0\t\tug".
                                valStr+=item.getDouble("Value");
                                valStr+="\t\t";
                                valStr+=item.getString("Unit");
                                fg=true;
                            }
                          tspText.setText(valStr);
                            // The popup is shown only after all items parsed; a parse error skips
                            // the popup entirely.
                            if(MapinfoWindow!=null)
                                bdMap.showInfoWindow(MapinfoWindow);
                        }
                    }catch (Exception e){
                    }
                    loadProg.setVisibility(View.INVISIBLE);
                    break;

                // 获取设备实时数据事件
                case 35:
                    try {
                        JSONObject objData=new JSONObject(msg.obj.toString());
                        //更新数据
                        if(timeText!=null)timeText.setText(objData.getString("collection_time"));
                        if(tspText!=null){
                            // Expects the reading nested as data.tsp in the reply, unlike the flat
                            // Item array of the case above.
                            JSONObject dataObj=objData.getJSONObject("data");
                            tspText.setText("TSP   : "+dataObj.getString("tsp")+"ug/m³");
                        }
                    }catch (Exception e){
                    }
                    loadProg.setVisibility(View.INVISIBLE);
                    break;

                case MySocket.READDEVICEREALTIME_INVALID:
                    // 获取数据失败
                    String strInfor=msg.obj.toString();
                    // An empty error text from the socket is replaced by a default message.
                    if(strInfor.length()==0)strInfor="设备离线";
                    Toast.makeText(getActivity(), strInfor, Toast.LENGTH_SHORT).show();
                    loadProg.setVisibility(View.INVISIBLE);
                    break;


                // 设备列表加载完成
                case MySocket.LOADALLDEVICE_OK:
                    try{
                        JSONObject objData=new JSONObject(msg.obj.toString());
                        JSONArray deviceJsonArr=objData.getJSONArray("array");
                        int status=0;
                        // The three icons are created afresh on every list load and shared by all
                        // markers of that load.
                        BitmapDescriptor bitmapR = BitmapDescriptorFactory.fromResource(R.drawable.location_24_r);
                        BitmapDescriptor bitmapG = BitmapDescriptorFactory.fromResource(R.drawable.location_24_g);
                        BitmapDescriptor bitmapY = BitmapDescriptorFactory.fromResource(R.drawable.location_24_y);
                        // No clear happens here; the caller decides whether old markers are
                        // removed first.
                        for (int c=0; c<deviceJsonArr.length(); c++){
                            JSONObject devinfor=deviceJsonArr.getJSONObject(c);
                            MarkerOptions options;
                            try {
                                // 定位新的点的位置
                                LatLng ll = new LatLng(Double.parseDouble(devinfor.getString("Lat")),Double.parseDouble(devinfor.getString("Log")));
                                status=devinfor.getInt("status");
                                options = null;
                                // Marker的层级
                                if(status==0) {
                                    options = new MarkerOptions().position(ll).zIndex(2).icon(bitmapG).title(devinfor.getString("SN"));
                                }else if(status==1) {
                                    options = new MarkerOptions().position(ll).zIndex(3).icon(bitmapY).title(devinfor.getString("SN"));
                                }else  {
                                    options = new MarkerOptions().position(ll).zIndex(1).icon(bitmapR).title(devinfor.getString("SN"));
                                }
                                bdMap.addOverlay(options);

                            }catch (Exception ex){
                                // A device with missing or unparsable fields is skipped so the
                                // rest still appear.
                                continue;
                            }
                        }

                    }catch (Exception ex){

                    }
                    loadProg.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // MapView has to be given the fragment's resume and pause calls to manage its rendering.
        mMapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    public void onDestroy() {
        // The camera is read before mMapView.onDestroy, while the map still exists.
        MapStatus mapStatus=bdMap.getMapStatus();


        SharedPreferences.Editor editor =
                getActivity().getSharedPreferences("map",0).edit();

                editor.putFloat("overlook",mapStatus.overlook);
                editor.putFloat("rotate", mapStatus.rotate);
                editor.putFloat("latitude",(float)mapStatus.target.latitude);
                editor.putFloat("longitude",(float)mapStatus.target.longitude);
                editor.putInt("screen_x",mapStatus.targetScreen.x);
                editor.putInt("screen_y",mapStatus.targetScreen.y);
                editor.putFloat("zoom",mapStatus.zoom);
            // commit writes synchronously, so the saved camera is in place before the fragment is
            // torn down.
            editor.commit();


        // Stops location polling so no further callbacks reach the destroyed map.
        mLocClient.stop();

        mMapView.onDestroy();
        // A static setting, so it applies to every MapView in the process, not just this one.
        MapView.setMapCustomEnable(false);

        mMapView = null;
        super.onDestroy();
    }
}
