/*
 * Shows a pull-to-refresh list of devices, each with its name, status and serial number. loadItems
 * passes handler to app.mySocket.LoadAllDeviceList and starts the spinner. handler parses the
 * reply's "array" into itemList, binds a new adapter to the ListView, and stops the spinner.
 * itemList is one list that is cleared and refilled in place on each successful reply.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Device_list_Fragment extends Fragment {

    ImageView nullimgView = null;
    TextView nullTextView = null;
    /**
     * Cleared only after the reply has parsed to a JSON array, so a reply that fails earlier
     * leaves the previous rows in place.
     */
    private List<device_list_item> itemList = new ArrayList<>();
    private SwipeRefreshView mSwipeRefreshView;
    MyApplication app = null;
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // LOADALLDEVICE_OK carries the device list. Rows missing a field are skipped one by one, so
                // one bad row does not drop the rest.
                case MySocket.LOADALLDEVICE_OK:
                    try{
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        JSONArray array = obj.getJSONArray("array");
                        itemList.clear();
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject node = array.getJSONObject(i);
                            // Rows missing a field are skipped one by one, so one bad row does not
                            // drop the rest.
                            try{
                                int devicestatus = node.getInt("status");
                                device_list_item item = new device_list_item(node.getString("name"), devicestatus, node.getString("SN"));
                                itemList.add(item);
                            }catch (Exception e){

                            }
                        }

                        // getView() returns null once the fragment's view is gone. A reply
                        // arriving then throws here, and the outer catch swallows it.
                        View view = getView();
                        device_list_item_Adpter adapter = new device_list_item_Adpter(getContext(), R.layout.device_list_item_layout, itemList);
                        //ListView
                        ListView listView = view.findViewById(R.id.lv);
                        listView.setAdapter(adapter);

                    }catch(Exception ex){

                    }
                    // The spinner is stopped unconditionally after both a successful parse and a
                    // swallowed exception.
                    mSwipeRefreshView.setRefreshing(false);
                    break;
                case MySocket.LOADALLDEVICE_INVALID:
                // LOADALLDEVICE_INVALID and READDEVICEREALTIME_INVALID are both treated as failures, so only the spinner is cleared.
                case MySocket.READDEVICEREALTIME_INVALID:
                    if (mSwipeRefreshView.isRefreshing()) {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monitor_main_layout, container, false);

        app = (MyApplication)getActivity().getApplication();
        nullimgView = view.findViewById(R.id.monitor_frag_nomsgimg);
        nullTextView = view.findViewById(R.id.monitor_frag_nomsgtext);
        nullimgView.setVisibility(View.INVISIBLE);
        nullTextView.setVisibility(View.INVISIBLE);
        mSwipeRefreshView = view.findViewById(R.id.srl);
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
                // The full list arrives in one reply, so a load-more gesture is cleared at once.
                mSwipeRefreshView.setLoading(false);
            }
        });
        loadItems();
        return view;
    }

    private void loadItems() {
        // The reply comes back through handler as a LOADALLDEVICE_* message. The spinner is turned
        // on after the request is sent.
        app.mySocket.LoadAllDeviceList(handler);
        mSwipeRefreshView.setRefreshing(true);
    }
}
