/*
 * Checks two of the app's view managers, the emoji edit text and the blurred image, each found by
 * name in MainActivity's list. Native graphics mode lets bitmaps be drawn and read pixel by pixel.
 * The edit text test follows an emoji token through image-span creation, insertion at the cursor
 * and the events sent to JS. The blur test writes a half-black picture, waits for the view to load
 * it, then checks the blur at the split, the rounded corners when drawn, and that dropping the
 * view clears its image.
 */
package com.pellaro.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.pellaro.aoao.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewManagersTest {
    private MainActivity activity;
    private ThemedReactContext context;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ThemedReactContext(activity.reactContext, activity);
    }

    /**
     * Gives null for an unknown name, so the test fails on its first use of the manager.
     */
    private ViewManager manager(String name) {
        for (ViewManager manager : activity.viewManagers) {
            if (manager.getName().equals(name)) return manager;
        }
        return null;
    }

    @Test
    public void editTextShowsEmojiInsertsAtTheCursorAndSendsItsEvents() {
        EditTextViewManager manager = (EditTextViewManager) manager("GRNEditTextView");
        EditTextView view = manager.createViewInstance(context);
        manager.setEmojiSize(view, 24);
        // The bracketed token after "ab" becomes one image span starting at index 2, its width set
        // by the emoji size of 24.
        manager.setValue(view, "ab[aiguwei_abs_img_logo]");
        ImageSpan[] spans = view.getText().getSpans(0, view.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, view.getText().getSpanStart(spans[0]));
        assertEquals(24, spans[0].getDrawable().getBounds().width());

        // With the cursor after "a", the inserted token lands between a and b, giving two tokens
        // and two spans.
        view.setSelection(1);
        manager.setEmoji(view, "[aiguwei_abs_img_logo]");
        assertEquals("a[aiguwei_abs_img_logo]b[aiguwei_abs_img_logo]", view.getText().toString());
        assertEquals(2, ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length);

        view.requestFocus();
        // Index 0 is left unchecked; index 1 is the text change after the insertion, and index 2
        // is the focus gained by requestFocus.
        Pair<String, Object> changed = activity.reactContext.events.get(1);
        assertEquals("GRNEditTextView-afterTextChanged", changed.first);
        assertTrue(changed.second.toString().startsWith("{\"text\":\"a[aiguwei_abs_img_logo]b[aiguwei_abs_img_logo]\""));
        Pair<String, Object> focus = activity.reactContext.events.get(2);
        assertEquals("GRNEditTextView-onFocusChange {\"hasFocus\":1}", focus.first + " " + focus.second);
    }

    @Test
    public void blurImageShowsTheLocalImageBlurredWithRoundCorners() throws Exception {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        // Columns 0 to 19 are black and the rest stay white.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 40; y++) source.setPixel(x, y, Color.BLACK);
        File file = new File(activity.getCacheDir(), "half.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlurImageViewManager manager = (BlurImageViewManager) manager("GRNBlurImageView");
        BlurImageView view = manager.createViewInstance(context);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("uri", "file://" + file.getPath());
        attrs.put("blurRadius", 4);
        attrs.put("borderRadius", 10);
        manager.setAttrs(view, JavaOnlyMap.from(attrs));
        for (int i = 0; view.getDrawable() == null && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Far from the split the pixel stays black. At x 20, the first white column, a blur radius
        // of 4 mixes both sides, so its red falls between 60 and 200.
        assertEquals(Color.BLACK, shown.getPixel(5, 20));
        int edge = Color.red(shown.getPixel(20, 20));
        assertTrue("edge " + edge, edge > 60 && edge < 200);

        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Drawn at 200x200 with a border radius of 10, the corner pixel is transparent and the
        // centre is opaque.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(255, Color.alpha(drawn.getPixel(100, 100)));

        manager.onDropViewInstance(view);
        // Dropping the view instance clears its image.
        assertEquals(null, view.getDrawable());
    }
}
