/*
 * A centred popup that shows a packet item's money text and its picture. Glide loads the picture
 * from the URL returned by Utils.getCompleteUrl and rounds its corners. The close icon and the
 * button both dismiss the popup and then call the optional Callback. The item passed to the
 * constructor is read in onCreate, so it has to be non-null when the popup is shown.
 */
package com.evralio.uniplugin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evralio.uniplugin.R;
import com.evralio.uniplugin.cluster.PacketItem;
import com.evralio.uniplugin.tool.Utils;
import com.lxj.xpopup.core.CenterPopupView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RedPacketDraw extends CenterPopupView {

    public RedPacketDraw(@NonNull Context context, PacketItem item) {
        super(context);
        this.item = item;
    }

    private PacketItem item;
    private ImageView imageView, closeImageView;
    private TextView redTitleView, redTextView, redButtonView;

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_redpacket_draw;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        imageView = findViewById(R.id.imageView);
        closeImageView = findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // mCallback is read at click time, so setCallback can be called before or after
                // the popup is shown.
                if (mCallback != null) mCallback.onComplete();
            }
        });
        redTitleView = findViewById(R.id.redTitleView);
        redTextView = findViewById(R.id.redTextView);
        redButtonView = findViewById(R.id.redButtonView);
        redButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) mCallback.onComplete();
            }
        });

        redTextView.setText(item.getMoney());

        String completeUrl = Utils.getCompleteUrl(item.getPic());
        // Radius 16 with margin 0 on all corners, applied as a transform to the loaded bitmap.
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(16, 0, RoundedCornersTransformation.CornerType.ALL);
        Glide.with(getContext())
                .load(completeUrl)
                .apply(RequestOptions.bitmapTransform(roundedCornersTransformation))
                .into(imageView);
    }

    private Callback mCallback;
    public interface Callback {
        void onComplete();
    }
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

}
