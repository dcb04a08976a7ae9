/*
 * Shows one device's real-time screen. It reads the device serial from the launching intent and
 * builds three fragments (data, video, info), each given that serial under "sn". They are shown in
 * a ViewPager kept in step with a three-tab bottom navigation bar. Tab taps and page swipes both
 * go through setCurrentItem, so bar and pager end on the same index. onCreate sets the layout,
 * finds the views, initialises and resizes the bar, then attaches the adapter and the tab
 * listener, in that order.
 */
package com.welnovia.dust.zhhb.device;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.jauker.widget.BadgeView;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.real_time_video_Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class real_time_main_Activiy extends AppCompatActivity {
    private BottomNavigationBar mBottomNavigationBar = null;
    private ViewPager mViewPager = null;
    private BadgeView mBadgeViewTop2 = null;
    /**
     * index and currentTabIndex both hold the last position passed to setCurrentItem.
     */
    private int index = 0;
    private int currentTabIndex = 0;        //当前底部导航的Index
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    View clkExit=null;

    /**
     * Empty until onCreate reads the intent extra, so initDatas must run after that read or the
     * fragments get an empty serial.
     */
    String DeviceSn="";

    /**
     * Must run after setContentView, and before the bar setup and initDatas, which dereference
     * both fields.
     */
    private void initViews() {
        mViewPager = findViewById(R.id.id_realtime_viewpager);
        mBottomNavigationBar =findViewById( R.id.id_realtime_navigation_bar);
    }

    private void initDatas() {
        mFragments = new ArrayList<>();
        // One Bundle instance is handed to all three fragments; each reads the serial under "sn".
        Bundle bundle = new Bundle();
        bundle.putString("sn", DeviceSn);
        //实时数据
        real_time_data_Fragment dataFragment = new real_time_data_Fragment();
        dataFragment.setArguments(bundle);
        mFragments.add(dataFragment);
        //实时视频
        real_time_video_Fragment videoFragment = new real_time_video_Fragment();
        videoFragment.setArguments(bundle);

        mFragments.add(videoFragment);
        //统计信息
        real_time_info_Fragment infoFragment = new real_time_info_Fragment();
        infoFragment.setArguments(bundle);
        mFragments.add(infoFragment);

        // Pages are served by list position, so page 0 data, 1 video and 2 info match the tab
        // order added in onCreate.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };

        mViewPager.setAdapter(mAdapter);
        /**
         * 滑动ViewPager，底部导航栏也切换相应的Tab
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe goes through setCurrentItem so the bottom bar follows the pager.
                setCurrentItem(position);
            }

            public boolean onInterceptTouchEvent(MotionEvent arg0) {
                return false;
            }

            public boolean onTouchEvent(MotionEvent ev) {
                return true;
            }
        });

    }

    /**
     * Called from both the tab listener and the page listener. selectTab is passed false so the
     * bar does not call its tab listener again. Example: tapping tab 2 calls onTabSelected(2),
     * then setCurrentItem(2); the bar already shows 2, so selectTab is skipped, and the pager
     * moves to 2. That fires onPageSelected(2) and a second setCurrentItem(2), where both steps
     * find the index already in place.
     */
    void setCurrentItem(int position) {
        index = position;

        if (index != mBottomNavigationBar.getCurrentSelectedPosition()) {
            mBottomNavigationBar.selectTab(index, false);
        }

        //更新底部导航栏
        currentTabIndex = index;

        //切换ViewPager
        mViewPager.setCurrentItem(index);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// 隐藏标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

// 定制状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.blue));
        }

        // Must precede every findViewById below.
        setContentView(R.layout.layout_real_time_main);

        // Throws NullPointerException if the intent carries no "sn" extra.
        DeviceSn = getIntent().getCharSequenceExtra("sn").toString();

        initViews();

        clkExit=findViewById(R.id.id_realtime_exit);
        clkExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //底部导航栏
        mBottomNavigationBar
                .setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE);
        mBottomNavigationBar.setActiveColor(R.color.blue_1);//设置选中颜色
        // The three items follow the fragment list order. initialise() builds the tab views, which
        // setBottomNavigationItem then walks, so it must come first.
        mBottomNavigationBar
                .addItem(
                        new BottomNavigationItem(R.drawable.mail_important_24px, "数据"))
                .addItem(
                        new BottomNavigationItem(R.drawable.mail_mark_24, "视频"))
                .addItem(
                        new BottomNavigationItem(R.drawable.mail_mark_24, "信息"))
                .setFirstSelectedPosition(0).initialise();

        // With dis=1, iconSize=0 and textSize=16, icons get 0 px, and the title bottom padding is
        // dip2px(20 - 16 - 0) = dip2px(4), since 1/2 is 0 in integer division.
        setBottomNavigationItem(mBottomNavigationBar, 1, 0, 16);
        initDatas();


        // Attached after initDatas, so a tap always finds the pager adapter set.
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
    }
    //通过反射调整底部导航每个Tab的高度、文字大小和图标尺寸
    private void setBottomNavigationItem(BottomNavigationBar mBottomNavigationBar,
                                         int dis, int iconSize, int textSize) {
        // Only fields declared directly on the runtime class are searched. If none is named
        // "mTabContainer", the bar is left unchanged.
        Class barClass = mBottomNavigationBar.getClass();
        Field[] fields = barClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                try {
                    LinearLayout mTabContainer = (LinearLayout) field
                            .get(mBottomNavigationBar);
                    for (int j = 0; j < mTabContainer.getChildCount(); j++) {
                        View view = mTabContainer.getChildAt(j);
                        // Each tab becomes a full-width, 56 dp tall container with 12 dp side
                        // padding.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(56));
                        FrameLayout container = view
                                .findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(params);
                        container.setPadding(dip2px(12), dip2px(0), dip2px(12),
                                dip2px(0));
                        TextView tv = view
                                .findViewById(R.id.fixed_bottom_navigation_title);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                textSize);
                        tv.setIncludeFontPadding(false);
                        // A textSize above 20 makes this padding negative.
                        tv.setPadding(0, 0, 0, dip2px(20 - textSize
                                - dis / 2));
                        ImageView iv = view
                                .findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(dip2px(iconSize), dip2px(iconSize));
                        // dis/2 is applied in raw pixels, without dip2px.
                        ivParams.setMargins(0, 0, 0, dis / 2);
                        ivParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        iv.setLayoutParams(ivParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Scales dp by screen density and rounds by adding 0.5 before truncating: 5 dp at density 1.5
     * gives 7.5 + 0.5 = 8 px.
     */
    public int dip2px(float dpValue) {
        float scale = getApplication().getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
