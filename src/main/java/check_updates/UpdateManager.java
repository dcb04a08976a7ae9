/*
 * Downloads an APK from the address held by the application object into external storage on a
 * worker thread, shows its progress in a dialog, then opens the system installer on the saved
 * file. checkUpdate must run first, because it builds the dialog and sets apkFile, which the
 * worker and the handler both use. The worker never touches views. It posts message codes to
 * mHandler, which updates or dismisses the dialog on the thread that constructed the manager. The
 * dialog's cancel button and the worker share cancelUpdate, and a cancelled download ends through
 * the same path as an error.
 */
package check_updates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welnovia.dust.zhhb.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK from app.UpdateApkUrl with a progress dialog and hands it to the installer.
 */
public class UpdateManager {
    /**
     * Message codes sent from the worker to mHandler; DOWNLOAD carries the percent done in arg1.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private Context mContext;
    private MyApplication app;
    private ProgressDialog mProgressDialog;
    private File apkFile;
    /**
     * Written on the UI thread by the cancel button and read by the download loop on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelUpdate = false;

    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    mProgressDialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    mProgressDialog.dismiss();
                    // Cancel and error both arrive as DOWNLOAD_FAIL, so the flag picks which text
                    // is shown.
                    Toast.makeText(mContext, cancelUpdate ? "已取消更新" : "下载更新失败", Toast.LENGTH_SHORT).show();
                    app.checkupdateStatus = 1;
                    break;
            }
        }
    };

    public UpdateManager(Context context, MyApplication app) {
        this.mContext = context;
        this.app = app;
    }

    public void checkUpdate() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在更新");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // The back key and outside taps cannot hide the dialog during the download, so the cancel
        // button is the only way to stop it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelUpdate = true;
            }
        });
        mProgressDialog.show();
        apkFile = new File(Environment.getExternalStorageDirectory(), app.ApkName + ".apk");
        new Thread() {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    private void download() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(app.UpdateApkUrl).openConnection();
            // This is -1 when the server sends no length, and the progress messages below are then
            // skipped.
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(apkFile);
            byte[] buf = new byte[1024];
            int count = 0, n;
            try {
                // The loop ends when the cancel flag is seen or when read returns -1 at the end of
                // the stream.
                while (!cancelUpdate && (n = is.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                    count += n;
                    // Gives the percent of the body so far: for example, 300000 of 1200000 bytes
                    // gives 300000*100/1200000 = 25.
                    if (length > 0)
                        mHandler.obtainMessage(DOWNLOAD, count * 100 / length, 0).sendToTarget();
                }
            } finally {
                // Placed in finally so that both streams are closed even when a read or write
                // throws.
                fos.close();
                is.close();
            }
            mHandler.sendEmptyMessage(cancelUpdate ? DOWNLOAD_FAIL : DOWNLOAD_FINISH);
        } catch (Exception e) {
            // Any exception, such as a failed connection or a file that cannot be opened, ends as
            // DOWNLOAD_FAIL.
            mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
