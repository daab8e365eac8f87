/*
 * Stand-in for Easemob 2.x's VoiceRecorder (the Easemob SDK is not served): records a voice message
 * with MediaRecorder (AMR narrow band) into the app's private storage and, while recording, sends
 * the microphone level (what = 0 to 13) to the handler every 100 ms.
 */
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {
	private static final String TAG = "VoiceRecorder";
	/** 文件无效（没有录音权限时什么也录不到） */
	public static final int INVALID_FILE = -1011;

	private final Handler micImageHandler;
	private MediaRecorder recorder;
	private volatile boolean recording;
	private long startTime;
	private File file;

	public VoiceRecorder(Handler micImageHandler) {
		this.micImageHandler = micImageHandler;
	}

	/**
	 * 开始录音
	 *
	 * @param appKey not needed by the stand-in
	 * @return the file's path, or null when the microphone cannot be used
	 */
	public String startRecording(String appKey, String toChatUsername, Context context) {
		discardRecording();
		File folder = new File(context.getFilesDir(), "easemob/voice");
		folder.mkdirs();
		file = new File(folder, getVoiceFileName(toChatUsername));
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "startRecording", e);
			recorder.release();
			recorder = null;
			return null;
		}
		recording = true;
		startTime = System.currentTimeMillis();
		final MediaRecorder current = recorder;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (recording && recorder == current) {
					try {
						micImageHandler.sendEmptyMessage(current.getMaxAmplitude() * 13 / 0x7FFF);
						Thread.sleep(100);
					} catch (InterruptedException | RuntimeException e) {
						return;
					}
				}
			}
		}).start();
		return file.getPath();
	}

	/**
	 * 停止录音
	 *
	 * @return the length in seconds (0 when shorter than a second), or INVALID_FILE when nothing
	 *         was recorded
	 */
	public int stopRecoding() {
		stop();
		if (file == null || !file.exists() || file.length() == 0) {
			if (file != null)
				file.delete();
			return INVALID_FILE;
		}
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	/** 放弃录音并删除文件 */
	public void discardRecording() {
		stop();
		if (file != null)
			file.delete();
	}

	private void stop() {
		recording = false;
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// nothing recorded yet
			Log.e(TAG, "stop", e);
		}
		recorder.release();
		recorder = null;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getPath();
	}

	/** 用户的语音文件名：uid + 时间 + ".amr" */
	public String getVoiceFileName(String uid) {
		return uid + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".amr";
	}
}
