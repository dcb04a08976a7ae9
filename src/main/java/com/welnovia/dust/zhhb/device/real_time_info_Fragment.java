/*
 * Shows the project and site details for the device whose SN comes from the fragment arguments
 * under "sn". onCreateView inflates the layout, creates a load progress bar and calls loadItems.
 * loadItems sends app.mySocket.ReadSiteInfoForSN and asks for replies as what 177 (data) or 178
 * (failure). The handler copies each JSON field into its TextView, adding units or phone numbers
 * to some of them. It hides the progress bar for both reply codes.
 */
package com.welnovia.dust.zhhb.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;

import org.json.JSONObject;

public class real_time_info_Fragment extends Fragment{


    String DeviceSn;
    MyApplication app=null;
    ProgressBar loadProg;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.layout_real_time_info,container,false);
        app=(MyApplication)getActivity().getApplication();
        // Created through the MyApplication helper, made visible in loadItems and hidden by
        // handler.
        loadProg = MyApplication.createLoadProgressBar(getActivity(),null);

        final Bundle bundle = getArguments();
        DeviceSn = bundle.getString("sn");
        loadItems();  //读取站点信息
        return v;
    }

    private void loadItems(){
        // 177 and 178 are the what codes that handler matches for data and failure.
        app.mySocket.ReadSiteInfoForSN(DeviceSn,handler, 177, 178);
        loadProg.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the main thread, so the callbacks can change the fragment's views.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String reply;     // 消息
            switch (msg.what) {
                case 177: {

                    try {
                        reply = msg.obj.toString();
                        JSONObject replyObject = new JSONObject(reply);

                        // Fields are filled in order. If a key is missing, getString throws and
                        // the fields after it stay empty while the ones before keep their text.
                        // Area is shown with "m²" and mileage with "km". Each contact name is
                        // followed by its phone number after tab spacing.
                        View v= getView();
                        ((TextView) v.findViewById(R.id.ProjectName)).setText(replyObject.getString("ProjectName"));
                        ((TextView) v.findViewById(R.id.ProjectAddress)).setText(replyObject.getString("ProjectAddress"));
                        ((TextView) v.findViewById(R.id.SiteType)).setText(replyObject.getString("SiteType"));
                        ((TextView) v.findViewById(R.id.StartingTime)).setText(replyObject.getString("StartingTime"));
                        ((TextView) v.findViewById(R.id.CompletionTime)).setText(replyObject.getString("CompletionTime"));
                        ((TextView) v.findViewById(R.id.FloorArea)).setText(replyObject.getString("FloorArea")+"\t\tm"+'\u00B2');
                        ((TextView) v.findViewById(R.id.SiteMileage)).setText(replyObject.getString("SiteMileage")+"\t\tkm");
                        ((TextView) v.findViewById(R.id.ConstructionUnit)).setText(replyObject.getString("ConstructionUnit"));
                        ((TextView) v.findViewById(R.id.Contact)).setText(replyObject.getString("Contact")+"\t\t\t\t"+replyObject.getString("ContactPhone"));
                        ((TextView) v.findViewById(R.id.BuildUnit)).setText(replyObject.getString("BuildUnit"));
                        ((TextView) v.findViewById(R.id.ProjectManager)).setText(replyObject.getString("ProjectManager")+"\t\t\t\t"+replyObject.getString("ProjectManagerPhone"));
                        ((TextView) v.findViewById(R.id.SiteManager)).setText(replyObject.getString("SiteManager")+"\t\t\t\t"+replyObject.getString("SiteManagerPhone"));
                        ((TextView) v.findViewById(R.id.SupervisoryUnit)).setText(replyObject.getString("SupervisoryUnit"));
                        ((TextView) v.findViewById(R.id.SuperManager)).setText(replyObject.getString("SuperManager")+"\t\t\t\t"+replyObject.getString("SuperManagerPhone"));
                        ((TextView) v.findViewById(R.id.ManagementUnit)).setText(replyObject.getString("ManagementUnit"));
                        ((TextView) v.findViewById(R.id.ManagementManager)).setText(replyObject.getString("ManagementManager")+"\t\t\t\t"+replyObject.getString("ManagementManagerPhone"));
                        ((TextView) v.findViewById(R.id.Overview)).setText("\t\t\t\t"+replyObject.getString("Overview"));

                    }
                    catch (Exception e)
                    {
                    }
                    // Runs after the catch so the progress bar hides even when the reply cannot be
                    // parsed.
                    loadProg.setVisibility(View.INVISIBLE);
                    break;
                }
                // A failure reply only hides the progress bar, so the fields keep their layout
                // defaults.
                case 178:
                    loadProg.setVisibility(View.INVISIBLE);
            }
        }
    };
}
