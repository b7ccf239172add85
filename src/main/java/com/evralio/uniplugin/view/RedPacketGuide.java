/*
 * A full-screen popup that steps through three guide panels and reports progress through
 * ICallback. btn1 hides guide1, shows guide2 and reports 1; btn2 hides guide2, shows guide3 and
 * reports 2. button1 and button2 finish the guide with codes 10 and 11. Finishing stores
 * firstUseRedPacket as false through SPUtil, dismisses the popup, and then reports the code.
 */
package com.evralio.uniplugin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralio.uniplugin.R;
import com.evralio.uniplugin.tool.SPUtil;
import com.lxj.xpopup.impl.FullScreenPopupView;

public class RedPacketGuide extends FullScreenPopupView {

    public RedPacketGuide(@NonNull Context context) {
        super(context);
    }

    private ConstraintLayout guide1, guide2, guide3;
    private ImageView image1, image2;
    /**
     * step holds the last panel reached and is the value the first two buttons pass to the
     * callback.
     */
    private int step = 0;

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_redpacket_guide;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        guide1 = findViewById(R.id.guide1);
        guide2 = findViewById(R.id.guide2);
        guide3 = findViewById(R.id.guide3);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);

        findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step = 1;
                guide1.setVisibility(GONE);
                guide2.setVisibility(VISIBLE);
                if (callback != null) callback.onClick(step);
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step = 2;
                guide2.setVisibility(GONE);
                guide3.setVisibility(VISIBLE);
                if (callback != null) callback.onClick(step);
            }
        });

        findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(10);
            }
        });

        findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(11);
            }
        });
    }

    private void complete(int type) {
        // The flag is written before dismiss and the callback, so it is stored even when no
        // callback is set.
        SPUtil.getInstance().put("firstUseRedPacket", false);
        dismiss();
        if (callback != null) callback.onClick(type);
    }

    private ICallback callback;

    public interface ICallback {
        void onClick(int type);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public int getAnimationDuration() {
        return 0;
    }
}
