// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout, which no registry serves (it does the real work).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (actionbarcompat extra), which no
 * registry serves: a FrameLayout whose pullable children, once they are scrolled to their top,
 * can be pulled down. A pull longer than the options' scroll distance (a part of this layout's
 * height) shows the refreshing header and calls the OnRefreshListener with the pulled child.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private final List<View> mPullableViews = new ArrayList<View>();

    private AbcDefaultHeaderTransformer mTransformer;
    private OnRefreshListener mListener;
    private float mScrollDistance;

    private boolean mIsRefreshing;
    private boolean mCanPull;
    private boolean mIsBeingDragged;
    private boolean mReadyToRefresh;
    private float mInitialY;
    private View mPulledView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Called by ActionBarPullToRefresh.SetupWizard.setup: adds the header over the content.
     */
    public void setup(Activity activity, Options options, OnRefreshListener listener, boolean allChildrenArePullable) {
        mListener = listener;
        mScrollDistance = options.getScrollDistance();
        mTransformer = options.getHeaderTransformer() != null ? options.getHeaderTransformer()
                : new AbcDefaultHeaderTransformer();
        mPullableViews.clear();
        if (allChildrenArePullable) {
            for (int i = 0; i < getChildCount(); i++) {
                mPullableViews.add(getChildAt(i));
            }
        }
        View header = mTransformer.createHeaderView(activity != null ? activity : getContext());
        // In this stub the header becomes a child of this layout, drawn over the top of its
        // content. The real ActionBar-PullToRefresh adds the header to the activity's window
        // instead, so that it covers the action bar. Here the activity is used only as the Context
        // for building the header views.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Shows or hides the refreshing header without calling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (mTransformer == null || mIsRefreshing == refreshing) return;
        mIsRefreshing = refreshing;
        if (refreshing) {
            mTransformer.showHeaderView();
            mTransformer.onRefreshStarted();
        } else {
            mTransformer.hideHeaderView();
            mTransformer.onReset();
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTransformer == null || mIsRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCanPull = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTransformer == null || mIsRefreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep the stream if a pull may follow.
                return mCanPull;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDragStart(ev.getY());
                }
                if (mIsBeingDragged) {
                    onPull(ev.getY());
                }
                return mCanPull || mIsBeingDragged;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    onRelease();
                }
                resetTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mTransformer.hideHeaderView();
                }
                resetTouch();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        resetTouch();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        for (View view : mPullableViews) {
            if (view.getVisibility() == View.VISIBLE && contains(view, x, y)) {
                if (!canScrollUp(view, x - view.getLeft(), y - view.getTop())) {
                    mCanPull = true;
                    mPulledView = view;
                    mInitialY = ev.getY();
                }
                break;
            }
        }
    }

    private void checkDragStart(float y) {
        if (!mCanPull || mIsBeingDragged) return;
        float dy = y - mInitialY;
        if (dy > mTouchSlop) {
            mIsBeingDragged = true;
            mInitialY = y;
            mTransformer.onReset();
            mTransformer.showHeaderView();
        } else if (dy < -mTouchSlop) {
            // Scrolling up the content, not a pull.
            mCanPull = false;
        }
    }

    private void onPull(float y) {
        float distance = getHeight() * mScrollDistance;
        float percentage = distance > 0 ? (y - mInitialY) / distance : 1f;
        if (percentage < 0) percentage = 0;
        mTransformer.onPulled(percentage);
        if (percentage >= 1f && !mReadyToRefresh) {
            mReadyToRefresh = true;
            mTransformer.onReleaseToRefresh();
        } else if (percentage < 1f && mReadyToRefresh) {
            mReadyToRefresh = false;
            mTransformer.onReset();
            mTransformer.onPulled(percentage);
        }
    }

    private void onRelease() {
        if (mReadyToRefresh) {
            mIsRefreshing = true;
            mTransformer.onRefreshStarted();
            if (mListener != null) {
                mListener.onRefreshStarted(mPulledView);
            }
        } else {
            mTransformer.hideHeaderView();
        }
    }

    private void resetTouch() {
        mCanPull = false;
        mIsBeingDragged = false;
        mReadyToRefresh = false;
    }

    private static boolean contains(View view, int x, int y) {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * Whether the view, or a view inside it under the point (in the view's coordinates), can still
     * scroll up, that is the content is not at its top.
     */
    private static boolean canScrollUp(View view, int x, int y) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int localX = x + group.getScrollX();
            int localY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && contains(child, localX, localY)) {
                    return canScrollUp(child, localX - child.getLeft(), localY - child.getTop());
                }
            }
        }
        return false;
    }
}
