/*
 * Stand-in for TuSDK's CameraHelper (the SDK is not served): the android.hardware.Camera (Camera1)
 * work of TuSdkCamera: finding and opening a camera, orientations, and choosing sizes, focus and
 * flash from what the camera supports.
 */
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.ContextUtils;
import org.lasque.tusdk.core.utils.TLog;

public class CameraHelper
{
    /** 对焦模式（按优先顺序） */
    public static String[] focusModes = {
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_FIXED };

    /** 对焦区域的半边长（-1000 到 1000 的坐标内） */
    private static final int FOCUS_AREA_HALF = 100;

    /** 摄像头数量 */
    public static int cameraCounts()
    {
        return Camera.getNumberOfCameras();
    }

    /** 第一个朝向为 facing 的摄像头信息，没有则为 null */
    public static Camera.CameraInfo firstCameraInfo(int facing)
    {
        int id = firstCameraId(facing);
        if (id < 0) return null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }

    private static int firstCameraId(int facing)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return -1;
    }

    /**
     * 打开与该信息同朝向的第一个摄像头
     *
     * @return null when there is none or it cannot be opened (in use, no permission)
     */
    public static Camera getCamera(Camera.CameraInfo cameraInfo)
    {
        if (cameraInfo == null) return null;
        int id = firstCameraId(cameraInfo.facing);
        if (id < 0) return null;
        try
        {
            return Camera.open(id);
        }
        catch (RuntimeException e)
        {
            TLog.e(e, "getCamera: %d", id);
            return null;
        }
    }

    /** 屏幕旋转角度 */
    private static int displayDegrees(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return 0;
        switch (windowManager.getDefaultDisplay().getRotation())
        {
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        default:
            return 0;
        }
    }

    /** 预览画面需要顺时针旋转的角度 */
    public static int cameraDisplayOrientation(Context context, Camera.CameraInfo cameraInfo)
    {
        int degrees = displayDegrees(context);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // 前置摄像头的预览是镜像的
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * 拍摄的图片需要顺时针旋转的角度
     *
     * @param deviceOrientation 设备方向 0, 90, 180, 270
     */
    public static int captureOrientation(Context context, Camera.CameraInfo cameraInfo, int deviceOrientation)
    {
        if (cameraInfo == null) return deviceOrientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            return (cameraInfo.orientation - deviceOrientation + 360) % 360;
        }
        return (cameraInfo.orientation + deviceOrientation) % 360;
    }

    /** 多数设备可用的统一参数 */
    public static void unifiedParameters(Camera.Parameters parameters)
    {
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);
        parameters.setPreviewFormat(ImageFormat.NV21);
    }

    /**
     * 设置预览尺寸：与屏幕比例最接近，长边不超过 maxSize 与屏幕长边 × scale 中的较小者（都超过时取最小的）
     */
    public static void setPreviewSize(Context context, Camera.Parameters parameters, int maxSize, float scale)
    {
        TuSdkSize screen = ContextUtils.getScreenSize(context);
        int limit = Math.min(maxSize, Math.round(Math.max(screen.width, screen.height) * scale));
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), screen, limit);
        if (size != null) parameters.setPreviewSize(size.width, size.height);
    }

    /**
     * 设置图片尺寸：与 size 比例最接近，长边不小于 size 长边的最小一个（都不够时取最大的）
     */
    public static void setPictureSize(Context context, Camera.Parameters parameters, TuSdkSize size)
    {
        if (size == null) size = ContextUtils.getScreenSize(context);
        List<Camera.Size> sizes = sameRatioSizes(parameters.getSupportedPictureSizes(), size);
        if (sizes.isEmpty()) return;
        int need = Math.max(size.width, size.height);
        Camera.Size best = null;
        for (Camera.Size pictureSize : sizes)
        {
            int side = Math.max(pictureSize.width, pictureSize.height);
            if (best == null) best = pictureSize;
            else
            {
                int bestSide = Math.max(best.width, best.height);
                boolean fits = side >= need, bestFits = bestSide >= need;
                if (fits && (!bestFits || side < bestSide) || !fits && !bestFits && side > bestSide) best = pictureSize;
            }
        }
        parameters.setPictureSize(best.width, best.height);
    }

    private static Camera.Size closestSize(List<Camera.Size> supported, TuSdkSize target, int limit)
    {
        List<Camera.Size> sizes = sameRatioSizes(supported, target);
        Camera.Size best = null;
        for (Camera.Size size : sizes)
        {
            int side = Math.max(size.width, size.height);
            if (best == null) best = size;
            else
            {
                int bestSide = Math.max(best.width, best.height);
                boolean fits = side <= limit, bestFits = bestSide <= limit;
                if (fits && (!bestFits || side > bestSide) || !fits && !bestFits && side < bestSide) best = size;
            }
        }
        return best;
    }

    /** 比例（长边 / 短边）与 target 最接近的那些尺寸 */
    private static List<Camera.Size> sameRatioSizes(List<Camera.Size> supported, TuSdkSize target)
    {
        List<Camera.Size> result = new ArrayList<Camera.Size>();
        if (supported == null || supported.isEmpty()) return result;
        float targetRatio = ratio(target.width, target.height);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : supported)
        {
            bestDiff = Math.min(bestDiff, Math.abs(ratio(size.width, size.height) - targetRatio));
        }
        for (Camera.Size size : supported)
        {
            if (Math.abs(ratio(size.width, size.height) - targetRatio) <= bestDiff + 0.01f) result.add(size);
        }
        return result;
    }

    private static float ratio(int width, int height)
    {
        int min = Math.min(width, height);
        return min == 0 ? 0 : Math.max(width, height) / (float) min;
    }

    /** 设置第一个支持的对焦模式 */
    public static void setFocusMode(Camera.Parameters parameters, String[] modes)
    {
        List<String> supported = parameters.getSupportedFocusModes();
        if (supported == null) return;
        for (String mode : modes)
        {
            if (supported.contains(mode))
            {
                parameters.setFocusMode(mode);
                return;
            }
        }
    }

    /** 设置对焦模式（支持时）与对焦点 */
    public static void setFocusMode(Camera.Parameters parameters, String focusMode, PointF point, int cameraOrient)
    {
        List<String> supported = parameters.getSupportedFocusModes();
        if (supported != null && supported.contains(focusMode)) parameters.setFocusMode(focusMode);
        setFocusArea(parameters, point, cameraOrient);
    }

    /** 设置对焦点 */
    public static void setFocusPoint(Camera.Parameters parameters, PointF point, int cameraOrient)
    {
        setFocusArea(parameters, point, cameraOrient);
    }

    /**
     * 设置对焦与测光区域
     *
     * @param point 预览画面上的点，0 到 1
     * @param cameraOrient 预览画面相对摄像头画面顺时针旋转的角度
     */
    public static void setFocusArea(Camera.Parameters parameters, PointF point, int cameraOrient)
    {
        if (point == null || parameters.getMaxNumFocusAreas() <= 0) return;
        // 把预览画面上的点转回摄像头画面：每逆转 90 度 (x, y) -> (y, 1 - x)
        float x = point.x, y = point.y;
        for (int i = 0; i < ((cameraOrient / 90) % 4 + 4) % 4; i++)
        {
            float turned = y;
            y = 1 - x;
            x = turned;
        }
        int centerX = Math.round(x * 2000 - 1000), centerY = Math.round(y * 2000 - 1000);
        int left = clamp(centerX - FOCUS_AREA_HALF), top = clamp(centerY - FOCUS_AREA_HALF);
        Rect rect = new Rect(left, top, Math.min(1000, left + 2 * FOCUS_AREA_HALF), Math.min(1000, top + 2 * FOCUS_AREA_HALF));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(rect, 1000));
        parameters.setFocusAreas(areas);
        if (parameters.getMaxNumMeteringAreas() > 0) parameters.setMeteringAreas(areas);
    }

    private static int clamp(int value)
    {
        return Math.max(-1000, Math.min(1000 - 2 * FOCUS_AREA_HALF, value));
    }

    /** 设置闪光灯模式（支持时） */
    public static void setFlashMode(Camera.Parameters parameters, String flashMode)
    {
        List<String> supported = parameters.getSupportedFlashModes();
        if (flashMode != null && supported != null && supported.contains(flashMode)) parameters.setFlashMode(flashMode);
    }

    /** 设备是否有闪光灯 */
    public static boolean canSupportFlash(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** 摄像头参数是否有闪光灯模式 */
    public static boolean supportFlash(Camera.Parameters parameters)
    {
        if (parameters == null) return false;
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && !modes.isEmpty();
    }

    /** 设备是否支持自动对焦 */
    public static boolean canSupportAutofocus(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /** 设备与摄像头参数是否都支持自动对焦 */
    public static boolean canSupportAutofocus(Context context, Camera.Parameters parameters)
    {
        if (parameters == null || !canSupportAutofocus(context)) return false;
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /** 打印摄像头参数 */
    public static void logParameters(Camera.Parameters parameters)
    {
        if (parameters == null) return;
        TLog.d("Camera parameters: %s", parameters.flatten());
    }
}
