/*
 * Shows an image loaded from a URI through the shared ImageLoader, blurred and clipped to rounded
 * corners. refreshAttrs stores the corner radius and starts a load only when the URI changes. The
 * load's listener blurs the bitmap with blur, which runs boxBlur over rows and then over columns.
 * onDraw applies the clip on every draw, and onDropViewInstance clears the URI so that a pending
 * load is dropped.
 */
package com.pellaro.react;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// 显示 uri 指向的图片，按 blurRadius 模糊，按 borderRadius(dp) 切圆角
public class BlurImageView extends ImageView {

    private String uri;
    private float borderRadius = 0;
    private final Path clipPath = new Path();

    public BlurImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void refreshAttrs(final String uri, final int blurRadius, int borderRadius) {
        // The radius arrives in dp, so 8 on a density-2 screen becomes 16 px. Invalidating before
        // the URI check lets a radius change redraw even when the image stays the same.
        this.borderRadius = borderRadius * getResources().getDisplayMetrics().density;
        invalidate();
        if (uri == null || uri.equals(this.uri)) {
            return;
        }
        this.uri = uri;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is initialised with its defaults the first time any instance needs it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        imageLoader.loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A load that finishes after the URI changed, or after the view was dropped and
                // uri became null, is ignored, so an older image never replaces a newer one.
                if (uri.equals(BlurImageView.this.uri) && loadedImage != null) {
                    setImageBitmap(blur(loadedImage, blurRadius));
                }
            }
        });
    }

    public void onDropViewInstance() {
        uri = null;
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The round-rect path is rebuilt on each draw because the view's size may have changed
        // since the last one.
        if (borderRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    // 横、竖两遍盒式模糊
    static Bitmap blur(Bitmap source, int radius) {
        // A radius of zero or less returns the source bitmap itself rather than a new one.
        if (radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // The first pass averages along rows into temp and the second along columns back into
        // pixels, so each output pixel is the mean of a (2r+1) by (2r+1) square.
        boxBlur(pixels, temp, w, h, 1, w, radius);
        boxBlur(temp, pixels, h, w, w, 1, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // 沿 step 方向对每一行做滑动平均：count 行，每行 length 个像素，行距 lineStep
    private static void boxBlur(int[] in, int[] out, int length, int count, int step, int lineStep, int radius) {
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            // The channel sums are kept apart, and alpha is taken with an unsigned shift so that
            // an opaque pixel's top byte does not turn negative.
            long a = 0, r = 0, g = 0, b = 0;
            // The starting window clamps indices to the line's ends, so with radius 2 it holds
            // positions 0,0,0,1,2 and repeats the edge pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int size = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / size) << 24 | (int) (r / size) << 16 | (int) (g / size) << 8 | (int) (b / size);
                // Each slide adds the clamped pixel entering on the right and drops the one
                // leaving on the left. With radius 2 at i=0 it adds position 3 and drops position
                // 0, which leaves the window 0,0,1,2,3 for i=1.
                int add = in[start + Math.min(i + radius + 1, length - 1) * step];
                int remove = in[start + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
