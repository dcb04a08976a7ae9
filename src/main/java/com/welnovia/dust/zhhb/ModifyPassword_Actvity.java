/*
 * Lets the user change their password. The submit button checks the three fields locally, and when
 * they pass it asks the application's socket to change the password, with handler as the reply
 * target. It also shows a progress bar. The handler shows the reply text for message 193 or a
 * fixed failure text for 194, and hides the progress bar in both cases.
 */
package com.welnovia.dust.zhhb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.welnovia.dust.zhhb.app.MyApplication;

public class ModifyPassword_Actvity extends AppCompatActivity {
    ProgressBar loadProg;
    View clkSubmit = null;
    View clkExit = null;
    EditText oldPsd = null;
    EditText newPsd = null;
    EditText conPsd = null;

    MyApplication app = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.modifypassword_layout);

        app = (MyApplication) getApplication();
        // Shown while a change request is outstanding and hidden by the handler when either reply
        // code arrives.
        loadProg = MyApplication.createLoadProgressBar(this,null);

        oldPsd = findViewById(R.id.mod_psd_oldpsd);
        newPsd = findViewById(R.id.mod_psd_newpsd);
        conPsd = findViewById(R.id.mod_psd_conpsd);

        clkExit = findViewById(R.id.mod_psd_exit);
        clkExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clkSubmit = findViewById(R.id.mod_psd_submit);
        clkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPsd.getText().toString();
                String newPassword = newPsd.getText().toString();
                String confirmPassword = conPsd.getText().toString();
                // The checks run in order and stop at the first failure: empty old password, empty
                // new password, new password shorter than 6 characters, then a mismatch with the
                // confirmation. For example, "12345" fails the length check before the two new
                // passwords are compared. The old password's length is never checked.
                if(oldPassword.length() ==0)
                    showMessageDialog("旧密码不能为空","请输入旧密码","确定");
                else if(newPassword.length() == 0)
                    showMessageDialog("新密码不能为空","请输入新密码","确定");
                else if(newPassword.length() < 6)
                    showMessageDialog("新密码长度错误","密码长度不能少于6位","确定");
                else if(!newPassword.equals(confirmPassword))
                    showMessageDialog("密码错误","两次输入的新密码不同","确定");
                else {
                    // handler switches on 193 and 194, so changing either code here needs the same
                    // change in the handler's cases.
                    app.mySocket.ChangePassword(oldPassword, newPassword, handler,193, 194);
                    loadProg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 193:
                    try {
                        // If msg.obj is null, the exception is swallowed and no toast appears, but
                        // the progress bar below is still hidden.
                        String strMsg = msg.obj.toString();
                        Toast.makeText(BMapManager.getContext(), strMsg, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex){}
                    loadProg.setVisibility(View.INVISIBLE);

                    break;

                case 194:
                    Toast.makeText(BMapManager.getContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
                    loadProg.setVisibility(View.INVISIBLE);

                    break;
            }
        }
    };

    /**
     * Used for every validation failure; the single button only closes the dialog.
     */
    private void showMessageDialog(String title,String message,String button){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }
}
