/*
 * Static fields record the single voice that is playing: its listener, its message id and a flag.
 * onClick stops any current playback, starts a MediaPlayer on the message's local file and records
 * itself. stop runs on completion, on a second tap or from stopPlayVoice; it releases the player,
 * resets the icon and the static state, and refreshes the adapter so the rows redraw.
 */
package com.pellaro.aoao.element;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.pellaro.aoao.R;

import java.io.File;

/**
 * Plays a voice message when its row is tapped; a second tap, or another voice, stops it. One
 * voice plays at a time.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	/**
	 * Set together with playMsgId and currentPlayListener when playback starts, and cleared
	 * together in stop.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;
	public static String playMsgId = null;

	private EMMessage message;
	private ImageView voiceIconView;
	private BaseAdapter adapter;
	private Activity activity;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIcon, ImageView readStatus,
			BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.voiceIconView = voiceIcon;
		this.adapter = adapter;
		this.activity = activity;
	}

	/** Stops the voice that plays, if any. */
	public static void stopPlayVoice() {
		if (currentPlayListener != null)
			currentPlayListener.stop();
	}

	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		voiceIconView.setImageResource(R.drawable.voice_icon);
		isPlaying = false;
		playMsgId = null;
		currentPlayListener = null;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Compared before stopping, because stop clears playMsgId; a tap on the message that
			// is playing only stops it.
			boolean same = message.getMsgId().equals(playMsgId);
			stopPlayVoice();
			if (same)
				return;
		}
		String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
		// Until the file exists the user is asked to tap later, and only a message whose status is
		// FAIL is fetched again.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
			if (message.status == EMMessage.Status.FAIL)
				EMChatManager.getInstance().asyncFetchMessage(message); // fetched again
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The shared state is recorded only after start succeeds; if setDataSource or prepare
			// throws, the state is left as it was and only a toast shows.
			isPlaying = true;
			playMsgId = message.getMsgId();
			currentPlayListener = this;
			voiceIconView.setImageResource(R.drawable.voice_playing);
		} catch (Exception e) {
			Toast.makeText(activity, "播放语音失败", Toast.LENGTH_SHORT).show();
		}
	}
}
