/*
 * Shows a full-screen start page that resets the socket, may ask the server for a newer app
 * version, and requests storage and location permissions before moving on to LoginActvity. The UI
 * handler, the permission callback and a background thread share state through fields on
 * MyApplication. verifyIsOK holds the thread until the permission step is settled.
 * checkupdateStatus, set to 1 when no update is pending and 2 when one was found, decides how long
 * the thread waits before opening the login screen.
 */
package com.welnovia.dust.zhhb.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.check_updates.UpdateDownload_Actvity;
import com.welnovia.dust.zhhb.check_updates.check_updates;

public class StartpaintingActvity extends AppCompatActivity {

    /**
     * Request code of the storage and location permission request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 0;
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MySocket.CHECKVERSION_OK:
                    //获取到检测版本的信息
                    byte bytes[] = msg.obj.toString().getBytes();
                    if (bytes.length >= 6) {
                        //有新版本
                        app.checkupdateStatus = 2;
                        String url = new String(bytes, 6, bytes.length - 6);
                        app.UpdateApkUrl = url;
                        Intent intent = new Intent(getApplicationContext(), UpdateDownload_Actvity.class);
                        startActivity(intent);
                    } else {
                        app.checkupdateStatus = 1;
                    }
                    break;
                case MySocket.CHECKVERSION_INVALID:
                    //检测版本错误或者没有获取到服务器信息
                    app.checkupdateStatus = 1;
                    break;
            }
        }
    };
    private MyApplication app = null;
    /**
     * All four permissions are requested together, even though verifyStoragePermissions checks
     * only the write-storage one.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If write storage is already granted, verifyIsOK is set here. Otherwise it is set in
        // onRequestPermissionsResult once the dialog closes.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, PERMISSIONS_REQUEST_CODE);
        } else {
            app.verifyIsOK = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //取消状态栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_startpainting);
        app = (MyApplication) this.getApplication();
        app.mySocket.ResetSocket();
        //记录一些个人信息
        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        // The "AoutCheckUpdate" preference defaults to 1, so the check runs unless it was set to
        // 0. Skipping it marks the status done straight away.
        if (sp.getInt("AoutCheckUpdate", 1) != 0) {
            //获取检测版本
            app.mySocket.CheckUpData(check_updates.getVersionCode(getApplicationContext()), handler);
        } else {
            app.checkupdateStatus = 1;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (app.verifyIsOK == false) {
                        sleep(100);
                    }
                    int i = 0;
                    // Waits in 100 ms steps, at least 11 steps (about 1.1 s) even when the status
                    // is already 1. With no reply it stops after 50 steps (about 5 s). While the
                    // status is 2 it keeps waiting, so the update screen stays in front.
                    while (i < 50 || app.checkupdateStatus == 2) {
                        i++;
                        sleep(100);
                        if (i > 10) {
                            if (app.checkupdateStatus == 1
                                    ) {
                                break;
                            }
                        }

                    }
                    Intent intent = new Intent(getApplicationContext(), LoginActvity.class);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        verifyStoragePermissions(this);
        thread.start();
        MyApplication.createLoadProgressBar(StartpaintingActvity.this, null).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Any answer to the request, granted or denied, releases the waiting thread. The
                // grant results are not checked.
                app.verifyIsOK = true;
                break;
            }
        }
    }
}
