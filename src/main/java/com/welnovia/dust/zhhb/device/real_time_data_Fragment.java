/*
 * Shows the latest readings of one device, whose SN comes from the fragment arguments under "sn".
 * loadItems sends app.mySocket.ReadDeviceRealtimeData and starts the swipe spinner. handler
 * receives the reply, fills the header texts, and uses the reply's "average" flag to fill the list
 * view with realtime_item rows or realtime_item_avg rows. Pull-to-refresh calls loadItems again.
 * The static parseServerTime and getDateStr helpers are also used by historical_data_Activiy.
 */
package com.welnovia.dust.zhhb.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class real_time_data_Fragment extends Fragment{

    /**
     * Rows for real-time mode. avgdataList holds the rows for average mode. Each reply clears both
     * lists and fills only the one for its mode.
     */
    private List<realtime_item> itemList = new ArrayList<>();
    private List<realtime_item_avg> avgdataList = new ArrayList<>();

    private SwipeRefreshView mSwipeRefreshView;
    String DeviceSn;
    MyApplication app=null;
    TextView siteName=null;
    TextView deviceName=null;
    TextView uptimeText=null;
    private LinearLayout title_realavg;
    private LinearLayout title_realdata;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.layout_real_time_data,container,false);

        app=(MyApplication)getActivity().getApplication();
        Bundle bundle = getArguments();
        DeviceSn = bundle.getString("sn");

        siteName = v.findViewById(R.id.realteim_data_sitename);
        deviceName = v.findViewById(R.id.realtime_data_devicename);
        uptimeText = v.findViewById(R.id.realteim_data_uptime);

        title_realavg= v.findViewById(R.id.layout_avg);
        title_realdata=v.findViewById(R.id.layout_real);
        // Both header rows stay hidden until the first reply decides which column layout is shown.
        title_realdata.setVisibility(View.GONE);
        title_realavg.setVisibility(View.GONE);

        mSwipeRefreshView = v.findViewById(R.id.srl);
        mSwipeRefreshView.InitSet(20);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadItems();
            }
        });

        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener(){
            @Override
            public void onLoadMore() {
                // No paging is done, so a load-more request ends loading straight away.
                mSwipeRefreshView.setLoading(false);
            }
        });

        loadItems();  //调用实时数据接口
        return v;
    }

    private void loadItems(){
        itemList.clear();
        app.mySocket.ReadDeviceRealtimeData(DeviceSn,handler);
        // The spinner stays on until handler gets either reply code.
        mSwipeRefreshView.setRefreshing(true);   //打开刷新事件
    }

    /**
     * Parses server time as GMT+8. A null or empty format falls back to "yyyy-MM-dd HH:mm:ss". A
     * text that cannot be parsed, or a null timeValue, is caught and gives null.
     */
    public   static Date parseServerTime(String timeValue, String formatstr) {
        Date timevalueDate = null;
        SimpleDateFormat sdf;

        if ((formatstr == null) || (formatstr.isEmpty())) formatstr = "yyyy-MM-dd HH:mm:ss";
        sdf = new SimpleDateFormat(formatstr, Locale.CHINESE);
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            timevalueDate = sdf.parse(timeValue);
        } catch (Exception e) {
            timevalueDate = null;
        }
        return timevalueDate;
    }

    /**
     * Formats in the device's default time zone, while parseServerTime uses GMT+8. So "12:00" from
     * the server shows as "04:00" on a device set to GMT. A null or empty format falls back to the
     * same default pattern.
     */
    public   static String getDateStr(Date datevalue, String formatstr) {
        SimpleDateFormat sdf;

        if ((formatstr == null) || (formatstr.isEmpty())) formatstr = "yyyy-MM-dd HH:mm:ss";
        sdf = new SimpleDateFormat(formatstr);
        return sdf.format(datevalue);
    }

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String reply;     // 消息
            switch (msg.what) {
                // READDEVICEREALTIME_OK is a real-time reply and READDEVICEREALTIME_INVALID a failure; either one ends the refresh
                // spinner.
                case MySocket.READDEVICEREALTIME_OK: {

                    try {
                        reply = msg.obj.toString();
                        JSONObject replyObject = new JSONObject(reply);
                        if(siteName!=null)
                        {
                        // The site label and the device label below both take the reply's "name".
                        siteName.setText(replyObject.getString("name"));
                        }
                        if(deviceName!=null)
                        {
                        deviceName.setText(replyObject.getString("name"));
                         }
                        if(uptimeText!=null)
                        {
                        // If collection_time does not parse, updatetime is null and formatting it
                        // throws. The catch then skips the rest of this reply, list included.
                        Date updatetime=parseServerTime(replyObject.getString("collection_time"),"yyyy-MM-dd HH:mm:ss");
                        uptimeText.setText("更新于" + getDateStr(updatetime,"HH:mm"));
                         }
                        JSONArray items = replyObject.getJSONArray("Item");
                        itemList.clear();
                        avgdataList.clear();
                        View v=null;
                        // 0 selects the real-time columns. Any other value selects the average
                        // columns.
                        switch(replyObject.getInt("average")) {
                            case 0: {  //real time data
                                title_realavg.setVisibility(View.GONE);
                                title_realdata.setVisibility(View.VISIBLE);
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject itemobj = items.getJSONObject(i);
                                    realtime_item item = new realtime_item(itemobj.getString("Key"), itemobj.getDouble("Value")+""
                                            , itemobj.getString("StandardValue"), itemobj.getString("Unit"));
                                    // The reply-wide "Online" value is set on every item here. In
                                    // average mode it is set once on the adapter instead.
                                    item.setImageId(replyObject.getInt("Online"));
                                    itemList.add(item);
                                }
                                // A new adapter is created and attached to the fragment's list
                                // view for each reply.
                                v = getView();
                                realtime_item_Adpter adapter = new realtime_item_Adpter(real_time_data_Fragment.this.getContext(), R.layout.realtime_data_item_layout, DeviceSn, itemList);
                                ListView listView = v.findViewById(R.id.lv);
                                listView.setAdapter(adapter);
                                break;
                            }
                            default:{  //average data
                                title_realavg.setVisibility(View.VISIBLE);
                                title_realdata.setVisibility(View.GONE);
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject itemobj = items.getJSONObject(i);
                                    realtime_item_avg item = new realtime_item_avg(itemobj.getString("Key"), itemobj.getString("StandardValue")
                                            , itemobj.getDouble("Value")+"", itemobj.getDouble("horu_hist")+"", itemobj.getDouble("day_hist")+"",itemobj.getString("Unit"));
                                    avgdataList.add(item);
                                }
                                v = getView();
                                realtime_item_avg_Adpter adapter = new realtime_item_avg_Adpter(real_time_data_Fragment.this.getContext(), R.layout.realtime_avg_item_layout, DeviceSn, avgdataList);
                                adapter.setImageId(replyObject.getInt("Online"));
                                ListView listView = v.findViewById(R.id.lv);
                                listView.setAdapter(adapter);
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    // Placed after the catch so the spinner stops even when the reply cannot be
                    // parsed.
                    if (mSwipeRefreshView.isRefreshing()) {
                        mSwipeRefreshView.setRefreshing(false);   //关闭刷新事件
                    }
                    break;
                }
                // A failure reply only stops the spinner and leaves the list as it was.
                case MySocket.READDEVICEREALTIME_INVALID:
                    if (mSwipeRefreshView.isRefreshing()) {
                        mSwipeRefreshView.setRefreshing(false);   //关闭刷新事件
                    }
            }
        }
    };
}
