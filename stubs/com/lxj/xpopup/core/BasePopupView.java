// Stand-in for XPopup's popup base: a view laid over the activity's content (android.R.id.content).
// show() adds it on top (inflating getImplLayoutId() and calling onCreate() the first time), fades
// it in over getAnimationDuration() (if > 0); dismiss() removes it. A touch outside the content dismisses
// it when dismissOnTouchOutside is set. Open popups are the BasePopupView children of content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {

    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    public int getAnimationDuration() {
        return 300;
    }

    /** Places the content (the first child) inside the popup. */
    protected void placeContent(LayoutParams params) {
    }

    public void show() {
        if (isShow()) return;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) inflate(getContext(), getImplLayoutId(), this);
            onCreate();
            if (getChildCount() > 0) placeContent((LayoutParams) getChildAt(0).getLayoutParams());
        }
        setBackgroundColor(hasShadowBg ? 0x80000000 : 0);
        Context context = getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getAnimationDuration() > 0) {
            setAlpha(0);
            animate().alpha(1).setDuration(getAnimationDuration());
        }
    }

    public void dismiss() {
        animate().cancel();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShow() {
        return getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside) {
            View child = getChildAt(0);
            Rect rect = new Rect();
            if (child != null) child.getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        // The popup is modal: touches never reach the views below it.
        return true;
    }
}
