/*
 * Turns resources, files and addresses into bitmaps for views. Resource bitmaps stay in resCache
 * by id. Avatars and images go through the private displayImage, which tags the view with a key
 * made of address, corner and blur. It serves a txCache hit at once; otherwise it loads through
 * the shared ImageLoader, then blurs, rounds and caches the picture, and shows it only if the view
 * still carries that key. init has to run before the loader is used, removeTxBitmapCache and
 * clearLocalBitmap make changed pictures get built again, and saveImage posts a file to the server
 * on its own thread.
 */
package com.pellaro.aoao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pellaro.aoao.R;
import com.pellaro.aoao.json.InterfaceUser;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.DreamApi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pictures for the screens: resource bitmaps kept in a cache, avatars and images loaded by
 * Universal Image Loader (blurred or with round corners when asked), and the upload of a picture
 * to the server, which answers its address.
 */
public class ImageUtil {
	/**
	 * Decoded resource bitmaps by resource id, filled by getBitmapByRes and emptied by removeCache
	 * or clearLocalBitmap.
	 */
	private static Map<Integer, Bitmap> resCache = new HashMap<Integer, Bitmap>();
	/**
	 * Finished avatar bitmaps under the key "url|corner|blur" that displayImage builds; a null
	 * part appears as "null" in the key.
	 */
	private static Map<String, Bitmap> txCache = new HashMap<String, Bitmap>();

	/**
	 * Loaded pictures are kept in memory and on disk: the card screens load the next cards'
	 * pictures ahead, then show them from there.
	 */
	public static void init(Context context) {
		// Only the first call configures the shared loader; later calls leave it as it is.
		if (!ImageLoader.getInstance().isInited()) {
			// The application context keeps the loader from holding on to the screen that called
			// init.
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
					.build());
		}
	}

	public static Bitmap getBitmapByRes(Context context, int resId) {
		Bitmap bitmap = resCache.get(resId);
		// A null decode is stored too, so a resource that fails to decode is decoded again on each
		// call.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			resCache.put(resId, bitmap);
		}
		return bitmap;
	}

	public static void removeCache(int resId) {
		resCache.remove(resId);
	}

	public static void clearLocalBitmap() {
		resCache.clear();
		txCache.clear();
	}

	public static Bitmap getBitmapFromLocal(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null)
			return null;
		// The output is ARGB_8888 so the cut corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the picture's pixels
		// only where the mask is, which leaves the corners clear.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * A box blur of the given radius, run twice across and down; a radius under 1 or no radius
	 * gives the picture back unchanged.
	 */
	public static Bitmap fastblur(Context context, Bitmap bitmap, Integer radius) {
		if (bitmap == null || radius == null || radius < 1)
			return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		// The pixels are copied out once, blurred in place in pix and written to a new bitmap, so
		// the given bitmap is not changed.
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, w, h, radius, true);
			boxBlur(pix, w, h, radius, false);
		}
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(pix, 0, w, 0, 0, w, h);
		return output;
	}

	/**
	 * Blurs each row (across) or each column in place. The line is copied out first so every
	 * average reads the unblurred values, and each channel becomes the mean over
	 * i-radius..i+radius, clipped to the line.
	 */
	private static void boxBlur(int[] pix, int w, int h, int radius, boolean across) {
		int lines = across ? h : w;
		int len = across ? w : h;
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++)
				line[i] = pix[across ? l * w + i : i * w + l];
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// n counts the pixels in the clipped window: with radius 2 on a line of 5, i=0
				// averages pixels 0 to 2 (n=3) and i=2 averages all 5.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					int c = line[k];
					// The unsigned shift keeps alpha in 0..255; a signed shift would give -1 for
					// an opaque pixel.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Integer division rounds each channel's mean down before the four channels are
				// packed back into one ARGB int.
				pix[across ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/**
	 * Sets and returns the same blurred bitmap, so the caller can keep it.
	 */
	public static Bitmap blurPic(ImageView imageView, Bitmap bitmap, int radius) {
		Bitmap blurred = fastblur(imageView.getContext(), bitmap, radius);
		imageView.setImageBitmap(blurred);
		return blurred;
	}

	/** An empty address fails at once, without the loader. */
	public static void loadBitmapImage(String url, ImageLoadingListener listener) {
		// The listener sees this failure with a null view and a null reason, so it has to handle
		// both.
		if (TextUtils.isEmpty(url)) {
			if (listener != null)
				listener.onLoadingFailed(url, null, null);
			return;
		}
		ImageLoader.getInstance().loadImage(url, listener);
	}

	public static void displayImage(ImageView imageView, String url) {
		displayImage(imageView, url, null, null, null);
	}

	public static void displayImage(ImageView imageView, String url, int blur) {
		displayImage(imageView, url, null, blur, null);
	}

	public static void displayImage(ImageView imageView, InterfaceUser user) {
		// A null user still reaches the four-argument overload, which returns without touching the
		// view.
		displayImage(imageView, user, null, user == null ? null : user.getTxImageBlur());
	}

	public static void displayImage(ImageView imageView, InterfaceUser user, int corner) {
		displayImage(imageView, user, corner, user == null ? null : user.getTxImageBlur());
	}

	/** A special button shows its own picture; a user without an avatar the default one. */
	public static void displayImage(ImageView imageView, InterfaceUser user, Integer corner, Integer blur) {
		if (user == null)
			return;
		if (user.getImageSrc() != null) {
			// Clearing the tag makes any load still running for this view skip it, so a late
			// avatar cannot replace the button picture.
			imageView.setTag(null);
			imageView.setImageResource(user.getImageSrc());
			return;
		}
		displayImage(imageView, user.getTxImage(), corner, blur, null);
	}

	/**
	 * cb.onSucc gets the bitmap once the large avatar shows (null for the default one), cb.onError
	 * the failure.
	 */
	public static void displayUserTxImageHd(ImageView imageView, InterfaceUser user, Integer corner, DmCallback cb) {
		if (user != null)
			displayImage(imageView, user.getTxImageHd(), corner, user.getTxImageBlur(), cb);
	}

	private static void displayImage(final ImageView imageView, final String url, final Integer corner,
			final Integer blur, final DmCallback cb) {
		// The key keeps versions of one picture apart: "a.jpg" rounded by 12 and not blurred gives
		// "a.jpg|12|null", which is a different entry from "a.jpg|null|null".
		final String key = url + "|" + corner + "|" + blur;
		// The tag records the picture this view should end up with; a reused view gets a new tag,
		// and both listeners below compare against it.
		imageView.setTag(key);
		Bitmap cached = txCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (cb != null)
				cb.onSucc(cached);
			return;
		}
		// An empty address never reaches the loader, and nothing is cached for it.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.tx_default);
			if (cb != null)
				cb.onSucc(null);
			return;
		}
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// fastblur hands back the loaded bitmap unchanged when blur is null or under 1,
				// and the corners are cut only when corner is given.
				Bitmap bitmap = fastblur(imageView.getContext(), loadedImage, blur);
				if (corner != null)
					bitmap = getCornerBitmap(bitmap, corner);
				// The result is cached even if the view has moved on, so the next display with the
				// same key is immediate.
				txCache.put(key, bitmap);
				// Only a view still tagged with this key shows the result, but cb is told either
				// way.
				if (key.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
				if (cb != null)
					cb.onSucc(bitmap);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure, the default picture also goes only to a view still waiting for this
				// key; nothing is cached, so the next display tries again.
				if (key.equals(imageView.getTag()))
					imageView.setImageResource(R.drawable.tx_default);
				if (cb != null)
					cb.onError(failReason);
			}
		});
	}

	/** Forgets the shown versions of a user's avatar so the next display makes them again. */
	public static void removeTxBitmapCache(InterfaceUser user, boolean withHd) {
		// Keys begin with the address and "|", so these prefixes match every corner and blur
		// version of the avatar.
		String prefix = user.getTxImage() + "|";
		String prefixHd = user.getTxImageHd() + "|";
		// Removing through the iterator lets entries go while the key set is being walked.
		Iterator<String> it = txCache.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (key.startsWith(prefix) || (withHd && key.startsWith(prefixHd)))
				it.remove();
		}
	}

	/**
	 * Uploads the picture on a new thread; cb.onSucc gets the address the server gives it,
	 * cb.onError the failure.
	 */
	public static void saveImage(final File file, final DmCallback cb) {
		// cb runs on this worker thread, not on the main thread, so a caller that touches views
		// has to post back itself.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(DreamApi.baseSvrAddr + "/img/upload").openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// The body is the raw bytes of the file, sent as a JPEG.
					conn.setRequestProperty("Content-Type", "image/jpeg");
					OutputStream out = conn.getOutputStream();
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the file, which ends the copy.
					for (int n; (n = in.read(buf)) > 0; )
						out.write(buf, 0, n);
					in.close();
					out.close();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					InputStream replyIn = conn.getInputStream();
					for (int n; (n = replyIn.read(buf)) > 0; )
						reply.write(buf, 0, n);
					replyIn.close();
					// The whole reply is read and parsed as JSON, and its "url" string is what cb
					// gets.
					cb.onSucc(new JSONObject(reply.toString("UTF-8")).getString("url"));
				} catch (Exception e) {
					// Any failure, from the connection to a reply without "url", goes to
					// cb.onError as the exception.
					cb.onError(e);
				}
			}
		}.start();
	}
}
