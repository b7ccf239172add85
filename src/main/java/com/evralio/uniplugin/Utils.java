/*
 * Static helpers: dp and sp to pixel conversion, small bitmap work (a filled circle, a view
 * snapshot, a square share image with an overlay), hiding the keyboard, and joining relative paths
 * to RequestUtil.baseUrl(). The navigation helpers check which of two map apps is installed, build
 * that app's URI and start it with an intent, or show a toast when neither is present. Coordinates
 * go to the first app as given, while the second app gets them converted by GCJ2BD; BD2GCJ
 * reverses that conversion.
 */
package com.evralio.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.evralio.uniplugin.tool.BitmapFillet;

public class Utils {

    // π × 3000 / 180, the factor of the GCJ-02 / BD-09 correction terms
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    //dp转px
    public static int dp2px(Context context, float dpValue)
    {
        // density is pixels per dp, and adding 0.5 before the int cast rounds to nearest: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //sp转px
    public static int spToPx(Context context, int spVal)
    {
        // scaledDensity also includes the user's font-size setting, so the same value can give
        // more pixels than dp2px would.
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    //绘制圆形 bitmap
    public static Bitmap drawCircle(int mBorderRadius, int mColor)
    {
        // The bitmap is a 2r by 2r square; a radius of 0 asks for a 0 by 0 bitmap, which
        // createBitmap rejects with an exception.
        Bitmap mBitmap = Bitmap.createBitmap(2 * mBorderRadius,
                2 * mBorderRadius, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        Paint mPaint = new Paint();
        RectF mRoundRect = new RectF(0f, 0f, 2 * mBorderRadius, 2 * mBorderRadius);
        mPaint.setColor(mColor);

        // A 360 degree sweep with useCenter true fills the whole disc, and the corners outside it
        // keep the new bitmap's transparent pixels.
        mCanvas.drawArc(mRoundRect, 0, 360, true, mPaint);
        return mBitmap;
    }

    //收起键盘
    public static void closeSoftKeyboard(Context context){
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null != inputMethodManager){
            // The context must be an Activity or the cast throws; with no focused view there is no
            // window token, and nothing is hidden.
            if(null != ((Activity)context).getCurrentFocus()){
                inputMethodManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static String getCompleteUrl(String url){

        if(url == null){
            return "";
        }

        String final_url = url;

        // The check uses contains, not startsWith, so any string holding a scheme anywhere is
        // returned unchanged.
        if(!url.contains("http://") && !url.contains("https://")){
            // A slash is added only when the path lacks a leading one, so "img/a.png" and
            // "/img/a.png" both become baseUrl() + "/img/a.png".
            if(url.startsWith("/")){
                final_url =   RequestUtil.baseUrl() + url;
            }else {
                final_url =  RequestUtil.baseUrl() + "/" + url;
            }
        }

        return final_url;
    }

    //截屏
    public static Bitmap screenshotView(View view){
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * @param backgroundImage  背景图片
     * @param foregroundImage  前景图片
     */
    //分享合成图
    public static Bitmap shareMergeBitmap(Context context, Bitmap backgroundImage, Bitmap foregroundImage) {

        int bitmap_width = backgroundImage.getWidth();
        int bitmap_height = backgroundImage.getHeight();

        // The crop is the largest square: for a 1080 x 1920 image, w is 1080 and the square starts
        // at y (1920 - 1080) / 2 = 420; for a landscape image the y offset is 0 and the leftmost
        // square is kept.
        int w = Math.min(bitmap_width, bitmap_height);

        Log.d("裁剪的宽高", "w=" + w);
        Bitmap target = Bitmap.createBitmap(backgroundImage, 0, (bitmap_height - w)/2, w, w, null, false);
        // Canvas can draw only on a mutable bitmap, so the cropped square is first copied into a
        // mutable ARGB_8888 one.
        Bitmap bitmap = target.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
// 在 canvas 上绘制前景图
        int first = (target.getWidth() - foregroundImage.getWidth())/2;
        int width = foregroundImage.getWidth();
        int height = foregroundImage.getHeight();
        int end = first + width;
        int endHeight = first + height;
        // The foreground is drawn at its own size, with the left edge offset by half the spare
        // width and the top edge offset by the same amount: a 600 x 600 overlay on a 1080 square
        // spans (240, 240) to (840, 840).
        canvas.drawBitmap(foregroundImage, new Rect(0,0,width,height), new Rect(first, first, end, endHeight), null);

        return BitmapFillet.fillet(bitmap, Utils.dp2px(context,12), 3);
    }

    /**
     * 开始导航
     * @param context
     * @param destinationLatitude
     * @param destinationLongitude
     * @param destinationName
     */
    public static void openNavigation(Context context,double destinationLatitude,double destinationLongitude,String destinationName){
        // Any exception while building or starting the intent, such as no activity handling the
        // URI, is logged and swallowed, so the caller gets no error.
        try {
            if (isInstalled("com.autonavi.minimap")) {
                // Only the destination is passed, under a fixed start label; t=2 asks for walking,
                // which matches mode=walking in the other branch.
                Uri uri = Uri.parse("amapuri://route/plan/?sname=我的位置&dlat="+destinationLatitude+"&dlon="+destinationLongitude+"&dname="+Uri.encode(destinationName)+"&dev=0&t=2");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.autonavi.minimap");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(intent);
            } else if(isInstalled("com.baidu.BaiduMap")){

                //百度地图路径规划
                LatLng bd09 = GCJ2BD(new LatLng(destinationLatitude,destinationLongitude));
                // Only this branch converts the destination to BD-09 through GCJ2BD; the first
                // branch passes it as given.
                Uri baiduUri = Uri.parse("baidumap://map/direction?destination=latlng:" + bd09.latitude + "," + bd09.longitude + "|name:" + Uri.encode(destinationName) + "&mode=walking");
                Intent startIntent = new Intent(Intent.ACTION_VIEW, baiduUri);
                context.startActivity(startIntent);

            }else {
                Toast.makeText(context,"请安装高德或百度地图",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("openNavigation: ",e.toString());
        }
    }

    /**
     * 路线规划
     * @param context
     * @param startLatLng
     * @param startName
     * @param destLatLng
     * @param destName
     * @param mode 0：驾车（默认）1：公交 2：步行 3：骑行
     */
    public static void onRoutePlan(Context context, LatLng startLatLng, String startName, LatLng destLatLng, String destName, int mode) {
        // Empty or null names fall back to default labels so the URI never carries a blank name;
        // names are encoded so that characters such as & or # stay part of the name.
        startName = Uri.encode((startName == null || startName.length() == 0) ? "我的位置":startName);
        destName = Uri.encode(destName == null || destName.length() == 0 ? "目的地":destName);

        String slat = "";
        String slon = "";

        // Without a start point, slat and slon stay empty strings, so the first app gets empty
        // start parameters and the second app's URI has no origin.
        if(startLatLng != null){
            slat = String.valueOf(startLatLng.latitude);
            slon = String.valueOf(startLatLng.longitude);
        }

        // destLatLng must not be null; a null one throws inside the try and is only logged, under
        // the same tag as openNavigation.
        try {
            if (isInstalled("com.autonavi.minimap")) {
                // mode goes into t unchecked, so values outside 0 to 3 reach the first app as they
                // are, while the switch below maps them to "navigation".
                Uri uri = Uri.parse("amapuri://route/plan/?sname=" + startName + "&slat=" + slat+ "&slon=" + slon + "&dlat=" + destLatLng.latitude+ "&dlon=" + destLatLng.longitude+ "&dname=" + destName + "&dev=0&t=" + mode);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.autonavi.minimap");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(intent);
            } else if (isInstalled("com.baidu.BaiduMap")) {
                String baiduModeType = "";
                switch (mode){
                    case 0:
                        baiduModeType = "driving"; //驾车
                        break;
                    case 1:
                        baiduModeType = "transit"; //公交
                        break;
                    case 2:
                        baiduModeType = "walking";//步行
                        break;
                    case 3:
                        baiduModeType = "riding"; //骑行
                        break;
                    default:
                        baiduModeType = "navigation";
                        break;
                }

                //百度地图路径规划
                LatLng end_bd09 = GCJ2BD(destLatLng);
                Uri baiduUri = Uri.parse("baidumap://map/direction?destination=latlng:" + end_bd09.latitude + "," + end_bd09.longitude + "|name:" + destName + "&mode=" + baiduModeType);

                // The origin is converted to BD-09 like the destination.
                if(startLatLng != null){
                    //起点位置
                    LatLng start_bd09 = GCJ2BD(startLatLng);
                    baiduUri =  Uri.parse("baidumap://map/direction?origin=latlng:" + start_bd09.latitude + "," + start_bd09.longitude + "|name:" + startName + "&destination=latlng:" + end_bd09.latitude + "," + end_bd09.longitude + "|name:" + destName + "&mode=" + baiduModeType);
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

    // 高德转百度
    public static LatLng GCJ2BD(LatLng point) {
        // Treats the point as a vector (longitude, latitude), takes its length z and angle theta,
        // nudges both with small sine and cosine terms, then converts back and adds a fixed offset
        // to each axis.
        double x = point.longitude, y = point.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double gg_lon = z * Math.cos(theta) + 0.0065;
        double gg_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(gg_lat, gg_lon);
    }


    //百度转高德
    public static LatLng BD2GCJ(LatLng point) {
        // Removes the offsets first and then subtracts the nudges, but these are computed from the
        // shifted point, not the original one, so a round trip lands close to the start
        // coordinates but not exactly on them.
        double x = point.longitude - 0.0065, y = point.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new LatLng(gg_lat, gg_lon);
    }
}
