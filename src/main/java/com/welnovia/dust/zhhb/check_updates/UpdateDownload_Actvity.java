/*
 * Shows an update prompt as soon as the activity is created and records the user's choice in the
 * shared application object's checkupdateStatus field, 2 for updating and 1 otherwise. Choosing to
 * update hands this activity and the application to UpdateManager.checkUpdate. Declining finishes
 * the activity. The neutral button also stores AoutCheckUpdate = 0 in the private "info"
 * preferences before finishing.
 */
package com.welnovia.dust.zhhb.check_updates;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;

import check_updates.UpdateManager;

public class UpdateDownload_Actvity extends AppCompatActivity {

    private MyApplication app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        setContentView(R.layout.update_layout_main);
        // app has to be set before showUpdateDialog, because every button listener writes to
        // app.checkupdateStatus.
        app = (MyApplication)getApplication();

        showUpdateDialog();
    }
    private void showUpdateDialog(){
        //现在是弹出的dialog
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("更新").setMessage("检测到新版本是否进行更新?");
        builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The status is set before the update starts. This activity is not finished on
                // this path, so UpdateManager can keep using it as its context.
                app.checkupdateStatus = 2;
                //开始更新
                UpdateManager updateManager = new UpdateManager(UpdateDownload_Actvity.this,app);
                updateManager.checkUpdate();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                app.checkupdateStatus = 1;
                //不更新
                finish();//终止当前Activity
            }
        }).setNeutralButton("不再提示更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //不再提示更新
                SharedPreferences sharedPreferences = getSharedPreferences("info",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("AoutCheckUpdate",0);
                // commit() writes synchronously, so the preference is already stored when finish()
                // closes the activity.
                editor.commit();

                app.checkupdateStatus = 1;
                finish();//终止当前Activity
            }
        }).show();
    }
}
