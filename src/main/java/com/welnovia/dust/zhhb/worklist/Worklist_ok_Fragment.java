/*
 * Fetches the finished work orders and lists them, as page 1 of Workorder_main_Fragment's pager.
 * loadItems hands the shared handler to app.mySocket.ReadOKWorkOrder, and the handler later gets
 * the reply message. The handler rebuilds itemList from the reply's JSON, then puts a new
 * Workorder_list_item_Adpter over that list on the ListView. Each row's time goes through
 * worklist_unok_Fragment.parseServerTime. A pull-down refresh repeats the same request, and the
 * first request is sent from onCreateView.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Worklist_ok_Fragment extends Fragment {

    /**
     * The one list the handler empties and refills on each successful reply; each new adapter is
     * given this same list object.
     */
    private List<workorder_list_item> itemList = new ArrayList<>();

    MyApplication  app = null;

    private SwipeRefreshView mSwipeRefreshView;

    ImageView nullimgView = null;
    TextView nullTextView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worklist_ok_layout,container,false);


        // The application object must be a MyApplication, since its mySocket field sends the
        // requests.
        app = (MyApplication)getActivity().getApplication();

        nullimgView = view.findViewById(R.id.worklist_ok_nomsgimg);
        nullTextView = view.findViewById(R.id.worklist_ok_nomsgtext);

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
                // Load-more is switched off at once, so only a pull-down refresh fetches data
                // again.
                mSwipeRefreshView.setLoading(false);
            }
        });



        // 开始加载数据
        loadItems();

        return view;
    }


    /**
     * The spinner is turned on here; only the READOKPRODEAL_OK and READOKPRODEAL_INVALID cases in
     * the handler turn it off, so a request that never answers leaves it spinning.
     */
    private  void  loadItems(){
        app.mySocket.ReadOKWorkOrder(handler);
        mSwipeRefreshView.setRefreshing(true);
    }

    /**
     * The handler has no Looper argument, so it is bound to the thread that builds the fragment,
     * and handleMessage runs there and can touch the views.
     */
    final Handler handler= new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // READOKPRODEAL_OK carries the reply text in msg.obj; it must be a JSON object
                // with an "array" member, or the outer catch drops the whole reply.
                case MySocket.READOKPRODEAL_OK:
                    //取得数据
                    try {

                        JSONObject jsonobjcet =new JSONObject(msg.obj.toString());

                        JSONArray array = jsonobjcet.getJSONArray("array");

                        // Old rows are dropped before parsing, so after a parse error partway
                        // through the array the list holds only the rows read so far.
                        itemList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Each entry is read in its own try, so one bad entry is skipped
                            // alone. For example, five entries with one lacking "workorder_id"
                            // give four rows.
                            try {

                                // A date that fails to parse gives null rather than an exception,
                                // so that row is still kept.
                                Date date = worklist_unok_Fragment.parseServerTime(obj.getString("date"),"yyyy-MM-dd HH:mm:ss");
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

                        // getView() is null if the fragment's view is gone when the reply comes;
                        // the outer catch then swallows the failure and no adapter is set.
                        View viewl = getView();
                        // A new adapter is built for each reply instead of notifying the old one.
                        Workorder_list_item_Adpter adapter = new Workorder_list_item_Adpter(
                                getContext(), R.layout.workorder_list_item_layout, itemList);
                        ListView listView = viewl.findViewById(R.id.lv);
                        listView.setAdapter(adapter);



                    } catch (Exception e) {
                    }

                    // Reached after both success and a swallowed parse error, so the spinner
                    // always stops for a READOKPRODEAL_OK reply.
                    if(mSwipeRefreshView.isRefreshing()){
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;

                // READOKPRODEAL_INVALID is the failure reply; the old list stays on screen and
                // only the spinner stops.
                case MySocket.READOKPRODEAL_INVALID:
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
