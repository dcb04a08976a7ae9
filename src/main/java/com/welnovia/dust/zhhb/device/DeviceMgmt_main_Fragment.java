/*
 * Hosts two pages, the device list and the grading tree, in a ViewPager paired with a fixed
 * two-tab bottom navigation bar, and keeps the two in step through setCurrentItem. onCreateView
 * first sets up the bar and restyles its tab views by reflection, then initDatas attaches the
 * pager adapter and page listener, and only then is the tab listener set. Swiping reaches
 * setCurrentItem through onPageSelected, and tapping a tab reaches it through onTabSelected.
 */
package com.welnovia.dust.zhhb.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class DeviceMgmt_main_Fragment extends Fragment {
    private BottomNavigationBar mBottomNavigationBar = null;
    private ViewPager mViewPager = null;
    private BadgeView mBadgeViewTop2 = null;
    /**
     * Both index and currentTabIndex end up equal to the last position passed to setCurrentItem.
     */
    private int index = 0;//当前选中的位置
    private int currentTabIndex = 0;
    private List<Fragment> mFragments;
    //vp的适配器
    private FragmentPagerAdapter mAdapter;

    /**
     * Has to run first, because onCreateView configures mBottomNavigationBar right after this
     * call.
     */
    private void initViews(View view)
    {
        mViewPager = view.findViewById(R.id.id_device_mgmt_viewpager);
        mBottomNavigationBar = view.findViewById(R.id.id_device_mgmt_navigation_bar);
    }

    private void initDatas()
    {
        //初始化fragment的集合
        mFragments = new ArrayList<>();

        // The list order is the page order. Position 0 is the device list and position 1 is the
        // grading tree, matching the two bar items added in onCreateView.
        mFragments.add(new Device_list_Fragment());
        mFragments.add(new DeviceMgmt_Grading_Fragment());

        // The child fragment manager owns the pages, so they live and go with this fragment.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return mFragments.get(position);
            }

            @Override
            public int getCount()
            {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0){}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2){}

            public void onPageSelected(int arg0)
            {
                setCurrentItem(arg0);
            }

            public boolean onInterceptTouchEvent(MotionEvent arg0)
            {
                return false;
            }

            public boolean onTouchEvent(MotionEvent event)
            {
                return true;
            }
        });
    }

    /**
     * Shared by both directions of sync. The bar is reselected only when it shows a different tab
     * than the requested one, so a tap, which has already moved the bar, skips that step. The
     * false argument asks the bar not to call its tab listener again.
     */
    void setCurrentItem(int index){
        this.index = index;
        if(this.index != mBottomNavigationBar.getCurrentSelectedPosition())
            mBottomNavigationBar.selectTab(this.index, false);
        currentTabIndex = this.index;
        mViewPager.setCurrentItem(index);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_main_layout, container, false);

        initViews(view);
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE);
        mBottomNavigationBar.setActiveColor(R.color.blue_1);
        // setFirstSelectedPosition(0) matches the pager's initial page 0.
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.mail_important_24px, "设备列表"))
                .addItem(new BottomNavigationItem(R.drawable.mail_mark_24, "分级管理"))
                .setFirstSelectedPosition(0)
                .initialise();
        // Runs after initialise() so the tab container already holds the item views it edits. With
        // gap 1, icon size 0 and text 16, the label's bottom padding is dip2px(20 - 16 - 1/2) =
        // dip2px(4), because 1/2 is 0 in integer division, and the icon is given a 0×0 layout.
        setBottomNavigationItem(mBottomNavigationBar, 1, 0, 16);

        //初始化
        initDatas();

        //底部监听
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(int position) {}

            @Override
            public void onTabReselected(int position) {}
        });
        return view;
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel. For example, 3 dp at density 2.625
     * gives 7.875 + 0.5 = 8.375, which truncates to 8. It needs getActivity() to be non-null, so
     * it works only while the fragment is attached.
     */
    public int dip2px(float dpValue) {
        final float scale = getActivity().getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    // 设置底部导航栏的 item, 竖着排, 文字在下, icon 在上
    private void setBottomNavigationItem(BottomNavigationBar navigationBar, int icon_gap, final int icon_resize_width_height, final int text_size) {
        // Reads the bar's private field named mTabContainer by reflection. If no declared field
        // has that name, the loop changes nothing.
        Field[] fields = navigationBar.getClass().getDeclaredFields();
        // bnView是BottomNavigationBar的容器，添加了ShiftingBottomNavigationItemView、ShiftingBottomNavigationItemView等
        for (int i = 0;i < fields.length;i++) {
            Field declaredField = fields[i];
            declaredField.setAccessible(true);
            if(declaredField.getName().equals("mTabContainer")){
                try {
                    LinearLayout bnView = (LinearLayout) declaredField.get(navigationBar);
                    for (int j = 0, size = bnView.getChildCount(); j < size; j++) {
                        View v = bnView.getChildAt(j);
                        // Each tab's container gets full width, a fixed height of 56 dp and 12 dp
                        // of horizontal padding.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(56));
                        FrameLayout bnFView = v.findViewById(R.id.fixed_bottom_navigation_container);
                        bnFView.setLayoutParams(lp);
                        //修改paddingLeft和paddingStart的值
                        bnFView.setPadding(dip2px(12),dip2px(0),dip2px(12),dip2px(0));
                        TextView smallLabel = v.findViewById(R.id.fixed_bottom_navigation_title);
                        smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                        smallLabel.setIncludeFontPadding(false);
                        smallLabel.setPadding(0, 0, 0, dip2px(20 - text_size - icon_gap / 2));

                        ImageView icon = v.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(dip2px(icon_resize_width_height), dip2px(icon_resize_width_height));
                        // The margin icon_gap / 2 is passed as raw pixels, not through dip2px. The
                        // icon is anchored bottom-centre above the label.
                        ivParams.setMargins(0, 0, 0, icon_gap / 2);
                        ivParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        icon.setLayoutParams(ivParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
