package com.pellaro.aoao.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.VoiceRecorder;
import com.pellaro.aoao.R;

/**
 * Hold-to-talk: the recording overlay of the host activity's layout, the recorder and the wake
 * lock held while recording. The host stops the recording and sends it.
 */
public class PressSpeaker {

	public TextView recordingHint;
	public View recordingContainer;
	public PowerManager.WakeLock wakeLock;
	public VoiceRecorder voiceRecorder;
	private Activity activity;
	private ImageView micImage;

	public PressSpeaker(Activity activity) {
		this.activity = activity;
		recordingContainer = activity.findViewById(R.id.recording_container);
		recordingHint = (TextView) activity.findViewById(R.id.recording_hint);
		micImage = (ImageView) activity.findViewById(R.id.mic_image);
		wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "aoao:voice");
		voiceRecorder = new VoiceRecorder(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the voice level, 0 to 13
				micImage.setImageAlpha(95 + msg.what * 12);
			}
		});
	}

	/** Starts recording a voice message to userId; false, with the reason shown, if it cannot. */
	public boolean onPressToSpeakStart(String userId) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(activity, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
			return false;
		}
		try {
			VoicePlayClickListener.stopPlayVoice();
			wakeLock.acquire();
			recordingContainer.setVisibility(View.VISIBLE);
			recordingHint.setText(activity.getString(R.string.move_up_to_cancel));
			recordingHint.setBackgroundColor(Color.TRANSPARENT);
			voiceRecorder.startRecording(null, userId, activity.getApplicationContext());
			return true;
		} catch (Exception e) {
			if (wakeLock.isHeld())
				wakeLock.release();
			voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
