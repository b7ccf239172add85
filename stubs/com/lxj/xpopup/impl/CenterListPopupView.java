// Stand-in for XPopup's centred list: a title and one clickable TextView row per item; a tap
// dismisses and reports the row's position and text.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Rows are built in code with no layout resource: a bold title and a 280 dp wide list that
 * scrolls.
 */
public class CenterListPopupView extends CenterPopupView {

    private final String title;
    private final String[] data;
    private final OnSelectListener listener;

    public CenterListPopupView(Context context, String title, String[] data, OnSelectListener listener) {
        super(context);
        this.title = title;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        list.addView(row(title, 17, dp));
        list.getChildAt(0).setClickable(false);
        ((TextView) list.getChildAt(0)).setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView row = row(data[i], 15, dp);
            row.setOnClickListener(v -> {
                // The popup is dismissed before onSelect runs, so the listener finds it already
                // removed.
                dismiss();
                if (listener != null) listener.onSelect(position, data[position]);
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        addView(scroll, new LayoutParams((int) (280 * dp), LayoutParams.WRAP_CONTENT));
    }

    private TextView row(String text, int sp, float dp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        return view;
    }
}
