/*
 * Shows the device ranking screen. It reads a unit id and name from the launching intent and
 * builds one ranking fragment with them as arguments. It then ties a ViewPager to a one-tab
 * BottomNavigationBar. Page swipes and tab taps both go through setCurrentItem, which keeps the
 * bar selection, the stored index and the pager position in step. onCreate fixes the order: the
 * extras are read before initDatas copies them into the fragment's Bundle, and the bar is
 * configured and initialised before setBottomNavigationItem reshapes its tab views.
 */
package com.welnovia.dust.zhhb.device.ranking;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Device_Rankeing_Activity extends AppCompatActivity {
    private BottomNavigationBar mBottomNavigationBar = null;
    private ViewPager mViewPager = null;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    private BadgeView mBadgeViewTop2 = null;
    /**
     * index and currentTabIndex both end up holding the last position passed to setCurrentItem.
     */
    private int index = 0;
    private int currentTabIndex = 0;
    /**
     * Both are filled from the launching intent in onCreate and copied into the fragment's
     * arguments by initDatas, so they must be set before that call.
     */
    int UnitId;
    String UnitName;
    View clkExit = null;
    private void initViews() {
        mViewPager = findViewById(R.id.device_rankeing_main_viewpager);
        mBottomNavigationBar = findViewById(R.id.device_rankeing_main_navigation_bar);
    }

    /**
     * Builds the page list, which holds just the realtime ranking fragment, and hands it the unit
     * id and name through a Bundle under "UnitID" and "UnitName", the keys the fragment reads
     * back.
     */
    private void initDatas() {
        mFragments = new ArrayList<>();
        Bundle b = new Bundle();
        b.putInt("UnitID",UnitId);
        b.putString("UnitName",UnitName);
        device_rankeing_realtime_Fragment f1 = new device_rankeing_realtime_Fragment();
        f1.setArguments(b);
        mFragments.add(f1);



        // Serves fragments straight from mFragments by position, so the page count is the list
        // size, one here.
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
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to another page is routed through setCurrentItem so the bottom bar
                // follows the pager.
                setCurrentItem(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            public boolean onInterceptTouchEvent(MotionEvent arg0) {
                return false;
            }
            public boolean onTouchEvent(MotionEvent arg0) {
                return true;
            }
        });
    }

    /**
     * Shared by the page listener and the tab listener, so either source of change updates the
     * bar, the stored index and the pager together.
     */
    void setCurrentItem(int item) {
        index = item;
        // The check skips selectTab when the bar already shows this position, and passing false
        // keeps the bar from calling its tab listener, so a tab tap that lands here does not call
        // back in a loop.
        if (index != mBottomNavigationBar.getCurrentSelectedPosition()) {
            mBottomNavigationBar.selectTab(index, false);
        }
        currentTabIndex = index;
        mViewPager.setCurrentItem(index);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 隐藏标题栏
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // 更改状态栏背景颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
        setContentView(R.layout.device_rankeing_activity);
          // getCharSequenceExtra gives null when the extra is absent, so toString here requires
          // the caller to put UnitName; a missing UnitID falls back to 0.
          UnitName = this.getIntent().getCharSequenceExtra("UnitName").toString();
          UnitId =this.getIntent().getIntExtra("UnitID",0);
        initViews();
        // Tapping the title area closes this screen.
        clkExit =this.findViewById(R.id.device_rankeing_main_titlelinear);
        clkExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device_Rankeing_Activity.this.finish();
            }
        });
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE)
                .setActiveColor(R.color.blue_1);

        // initialise builds the tab views that setBottomNavigationItem reads next, so that call
        // has to come after it.
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.mail_important_24px, "数据排名榜"))
                .setFirstSelectedPosition(0)
                .initialise();
        // With offset 1, icon size 0 and text size 16, offset / 2 is 0 in integer arithmetic, so
        // the title gets dip2px(20 - 16 - 0) = dip2px(4) bottom padding and the icon gets 0 by 0
        // pixel layout params.
        setBottomNavigationItem(mBottomNavigationBar,1,0,16);//实现任意字体大小，图标大小，上下左右居中显示
        //以上代码调用需要在导航栏配置setMode后调用才可生效
        initDatas();
        // Registered after initDatas, so the pager already has its adapter when a tab selection
        // reaches setCurrentItem.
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
    @SuppressWarnings("OverlyLongMethod")
    private void setBottomNavigationItem(BottomNavigationBar bar, int offset, int sizeIn, int textSize) {
        // getDeclaredFields looks only at fields declared on the bar's own runtime class; if none
        // is named mTabContainer, the loop changes nothing.
        Field[] fields = bar.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);

            if (field.getName().equals("mTabContainer")) {
                try {
                    // Each child of the tab container is one tab view, found by the library's
                    // fixed_bottom_navigation ids, and is resized one by one below.
                    LinearLayout mTabContainer = (LinearLayout) field.get(bar);
                    for (int j = 0; j < mTabContainer.getChildCount(); j++) {
                        View view = mTabContainer.getChildAt(j);
                        // Every tab container is forced to full width and 56dp height, with 12dp
                        // padding left and right and none above or below.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                dip2px(56));
                        FrameLayout container = view.findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(layoutParams
                        );
                        container.setPadding(dip2px(12),
                                dip2px(0),
                                dip2px(12),
                                dip2px(0));

                        TextView textview = view.findViewById(R.id.fixed_bottom_navigation_title);
                        // The text size is given in dp units, so the title does not scale with the
                        // user's font setting.
                        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        textview.setIncludeFontPadding(false);
                        //底部字体不设置居中，采用padding居中，
                        //思路:根据上下字体和字体图标大小计算,使得图标和字体整体居中，
                        //而图标的高度比原值小了(textSize + offset)dp,使用计算即得padding
                        //备注:offset是由于mode造成的图标大小存在偏差
                        textview.setPadding(0, 0, 0, dip2px(20 - textSize - (offset / 2)));
                       //将图标进行大小设置，使得底部图标大小保持一致
                        ImageView icon = view.findViewById(R.id.fixed_bottom_navigation_icon);
                       //设置宽高，使得图片大小保持一致
                      //offset是由于mode造成的图标大小存在偏差
                        FrameLayout.LayoutParams iconlayoutParams = new FrameLayout.LayoutParams(dip2px(sizeIn), dip2px(sizeIn));
                        // The icon's bottom margin is offset / 2 in raw pixels, not passed through
                        // dip2px, and is 0 for the offset used in onCreate.
                        iconlayoutParams.setMargins(0, 0, 0, (offset / 2));
                        iconlayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        icon.setLayoutParams(iconlayoutParams);

                    }
                } catch (IllegalAccessException e) {
                    // If reflection access fails, the stack trace is printed and the tabs keep the
                    // sizes the library gave them.
                    e.printStackTrace();
                }

            }
        }

    }
    /**
     * Scales by the screen density and adds 0.5 before the int cast to round to the nearest pixel,
     * e.g. 56dp at density 1.5 gives 84 + 0.5, which casts to 84.
     */
    public int dip2px(float dpValue) {
        final float scale = this.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
