/*
 * Stand-in for TuSDK's FilterManager (the SDK and its filter bundle are not served): the filters by
 * code. The preview is not filtered (see GPUImageFilter); process applies a filter to a captured
 * picture on the CPU, one colour matrix per code of CameraView's list. Unknown codes and "Normal"
 * leave the picture as it is.
 */
package org.lasque.tusdk.core.gpuimage.extend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class FilterManager
{
    /** 滤镜管理器初始化委托 */
    public interface FilterManagerDelegate
    {
        void onFilterManagerInited(FilterManager manager);
    }

    private static final FilterManager instance = new FilterManager();

    private final Map<String, FilterWrap> wraps = new HashMap<String, FilterWrap>();
    private final Map<String, ColorMatrix> matrixes = new HashMap<String, ColorMatrix>();

    public static FilterManager shared()
    {
        return instance;
    }

    private FilterManager()
    {
        // 愉悦：更亮更艳
        matrixes.put("cheerful", adjusted(1.3f, 1f, 1f, 1f, 15));
        // 新生：柔和偏冷
        matrixes.put("newborn", adjusted(0.85f, 1f, 1f, 1.06f, 20));
        // 美颜：提亮偏粉
        matrixes.put("skinpink", adjusted(1f, 1.08f, 1f, 1.04f, 12));
        // 复古：褐色调
        matrixes.put("nostalgic", new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
        // 灿烂：暖色
        matrixes.put("holidaysunshine", adjusted(1.2f, 1.15f, 1.05f, 0.9f, 0));
        // 光效：提高对比度
        ColorMatrix contrast = new ColorMatrix(new float[]{
                1.2f, 0, 0, 0, -15,
                0, 1.2f, 0, 0, -15,
                0, 0, 1.2f, 0, -15,
                0, 0, 0, 1, 0});
        contrast.postConcat(adjusted(1f, 1f, 1f, 1f, 10));
        matrixes.put("summersunshine", contrast);
    }

    private static ColorMatrix adjusted(float saturation, float red, float green, float blue, float brightness)
    {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        matrix.postConcat(new ColorMatrix(new float[]{
                red, 0, 0, 0, brightness,
                0, green, 0, 0, brightness,
                0, 0, blue, 0, brightness,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /** 滤镜代号对应的滤镜（代号不分大小写，从不为 null） */
    public synchronized FilterWrap getFilterWrap(String code)
    {
        String key = code == null ? "normal" : code.toLowerCase();
        FilterWrap wrap = wraps.get(key);
        if (wrap == null)
        {
            wrap = new FilterWrap();
            wraps.put(key, wrap);
        }
        return wrap;
    }

    /**
     * 给图片添加滤镜
     *
     * @param params the stand-in filters take no parameters
     * @param smoothing passed by the camera (0.2); the colour matrices use no smoothing
     * @return a new picture, or the same one when the code changes nothing
     */
    public Bitmap process(Bitmap image, String code, FilterParameter params, float smoothing)
    {
        ColorMatrix matrix = code == null ? null : matrixes.get(code.toLowerCase());
        if (image == null || matrix == null) return image;
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
