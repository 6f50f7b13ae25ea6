package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.BaseViewPager;

/**
 * Pager that notifies its listener when the user touches it
 */
public class BannerViewPager extends BaseViewPager {

    // Class tag
    private static final String TAG = BannerViewPager.class.getSimpleName();

    // Listener notified of touches
    private BannerTouchListener listener;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps two pages alive on each side of the current one.
        setOffscreenPageLimit(2);
    }

    public void setListener(BannerTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any action other than ACTION_UP and ACTION_CANCEL, including MOVE, pauses auto-scroll;
        // those two resume it.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            Logger.debug(TAG, "adding callback");
            if (listener != null) {
                listener.onBannerTouchEnded();
            }
        } else {
            Logger.debug(TAG, "removing callback");
            if (listener != null) {
                listener.onBannerTouchStarted();
            }
        }
        // Paging still runs for every event, whatever the listener does.
        return super.onTouchEvent(ev);
    }

    // Force the banner viewpager to autoadjust to the containing childview measurements
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is kept from the standard measure pass; only the height is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childHeight = 0;
        int width = 0;
        View child;

        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child != null) {
                // Children are measured with the pager's own specs so the first child's height is
                // known below.
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        width = getMeasuredWidth();

        View firstChild = getChildAt(0);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height follows the first child unless it is fixed
        if (heightMode != MeasureSpec.EXACTLY) {
            if (firstChild != null) {
                // Only the child at index 0 counts. With no children, height is 0 unless the spec
                // is EXACTLY.
                childHeight = firstChild.getMeasuredHeight();
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                // Do not exceed the available height
                childHeight = Math.min(childHeight, heightSize);
            }
        } else {
            //The ViewPager is set to match_parent or a dp value.
            childHeight = heightSize;
        }

        setMeasuredDimension(width, childHeight);
    }
}
