// Stand-in for the DanMu library's view: each added item view floats right to left across the
// view in about 5 s on one of a few lanes, then is removed. The items on screen are its children.
package com.anbetter.danmuku;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DanMuView extends FrameLayout {

    private static final int LANES = 3;
    private int nextLane;

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to set up: items are plain child views. */
    public void prepare() {
    }

    public void add(View item) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (nextLane++ % LANES * 36 * getResources().getDisplayMetrics().density);
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        item.setTranslationX(getWidth());
        addView(item, params);
        // Moved by its own 16 ms ticks on the view's looper, so it advances with the looper clock.
        long start = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                float done = (SystemClock.uptimeMillis() - start) / 5000f;
                if (done >= 1 || item.getParent() != DanMuView.this) {
                    removeView(item);
                    return;
                }
                item.setTranslationX(getWidth() - done * (getWidth() + item.getMeasuredWidth()));
                postDelayed(this, 16);
            }
        });
    }

    public void release() {
        removeAllViews();
    }
}
