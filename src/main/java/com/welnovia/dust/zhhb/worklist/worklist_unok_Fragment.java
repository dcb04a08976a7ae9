/*
 * Fetches the unfinished work orders and lists them, using the same request, reply and refresh
 * flow as Worklist_ok_Fragment but with ReadUnWorkOrder. The static parseServerTime is also used
 * by the finished list for every row's date. loadItems passes the handler to app.mySocket. The
 * handler rebuilds itemList from the reply's "array" and sets a new adapter on the ListView.
 */
package com.welnovia.dust.zhhb.worklist;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the unfinished work orders, page 0 of Workorder_main_Fragment's pager; its handler mirrors
 * the finished list's, but with codes READUNPRODEAL_OK and READUNPRODEAL_INVALID.
 */
public class worklist_unok_Fragment extends Fragment {

    /**
     * Cleared and refilled on each successful reply; each new adapter wraps this same list.
     */
    private List<workorder_list_item> itemList = new ArrayList<>();

    MyApplication  app = null;

    private SwipeRefreshView mSwipeRefreshView;

    ImageView nullimgView = null;
    TextView nullTextView = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worklisk_unok_layout,container,false);


        // The application class must be MyApplication, since loadItems uses its mySocket.
        app = (MyApplication)getActivity().getApplication();

        nullimgView = view.findViewById(R.id.worklist_unok_nomsgimg);
        nullTextView = view.findViewById(R.id.worklist_unok_nomsgtext);

        nullimgView.setVisibility(View.INVISIBLE);
        nullTextView.setVisibility(View.INVISIBLE);

        //初始化刷新控件
        mSwipeRefreshView = view.findViewById(R.id.srl);
        mSwipeRefreshView.InitSet(20);
        // 设置下拉刷新监听器
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadItems();
            }
        });


        // 加载监听器
        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more is stopped at once, so only a pull-down refresh sends another request.
                mSwipeRefreshView.setLoading(false);
            }
        });



        // 开始加载数据
        loadItems();

        return view;
    }

    /**
     * Reads strTime as a wall-clock time in GMT+8. A null or empty fmt falls back to "yyyy-MM-dd
     * HH:mm:ss". For example, "2020-01-01 08:00:00" gives the instant of 00:00 UTC.
     */
    public static Date parseServerTime(String strTime, String fmt){

        if (fmt == null || fmt.isEmpty())
            fmt = "yyyy-MM-dd HH:mm:ss";
        // A new SimpleDateFormat is built on each call, so no parser state is shared between
        // calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt, Locale.CHINESE);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date date =null;
        try {
            // Text that does not match the pattern, or a null strTime, makes this throw, and the
            // method then returns null instead of failing.
            date = simpleDateFormat.parse(strTime);
        }
        catch (Exception e){
            date=null;
        }
        return date;
    }


    /**
     * The spinner is turned on here and turned off only by the READUNPRODEAL_OK or
     * READUNPRODEAL_INVALID reply.
     */
    private  void  loadItems(){
        app.mySocket.ReadUnWorkOrder(handler);
        mSwipeRefreshView.setRefreshing(true);
    }

    /**
     * With no Looper argument, the handler runs on the thread that built the fragment, so the view
     * calls below happen there.
     */
    final Handler handler= new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // READUNPRODEAL_OK carries the reply JSON in msg.obj; a missing "array" member is
                // caught by the outer catch and the shown list stays as it was.
                case MySocket.READUNPRODEAL_OK:
                    //取得数据
                    try {

                        JSONObject jsonobjcet =new JSONObject(msg.obj.toString());

                        JSONArray array = jsonobjcet.getJSONArray("array");

                        // The list is cleared before parsing, so a failure partway through the
                        // array leaves only the rows parsed so far.
                        itemList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // A missing key or a non-integer "workorder_id" or "status" skips only
                            // that one entry.
                            try {

                                // A date that will not parse gives null here, and the adapter
                                // then shows that row without a time.
                                Date date = parseServerTime(obj.getString("date"),"yyyy-MM-dd HH:mm:ss");
                                workorder_list_item itemmsg = new workorder_list_item(obj.getString("sitename")
                                        ,obj.getInt("workorder_id")
                                        ,obj.getString("msg")
                                        ,obj.getString("status_str")
                                        ,date
                                        ,obj.getInt("status"));

                                itemList.add(itemmsg);
                            }
                            catch (Exception ex){
                            }

                        }

                        // If the view has already been destroyed, this is null and the outer catch
                        // swallows the resulting failure.
                        View viewl = getView();
                        Workorder_list_item_Adpter adapter = new Workorder_list_item_Adpter(
                                getContext(), R.layout.workorder_list_item_layout, itemList);
                        ListView listView = viewl.findViewById(R.id.lv);
                        listView.setAdapter(adapter);



                    } catch (Exception e) {
                    }

                    if(mSwipeRefreshView.isRefreshing()){
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;

                // READUNPRODEAL_INVALID is the failure reply; the old rows stay and only the
                // spinner stops.
                case MySocket.READUNPRODEAL_INVALID:
                    //接收消息失败,
                    if(mSwipeRefreshView.isRefreshing())
                    {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
