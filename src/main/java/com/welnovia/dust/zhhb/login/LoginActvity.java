/*
 * Runs the login screen: it refills the last saved username and password, plays a short progress
 * animation when the button is pressed, then checks the fields and passes them to the
 * application's socket together with its handler. A single Handler drives the flow on the UI
 * thread by message code. 291 steps the bar, 1110 and LOGINERROR restore the button, and LOGINOK
 * stores the credentials and opens MainActivity. The saved password is kept in the "info"
 * preferences only in sealed form, encrypted with an AES-GCM key held in the Android keystore.
 */
package com.welnovia.dust.zhhb.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 登陆界面
 */
public class LoginActvity extends Activity {
    private EditText et_username;
    private EditText et_password;
    ProgressBar loadProg;
    /**
     * Animation position for progressBar, reset to 0 on each click and raised in steps of 10 by
     * message 291.
     */
    int progress = 0;
    ProgressBar progressBar = null;
    Button downLoadBtn = null;
    private MyApplication app = null;
    /**
     * Every UI change after a click goes through this handler, including the replies routed to it
     * by app.mySocket.LongIn. That keeps all widget updates on the main thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each 291 adds 10 and reposts itself after 1 ms. From 0 that is ten ticks: 10,
                // 20, … 100. At 100 the button comes back as the "logging in" label and login() is
                // called.
                case 291:
                    progress += 10;
                    progressBar.setProgress(progress);
                    if (progress != 100) {
                        handler.sendEmptyMessageDelayed(291, 1);
                        downLoadBtn.setText(" ");
                    } else if (progress == 100) {
                        downLoadBtn.setText(getResources().getString(R.string.bnt_login_text2));
                        downLoadBtn.setBackgroundResource(R.drawable.longin_btn_pro);
                        downLoadBtn.setVisibility(View.VISIBLE);
                        login();
                    }
                    break;
                // Sent by login() when a field is empty, so the button returns to its default
                // label and becomes clickable again.
                case 1110: {
                    downLoadBtn.setText(getResources().getString(R.string.btn_login_text1));
                    loadProg.setVisibility(View.GONE);
                    downLoadBtn.setBackgroundResource(R.drawable.longin_btn_def);
                    downLoadBtn.setVisibility(View.VISIBLE);
                    downLoadBtn.setClickable(true);

                    break;
                }
                case MySocket.LOGINERROR: {
                    try {
                        // An empty reply text is replaced with a default "wrong account or
                        // password" message. The cleanup below then restores the button exactly as
                        // case 1110 does.
                        String str = msg.obj.toString();
                        if (str.length() == 0) {
                            str = "账号或密码错误";
                        }
                        Toast.makeText(LoginActvity.this, str, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    downLoadBtn.setText(getResources().getString(R.string.btn_login_text1));
                    loadProg.setVisibility(View.GONE);
                    downLoadBtn.setBackgroundResource(R.drawable.longin_btn_def);
                    downLoadBtn.setVisibility(View.VISIBLE);
                    downLoadBtn.setClickable(true);
                    break;
                }
                case MySocket.LOGINOK: {

                    // The credentials are read back from the fields, not from the message, so they
                    // are the same values that login() sent.
                    String uesrname = et_username.getText().toString();
                    String password = et_password.getText().toString();
                    //记录用户密码(用密钥库中的密钥加密后保存)
                    SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", uesrname);
                    // Only the sealed form is stored. If sealing fails or runs below API 23, an
                    // empty string is saved, and readAccount then shows an empty password field.
                    editor.putString("password", sealPassword(password));
                    editor.commit();
                    Toast.makeText(LoginActvity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = (MyApplication) this.getApplication();
        et_username = findViewById(R.id.userEdit);
        et_password = findViewById(R.id.psdEdit);
        progressBar = findViewById(R.id.progressBar);
        downLoadBtn = findViewById(R.id.downLoadBtn);
        readAccount();
        // Hides and disables the button so a second tap cannot start another animation. Case 291
        // or the error cases bring it back.
        downLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress = 0;
                progressBar.setProgress(0);
                downLoadBtn.setVisibility(View.INVISIBLE);
                downLoadBtn.setClickable(false);
                handler.sendEmptyMessage(291);
            }
        });
        loadProg = MyApplication.createLoadProgressBar(this, null);
    }

    /**
     * Missing keys default to "". openPassword returns "" straight away for that, so a first
     * launch shows empty fields.
     */
    public void readAccount() {
        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        et_username.setText(username);
        et_password.setText(openPassword(password));
    }

    private static final String PASSWORD_KEY = "login_password";

    /**
     * @discription 用Android密钥库中的AES密钥加密密码，返回Base64(IV+密文)；没有密钥库时不保存密码
     */
    private String sealPassword(String password) {
        // The keystore AES/GCM key API needs API 23. Below that, no password is kept at all.
        if (Build.VERSION.SDK_INT < 23) return "";
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // The key is created once, under a fixed alias, on the first successful login. Later
            // calls reuse it, so openPassword can find the same key.
            if (!ks.containsAlias(PASSWORD_KEY)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
                generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, ks.getKey(PASSWORD_KEY, null));
            // The provider picks a fresh random IV on each encryption. It is stored in front of
            // the ciphertext so decryption can recover it. Example: a 3-byte password gives 12 IV
            // bytes + 3 + 16 tag bytes = 31 bytes, which is 44 Base64 characters.
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(password.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @discription 解密sealPassword保存的密码；解不开(如旧版本保存的明文)时返回空
     */
    private String openPassword(String sealed) {
        // Any failure, such as bad Base64, a missing key or a failed tag check on a value not made
        // by sealPassword, ends in the catch and returns "". Nothing is thrown to the caller.
        if (sealed.isEmpty() || Build.VERSION.SDK_INT < 23) return "";
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The layout read back here must match sealPassword's output: the first 12 bytes are
            // the IV, then the ciphertext, with a 128-bit tag.
            cipher.init(Cipher.DECRYPT_MODE, ks.getKey(PASSWORD_KEY, null), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "data" extra defaults to 1. This screen then finishes unless the returned id
        // equals user_main_exit.
        int clickedId = data.getIntExtra("data", 1);
        Toast.makeText(this, "56666", Toast.LENGTH_SHORT).show();
        if (clickedId == R.id.user_main_exit) {
        } else {
            finish();
        }
    }

    public void ShowToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * @discription 登录到服务器
     */
    public void login() {
        // Called only when the progress animation reaches 100. An empty field sends 1110 to undo
        // the button state that the click set up.
        String username = et_username.getText().toString();
        String password = et_password.getText().toString();
        if (username.isEmpty()) {
            ShowToast("账号不能为空");
            handler.sendEmptyMessage(1110);
            return;
        }
        if (password.isEmpty()) {
            ShowToast("密码不能为空");
            handler.sendEmptyMessage(1110);
            return;
        }
        // The load indicator stays visible until case 1110 or LOGINERROR hides it. On LOGINOK the
        // activity finishes instead.
        loadProg.setVisibility(View.VISIBLE);
        app.mySocket.LongIn(username, password, handler);

    }
}
