/*
 * A LinearLayout panel, pinned to the bottom of a RelativeLayout parent, whose height follows a
 * vertical drag and snaps on release. ACTION_DOWN records the raw start y and the current height.
 * ACTION_MOVE sets a height clamped between minHeight and maxHeight. ACTION_UP picks normalHeight,
 * maxHeight or minHeight from the drag direction and release position, and animates the change.
 * The touch fields carry state between the events of one gesture, and setNormal resets the panel
 * to half the screen height.
 */
package com.evralio.uniplugin.view;

import android.content.Context;
import android.content.res.Resources;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralio.uniplugin.tool.Utils;

public class FollowView extends LinearLayout {

    public FollowView(Context context) {
        this(context,null);
    }
    public FollowView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Heights are in pixels from the whole screen's metrics. The initializers run in order, so
     * maxHeight and normalHeight see screenHeight: a 2000 px screen gives min 400, max 1800 and
     * normal 1000.
     */
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private int minHeight = 400;
    private int maxHeight = screenHeight - 200;
    private int normalHeight = screenHeight / 2;

    private float startH;//起始高度

    public void setNormal(){
        // Only RelativeLayout params are built, so the parent has to be a RelativeLayout;
        // ALIGN_PARENT_BOTTOM keeps the bottom edge fixed while the height changes.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                normalHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RelativeLayout.LayoutParams params;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                lastMoveY = 0;
                y = event.getRawY();
                // The height at touch-down is the base that every move adds to, so the drag is
                // measured from the start of the gesture, not from the previous move.
                startH = getHeight();
                Utils.closeSoftKeyboard(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouch){
                    float rawY = event.getRawY();
                    // lastMoveY only marks that a move happened, which ACTION_UP checks.
                    if (lastMoveY == 0) lastMoveY = y;
                    // yy is positive when the finger moves up. Going from raw y 1500 to 1200 gives
                    // 300, so a 1000 px panel becomes 1300, clamped to 400..1800 on a 2000 px
                    // screen.
                    float yy = y - rawY;
                    if (yy > 0) isUp = true;
                    else isUp = false;
                    float height = startH + yy;

                    if (height < minHeight) height = minHeight;
                    if (height > maxHeight) height = maxHeight;

                    params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) height);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    setLayoutParams(params);
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                // A tap without a drag keeps the height.
                if (lastMoveY == 0) break;
                float rawY = event.getRawY();
                // Release compares the raw screen y with normalHeight. Moving up and releasing
                // above that y opens the panel to maxHeight, otherwise normal. Moving down and
                // releasing at or below it collapses to minHeight, otherwise normal.
                if (isUp){
                    if (rawY > normalHeight) params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalHeight);
                    else params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                }else {
                    if (rawY < normalHeight) params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalHeight);
                    else params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setLayoutParams(params);
                // setLayoutParams only takes effect at the next layout pass, so the 100 ms
                // transition begun here still captures the old bounds and animates to the new
                // ones.
                beginDelayedTransition();
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    private float lastMoveY = 0,y = 0;
    private boolean isUp = false,isTouch = false;

    private void beginDelayedTransition() {
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(100);
        TransitionManager.beginDelayedTransition(this,autoTransition);
    }
}
