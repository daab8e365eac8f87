/*
 * Drives the home screen: it wires the input frame, the camera toggle and a user grid, and every 5
 * seconds it picks on the UI thread the yrql user with the most messages as the best user. The
 * best user is shown in the activity's picture viewer and best-user frame. The best user, its
 * count, the adapter and the grid are static fields shared beyond this instance. The camera's open
 * state is read back from the picture viewer's visibility: closeCamera shows the viewer and
 * openCamera hides it. The timer keeps running until onDestroy cancels it.
 */
package com.pellaro.aoao.contrler;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.InputFrameView;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.utils.ImageUtil;

import java.util.Timer;
import java.util.TimerTask;

public class HomeContrler extends BaseContrler
{

	private static final String TAG = "DM_HomeContrler";

	public static UsrBtnAdapter usrBtnAdapter;
	/**
	 * A value of -1 together with a null maxMsgUsr means no best user has been chosen yet; the
	 * count is not reset when a stale best user is dropped.
	 */
	public static int maxMsgCount = -1;
	public static JsonUser maxMsgUsr = null;
	public static GridView usrListView;
	/**
	 * The camera button first plays the voice feedback and then toggles the camera, using the
	 * picture viewer's visibility as the current state.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			switch (arg0.getId())
			{
			case R.id.homeCameraBtn:
				MainActivity.btnVoice();
				if (isCameraOpen())
				{
					closeCamera();
				}
				else
				{
					openCamera();
				}
				break;
			}
		}
	};
	private Button homeCameraBtn;
	Timer timer = new Timer();
	/**
	 * The timer fires on a background thread, so the refresh is posted to the UI thread before any
	 * view is touched.
	 */
	TimerTask task = new TimerTask()
	{

		@Override
		public void run()
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					refreshBestLover();
					if (maxMsgUsr != null && bestYrqlTimeLeft != null)
					{
						bestYrqlTimeLeft.setText(maxMsgUsr.getYrqlTimeLeftStr2());
						bestYrqlTxBlur.setText(maxMsgUsr.getTxImageBlurPercent() + "%");
					}
				}
			});
		}
	};
	TextView bestYrqlTimeLeft;
	TextView bestYrqlTxBlur;
	TextView bestYrqlName;

	public HomeContrler(MainActivity mainAct)
	{
		super(mainAct);

		// mainFrm is assigned first so that every later findViewById call in this constructor is
		// scoped to the home frame.
		mainFrm = findViewById(R.id.mainHomeFrm);
		cameraFrm = findViewById(R.id.homeCameraFrm);
		inputFrameView = (InputFrameView) findViewById(R.id.homeInputFrame);
		inputFrameView.setCameraView(MainActivity.camera, true);
		// The menu button opens the slide menu while the main screen is showing and closes it
		// otherwise.
		inputFrameView.setTopLeftBtn(R.drawable.btn_menu, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (mainActivity.slideMenu.isMainScreenShowing())
				{
					mainActivity.slideMenu.openMenu();
				}
				else
				{
					mainActivity.slideMenu.closeMenu();
				}
			}
		});
		// When the menu is open, a tap only closes it; otherwise it opens the message page for the
		// best user, or the yrql page when there is none.
		inputFrameView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				btnVoice();
				if (!mainActivity.slideMenu.isMainScreenShowing())
				{
					mainActivity.slideMenu.closeMenu();
				}
				else
				{
					if (maxMsgUsr != null)
					{
						MainActivity.showMsgPage(maxMsgUsr);
					}
					else
					{
						MainActivity.showYrqlPage();
					}
				}
			}
		});

		homeCameraBtn = (Button) findViewById(R.id.homeCameraBtn);
		homeCameraBtn.setOnClickListener(clickListener);

		usrListView = (GridView) findViewById(R.id.gridview);

		// A ColorDrawable with ARGB value 0 is fully transparent, which hides the grid's selection
		// highlight.
		usrListView.setSelector(new ColorDrawable(0x000000));

		mainActivity.getAttr("AoAoUserList");

		usrBtnAdapter = new UsrBtnAdapter(mainActivity, usrListView);
		usrListView.setAdapter(usrBtnAdapter);

		// These three views are looked up in the whole activity rather than in mainFrm, so they
		// may live outside the home frame.
		bestYrqlTimeLeft = (TextView) mainActivity.findViewById(R.id.bestYrqlTimeLeft);
		bestYrqlTxBlur = (TextView) mainActivity.findViewById(R.id.bestYrqlTxBlur);
		bestYrqlName = (TextView) mainActivity.findViewById(R.id.bestYrqlName);

		// The first run is after 5000 ms, then it repeats every 5000 ms.
		timer.schedule(task, 5000, 5000);

	}

	/**
	 * Must be called when the controller is discarded, or the timer keeps posting refreshes.
	 */
	public void onDestroy()
	{
		timer.cancel();
	}

	public void handleFriendChange(EMMessage message, String cmd)
	{
		try
		{
			// Any cmd other than "friend_change_add" gets the removal wording; a failure to read
			// the fromUser attribute only prints the stack trace and skips the toast and the
			// refresh.
			String msg = "\"" + message.getStringAttribute("fromUser") + "\"" + ("friend_change_add".equals(cmd) ? "与你成为好友" : "已与您解除好友关系");
			mainActivity.Toast(msg);
			mainActivity.refresFriendList(null);
		}
		catch (EaseMobException e)
		{
			e.printStackTrace();
		}
	}

	public void clearGuideHistory()
	{
		setAttr(AttrKeys.GUIDE_HOME_SHOWN, null);
	}

	public void startGuide()
	{

	}

	@Override
	public void show()
	{
		// Each show starts with the camera closed and the picture viewer visible.
		closeCamera();

		super.show();

		// The best-user frame is only made visible when a best user has already been chosen.
		if (bestYrqlTxBlur != null && maxMsgUsr != null)
		{
			bestYrqlTxBlur.setText(maxMsgUsr.getTxImageBlurPercent() + "%");
			mainActivity.mainBestYrqlFrm.setVisibility(View.VISIBLE);
		}
		else
		{
			mainActivity.mainBestYrqlFrm.setVisibility(View.GONE);
		}

		UsrBtnAdapter.refreshYrqlTx();

		UAgent.onPageStart(TAG);
	}

	@Override
	public void hide()
	{
		super.hide();

		closeCamera();
		mainActivity.mainBestYrqlFrm.setVisibility(View.GONE);
		mainActivity.mainPicViewer.setVisibility(View.INVISIBLE);

		UAgent.onPageEnd(TAG);
	}

	/**
	 * Returns at once when logged in; otherwise it re-posts itself every 1000 ms until hasLogin
	 * becomes true.
	 */
	private void showCameraMask()
	{
		if (mainActivity.hasLogin())
		{
			return;
		}

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showCameraMask();
			}
		}, 1000);

	}

	public void closeCamera()
	{
		MainActivity.camera.release();
		inputFrameView.lockEditText();
		inputFrameView.getFliterBtn().setVisibility(View.GONE);
		inputFrameView.getShiftCameraBtn().setVisibility(View.GONE);
		showCameraMask();

		mainActivity.mainPicViewer.setVisibility(View.VISIBLE);
		homeCameraBtn.setText("开启摄像头");
	}

	public void openCamera()
	{
		MainActivity.camera.restart();
		inputFrameView.unLockEditText();
		inputFrameView.getFliterBtn().setVisibility(View.VISIBLE);
		inputFrameView.getShiftCameraBtn().setVisibility(View.VISIBLE);
		mainActivity.mainPicViewer.setVisibility(View.GONE);
		homeCameraBtn.setText("关闭摄像头");

		mainActivity.showTips("双击头像发送照片");
	}

	public boolean isCameraOpen()
	{
		return mainActivity.mainPicViewer.getVisibility() == View.GONE;
	}

	/**
	 * Drops the stored best user if its id is no longer in usrList, then scans the yrql users and
	 * replaces the best user only on a strictly higher count. For example, starting with none and
	 * yrql counts 3, 5 and 5, the first user is taken, then the second (5 > 3), and the third is
	 * skipped because the counts tie.
	 */
	public void refreshBestLover()
	{
		JsonUser lastUsr = maxMsgUsr;

		if (maxMsgUsr != null)
		{
			boolean lastUsrHasDelete = true;
			for (JsonUser usr : UsrBtnAdapter.usrList)
			{
				if (usr.getUserId().equals(maxMsgUsr.getUserId()))
				{
					lastUsrHasDelete = false;
				}
			}

			if (lastUsrHasDelete)
			{
				maxMsgUsr = null;
			}
		}

		for (JsonUser usr : UsrBtnAdapter.usrList)
		{
			if (usr.isYrql())
			{
				if (maxMsgUsr == null || usr.getMsgCount() > maxMsgCount)
				{
					maxMsgUsr = usr;
					maxMsgCount = usr.getMsgCount();
				}
			}
		}

		if (maxMsgUsr != null)
		{
			// When the best user changed, the frame is hidden until setBestLover finishes loading;
			// an unchanged best user only has its image redrawn.
			if (maxMsgUsr != lastUsr)
			{
				mainActivity.mainBestYrqlFrm.setVisibility(View.GONE);
				setBestLover(maxMsgUsr);
			}
			else
			{
				ImageUtil.displayUserTxImageHd(mainActivity.mainPicViewer, maxMsgUsr, null, null);
			}
		}
		else if (maxMsgUsr == null)
		{
			mainActivity.mainBestYrqlFrm.setVisibility(View.GONE);
			// With no yrql user left, the viewer shows the no-match image.
			mainActivity.mainPicViewer.setImageResource(R.drawable.no_match_status);
		}
	}

	/**
	 * Stores the user as the best user and loads its HD image; once loading succeeds, the texts
	 * are filled in on the UI thread.
	 */
	public void setBestLover(final JsonUser user)
	{
		maxMsgUsr = user;
		ImageUtil.displayUserTxImageHd(mainActivity.mainPicViewer, user, null, new DmCallback()
		{
			@Override
			public void onSucc(Object obj)
			{

				mainActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (bestYrqlTxBlur != null)
						{
							bestYrqlTxBlur.setText(user.getTxImageBlurPercent() + "%");
						}

						if (bestYrqlTimeLeft != null)
						{
							bestYrqlTimeLeft.setText(user.getYrqlTimeLeftStr2());
						}

						if (bestYrqlName != null)
						{
							bestYrqlName.setText(user.getUserName());
						}

						if (mainActivity.mainBestYrqlFrm != null)
						{
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// The delayed show is skipped if another controller has become
									// current during the 2000 ms wait.
									if (MainActivity.currentContrler == HomeContrler.this)
									{
										mainActivity.mainBestYrqlFrm.setVisibility(View.VISIBLE);
									}
								}
							}, 2000);
						}
					}
				});
			}
		});
	}
}
