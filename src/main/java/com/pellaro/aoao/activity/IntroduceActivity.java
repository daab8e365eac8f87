/*
 * A first-run introduction that pages through five full-screen images, with a row of dots and a
 * cursor dot that slides to the current page. The pager adapter builds each image view on demand
 * and evicts its cached bitmap when the pager drops the page. A delayed handler message shows the
 * start button on the last page and hides it on leaving. Both the start button and Back clear the
 * cache for every image, set `RESULT_OK` with an intent naming `MainActivity`, and finish.
 */
package com.pellaro.aoao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.utils.ImageUtil;

public class IntroduceActivity extends BaseActivity
{
	private static final int TO_THE_END = 0;
	/**
	 * Message codes for the handler: 0 shows the start button and 1 hides it.
	 */
	private static final int LEAVE_FROM_END = TO_THE_END + 1;
	private static final String TAG = "DM_IntroduceActivity";
	private ImageView curDot;
	private LinearLayout dotContain;
	/**
	 * Width of the cursor dot in pixels, used as the distance for one page step. It stays 0 until
	 * the first draw, so a page change before then animates no movement.
	 */
	private int offset;
	private ViewPager pager;
	private int[] ids = { R.drawable.introduce_0, R.drawable.introduce_1,
			R.drawable.introduce_2, R.drawable.introduce_3,
			R.drawable.introduce_4, };
	private Button start;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduce);
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Core.setActivityOn(this, "INTRODUCE");
		UAgent.onPageStart(TAG);
		UAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UAgent.onPageEnd(TAG);
		UAgent.onPause(this);
	}

	private ImageView buildImageView(int id)
	{
		ImageView iv = new ImageView(this);
		Bitmap bitmap = ImageUtil.getBitmapByRes(this, id);
		iv.setImageBitmap(bitmap);
		// The resource id is kept on the view so `destroyItem` can evict that image's cached
		// bitmap.
		iv.setTag(Integer.valueOf(id));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	/**
	 * Index of the previously selected page. `onPageSelected` and `moveCursorTo` read it before it
	 * is updated.
	 */
	private int curPos = 0;
	/**
	 * Created with no looper argument during activity construction, so it runs on the main thread
	 * and may change the button's visibility directly.
	 */
	Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			if (msg.what == TO_THE_END)
			{
				start.setVisibility(View.VISIBLE);
			}
			else if (msg.what == LEAVE_FROM_END)
			{
				start.setVisibility(View.INVISIBLE);
			}
		};
	};

	private void init()
	{
		getView();
		initDot();
		curDot.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener()
				{

					@Override
					public boolean onPreDraw()
					{
						// Runs before every draw, so `offset` follows the dot's current width.
						// Returning true lets the draw go ahead.
						offset = curDot.getWidth();
						return true;
					}
				});
		GuidePagerAdapter adapter = new GuidePagerAdapter(ids);
		pager.setAdapter(adapter);
		pager.clearAnimation();
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The adapter count equals `ids.length`, so the modulo leaves the position
				// unchanged.
				int pos = position % ids.length;
				moveCursorTo(pos);
				// The start button appears only on the last page, after a 500 ms delay; leaving
				// the last page drops a show still waiting and hides it after 100 ms.
				if (pos == ids.length - 1)
				{
					handler.sendEmptyMessageDelayed(TO_THE_END, 500);
				}
				else if (curPos == ids.length - 1)
				{
					handler.removeMessages(TO_THE_END);
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
				// This must come after the move and the branch above, which both compare against
				// the old page.
				curPos = pos;
				super.onPageSelected(position);
			}
		});
	}

	private void getView()
	{
		dotContain = (LinearLayout) findViewById(R.id.dot_contain);
		pager = (ViewPager) findViewById(R.id.contentPager);
		curDot = (ImageView) findViewById(R.id.cur_dot);
		start = (Button) findViewById(R.id.introduceOpen);
		start.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onStartMain();
			}
		});
	}

	private void onStartMain()
	{
		// Evicts every intro bitmap before leaving, not only the pages the pager has already
		// destroyed.
		for (int i=0; i<ids.length; i++)
		{
			int id = ids[i];
			ImageUtil.removeCache(id);
		}
		System.gc();
		Intent intent = new Intent(this, MainActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onStartMain();
			// Back leaves the same way as the start button, so the caller gets `RESULT_OK` rather
			// than a cancelled result.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds one dot per image, each with weight 1.0 so they share the row evenly. `init` ignores
	 * the return value, and an empty `ids` adds nothing.
	 */
	private boolean initDot()
	{
		if (ids.length > 0)
		{
			for (int i = 0; i < ids.length; i++)
			{
				ImageView dotView = new ImageView(this);
				dotView.setImageResource(R.drawable.dot1_w);
				dotView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				dotContain.addView(dotView);
			}
			return true;
		}
		return false;
	}

	private void moveCursorTo(int position)
	{
		AnimationSet animationSet = new AnimationSet(true);
		// The slide uses absolute offsets from the dot's laid-out spot at page 0. For example,
		// with `offset` 20 px, going from page 1 to page 3 animates x from 20 to 60, and
		// `setFillAfter` keeps the dot there.
		TranslateAnimation tAnim = new TranslateAnimation(curPos * offset,
				position * offset, 0, 0);
		animationSet.addAnimation(tAnim);

		animationSet.setDuration(300);
		animationSet.setFillAfter(true);
		curDot.startAnimation(animationSet);
	}

	class GuidePagerAdapter extends PagerAdapter
	{
		private int[] ids;

		public GuidePagerAdapter(int[] ids)
		{
			this.ids = ids;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			// The object is the image view returned by `instantiateItem`, and its tag holds the
			// resource id needed to free the cache.
			ImageView view = (ImageView) object;
			Integer id = (Integer) view.getTag();
			ImageUtil.removeCache(id);
			System.gc();
			((ViewPager) container).removeView(view);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return ids.length;
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			View view = buildImageView(ids[position]);
			view.setDrawingCacheEnabled(false);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// Returns no state, so the pager restores nothing.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
	}
}
