package com.evralio.uniplugin.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片圆角：type 是要圆角的角的组合，如 CORNER_TOP_LEFT | CORNER_TOP_RIGHT = 3 为上方两个角
 */
public class BitmapFillet {
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    public static Bitmap fillet(Bitmap bitmap, int radius, int type) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float tl = (type & CORNER_TOP_LEFT) != 0 ? radius : 0;
        float tr = (type & CORNER_TOP_RIGHT) != 0 ? radius : 0;
        float bl = (type & CORNER_BOTTOM_LEFT) != 0 ? radius : 0;
        float br = (type & CORNER_BOTTOM_RIGHT) != 0 ? radius : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawPath(path, paint);
        return out;
    }
}
