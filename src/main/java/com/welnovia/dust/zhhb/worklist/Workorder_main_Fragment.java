/*
 * Hosts the work-order screen: a two-tab bottom bar over a ViewPager holding the unfinished list
 * and the finished list. onCreateView inflates the layout, sets up and resizes the bar, builds the
 * pager's pages with initDatas, and then wires tab clicks. Both the tab listener and the pager's
 * page listener go through setCurrentItem, which keeps the two widgets on the same index.
 * setBottomNavigationItem uses reflection to reach the bar's tab views and restyle them.
 */
package com.welnovia.dust.zhhb.worklist;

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

public class Workorder_main_Fragment extends Fragment {

    private BottomNavigationBar mBottomNavigationBar = null;
    private ViewPager mViewPager = null;

    private BadgeView mBadgeViewTop2 = null;

    /**
     * Last index passed to setCurrentItem; currentTabIndex is set to the same value.
     */
    private int index = 0;

    private int currentTabIndex = 0;


    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;

    private void initViews(View view) {
        mViewPager = view.findViewById(R.id.id_work_viewpager);
        mBottomNavigationBar = view.findViewById(R.id.id_work_navigation_bar);
    }

    private void initDatas() {
        // The order of pages must match the order of tabs added in onCreateView: index 0 is
        // unfinished, index 1 is finished.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new worklist_unok_Fragment());
        mFragments.add(new Worklist_ok_Fragment());

        // The pager uses getChildFragmentManager(), so its pages belong to this fragment.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        // initViews must have run first, or mViewPager is null here.
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            public boolean onInterceptTouchEvent(MotionEvent event) {

                return false;
            }

            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        });

    }


    // Keeps the bottom bar and the pager on the same tab.
    void setCurrentItem(int index) {

        this.index = index;
        // A swipe moves the pager before this runs, so the bar is moved only when it is on a
        // different tab.
        if (this.index != mBottomNavigationBar.getCurrentSelectedPosition()) {
            // The false argument keeps the bar from calling its tab listener, so a swipe does not
            // come back here through onTabSelected.
            mBottomNavigationBar.selectTab(this.index, false);
        }
        this.currentTabIndex = this.index;
        mViewPager.setCurrentItem(this.index);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workorder_main_layout, container, false);
        initViews(view);

        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);

        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE);
        mBottomNavigationBar.setActiveColor(R.color.blue_1);

        // The tabs read "unfinished" and "finished", in the same order as the pages in initDatas.
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.mail_important_24px, "未完成"))
                .addItem(new BottomNavigationItem(R.drawable.mail_mark_24, "已完成"))
                .setFirstSelectedPosition(0)
                .initialise();


        // This runs after initialise(), so it reshapes the tab views that exist at this point.
        // With margin 1, an icon size of 0 and 16dp text, each label gets 4dp of bottom padding
        // and each icon is sized 0 by 0.
        setBottomNavigationItem(mBottomNavigationBar, 1, 0, 16);


        // The tab listener is set only after the pager exists, because onTabSelected calls
        // mViewPager.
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

        return view;
    }


    /**
     * Finds a declared field named "mTabContainer" on the bar's own runtime class and treats it as
     * the LinearLayout of tabs. Each tab is then given a 56dp-high container with 12dp side
     * padding, a label of fontSizeText dp, and a square icon of iconSize dp.
     */
    private void setBottomNavigationItem(BottomNavigationBar bottomNavigationBar, int margin, int iconSize, int fontSizeText) {
        Field mTabContainer;
        try {
            // getDeclaredFields lists only the fields of the bar's exact class. If no field has
            // that name, nothing is changed.
            Field[] declaredFields = bottomNavigationBar.getClass().getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                field.setAccessible(true);
                if (field.getName().equals("mTabContainer")) {
                    mTabContainer = field;
                    LinearLayout tabContainer = (LinearLayout) mTabContainer.get(bottomNavigationBar);
                    // Every tab view must contain the three ids looked up below. A missing one
                    // gives null, and only IllegalAccessException is caught here.
                    for (int j = 0; j < tabContainer.getChildCount(); j++) {

                        View view = tabContainer.getChildAt(j);

                        //重置包含View的宽高
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                dip2px(56));
                        FrameLayout container = view.findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(params);

                        //重置左右间距
                        container.setPadding(dip2px(12), dip2px(0), dip2px(12), dip2px(0));

                        TextView labelView = view.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeText);
                        labelView.setIncludeFontPadding(false);
                        // margin / 2 is integer division: margin 1 gives 0, so the padding is 20 -
                        // 16 - 0 = 4dp. If fontSizeText + margin / 2 is over 20, the value is
                        // negative.
                        labelView.setPadding(0, 0, 0, dip2px(20 - fontSizeText - margin / 2));

                        ImageView iconView = view.findViewById(R.id.fixed_bottom_navigation_icon);
                        // A new set of params replaces the icon's own. Its gravity keeps the icon
                        // centred horizontally and on the container's bottom edge.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px(iconSize), dip2px(iconSize));
                        layoutParams.setMargins(0, 0, 0, margin / 2);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        iconView.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // The failure is only printed, and the tabs keep whatever layout was already set.
            e.printStackTrace();
        }
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel for positive values. With density
     * 1.5, 56dp gives 84.5, which becomes 84.
     */
    public int dip2px(float dpValue) {
        final float scale = getActivity().getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
