package com.evralio.uniplugin.danmuku;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anbetter.danmuku.DanMuView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds danmaku rows (round avatar + "name text") and hands them to the added DanMuViews.
 * addDanMu may be called from any thread; the row is built on the main thread.
 */
public class DanMuHelper {

    private final Context mContext;
    private final List<DanMuView> mViews = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DanMuHelper(Context context) {
        mContext = context;
    }

    public void add(DanMuView danMuView) {
        mViews.add(danMuView);
    }

    public void addDanMu(final DanmakuEntity entity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DanMuView view : mViews) view.add(createItem(entity));
            }
        });
    }

    public void release() {
        for (DanMuView view : mViews) view.release();
    }

    private LinearLayout createItem(DanmakuEntity entity) {
        float dp = mContext.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding((int) (4 * dp), (int) (2 * dp), (int) (10 * dp), (int) (2 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(14 * dp);
        item.setBackground(bg);

        if (!TextUtils.isEmpty(entity.getAvatar())) {
            ImageView avatar = new ImageView(mContext);
            int size = (int) (24 * dp);
            item.addView(avatar, new LinearLayout.LayoutParams(size, size));
            Glide.with(mContext).load(entity.getAvatar()).apply(RequestOptions.circleCropTransform()).into(avatar);
        }

        TextView textView = new TextView(mContext);
        textView.setText(TextUtils.isEmpty(entity.getName()) ? entity.getText() : entity.getName() + " " + entity.getText());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(13);
        textView.setPadding((int) (6 * dp), 0, 0, 0);
        item.addView(textView);
        return item;
    }
}
