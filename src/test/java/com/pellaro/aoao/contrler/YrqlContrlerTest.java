/*
 * Exercises the home page's card frame against the stub server: the notice for an empty deck,
 * showing and liking another user's card, deleting a lover with a rating, and the prompt shown
 * when a couple's time ends. upload produces a real picture address the same way the app does, and
 * the tests give that address to users created on the server. The assertions read the shared
 * static controller state in MainActivity and the stub backend's stored likes and users.
 */
package com.pellaro.aoao.contrler;

import static com.pellaro.aoao.activity.YrqlActivityTest.userWithCard;
import static com.pellaro.aoao.activity.YrqlActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.UserInfoActivityTest;
import com.pellaro.aoao.activity.WithLogin;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.dialog.CustomDialog;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.utils.ImageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.UserProcs;

/** The home page's card frame. */
@RunWith(RobolectricTestRunner.class)
public class YrqlContrlerTest extends WithLogin {

	/** A picture uploaded as the app does; its address. */
	static String upload() throws Exception {
		// The file holds a 100x100 JPEG at quality 90, enough for the card image view to get a
		// drawable.
		File file = File.createTempFile("card", ".jpg");
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The queue carries the address from the upload callback to this thread. poll waits at
		// most ten seconds and returns null if no address arrives.
		BlockingQueue<Object> url = new ArrayBlockingQueue<Object>(1);
		ImageUtil.saveImage(file, new com.pellaro.aoao.myapi.DmCallback() {
			@Override
			public void onSucc(Object result) {
				url.add(result);
			}
		});
		return (String) url.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void anEmptyDeckShowsItsNoticeThenACardIsShownAndLiked() throws Exception {
		// Only my own card exists at this point, so the frame finds nothing to show and displays
		// its empty-deck image.
		userWithCard(server, "13500000001", upload());
		MainActivity main = UserInfoActivityTest.home("13500000001");
		MainActivity.showYrqlPage();
		waitFor("card frame", () -> MainActivity.currentContrler == MainActivity.yrqlContrler);
		assertEquals(View.VISIBLE, main.findViewById(R.id.yrqlLoverEmptyImg).getVisibility());

		JSONObject other = userWithCard(server, "13500000002", upload());
		// Leaving the card page and entering it again lets the frame pick up the card of the user
		// just added.
		MainActivity.showHomePage();
		MainActivity.showYrqlPage();
		waitFor("card", () -> MainActivity.yrqlContrler.currentMsg != null);
		assertEquals("用户0002", ((TextView) main.findViewById(R.id.yrqlUsrNameTextView)).getText().toString());
		// The card is the flipper's current child. Its first child must be an image view that has
		// a picture set.
		ViewGroup card = (ViewGroup) ((ViewFlipper) main.findViewById(R.id.yrqlInputFrame).findViewById(R.id.inputFrmFlipper)).getCurrentView();
		assertNotNull(((ImageView) card.getChildAt(0)).getDrawable());
		main.findViewById(R.id.yrqlBtnLove).performClick();
		// The like counts only if the backend stored it for that card's message id and from the
		// logged-in user's id.
		waitFor("like", () -> server.backend.likes.values().stream().anyMatch(like -> like.optString("msgId")
				.equals(other.optString("yrqlMsgId")) && like.optString("fromUser").equals(UserApi.dreamUsrId)));
	}

	@Test
	public void deletingALoverScoresIt() throws Exception {
		JSONObject me = UserProcs.addUser(server, "13500000003", "pw");
		JSONObject lover = UserProcs.addUser(server, "13500000004", "pw");
		// Tag "2" makes the pair lovers, which is what isYrql checks.
		UserProcs.addFriend(server, me.getString("userId"), lover.getString("userId"), "2");
		MainActivity main = UserInfoActivityTest.home("13500000003");
		waitFor("lover", () -> UsrBtnAdapter.usrList.stream().anyMatch(JsonUser::isYrql));
		JsonUser user = UsrBtnAdapter.usrList.stream().filter(JsonUser::isYrql).findFirst().get();
		YrqlContrler.doYrqlDelete(user, main, null);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("你要删除一日情侣\"用户0004\"", ((TextView) dialog.findViewById(R.id.winYrqlIfKeepTxt)).getText().toString());
		View bar = dialog.findViewById(R.id.winYrqlIfKeepRatingBar);
		// The bar may have width 0 before layout, so Math.max keeps the touch at x ≥ 0.5. A
		// release at the middle of the bar is what yields the 6.0 asserted below.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.5f * Math.max(1, bar.getWidth()), 1, 0));
		dialog.findViewById(R.id.customDialogPositive).performClick();
		waitFor("ended", () -> "已断开一日情侣联系".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject scored = server.backend.users.get(lover.getString("userId"));
		// The test polls this same backend object, so the score is seen only if it is written into
		// that object.
		waitFor("score", () -> scored.has("yrqlScore"));
		assertEquals(6.0, scored.getDouble("yrqlScore"), 0);
		assertTrue(UsrBtnAdapter.usrList.stream().noneMatch(JsonUser::isYrql));
	}

	@Test
	public void aCoupleEndPromptLeftWithBackLetsTheNextOneShow() throws Exception {
		UserInfoActivityTest.home("13500000005");
		// The lover exists only locally, so the test depends on nothing but the dialog.
		JsonUser lover = new JsonUser(new JSONObject("{\"userId\":\"9\",\"userName\":\"小红\",\"relationshipTag\":\"2\"}"));
		MainActivity.yrqlContrler.onYrqlTimeout(lover);
		Dialog first = ShadowDialog.getLatestDialog();
		first.onBackPressed();
		// Idling the main looper runs the work posted by the dismissal. Only then can the next
		// timeout show a new dialog instead of finding the old one.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.yrqlContrler.onYrqlTimeout(lover);
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}
}
