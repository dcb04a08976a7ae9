/*
 * Shows the about screen: the app name from resources, the installed version name from the package
 * manager, and an exit control that finishes the activity.
 */
package com.welnovia.dust.zhhb.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;

/**
 * About screen: the app's name and its installed version.
 */
public class About_me_Activiy extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.about_layout);

        findViewById(R.id.about_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
        String version = "";
        try {
            // If the lookup throws, version stays empty and the label shows only its prefix.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) { }
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
    }
}
