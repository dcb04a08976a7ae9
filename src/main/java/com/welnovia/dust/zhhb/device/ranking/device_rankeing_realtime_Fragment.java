/*
 * Shows a ranking of the devices of one unit. onCreateView reads the unit from its arguments,
 * wires pull-to-refresh and sends the first request. loadItems clears itemList, passes the handler
 * to app.mySocket.GetRanKing and shows the refresh spinner. The reply comes back as a Message. On
 * GETRANKING_INVALID the handler only stops the spinner; on GETRANKING_OK it parses the JSON,
 * ranks the rows and sets a new list adapter. itemList is shared by both paths and filled only by
 * the handler. Two static helpers convert between strings and Dates with a default pattern.
 */
package com.welnovia.dust.zhhb.device.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class device_rankeing_realtime_Fragment extends Fragment{
    /**
     * Shared between loadItems, which clears it, and the handler, which fills, sorts and ranks it
     * before passing it to the adapter.
     */
    private List<ranking_list_item> itemList = new ArrayList<ranking_list_item>();
    private SwipeRefreshView mSwipeRefreshView;
    MyApplication app=null;
    TextView unitName=null;
    TextView uptimeText=null;
    int unitID;
    /**
     * Uses yyyy-MM-dd HH:mm:ss when the pattern is null or empty and reads the text as GMT+8; any
     * parse error is swallowed and null is returned, so callers must check for null.
     */
    public static Date parseServerTime(String time, @Nullable String TimeFormat) {
        String sdfTimeFormat;
        if (TimeFormat == null || TimeFormat.isEmpty())
            sdfTimeFormat = "yyyy-MM-dd HH:mm:ss";
        else
            sdfTimeFormat = TimeFormat;
        SimpleDateFormat format = new SimpleDateFormat(sdfTimeFormat, Locale.CHINESE);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date res = null;
        try {
            res = format.parse(time);
        } catch (Exception e) {
        }
        return res;
    }
    /**
     * Same default pattern as parseServerTime, but formats in the device's default locale and time
     * zone rather than GMT+8.
     */
    public static String getDateStr(Date date, @Nullable String TimeFormat) {
        String sdfTimeFormat;
        if (TimeFormat == null || TimeFormat.isEmpty())
            sdfTimeFormat = "yyyy-MM-dd HH:mm:ss";
        else
            sdfTimeFormat = TimeFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(sdfTimeFormat);
        return sdf.format(date);
    }
    /**
     * new Handler() binds to the Looper of the thread that builds the fragment, so handleMessage
     * runs there and can touch views directly.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed request only stops the spinner; itemList stays as loadItems cleared it
                // and the list view keeps its previous adapter.
                case MySocket.GETRANKING_INVALID:
                    if (mSwipeRefreshView.isRefreshing()){
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
                case MySocket.GETRANKING_OK:
                    JSONArray array = null;
                    try {
                        // msg.obj must hold a JSON object with an "array" of objects carrying SN,
                        // name and value; any missing key throws, and the catch below drops the
                        // rest of the update.
                        JSONObject replyObject = new JSONObject(msg.obj.toString());
                        if(uptimeText!=null){
                            // The label shows the phone's clock at receipt, e.g. "更新于14:05", not a
                            // time taken from the reply.
                            Date now = new Date(System.currentTimeMillis());
                            String uptimestring =getDateStr(now,"HH:mm");
                            uptimeText.setText("更新于"+uptimestring);
                        }
                        array = replyObject.getJSONArray("array");
                        List<ranking_list_item> zeroItems = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String devicesn = obj.getString("SN");
                            String devicename = obj.getString("name");
                            double value = obj.getDouble("value");
                         // Items with a nonzero value go into itemList for ranking. Items with
                         // value 0 are kept apart and preset to rank array.length().
                         if(value!=0){
                             // The rank of 1 here is provisional; the ranking loop below
                             // overwrites it after sorting.
                             ranking_list_item dataitem = new ranking_list_item(devicename,devicesn,1,(float)value);
                             itemList.add(dataitem);
                         }else {
                             ranking_list_item dataitem = new ranking_list_item(devicename,devicesn,array.length(),(float)value);
                             zeroItems.add(dataitem);
                         }
                        }
                        // Orders itemList by value, smallest first, since o1 with the larger value
                        // returns 1 and goes after o2.
                        Collections.sort(itemList, new Comparator<ranking_list_item>(){
                            /*
                             * int compare(ranking_list_item o1, ranking_list_item o2) 返回一个基本类型的整型，
                             * 返回负数表示：o1 小于o2，
                             * 返回0 表示：o1和o2相等，
                             * 返回正数表示：o1大于o2。
                             */
                           public int compare(ranking_list_item o1, ranking_list_item o2) {
                                float number1 = o1.getFraction();
                                float number2 = o2.getFraction();
                               if(number2<number1){
                                   //返回正数的话，当前对象(调用compareTo方法的对象)要排在比较对象后面
                                   return 1;
                               }else if(number2==number1){
                                   return 0;
                               }else{
                                       return -1;
                               }
                            }
                        });
                        // Dense ranking over the sorted values: count rises only when a value is
                        // larger than the last one seen. For example, values 5, 3, 3, 8 sort to 3,
                        // 3, 5, 8 and get ranks 1, 1, 2, 3.
                        int count=0;
                        float lastvalue = 0;
                        for (int i = 0; i < itemList.size(); i++) {
                            ranking_list_item t = itemList.get(i);

                            if(t.getFraction()>lastvalue){
                                count++;
                                lastvalue = t.getFraction();
                            }
                            t.setRanking(count);
                        }
                        // Zero-valued rows are appended after all ranked rows and keep their
                        // preset rank, e.g. a reply of 4 entries gives each zero row rank 4.
                        for (int i = 0; i < zeroItems.size(); i++){
                            itemList.add(zeroItems.get(i));
                        }
                        // getView returns null once the fragment's view is gone; findViewById then
                        // throws and the catch drops this update.
                        View view =   getView();
                        ranking_list_item_Adpter adapter = new ranking_list_item_Adpter(getContext(),R.layout.rankeing_item_layout,itemList);
                        ListView listView =view.findViewById( R.id.lv);
                        listView.setAdapter(adapter);
                    } catch (Exception ex) {
                    }
                    // Runs after both a successful parse and a swallowed exception, so the spinner
                    // always stops on a GETRANKING_OK reply.
                    if (mSwipeRefreshView.isRefreshing()){
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Expects getArguments to be non-null with UnitID and UnitName, as the ranking activity
        // supplies.
        View view = inflater.inflate(R.layout.device_rankeing_relatime_fragment, container, false);
        app = (MyApplication) getActivity().getApplication();
        Bundle b = getArguments();
        unitName = view.findViewById(R.id.device_rankeing_realtime_devicename);
        unitID = b.getInt("UnitID",0);
        unitName.setText(b.getString("UnitName"));
        uptimeText = view.findViewById(R.id.device_rankeing_realtime_uptime);
        mSwipeRefreshView =view.findViewById(R.id.srl);
        mSwipeRefreshView.InitSet(20);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });
        // Load-more ends at once, so pulling up only resets the loading state and sends no
        // request.
        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener(){

            @Override
            public void onLoadMore() {
                mSwipeRefreshView.setLoading(false);
            }
        });
        // A request is sent each time the view is created, not only on a user refresh.
        loadItems();
        return view;
    }
    /**
     * Clearing here pairs with the handler appending to itemList. Each request starts from an
     * empty list, so repeated refreshes do not duplicate rows.
     */
    private void loadItems() {
        itemList.clear();
        app.mySocket.GetRanKing(unitID, handler);
       // The spinner is switched on after the request is handed off; the handler switches it off
       // for both reply kinds.
       mSwipeRefreshView.setRefreshing(true);
    }

}
