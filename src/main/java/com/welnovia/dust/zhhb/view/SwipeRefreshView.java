/*
 * Adds a load-more gesture to SwipeRefreshLayout. When a finger drags up by at least the touch
 * slop, the last row of the ListView is in view and the list holds at least a page of rows, it
 * shows a loading footer and calls the listener. The ListView is found among the direct children
 * after the first layout. Touch positions are read in dispatchTouchEvent before the event is
 * passed on, so refresh and scrolling still work as usual. The listener must call
 * setLoading(false) when it is done; until then isLoading stops the gesture from firing again.
 */
package com.welnovia.dust.zhhb.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;

/**
 * Pull-to-refresh layout around a ListView that also reports a pull-up at the end of a full page
 * as a request to load more.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {
    /**
     * The smallest upward drag, in pixels, that counts as a pull.
     */
    private final int mScaledTouchSlop;
    private ListView mListView;
    private TextView mFooterView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading = false;
    private int mPageSize = 20;
    private float mDownY;
    private float mUpY;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooterView = new TextView(context);
        mFooterView.setText("加载中...");
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, 20, 0, 20);
    }

    /**
     * Sets the spinner's colours and the page size: load-more only fires once the list holds at
     * least pageSize rows.
     */
    public void InitSet(int pageSize) {
        mPageSize = pageSize;
        setColorSchemeResources(R.color.blue, R.color.colorAccent, R.color.red);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The children are searched once, after layout, when they exist; if there are several
        // ListView children, the last one wins.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // The up position is reset so a new touch does not reuse the previous gesture's
                // distance.
                mUpY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mUpY = ev.getY();
                // This is checked on every move, so load-more can fire mid-drag, before the finger
                // lifts.
                if (canLoadMore()) {
                    setLoading(true);
                    mOnLoadMoreListener.onLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        if (isLoading || mOnLoadMoreListener == null || mListView == null || mListView.getAdapter() == null)
            return false;
        // Pulled up, the last row in view, and a full page in the list.
        boolean pulledUp = (mDownY - mUpY) >= mScaledTouchSlop;
        int count = mListView.getAdapter().getCount();
        boolean atLast = count > 0 && mListView.getLastVisiblePosition() == count - 1;
        // For example, down at y 800 and now at 780 with a slop of 16 gives 20 >= 16, which counts
        // as a pull; but with 19 rows and a page size of 20 it still does not fire.
        return pulledUp && atLast && count >= mPageSize;
    }

    /**
     * Shows or hides the "loading" footer under the list.
     */
    public void setLoading(boolean loading) {
        // Until the ListView is found this does nothing and leaves isLoading unchanged.
        if (mListView == null)
            return;
        isLoading = loading;
        if (loading) {
            mListView.addFooterView(mFooterView);
        } else {
            mListView.removeFooterView(mFooterView);
            // Cleared so the next gesture starts without the old distance.
            mDownY = 0;
            mUpY = 0;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
