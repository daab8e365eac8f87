/*
 * Hosts the React Native screen and keeps the background heartbeat service bound for as long as
 * this activity lives. onCreate records the instance in the static activity field, starts push
 * handling and binds the service; the connection stores its binder in heartBinder.
 * showNotification and cancelNotification post and clear the local new-message notification, and
 * both need activity to be set by onCreate first.
 */
package com.pellaro.aoao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.facebook.react.ReactActivity;
import com.pellaro.push.BGHeartService;
import com.pellaro.push.GreatPush;

public class MainActivity extends ReactActivity {

    public static MainActivity activity;
    public static boolean BGHeartServiceActive = false;
    // 绑定的后台心跳服务，NativeApi 的 doBGHeart* 经它重设、开始、停止、清除
    public static BGHeartService.Binder heartBinder;
    private final ServiceConnection heartConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            heartBinder = (BGHeartService.Binder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            heartBinder = null;
        }
    };

    private static final String CHANNEL_ID = "aoao_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the field is already filled for any code that runs during
        // the React startup.
        activity = this;
        super.onCreate(savedInstanceState);
        GreatPush.onActivityStart(this);
        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy's unbindService
        // pairs with this call.
        bindService(new Intent(this, BGHeartService.class), heartConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(heartConnection);
        super.onDestroy();
    }

    // 本地“新消息”通知，点开回到本界面
    public static void showNotification() {
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; creating an existing channel again
        // leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "恋爱君", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_IMMUTABLE: tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Vibration timings in milliseconds: wait 0, vibrate 100, pause 500, vibrate 100.
        long[] pattern = {0, 100, 500, 100};
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("恋爱君")
                .setContentText("你有新消息")
                .setVibrate(pattern)
                .setSmallIcon(R.drawable.aiguwei_abs_img_logo)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Each notification takes the next id, so they stack instead of replacing each other:
        // after a reset the ids are 1, 2, 3.
        manager.notify(++BGHeartService.msgNum, notification);
    }

    public static void cancelNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // Resetting the counter after cancelAll makes the next notification take id 1 again.
        BGHeartService.msgNum = 0;
    }
}
