/*
 * Polls a server in the background and shows a local notification when the server reports new
 * messages. A thread started in onCreate calls doHeartBeat every 5 or 10 seconds until onDestroy
 * clears myflags. A beat sends a request only when MainActivity.BGHeartServiceActive is true and a
 * bound client has given a user id and URL through the Binder. The reply moves a "last" cursor
 * forward and may call showNotification, which also updates the Huawei launcher badge.
 */
package com.pellaro.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.aoao.R;
import com.pellaro.utils.HttpUtils;
import com.pellaro.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class BGHeartService extends Service {
  private static final String TAG = "BGHeartService";
  private Callback callback;
  private Boolean myflags = false;
  private String userId = null;
  private String BGHeartUrl = null;
  private String SoundFlag = "N";
  /**
   * Cursor sent to the server as "last" and replaced by the second field of each reply that has at
   * least two fields.
   */
  private String lastTime = "0";
  private String DeviceSys = null;
  private int interval = 1;
  /**
   * Counts beats since the last message or the last interval change.
   */
  private int intervalTimes = 0;


  public static int msgNum = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    myflags = true;
    DeviceSys = SystemUtils.getSystem(this);
    new Thread() {
      @Override
      public void run() {
        super.run();
        // The loop ends only once onDestroy sets myflags false and the current sleep has finished.
        while (myflags) {
          System.out.println("程序正在运行.....");
          try {
            doHeartBeat();
            // With interval 1 this waits 5000 ms; with interval 2 it waits 10000 ms.
            sleep(5000 * interval);
          } catch (InterruptedException e) {
            e.printStackTrace();
            Toast.makeText(BGHeartService.this, "出错了", Toast.LENGTH_SHORT).show();
          }
        }
        Log.d(TAG, "服务器已停止");
      }
    }.start();
  }

  private void doHeartBeat() {
    // Copies are taken once, so the check and the request use the same values even if the binder
    // clears the fields meanwhile.
    String uid = userId;
    String url = BGHeartUrl;
    if (MainActivity.BGHeartServiceActive && uid != null && url != null) {
      Log.d(TAG, "BGHeart " + url + "," + uid);
      // Any exception from the request, parsing or notification is discarded, and the loop tries
      // again on its next tick.
      try {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", uid);
        params.put("last", lastTime);
        String resp = HttpUtils.submitPostData(url, params, "utf-8");
        Log.d(TAG, "Resp:" + resp);
        // Replies take the form flag*cursor or flag*cursor*text; for "1*1234*hi", has is "1",
        // lastTime becomes "1234" and the text is "hi".
        String[] args = resp.split("\\*");
        Log.d(TAG, args.toString());
        if (args.length >= 2) {
          String has = args[0];
          lastTime = args[1];
          Log.d(TAG, "Resp:" + has + "," + lastTime);
          if ("1".equals(has)) {
            String text = null;
            if (args.length >= 3) {
              text = args[2];
            }
            showNotification(text);
            interval = 1;
            intervalTimes = 0;
          } else {
            // The check runs before the increment below, so on the twelfth quiet beat in a row
            // intervalTimes is 11 and interval rises from 1 to 2; it never goes above 2.
            if (interval < 2 && intervalTimes > 10) {
              interval++;
              intervalTimes = 0;
            }
          }
          intervalTimes++;
        }
      } catch (Exception e) {
      }
    }
  }

  private void showNotification(String text) {
    msgNum++;
    // Each message gets its own id, so earlier notifications stay visible; "CARD_LIKE" uses the
    // fixed id 999, so repeated likes replace one notification.
    int notifyId = msgNum;
    if ("CARD_LIKE".equals(text)) {
      notifyId = 999;
      text = "有人喜欢你";
    }
    Log.d(TAG, "showNotification:" + msgNum);
    NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent intent = new Intent(this, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
    builder.setContentText(text == null ? "你有新消息" : text);
    builder.setContentTitle("恋爱君");

    // Times in ms: no delay, vibrate 100, pause 500, vibrate 100.
    long[] pattern1 = {0, 100, 500, 100};
    builder.setVibrate(pattern1);
    if ("Y".equals(SoundFlag)) {
      Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.btn_voice);
      builder.setSound(sound);
    }
    builder.setSmallIcon(R.drawable.aiguwei_abs_img_logo);
    builder.setContentIntent(pendingIntent);
    Notification notification = builder.build();
    notification.vibrate = pattern1;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    manager.notify(notifyId, notification);
    if ("HW".equals(DeviceSys)) {
      // Update the launcher badge count on Huawei devices
      try {
        Bundle bunlde = new Bundle();
        bunlde.putString("package", "com.pellaro.aoao");
        bunlde.putString("class", "com.pellaro.aoao.MainActivity");
        bunlde.putInt("badgenumber", msgNum);
        getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * Returned from onBind; each method changes state that the poll thread reads on its next beat.
   */
  public class Binder extends android.os.Binder {


    public void doReset(ReadableMap options) {
      Log.d(TAG, "doReset BGHeart:" + options.toString());
      // Polling pauses while the new settings are stored; doStart must be called to resume it.
      MainActivity.BGHeartServiceActive = false;
      userId = options.getString("userId");
      BGHeartUrl = options.getString("BGHeartUrl");
      SoundFlag = options.getString("SoundFlag");
      DeviceSys = SystemUtils.getSystem(BGHeartService.this);
      msgNum = 0;
    }

    /**
     * With the user id and URL dropped, beats send nothing until doReset supplies them again.
     */
    public void doClear() {
      MainActivity.BGHeartServiceActive = false;
      userId = null;
      BGHeartUrl = null;
      msgNum = 0;
    }

    public void doStop() {
      MainActivity.BGHeartServiceActive = false;
      msgNum = 0;
    }

    public void doStart() {
      msgNum = 0;
      MainActivity.BGHeartServiceActive = true;
      // Runs one beat at once, on the caller's thread, rather than waiting for the loop's next
      // tick.
      doHeartBeat();
    }

    public BGHeartService getMyService() {
      return BGHeartService.this;
    }
  }

  public BGHeartService() {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d(TAG, "服务器已绑定");
    return new Binder();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.v(TAG, "onDestroy 服务关闭时");
    myflags = false;
  }

  public interface Callback {
    void onDataChange(String data);
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public Callback getCallback() {
    return callback;
  }


}
