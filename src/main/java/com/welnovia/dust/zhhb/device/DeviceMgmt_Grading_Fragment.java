/*
 * Shows units and their devices as a collapsible tree that is rebuilt on each pull-to-refresh.
 * loadItems passes handler to app.mySocket.LoadAllDeviceGrading and turns the spinner on. The
 * reply arrives as a Message at handler, which rebuilds rootNode's children from the JSON "array",
 * swaps the old tree view in myfirstViwe for a new one, and stops the spinner. rootNode is created
 * once in onCreateView and reused by every refresh. The array's order matters: a device row
 * attaches to the most recently built unit, and a child unit finds its parent only if the parent
 * came earlier in the array.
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

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import treeview.TreeNode;
import treeview.TreeView;

import widget.FirstItemViewFactory;

public class DeviceMgmt_Grading_Fragment extends Fragment {
    private LinearLayout myfirstViwe;
    private TreeNode rootNode;
    private SwipeRefreshView mSwipeRefreshView;
    private TreeView treeView;
    MyApplication app = null;
    /**
     * The tree view added by the last successful parse, kept so the next parse can remove it from
     * myfirstViwe before adding its replacement; null before the first parse.
     */
    View oldAddView = null;
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // LOADALLDEVICEGRADE_OK carries the grading JSON. Both success and parse failure fall through to
                // stop the refresh spinner.
                case MySocket.LOADALLDEVICEGRADE_OK:
                    try{
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        JSONArray array = obj.getJSONArray("array");
                        //新建树形列表
                        List<TreeNode> treeNodes = new ArrayList<>();

                        //刷新数据，遍历所有节点并删除
                        List<TreeNode> rootlist = rootNode.getChildren();
                        for (int j = 0; j < rootlist.size(); j++)
                            rootNode.removeChild(rootlist.get(j));
                        // The unit built most recently in this pass. Each device row that follows
                        // is added under it, and it stays null until the first unit row appears.
                        TreeNode lastTreeNode = null;

                        //销毁原列表中的节点
                        if(oldAddView != null){
                            myfirstViwe.removeView(oldAddView);
                            oldAddView = null;
                        }

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject node = array.getJSONObject(i);
                            // A nonzero isnuit marks a unit row (name, parent, unitid); zero marks
                            // a device row (name, SN, status).
                            if(node.getInt("isnuit") != 0) {
                                String name = node.getString("name");
                                int parent = node.getInt("parent");
                                int unitid = node.getInt("unitid");

                                // The parent is looked up by unitid among the units already built
                                // in this pass, and the child is indented one step deeper. For
                                // example, parent = 5 matches the unit whose unitid is 5, but only
                                // if that unit came earlier in the array.
                                if (parent != 0) {
                                    for (int j = 0; j < treeNodes.size(); j++) {
                                        TreeNode mTn = treeNodes.get(j);
                                        if (mTn.getUnitID() == parent) {
                                            lastTreeNode = new TreeNode(name);
                                            lastTreeNode.setLevel(1);
                                            lastTreeNode.setUnitID(unitid);
                                            lastTreeNode.setIndentation(mTn.getIndentation() + 1);
                                            lastTreeNode.setExpanded(false);
                                            lastTreeNode.setItemClickEnable(true);
                                            treeNodes.add(lastTreeNode);
                                            mTn.addChild(lastTreeNode);
                                            break;
                                        }
                                    }
                                }

                                // Top-level units go straight under rootNode. For an unmatched
                                // parent this fallback runs only while no unit has been built yet;
                                // otherwise the row adds nothing and lastTreeNode keeps pointing
                                // at the earlier unit.
                                if (parent == 0 || lastTreeNode == null) {
                                    lastTreeNode = new TreeNode(name);
                                    lastTreeNode.setLevel(1);
                                    lastTreeNode.setUnitID(unitid);
                                    lastTreeNode.setExpanded(false);
                                    lastTreeNode.setItemClickEnable(true);
                                    treeNodes.add(lastTreeNode);
                                    rootNode.addChild(lastTreeNode);
                                }
                            }else{
                                // Device rows that come before any unit row are dropped.
                                if(lastTreeNode != null){
                                    String name = node.getString("name");
                                    String sn = node.getString("SN");
                                    int devicestatus = node.getInt("status");
                                    TreeNode mTn = new TreeNode(name);
                                    mTn.setLevel(2);
                                    mTn.setSN(sn);
                                    mTn.setStatus(devicestatus);
                                    mTn.setIndentation(lastTreeNode.getIndentation() + 1);
                                    // Devices are leaves and are not clickable; only unit nodes
                                    // respond to item clicks.
                                    mTn.setItemClickEnable(false);
                                    lastTreeNode.addChild(mTn);
                                }
                            }
                        }

                        // A new TreeView is built over the same rootNode on every refresh, and the
                        // old view was already removed above.
                        treeView = new TreeView(rootNode, getContext(), new FirstItemViewFactory());
                        View view = treeView.getView();
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        view.setLayoutParams(lp);
                        myfirstViwe.addView(view);
                        oldAddView = view;
                    }catch(Exception ex){
                    }

                    // The spinner is stopped after both a successful parse and a swallowed
                    // exception, so a malformed reply cannot leave it spinning.
                    if (mSwipeRefreshView.isRefreshing()) {
                        mSwipeRefreshView.setRefreshing(false);
                    }

                    break;
                // LOADALLDEVICEGRADE_INVALID only stops the spinner, so the previous tree stays on screen.
                case MySocket.LOADALLDEVICEGRADE_INVALID:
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


        View view = inflater.inflate(R.layout.devicemgmt_grading_layout,container,false);
        app = (MyApplication)getActivity().getApplication();
        myfirstViwe = view.findViewById(R.id.devicemgmt_grading_View_first);
        rootNode = TreeNode.root();
        mSwipeRefreshView = view.findViewById(R.id.srl);
        mSwipeRefreshView.InitSet(20);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });
        // The whole tree arrives in one reply, so a load-more gesture is cleared at once.
        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mSwipeRefreshView.setLoading(false);
            }
        });
        // Loads once when the view is created; after that, pull-to-refresh calls loadItems again.
        loadItems();

        return view;
    }

    void loadItems(){
        // The request carries handler so the reply comes back as a LOADALLDEVICEGRADE_* message.
        // The spinner is turned on after the request is sent.
        this.app.mySocket.LoadAllDeviceGrading(handler);
        mSwipeRefreshView.setRefreshing(true);
    }
}
