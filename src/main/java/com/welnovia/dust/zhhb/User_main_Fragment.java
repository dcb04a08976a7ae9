/*
 * Builds the user home page. It shows the name and position held by the application's socket and
 * loads the placeholder avatar into two image views with different Glide transforms. Each row
 * opens another screen, starts an update check or logs out. The update check goes through the
 * socket with handler as the reply target. The handler either stores a download path and opens the
 * download screen, or reports that the current version is the latest. app.checkupdateStatus is set
 * to 0 while a check runs, 1 when no update path was found and 2 once a path is stored.
 */
package com.welnovia.dust.zhhb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welnovia.dust.zhhb.app.About_me_Activiy;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.check_updates.UpdateDownload_Actvity;
import com.welnovia.dust.zhhb.check_updates.check_updates;
import com.welnovia.dust.zhhb.device.Site_Activity;
import com.welnovia.dust.zhhb.login.LoginActvity;
import com.welnovia.dust.zhhb.view.MessageCenter_Activity;
import com.welnovia.dust.zhhb.view.BlurTransformation;
import com.welnovia.dust.zhhb.view.GlideCircleTransform;

public class User_main_Fragment extends Fragment {
    private ImageView blurImageView;
    private ImageView avatarImageView;

    TextView userName;
    TextView userPosition;

    ProgressBar loadProg;

    View clkAbout = null;
    View clkEixt = null;
    View clkCheckup = null;
    View clkReport = null;
    View clkStei = null;
    View clkPsd = null;
    View clkMyHome = null;
    View clkMsg = null;

    MyApplication app = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_main_layout, container, false);

        blurImageView = view.findViewById(R.id.iv_blur);
        avatarImageView = view.findViewById(R.id.iv_avatar);

        app = (MyApplication) getActivity().getApplication();
        // Shown when an update check starts; the handler hides it for both reply codes it handles.
        loadProg = MyApplication.createLoadProgressBar(getActivity(),null);

        Glide.with(this)
                .load(R.drawable.placeholder_avatar)
                .error(R.drawable.placeholder_avatar)
                .transform(new GlideCircleTransform(getContext()))
                .into(avatarImageView);

        Glide.with(this)
                .load(R.drawable.placeholder_avatar)
                .transform(new BlurTransformation(getContext()))
                .crossFade()
                .into(blurImageView);

        clkAbout = view.findViewById(R.id.user_main_about);
        clkAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext().getApplicationContext(), About_me_Activiy.class);
                startActivity(intent);
            }
        });

        userName = view.findViewById(R.id.user_main_username);
        // Name and position are read once, when the view is built, so later changes in the socket
        // show only after the view is recreated.
        userName.setText(app.mySocket.UserName);

        userPosition = view.findViewById(R.id.user_main_userposition);
        userPosition.setText(app.mySocket.UserPosition);

        clkEixt = view.findViewById(R.id.user_main_exit);
        clkEixt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        clkCheckup = view.findViewById(R.id.user_main_checkup);
        clkCheckup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the status is 2 a download path is already stored, and further taps do
                // nothing. Statuses 0 and 1 start a new check.
                if(app.checkupdateStatus != 2 ) {
                    app.checkupdateStatus = 0;
                    // The installed version code goes with the request. handler acts only on
                    // CHECKVERSION_OK and CHECKVERSION_INVALID, so any other reply leaves the
                    // progress bar visible.
                    int versionCode = check_updates.getVersionCode(getContext().getApplicationContext());
                    app.mySocket.CheckUpData(versionCode, handler);
                    loadProg.setVisibility(View.VISIBLE);
                }
            }
        });

        clkReport = view.findViewById(R.id.user_main_report);
        clkReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        clkStei = view.findViewById(R.id.user_main_site);
        clkStei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext().getApplicationContext(), Site_Activity.class);
                startActivity(intent);
            }
        });

        clkPsd = view.findViewById(R.id.user_main_psd);
        clkPsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext().getApplicationContext(), ModifyPassword_Actvity.class);
                startActivity(intent);
            }
        });

        clkMyHome = view.findViewById(R.id.user_main_myhome);
        clkMyHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        clkMsg = view.findViewById(R.id.user_main_msg);
        clkMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext().getApplicationContext(), MessageCenter_Activity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The screen was left before the reply came: nothing to show it on.
            if (getContext() == null)
                return;
            switch (msg.what) {
                case MySocket.CHECKVERSION_OK:
                    String strMsg = msg.obj.toString();
                    byte[] bytes = strMsg.getBytes();
                    // Length is counted in bytes of the platform default charset. Under 6 bytes
                    // means no update. A 20-byte reply yields a 14-byte path taken from offset 6,
                    // and a reply of exactly 6 bytes yields an empty path but still opens the
                    // download screen.
                    if (bytes.length >= 6){
                        // Set before the download screen opens, so the update row stops starting
                        // new checks.
                        app.checkupdateStatus = 2;
                        // The download path follows a 6-byte prefix
                        app.UpdateApkUrl = new String(bytes, 6, bytes.length - 6);

                        Intent intent = new Intent(getContext().getApplicationContext(), UpdateDownload_Actvity.class);
                        startActivity(intent);
                    }
                    else
                        app.checkupdateStatus = 1;

                    loadProg.setVisibility(View.INVISIBLE);
                    break;

                case MySocket.CHECKVERSION_INVALID:
                    Toast.makeText(getContext(), "您正在使用最新版本", Toast.LENGTH_SHORT).show();
                    // Status 1 still lets a later tap check again, since only 2 blocks the row.
                    app.checkupdateStatus = 1;
                    loadProg.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Confirming resets the shared socket, opens the login screen and finishes the host activity,
     * so pressing back does not return to it. Declining only closes the dialog.
     */
    private void showExitDialog(){
        new AlertDialog.Builder(getContext())
                .setTitle("退出确认")
                .setMessage("是否退出系统")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.mySocket.ResetSocket();
                        Intent intent = new Intent(getContext().getApplicationContext(), LoginActvity.class);
                        startActivity(intent);

                        getActivity().finish();
                    }
                }).setNegativeButton("否", null).show();
    }

}
