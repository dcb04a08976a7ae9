/*
 * Application object that holds state shared by the app's screens, notably the single MySocket
 * used by the main activity and the video page, and offers a helper that adds a hidden, centered
 * progress bar to an activity.
 */
package com.welnovia.dust.zhhb.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MyApplication extends Application {

    public String UpdateApkUrl="";
    /**
     * One socket per process; MainActivity resets it when the user exits with the back key.
     */
    public MySocket mySocket= new MySocket();
    public String ApkName="CzycDust";
    public int checkupdateStatus=0;
    public boolean verifyIsOK=false;

    public MyApplication() {
        super();
    }

    /**
     * Each call adds a new bar to the activity's content frame, gone until the caller shows it; a
     * null drawable keeps the default spinner.
     */
    public static ProgressBar createLoadProgressBar(Activity activity, @Nullable Drawable drawable) {
        FrameLayout decor = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(lp);
        if (drawable != null) {
            progressBar.setIndeterminateDrawable(drawable);
        }
        decor.addView(progressBar);
        return progressBar;
    }

}
