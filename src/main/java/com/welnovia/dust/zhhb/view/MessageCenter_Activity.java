/*
 * Android screen that shows a pull-to-refresh list of devices fetched through the application's
 * shared socket. onCreate goes fullscreen, hides the empty-message image and text, wires a
 * pull-down gesture to loadItems and calls it once. loadItems passes this activity's handler to
 * the socket's load-all-devices call and starts the spinner. The handler stops the spinner on
 * either failure code, and on success rebuilds itemList from the JSON reply and binds a fresh
 * adapter to the list view.
 */
package com.welnovia.dust.zhhb.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.device.device_list_item;
import com.welnovia.dust.zhhb.device.device_list_item_Adpter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenter_Activity extends AppCompatActivity {
    MyApplication app=null;
    /**
     * A no-argument Handler binds to the looper of the thread creating it, so handleMessage can
     * update views directly.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both failure codes only stop the spinner, so the list keeps whatever it showed
                // before.
                case MySocket.READDEVICEREALTIME_INVALID:
                case MySocket.LOADALLDEVICE_INVALID:
                    if (mSwipeRefreshView.isRefreshing()) {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
                case MySocket.LOADALLDEVICE_OK:
                    try{
                        // msg.obj must be JSON text with an "array" field; if parsing fails here,
                        // the list is left untouched, but the spinner is still stopped below.
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObj.getJSONArray("array");
                        // Clearing first makes each successful load replace the list rather than
                        // append to it.
                        itemList.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);
                            // The try around each entry drops only a bad entry: with three entries
                            // where the second lacks "SN", the list gets two.
                            try {
                                int sta=tmpObj.getInt("status");
                                device_list_item device = new device_list_item(tmpObj.getString("name"),sta,tmpObj.getString("SN") );
                                itemList.add(device);
                            }catch (Exception ex){

                            }
                        }
                        device_list_item_Adpter adapter = new device_list_item_Adpter(MessageCenter_Activity.this, R.layout.device_list_item_layout, itemList);
                        ListView listView = findViewById(R.id.lv);
                        listView.setAdapter(adapter);
                    }catch (Exception ex){
                    }
                    // Reached after both a successful parse and a failed one.
                    if (mSwipeRefreshView.isRefreshing()) {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        };
    };
    private List<device_list_item> itemList = new ArrayList<device_list_item>();
    private SwipeRefreshView mSwipeRefreshView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏设置，隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.message_center_layout);
        ImageView pic=findViewById(R.id.msg_center_nomsgimg);
        TextView text=findViewById(R.id.msg_center_nomsgtext);
        pic.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);
        app=(MyApplication)getApplication();
        mSwipeRefreshView = findViewById(R.id.srl);
        mSwipeRefreshView.InitSet(20);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });

        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more ends its loading state at once; no further page is fetched.
                mSwipeRefreshView.setLoading(false);
            }
        });

        loadItems();
    }
    private void loadItems() {
        app.mySocket.LoadAllDeviceList(handler);
        // The spinner is shown after the request is sent, and the handler clears it when a reply
        // code arrives.
        mSwipeRefreshView.setRefreshing(true);
    }
}
