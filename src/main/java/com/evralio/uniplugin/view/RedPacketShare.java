/*
 * A centred popup that shows a passed bitmap and a 60×60 QR code of a URL, with four buttons. Each
 * click first snapshots the content layout, so the saved image holds the picture and QR code as
 * shown. Buttons 1 to 3 save the snapshot to Constant.PATH_SHARE_IMAGE and pass a code and the
 * path to the Callback. Button 4 writes the snapshot into the DCIM folder for the gallery. Every
 * click handled here then dismisses the popup.
 */
package com.evralio.uniplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evralio.uniplugin.R;
import com.evralio.uniplugin.tool.Constant;
import com.lxj.xpopup.core.CenterPopupView;

import java.io.File;

import net.glxn.qrgen.android.QRCode;

public class RedPacketShare extends CenterPopupView implements View.OnClickListener {

    public RedPacketShare(@NonNull Context context, Bitmap bitmap, String url) {
        super(context);
        mBitmap = bitmap;
        mUrl = url;
    }

    private ConstraintLayout contentLayout;
    private ImageView imageView;
    private Bitmap mBitmap;
    /**
     * The constructor body runs after this initializer and always assigns url, so this default is
     * replaced by whatever is passed, null included.
     */
    private String mUrl = "https://dev.redpacket.example";

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_redpacket_share;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        contentLayout = findViewById(R.id.content);
        imageView = findViewById(R.id.imageView);

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketShare.this.dismiss();
            }
        });

        // A null bitmap leaves the ImageView with whatever the layout gives it.
        if (mBitmap != null) imageView.setImageBitmap(mBitmap);

        // The QR code is generated at 60×60 px from mUrl each time onCreate runs.
        Bitmap qrBitmap = QRCode.from(mUrl)
                .withSize(60, 60).bitmap();
        ((ImageView) findViewById(R.id.qrcode)).setImageBitmap(qrBitmap);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The snapshot is taken before the button is identified, so it is made on every click
        // routed here.
        Bitmap bitmap = ImageUtils.view2Bitmap(contentLayout);
        if (id == R.id.button1) {
            String path = Constant.PATH_SHARE_IMAGE;
            LogUtils.d(path);
            // Buttons 1, 2 and 3 save to the same path and report codes 21, 23 and 22 once the
            // image is saved; each save replaces the previous share image.
            if (ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG) && mCallback != null) mCallback.onComplete(21, path);
        } else if (id == R.id.button2) {
            String path = Constant.PATH_SHARE_IMAGE;
            LogUtils.d(path);
            if (ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG) && mCallback != null) mCallback.onComplete(23, path);
        } else if (id == R.id.button3) {
            String path = Constant.PATH_SHARE_IMAGE;
            LogUtils.d(path);
            if (ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG) && mCallback != null) mCallback.onComplete(22, path);
        } else if (id == R.id.button4) {
            // ImageUtils.save2Album inserts into MediaStore with the MIME type "image/*", which
            // Android 11+ refuses with an exception; the JPEG is written into DCIM/<app name> and
            // scanned instead. A null file means saving to the album failed, and the toast reflects that.
            File file = new File(PathUtils.getExternalDcimPath() + "/" + AppUtils.getAppName(), System.currentTimeMillis() + ".jpg");
            // Files are named by the current time in milliseconds, so each album save adds a new
            // image; the media scan runs only after a successful save.
            if (ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG)) FileUtils.notifySystemToScan(file); else file = null;
            LogUtils.i("保存文件：" + file);
            if (file == null) ToastUtils.showShort("保存失败");
            else ToastUtils.showShort("保存成功");
        }
        // The popup is dismissed after every click, whether or not the save or callback happened.
        dismiss();
    }

    private Callback mCallback;

    public interface Callback {
        void onComplete(int type, String path);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
