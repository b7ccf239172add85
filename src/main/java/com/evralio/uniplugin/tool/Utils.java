/*
 * Static helpers for converting dp and sp to pixels, building bitmaps (a filled circle, view
 * snapshots, and a square share image with an overlay and rounded corners), hiding the keyboard,
 * completing relative URLs against a fixed host, and opening route planning in one of two map
 * apps. The map helpers check isInstalled for each package in turn. They pass GCJ-02 coordinates
 * to the first app and convert them with GCJ2BD for the second. Every method is stateless; the
 * only shared value is X_PI, which both coordinate conversions use.
 */
package com.evralio.uniplugin.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.AppUtils;

public class Utils {

    // π × 3000 / 180, the factor of the GCJ-02 / BD-09 correction terms
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * dp转换成px
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating:
        // density 2.75 and 10 dp give 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp转换成px
     */
    public static int spToPx(Context context, int sp) {
        // scaledDensity includes the user's font scale, so sizes follow the system text setting:
        // scaledDensity 3.0 and 14 sp give 42 px.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /*************************************************************
     * 画圆
     *************************************************************/
    public static Bitmap drawCircle(int r, int color) {
        float center;
        // The bitmap is 2r square and a 360° arc fills its whole bounds, so r = 10 gives a 20×20
        // disc. The area outside the disc stays transparent, and the paint has no anti-aliasing
        // flag.
        Bitmap mBitmap = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        // center is assigned 2r inside the constructor call and then reused as the bottom, so the
        // oval's right and bottom both equal 2r.
        RectF rectF = new RectF(0, 0, center = 2 * r, center);
        mPaint.setColor(color);
        mCanvas.drawArc(rectF, 0, 360, true, mPaint);
        return mBitmap;
    }

    /**
     * 关闭键盘
     */
    public static void closeSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the Activity's focused view, so with nothing focused the
        // keyboard is left as it is; context has to be an Activity for the casts.
        if (imm != null && ((Activity) context).getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获得Url
     */
    public static String getCompleteUrl(String url) {
        if (null == url) return "";
        if (!url.contains("http://") && !url.contains("https://")) {
            if (url.startsWith("/")) {
                url = "https://dev.redpacket.example" + url;
            } else {
                url = "https://dev.redpacket.example/" + url;
            }
        }
        return url;
    }

    /**
     * 截屏
     */
    public static Bitmap screenshotView(View mainView) {
        mainView.setDrawingCacheEnabled(true);
        mainView.buildDrawingCache();
        return Bitmap.createBitmap(mainView.getDrawingCache());
    }

    /**
     * 合并分享图片
     */
    public static Bitmap shareMergeBitmap(Context context, Bitmap bitmapA, Bitmap bitmapB) {
        int w = bitmapA.getWidth();
        int h = bitmapA.getHeight();
        // bitmapA is cropped to a square with side min(w, h), starting at x 0 and centred
        // vertically: a 1080×1920 image gives a 1080 square starting at y = 420.
        int s = Math.min(w, h);
        Log.d("裁剪的宽高", "w=" + s);
        Bitmap bitmap = Bitmap.createBitmap(bitmapA, 0, (h - s) / 2, s, s, null, false);
        // Canvas needs a mutable bitmap, and a bitmap cut out with createBitmap may be immutable,
        // so the drawing goes onto a mutable ARGB_8888 copy.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect src = new Rect(0, 0, bitmapB.getWidth(), bitmapB.getHeight());
        // bitmapB is drawn unscaled, and both offsets come from the width difference: a 200-wide B
        // on a 1080 square sits at left 440 and top 440.
        int left = (bitmap.getWidth() - bitmapB.getWidth()) / 2;
        int top = (bitmap.getWidth() - bitmapB.getWidth()) / 2;
        int right = left + bitmapB.getWidth();
        int bottom = top + bitmapB.getHeight();
        Rect dest = new Rect(left, top, right, bottom);
        canvas.drawBitmap(bitmapB, src, dest, null);
        // The merged square is passed to BitmapFillet.fillet with a 12 dp radius converted to px.
        return BitmapFillet.fillet(bitmap, dp2px(context, 12), 3);
    }

    /*************************************************************
     * 打开地图导航
     *************************************************************/
    public static void openNavigation(Context context, double latitude, double longitude, String address) {
        try {
            // Tries com.autonavi.minimap first with GCJ-02 coordinates, then com.baidu.BaiduMap
            // with a destination converted to BD-09, and otherwise shows a toast. Here t=2 and
            // mode=walking match style 2 in onRoutePlan. Any exception, such as no activity for
            // the URI, is only logged.
            if (isInstalled("com.autonavi.minimap")) {
                Uri uri = Uri.parse("amapuri://route/plan/?sname=我的位置&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(address) + "&dev=0&t=2");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage makes the intent resolve only inside that app, so another handler of
                // the same scheme is not picked.
                intent.setPackage("com.autonavi.minimap");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(intent);
            } else if (isInstalled("com.baidu.BaiduMap")) {
                LatLng latLng = GCJ2BD(new LatLng(latitude, longitude));
                Uri baiduUri = Uri.parse("baidumap://map/direction?destination=latlng:" + latLng.latitude + "," + latLng.longitude + "|name:" + Uri.encode(address) + "&mode=walking");
                Intent startIntent = new Intent(Intent.ACTION_VIEW, baiduUri);
                context.startActivity(startIntent);
            } else {
                Toast.makeText(context, "请安装高德或百度地图", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("openNavigation: ", e.toString());
        }
    }

    public static void onRoutePlan(Context context, LatLng my, String myName, LatLng end, String endName, int style) {
        // Null or empty names fall back to default labels so the URI never carries an empty name;
        // names are encoded so that characters such as & or # stay part of the name.
        if (myName == null || myName.length() == 0) {
            myName = "我的位置";
        }
        if (endName == null || endName.length() == 0) {
            endName = "目的地";
        }
        myName = Uri.encode(myName);
        endName = Uri.encode(endName);
        String mySlat = "";
        String mySlon = "";
        // Without a start point, slat and slon stay empty in the first URI and the second URI
        // leaves out the origin.
        if (my != null) {
            mySlat = String.valueOf(my.latitude);
            mySlon = String.valueOf(my.longitude);
        }
        try {
            if (isInstalled("com.autonavi.minimap")) {
                // style goes into t unchanged. A null end throws here inside the try and is only
                // logged.
                Uri uri = Uri.parse("amapuri://route/plan/?sname=" + myName + "&slat=" + mySlat + "&slon=" + mySlon + "&dlat=" + end.latitude + "&dlon=" + end.longitude + "&dname=" + endName + "&dev=0&t=" + style);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.autonavi.minimap");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(intent);
            } else if (isInstalled("com.baidu.BaiduMap")) {
                // style values 0 to 3 map to driving, transit, walking and riding; any other value
                // keeps navigation.
                String mode = "navigation";
                switch (style) {
                    case 0:
                        mode = "driving";
                        break;
                    case 1:
                        mode = "transit";
                        break;
                    case 2:
                        mode = "walking";
                        break;
                    case 3:
                        mode = "riding";
                        break;
                }

                LatLng endBd = GCJ2BD(end);

                Uri baiduUri = Uri.parse("baidumap://map/direction?destination=latlng:" + endBd.latitude + "," + endBd.longitude + "|name:" + endName + "&mode=" + mode);
                if (my != null) {
                    // The origin is converted to BD-09 like the destination.
                    LatLng myBd = GCJ2BD(my);
                    baiduUri = Uri.parse("baidumap://map/direction?origin=latlng:" + myBd.latitude + "," + myBd.longitude + "|name:" + myName + "&destination=latlng:" + endBd.latitude + "," + endBd.longitude + "|name:" + endName + "&mode=" + mode);
                }

                Intent startIntent = new Intent(Intent.ACTION_VIEW, baiduUri);
                context.startActivity(startIntent);
            } else {
                Toast.makeText(context, "请安装高德或百度地图", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("openNavigation: ", e.toString());
        }
    }

    public static boolean isInstalled(String packageName) {
        // Asks the package manager: other apps' data folders are not visible from Android 11 on.
        // The manifest's <queries> makes both map apps visible to it.
        return AppUtils.isAppInstalled(packageName);
    }

    /**
     * 高德转百度坐标系
     */
    public static LatLng GCJ2BD(LatLng latLng) {
        // Treats the point as polar coordinates around (0, 0) in degrees. The radius z and angle
        // theta each get a small sine or cosine correction scaled by X_PI, and the result is
        // shifted by 0.0065 in longitude and 0.006 in latitude.
        double x = latLng.longitude;
        double y = latLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new LatLng(bdLat, bdLon);
    }

    /**
     * 百度转高德坐标系
     */
    public static LatLng BD2GCJ(LatLng latLng) {
        // Reverses GCJ2BD step by step: it removes the shift first, then subtracts the
        // corrections. The corrections are evaluated at the shifted point, so a round trip lands
        // close to the start, not exactly on it.
        double x = latLng.longitude - 0.0065;
        double y = latLng.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcLon = z * Math.cos(theta);
        double gcLat = z * Math.sin(theta);
        return new LatLng(gcLat, gcLon);
    }

    /***********************************************************
     * view 转图片
     ***********************************************************/
    public static Bitmap view2Bitmap(View view) {
        if (view == null) return null;
        // The bitmap takes the view's current width and height, so a view that has not been laid
        // out has size 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // Without a background drawable the canvas is filled white first, so transparent parts of
        // the view come out white.
        if (bgDrawable != null) bgDrawable.draw(canvas);
        else canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

}
