/*
 * Static helpers that decode or resize bitmaps to fit a target size, plus a screen orientation
 * check. The decode paths first read only the image bounds. setScaleOptions then turns the ratio
 * of actual to desired size into a density pair, so BitmapFactory scales while decoding and uses
 * RGB_565, at two bytes per pixel. scaleBitmap instead resizes a bitmap that is already decoded,
 * using a Matrix.
 */
package app.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.InputStream;

public class BitmapUtils {
    /**
     * 根据宽高等比缩放图片
     *
     * @param source        bitmap
     * @param needRecycle   是否需要回收
     * @param fixoutHeight  期望高度大小
     * @param fixoutWidth   期望宽度大小
     * @return bitmap
     */
    public static Bitmap scaleBitmap(Bitmap source, boolean needRecycle, int fixoutHeight, int fixoutWidth) {
        int bitmapWidth = source.getWidth();
        int bitmapHeight = source.getHeight();
        float scaleWidth = (float) fixoutWidth / bitmapWidth;
        float scaleHeight = (float) fixoutHeight / bitmapHeight;
        // The smaller ratio keeps the aspect ratio and fits both bounds. For example, 400x200 into
        // 100x100 gives ratios 0.25 and 0.5, so the scale is 0.25 and the result is 100x50.
        float min = Math.min(scaleWidth, scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(min, min);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, bitmapWidth,
                bitmapHeight, matrix, true);
        // source is recycled only when asked, and only after the scaled copy has been made.
        if (needRecycle) {
            source.recycle();
        }
        return bitmap;
    }



    /**
     * 根据宽高等比缩放图片
     *
     * @param imgPath file path
     * @param sample  sample
     * @return bitmap
     */
    public static Bitmap decodeScaledFile(Context cxt, String imgPath, float sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // sample multiplies the stored size. For example, 0.5 on a 2000x1000 file targets
        // 1000x500, which gives scale 2 and a half-size decode. With sample 1 the densities stay
        // equal and the image decodes at full size.
        int width = (int) (options.outWidth * sample);
        int height = (int) (options.outHeight * sample);
        options = setScaleOptions(cxt, options, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap != null)
            Log.e("xxx",""+bitmap.getByteCount());
        return bitmap;
    }

    public static Bitmap decodeAsset(Context context, String name) {
        try (InputStream stream = context.getAssets().open(name)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass first, as setScaleOptions needs outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // Rewinds the asset stream so the second decode reads it again from the first byte.
            stream.reset();
            // The fixed 10x10 target makes the scale the larger of width/10 and height/10. A
            // 200x100 asset gets scale 20 and decodes at 10x5.
            options = setScaleOptions(context, options, 10, 10);

            return BitmapFactory.decodeStream(stream, null, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断手机横竖屏状态
     * true 为横屏
     * false 为竖屏
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static BitmapFactory.Options setScaleOptions(Context cxt, BitmapFactory.Options options, int desireWidth, int desireHeight) {

        int inDensity = cxt.getResources().getDisplayMetrics().densityDpi;

        // The dimension that overshoots most sets the scale, so both dimensions fit. A scale below
        // 1 makes inDensity smaller than inTargetDensity, so the image is enlarged.
        double scale = Math.max((double) options.outWidth / desireWidth, (double) options.outHeight
                / desireHeight);
        options.inScaled = true;
        options.inDensity = (int) (inDensity * scale);
        options.inTargetDensity = inDensity;

        options.inJustDecodeBounds = false; // 注意这里，一定要设置为false，因为之前我们将其设置
        // 成了true
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }
}
