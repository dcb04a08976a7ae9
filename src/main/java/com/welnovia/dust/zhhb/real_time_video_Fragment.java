/*
 * Shows the camera videos of one device. It asks the shared socket for the device's video list and
 * turns the reply into a list whose rows play their URL in the page's single VideoView; pulling
 * down reloads the list. Player info, error and completion callbacks drive the loading spinner and
 * row styles through the current adapter, which is replaced on each list reply and is null until
 * the first one. Playback stops on every reload and in onStop.
 */
package com.welnovia.dust.zhhb;

import android.media.MediaPlayer;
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
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class real_time_video_Fragment extends Fragment {

    MyApplication app=null;
    TextView devicName=null;
    String DeviceSn;

    private List<video_list_item> itemList = new ArrayList<>();
    video_list_adpter adapter;
    VideoView videoView;
    TextView devicename;
    private SwipeRefreshView mSwipeRefreshView;
    ImageView loadimg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_real_time_video,container,false);
        app=(MyApplication)getActivity().getApplication();
        // The fragment needs arguments carrying "sn"; that serial is sent with every list request.
        DeviceSn=getArguments().getString("sn");

        loadimg=view.findViewById(R.id.imageview);
        loadimg.setVisibility(View.INVISIBLE);
        videoView=view.findViewById(R.id.mVideoView);
        videoView.setMediaController(new MediaController(getContext()));
        devicename=view.findViewById(R.id.devicename);

        // This controller replaces the one set just above, so the controls attached to the player
        // stay hidden.
        MediaController vediocontroller = new MediaController(getContext());
        vediocontroller.setVisibility(View.INVISIBLE);
        videoView.setMediaController(vediocontroller);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(getContext(), "播放完成了", Toast.LENGTH_SHORT).show();
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The spinner turns on while the player buffers (or reports 704) and off when
                // buffering ends or the first frame is drawn; the adapter null checks cover events
                // that arrive before any list.
                if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START||what==704){
                    //开始缓存，显示加载图标
                    if(adapter!=null){
                        adapter.LoadimgStart();
                    }
                }
                else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
                    if(adapter!=null){
                        adapter.LoadimgStop();
                    }
                }
                else if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    // Clears the black background that StopPaly puts on the view, since a view
                    // background would cover the video frames.
                    videoView.setBackgroundColor(0);
                     if(adapter!=null){
                        adapter.LoadimgStop();
                    }
                }

                return true;
            }
        });

        loadItems();

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), "播放错误", Toast.LENGTH_SHORT).show();
                if(adapter!=null){
                    adapter.PalyError();
                }
                // Returning true marks the error as handled, so the completion listener and its
                // "finished" toast do not follow.
                return true;
            }
        });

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
                // The list is loaded whole, so load-more ends at once.
                mSwipeRefreshView.setLoading(false);
            }
        });
        return  view;
    }

    /**
     * Sends the request and stops playback right away; the reply comes later through handler, with
     * 177 and 178 as the message codes it switches on.
     */
    void loadItems(){
        app.mySocket.ReadVideoList(DeviceSn,handler,177,178);
        if(adapter!=null){
            adapter.StopPaly();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; its cases update views
     * directly.
     */
    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 177:
                    try{
                        // Expects an object with "Conut" and, when that is non-zero, "devicename"
                        // and an "Item" array of objects with "name" and "url"; any failure ends
                        // in the empty catch below, with no new adapter built.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        int i=obj.getInt("Conut");
                        if(i==0){
                            devicename.setText("没有找到可用的摄像头");
                        }
                        else {
                            devicename.setText(obj.getString("devicename"));
                            JSONArray items=obj.getJSONArray("Item");
                            // The old adapter wraps this same list, so it is cleared in place
                            // before refilling.
                            itemList.clear();
                            for (i=0;i<items.length();i++){
                                JSONObject it= items.getJSONObject(i);
                                // An entry without "name" or "url" is skipped and the rest still
                                // load, e.g. three entries with the second missing "url" give a
                                // two-row list.
                                try{
                                    video_list_item item = new video_list_item(it.getString("name"),it.getString("url"));
                                    itemList.add(item);
                                }
                                catch (Exception ex){

                                }

                            }

                            View view=getView();
                            // A new adapter for each reply starts with no playing item, matching
                            // the stop already done in loadItems.
                            adapter = new video_list_adpter(getContext(), R.layout.video_list_item, itemList,videoView);
                            adapter.setLoadimg(loadimg);
                            ListView listView = view.findViewById(R.id.lv);
                            listView.setAdapter(adapter);
                        }
                    }
                    catch (Exception ex){

                    }

                    // Runs after both a good and a failed parse, so the refresh indicator stops
                    // either way.
                    if(mSwipeRefreshView!=null) {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
                // The other code from the request shows the no-camera text and also stops the
                // refresh indicator.
                case 178:
                    devicename.setText("没有找到可用的摄像头");
                    if(mSwipeRefreshView!=null) {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Stops the video when the page leaves the screen; adapter is null if no list has arrived
        // yet.
        if(adapter!=null){
            adapter.StopPaly();
        }
    }
}
