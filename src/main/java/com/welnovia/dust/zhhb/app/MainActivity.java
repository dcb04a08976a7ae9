/*
 * Hosts the app's four main pages (home, monitoring, work orders and mine) under a bottom
 * navigation bar. All four fragments stay attached to one container, and the activity switches
 * between them by hiding and showing them. onCreate sets up the window and the bar, then initDatas
 * adds or reuses the page fragments. Every tab selection goes through setCurrentItem, which sets
 * the title, keeps the bar in step and calls ShowPage. The back key needs two presses within two
 * seconds to close the activity, and the second press first resets the shared socket held by
 * MyApplication.
 */
package com.welnovia.dust.zhhb.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.baidu.mapapi.SDKInitializer;
import com.jauker.widget.BadgeView;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.User_main_Fragment;
import com.welnovia.dust.zhhb.device.DeviceMgmt_main_Fragment;
import com.welnovia.dust.zhhb.map.Home_main_Fragment;
import com.welnovia.dust.zhhb.view.MessageCenter_Activity;
import com.welnovia.dust.zhhb.worklist.Workorder_main_Fragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private BottomNavigationBar mBottomNavigationBar=null;
    /**
     * The four pages, in the same order as the bar items added in onCreate, so a tab position is
     * also an index into this list.
     */
    private List<android.support.v4.app.Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    private ImageButton mtopmsgBut=null;
    private TextView mTitleText=null;
    private TextView mTitleText2=null;
    private TextBadgeItem mBadegWork=null;

    private BadgeView mBadgeViewTop2=null;

     /**
      * Page chosen by the last setCurrentItem call; an unknown position leaves it unchanged, so
      * the previous page is shown again.
      */
     private int index=0;
    private int currentTabIndex=0;

    MyApplication app=null;

    private  void initViews(){
        mTitleText=findViewById(R.id.mainTitleText);
        mBottomNavigationBar = findViewById(R.id.bottom_navigation_bar);

        mTitleText2=findViewById(R.id.textView22);

        mtopmsgBut=findViewById(R.id.topmsgImgBut);
    }

    /**
     * Must run after setContentView, since pages are added to R.id.id_content, and before
     * setCurrentItem, which reads this list.
     */
    private void initDatas(){
        mFragments=new ArrayList<>();
         mFragments.add(new Home_main_Fragment());
        mFragments.add(new DeviceMgmt_main_Fragment());
        mFragments.add(new Workorder_main_Fragment());
        mFragments.add(new User_main_Fragment());

       // One transaction adds every missing page at once; all four share the same container and
       // later only their visibility changes.
       FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i=0;i<mFragments.size();i++) {
            // After a re-creation the fragment manager has already restored the pages: use those.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null)
                mFragments.set(i, restored);
            else
                fragmentTransaction.add(R.id.id_content,mFragments.get(i),"tab" + i);
        }

        fragmentTransaction.commit();
        mAdapter= new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };


    }

    /**
     * Only queues hide operations; the caller owns the transaction and must commit it.
     */
    private void hideFragments(FragmentTransaction transaction){
         for (int i=0;i<mFragments.size();i++){
             if (mFragments.get(i)!=null){
                 transaction.hide(mFragments.get(i));
             }
         }
     }

    void setCurrentItem(int position){
        switch (position){
            case 0:
                index=0;
                mTitleText.setText("首页");
                break;
            case 1:
                index=1;
                mTitleText.setText("监测");
                break;
            case 2:
                 index=2;
                mTitleText.setText("工单");
                break;
            case 3:
                 index=3;
                mTitleText.setText("我的");
                break;
            default:
                break;
        }

        // The check skips the call when the bar already shows this tab, as after a user tap;
        // passing false keeps the bar from calling its tab listener again, which would re-enter
        // this method.
        if(index!=mBottomNavigationBar.getCurrentSelectedPosition()){
            mBottomNavigationBar.selectTab(index,false);
        }

        currentTabIndex=index;
        ShowPage(currentTabIndex);
    }

    /**
     * Hiding every page and showing one in a single commit leaves just that page visible, e.g.
     * ShowPage(2) hides pages 0 to 3 and then shows the work order page; the parameter shadows the
     * index field.
     */
    void ShowPage(int index){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction);

        if (mFragments.get(index)!=null){
            fragmentTransaction.show(mFragments.get(index));
         }
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app=(MyApplication)getApplication();

       // The map SDK is set up with the application context before the layout is inflated and
       // before the pages are created.
       SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        initViews();
        mTitleText2.setBackgroundColor(getResources().getColor(R.color.blue));
        mTitleText.setBackgroundColor(getResources().getColor(R.color.blue));
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavigationBar.setActiveColor(R.color.blue);

        TextBadgeItem numberBadgeItem = new TextBadgeItem()
                .setBorderWidth(4)
                .setBackgroundColorResource(R.color.colorAccent)
                .setAnimationDuration(200)
                .setText("3")
                .setHideOnSelect(false);

        // Item order must match mFragments in initDatas; position 0 is selected at start.
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_home_white_24dp, "首页"))
                .addItem(new BottomNavigationItem(R.drawable.ic_tv_white_24dp, "监测"))
                .addItem(new BottomNavigationItem(R.drawable.ic_editdocument_96px, "工单"))
                .addItem(new BottomNavigationItem(R.drawable.ic_user_96px, "我的"))
                .setFirstSelectedPosition(0)
                .initialise();

        mtopmsgBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getApplicationContext(), MessageCenter_Activity.class);
                startActivity(intent);
            }
        });

        // Called after the bar is initialised and before the listener is set, so setCurrentItem(0)
        // below finds the pages in place.
        initDatas();
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        // Shows the first page and sets its title; a re-created activity also starts again on the
        // first tab.
        setCurrentItem(0);
     }

    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows it.
     */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       //按下键盘上返回按钮
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Example: a press at 10000 ms stores 10000; a second press at 11500 ms gives 1500,
            // not above 2000, so the socket is reset and the activity finishes; a second press at
            // 12500 ms only shows the hint again and restarts the window.
            if((System.currentTimeMillis()-mExitTime) > 2000){
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            }else{
                app.mySocket.ResetSocket();
                finish();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
