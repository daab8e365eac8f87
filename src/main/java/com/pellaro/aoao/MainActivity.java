package com.pellaro.aoao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.facebook.react.ReactActivity;
import com.pellaro.push.BGHeartService;

public class MainActivity extends ReactActivity {

    public static MainActivity activity;
    public static boolean BGHeartServiceActive = false;

    private static final String CHANNEL_ID = "aoao_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    // 本地“新消息”通知，点开回到本界面
    public static void showNotification() {
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "恋爱君", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long[] pattern = {0, 100, 500, 100};
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("恋爱君")
                .setContentText("你有新消息")
                .setVibrate(pattern)
                .setSmallIcon(R.drawable.aiguwei_abs_img_logo)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(++BGHeartService.msgNum, notification);
    }

    public static void cancelNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        BGHeartService.msgNum = 0;
    }
}
