/*
 * A FrameLayout that routes touches between a DeckViewPager and a TowerScrollView among its
 * descendants. On each down it clears its routing flags. onInterceptTouchEvent feeds a tap
 * detector and checks touches the tower accepts that miss the bookmark icon while the tower is not
 * dragging: a down the pager wants is claimed, and anything else marks a tap as pending. After a
 * claim, onTouchEvent routes events to the pager until it stops keeping them, then restarts the
 * gesture on the tower and forwards events there while the tower accepts them.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.ViewIds;

public class VerticalView extends FrameLayout {
    private GestureDetector gestureDetector;
    private boolean pagerTouch = false;
    private boolean towerTouch = false;
    /**
     * Set when a touch reaches the tower without going to the pager, and cleared on each down.
     */
    boolean tapPending;

    public VerticalView(Context context) {
        this(context, null);
    }

    public VerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.gestureDetector = new GestureDetector(context, new VerticalTapListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(this.pagerTouch) {
            DeckViewPager deckPager = (DeckViewPager) this.findViewById(ViewIds.deckViewPager);
            if(!deckPager.keepsTouch(event) && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
                // The pager gave the gesture up: cancel it there and restart it on the tower.
                event.setAction(MotionEvent.ACTION_CANCEL);
                deckPager.dispatchTouchEvent(event);
                TowerScrollView tsv = (TowerScrollView) this.findViewById(ViewIds.TowerView);
                // Turning the same event into a down lets the tower start a fresh gesture; its
                // result decides whether later events go there.
                event.setAction(MotionEvent.ACTION_DOWN);
                this.towerTouch = tsv.dispatchTouchEvent(event);
                this.pagerTouch = false;
            }
        } else if(this.towerTouch) {
            TowerScrollView towerView = (TowerScrollView) this.findViewById(ViewIds.TowerView);
            this.towerTouch = towerView.dispatchTouchEvent(event);
        }

        // Always returns true, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.tapPending = false;
            this.pagerTouch = false;
            this.towerTouch = false;
        }

        this.gestureDetector.onTouchEvent(event);
        TowerScrollView tsv = (TowerScrollView) this.findViewById(ViewIds.TowerView);
        if(tsv != null && tsv.getVisibility() == VISIBLE && tsv.getChildCount() != 0 && tsv.isTowerTouch(event)) {
            ImageView bookmark = (ImageView) this.findViewById(ViewIds.bookmarkIcon);
            boolean bookmarkHit = false;
            if(bookmark != null) {
                int[] rawXY = new int[2];
                bookmark.getLocationOnScreen(rawXY);
                Rect bookMarkRect = new Rect(rawXY[0], rawXY[1], rawXY[0] + bookmark.getWidth(), rawXY[1] + bookmark.getHeight());
                // The on-screen location and the raw touch coordinates are both in screen space,
                // so they can be compared directly.
                if(bookMarkRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    bookmarkHit = true;
                }
            }

            if(!bookmarkHit && !tsv.dragging) {
                DeckViewPager dvp = (DeckViewPager) this.findViewById(ViewIds.deckViewPager);
                if(event.getAction() == MotionEvent.ACTION_DOWN && dvp.wantsTouch(event)) {
                    this.pagerTouch = true;
                    return true;
                }

                this.tapPending = true;
            }
        }

        return super.onInterceptTouchEvent(event);
    }
}
