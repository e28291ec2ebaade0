/*
 * Posts the app's notifications and picks the channel, sound and vibration for each from an
 * integer type and two stored preference values. showNotificationMessage is the public entry
 * point. It wraps the caller's Intent in a PendingIntent, creates a builder on a channel chosen by
 * type, and passes it to one of four private builder methods. Each builder method sets the shared
 * appearance, calls initAllChannels, wakes the screen and posts. On Android O and later the
 * channels carry the sound and vibration and are created on first use; on older versions
 * initAllChannels returns false, and each builder plays a Ringtone and sets a vibration pattern
 * itself.
 */
package com.evbetor.suckhoe24h.Receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;

import java.util.Timer;

public class NotificationUtils {

    /**
     * Supplies the channel ids and names, the raw sound resources, the system services and the
     * preferences read for type 4, so every method below depends on it.
     */
    private Context mContext;
    private Timer mTimer;

    /**
     * Only stores the context; channels are not created here but on the first notification posted
     * through one of the builder methods.
     */
    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Turns the screen on for t milliseconds by acquiring a wake lock with ACQUIRE_CAUSES_WAKEUP.
     * Because acquire gets a timeout, the lock releases itself after t ms without a matching
     * release call. The deprecated full and bright screen flags are why the deprecation warning is
     * suppressed.
     */
    @SuppressWarnings("deprecation")
    private void unlockScreen(int t) {
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK , "NotificationUtils");
            wl.acquire(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false below API 26, where channels do not exist, and callers take that as the signal
     * to play sound and vibrate themselves. Otherwise it creates each of the ten channels whose id
     * is not yet registered and returns true. A channel's sound and vibration are fixed once it is
     * created, so changes to the settings below only affect devices where that id has never been
     * registered.
     */
    private boolean initAllChannels(final NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return false;
        }

        // Channel ids come from string resources, so each setChannelId call in the builder methods
        // must name the same resource as the matching block here for a notification to land on the
        // channel configured here.
        String chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacuongthuoc_id);
        // This method runs for every notification posted, not once at startup, so the null check
        // keeps repeated calls from recreating existing channels.
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            // The sound is addressed as an android.resource URI built from the package name and a
            // raw resource id, so it plays a sound bundled with the app rather than a system tone.
            Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.kaching);

            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacuongthuoc_name);
            final NotificationChannel mChannel = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            // The description shown in system settings is just the channel name again.
            mChannel.setDescription(chanelName);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            // USAGE_NOTIFICATION_RINGTONE marks this sound as ringtone audio, unlike the
            // USAGE_NOTIFICATION used by the doluudong and thongbao channels further down.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            mChannel.setSound(alarmSound, audioAttributes);

            notificationManager.createNotificationChannel(mChannel);
        }

        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacdohuyetap_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.ding);
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacdohuyetap_name);
            final NotificationChannel mChannelNhacDoHuyetAp = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannelNhacDoHuyetAp.setDescription(chanelName);
            mChannelNhacDoHuyetAp.enableLights(true);
            mChannelNhacDoHuyetAp.enableVibration(true);
            AudioAttributes audioAttributesNhacDoHuyetAp = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            mChannelNhacDoHuyetAp.setSound(alarmSound, audioAttributesNhacDoHuyetAp);

            notificationManager.createNotificationChannel(mChannelNhacDoHuyetAp);
        }

        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            // Unlike the two channels above, this one uses the device's default notification sound
            // instead of a bundled raw resource.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_wdoluudong_name);
            final NotificationChannel mChannel = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(chanelName);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(alarmSound, audioAttributes);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Lights only: setSound(null, null) together with disabled vibration makes this channel
        // silent.
        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_dem_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_wdoluudong_dem_name);
            final NotificationChannel mChannelDem = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannelDem.setDescription(chanelName);
            mChannelDem.enableLights(true);
            mChannelDem.enableVibration(false);
            mChannelDem.setSound(null, null);

            notificationManager.createNotificationChannel(mChannelDem);
        }

        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_s_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.beep);
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_wdoluudong_s_name);
            final NotificationChannel mChannelS = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannelS.setDescription(chanelName);
            mChannelS.enableLights(true);
            mChannelS.enableVibration(true);
            AudioAttributes audioAttributesS = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            mChannelS.setSound(alarmSound, audioAttributesS);

            notificationManager.createNotificationChannel(mChannelS);
        }

        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_f_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.ding5);
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_wdoluudong_f_name);
            final NotificationChannel mChannelE = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannelE.setDescription(chanelName);
            mChannelE.enableLights(true);
            mChannelE.enableVibration(true);
            AudioAttributes audioAttributesE = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            mChannelE.setSound(alarmSound, audioAttributesE);

            notificationManager.createNotificationChannel(mChannelE);
        }

        // The four channels from here down match the four combinations of the SK24H_CHUONG and
        // SK24H_RUNG preferences: both on, only SK24H_CHUONG, only SK24H_RUNG, and neither.
        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbao_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbao_name);
            final NotificationChannel mChannel = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(chanelName);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(alarmSound, audioAttributes);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Same default sound as the channel above but with vibration off, for the case where only
        // SK24H_CHUONG is 1.
        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaochuong_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaochuong_name);
            final NotificationChannel mChannel = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(chanelName);
            mChannel.enableLights(true);
            mChannel.enableVibration(false);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(alarmSound, audioAttributes);

            notificationManager.createNotificationChannel(mChannel);
        }

        // No sound but vibration on, for the case where only SK24H_RUNG is 1.
        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaorung_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaorung_name);
            final NotificationChannel mChannel = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(chanelName);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(null, null);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Neither sound nor vibration. It serves the case where both preferences are off, and
        // showNotificationHolter also selects it for typeSound 3.
        chanelId = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaoimlang_id);
        if(notificationManager.getNotificationChannel(chanelId) == null)
        {
            String chanelName = mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaoimlang_name);
            final NotificationChannel mChannel = new NotificationChannel(chanelId,
                    chanelName, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(chanelName);
            mChannel.enableLights(true);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);

            notificationManager.createNotificationChannel(mChannel);
        }

        return true;
    }

    /**
     * nid also becomes the id passed to notify, so posting again with the same nid replaces the
     * earlier notification instead of adding one. typeNotify selects the path: 1 and 2 go to the
     * two reminder builders with remind_desc appended; 3, 5, 6 and 7 go to showNotificationHolter
     * with typeSound 0, 1, 2 and 3; 4 goes to showNotificationCommon. Any other value builds the
     * PendingIntent but posts nothing.
     */
    public void showNotificationMessage(
            final int nid,
            final String title,
            final String message,
            final Intent intent,
            final int typeNotify,
            final String remind_desc) {

        // Logs at error level before any type check, so messages for types that post nothing are
        // logged too.
        Log.e("showNotificationMessage", message);

        // Seconds since the epoch, truncated by integer division: 12345678 ms becomes 12345. It
        // reaches the builder methods as a string in the timeStamp parameter.
        Long tsLong = System.currentTimeMillis()/1000;


        // The request code is the notification id, so each notification keeps its own intent;
        // FLAG_CANCEL_CURRENT replaces only the one posted again under the same id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext,
                nid,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        if(typeNotify==1){

            // The channel given to the builder constructor is only a starting value. The builder
            // method sets the channel id again after initAllChannels, and below API 26 the id is
            // ignored.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacuongthuoc_id));
            showNotificationNhacUongThuoc(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),resultPendingIntent,remind_desc);

        } else if(typeNotify==2){

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacdohuyetap_id));
            showNotificationNhacDoHuyetAp(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),resultPendingIntent,remind_desc);

        } else if(typeNotify==3){

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_id));
            // typeSound 0 falls through to the last branch in showNotificationHolter, which
            // selects the doluudong channel this builder already names.
            showNotificationHolter(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),0,resultPendingIntent);

        } else if(typeNotify==7){

            // Type 7 uses the silent thongbaoimlang channel through typeSound 3, and the pre-O
            // path in showNotificationHolter also adds no sound or vibration for 3, so this type
            // is silent on every version.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaoimlang_id));
            showNotificationHolter(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),3,resultPendingIntent);

        } else if(typeNotify==5){

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_s_id));
            showNotificationHolter(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),1,resultPendingIntent);

        } else if(typeNotify==6){

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_f_id));
            showNotificationHolter(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),2,resultPendingIntent);

        } else if(typeNotify==4){

            // Both preferences default to 1 when never written, so a fresh install gets the
            // channel with sound and vibration. Only the value 1 counts as on; any other stored
            // value counts as off.
            int chuong = PreferenceUtility.readInteger(this.mContext, "SK24H_CHUONG",1);
            int rung = PreferenceUtility.readInteger(this.mContext, "SK24H_RUNG",1);

            // Example: SK24H_CHUONG 1 and SK24H_RUNG 0 fails the first test, passes the second,
            // and starts the builder on thongbaochuong.
            if(chuong==1 && rung ==1){
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbao_id));
                // showNotificationCommon reads both preferences again and repeats this choice when
                // it sets the channel id, so the two selections must be changed together.
                showNotificationCommon(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),resultPendingIntent);
            } else if(chuong==1 ){
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaochuong_id));
                showNotificationCommon(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),resultPendingIntent);
            }  else if(rung ==1){
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaorung_id));
                showNotificationCommon(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),resultPendingIntent);
            } else{
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaoimlang_id));
                showNotificationCommon(mBuilder,nid,R.mipmap.ic_launcher,title,message,tsLong.toString(),resultPendingIntent);
            }
        }


    }

    /**
     * Builds and posts a reminder on the nhacuongthuoc channel. The expanded text is the message,
     * a newline, then remind_desc; a null remind_desc is concatenated as the text "null".
     */
    private void showNotificationNhacUongThuoc(
            final NotificationCompat.Builder mBuilder,
            final int notifyId,
            final int icon,
            final String title,
            final String message,
            final String timeStamp,
            final PendingIntent resultPendingIntent,
            final String remind_desc)
    {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Priority 1 is NotificationCompat.PRIORITY_HIGH, which ranks the notification before API
        // 26. Public visibility shows the full content on the lock screen, setLights asks for 1000
        // ms on and 2000 ms off, and auto-cancel removes the notification when its content intent
        // is tapped.
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setOngoing(false)
                .setPriority(1)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setLights(0xffb71c1c, 1 * 1000, 2 * 1000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(bigTextStyle.bigText(message+"\n"+remind_desc));

        // On API 26 and later the channel's settings take the place of setDefaults, and
        // setChannelId repeats the channel the builder was created with.
        if(initAllChannels(notificationManager)){
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacuongthuoc_id));
        } else{
            // Below API 26 the builder gets no sound; the bundled sound is played directly through
            // a Ringtone instead, so it starts when this branch runs, before the notification is
            // posted.
            mBuilder.setSound(null);
            //sound
            Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.kaching);
            if (alarmSound != null) {
                Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
                r.play();
            }
            //vibrate

            long[] pattern = {100, 250, 100, 500};
            // Vibration pattern in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500,
            // for 950 ms in total.
            mBuilder.setVibrate(pattern);
        }

        // Order is build, then wake the screen for 15000 ms (15 s), then notify, so the screen is
        // already on when the notification arrives.
        Notification notification = mBuilder.build();
        unlockScreen(15000);
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Line for line the same as showNotificationNhacUongThuoc apart from the nhacdohuyetap channel
     * and the ding sound resource.
     */
    private void showNotificationNhacDoHuyetAp(
            final NotificationCompat.Builder mBuilder,
            final int notifyId,
            final int icon,
            final String title,
            final String message,
            final String timeStamp,
            final PendingIntent resultPendingIntent,
            final String remind_desc)
    {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setOngoing(false)
                .setPriority(1)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setLights(0xffb71c1c, 1 * 1000, 2 * 1000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(bigTextStyle.bigText(message+"\n"+remind_desc));

        if(initAllChannels(notificationManager)){
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_nhacdohuyetap_id));
        } else{
            mBuilder.setSound(null);
            //sound
            Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.ding);
            if (alarmSound != null) {
                Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
                r.play();
            }
            //vibrate

            long[] pattern = {100, 250, 100, 500};
            mBuilder.setVibrate(pattern);
        }

        Notification notification = mBuilder.build();
        unlockScreen(15000);
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Posts the type 3, 5, 6 and 7 notifications with the message alone as expanded text.
     * typeSound picks the channel on API 26 and later and the fallback below it: 1 plays beep, 2
     * plays ding5, and both vibrate.
     */
    private void showNotificationHolter(
            final NotificationCompat.Builder mBuilder,
            final int notifyId,
            final int icon,
            final String title,
            final String message,
            final String timeStamp,
            final int typeSound,
            final PendingIntent resultPendingIntent)
    {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setOngoing(false)
                .setPriority(1)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setLights(0xffb71c1c, 1 * 1000, 2 * 1000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(bigTextStyle.bigText(message));

        if(initAllChannels(notificationManager)){
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            // Example: typeNotify 6 passes typeSound 2, which selects doluudong_f; any value other
            // than 1, 2 or 3 lands on doluudong.
            if(typeSound==1)
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_s_id));
            else if(typeSound==2)
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_f_id));
            else if(typeSound==3)
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaoimlang_id));
            else
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_doluudong_id));
        } else{
            // Below API 26 only typeSound 1 and 2 make a sound or vibrate. For 0 and 3 the
            // notification posts silently, because the sound is cleared here and no pattern is
            // set.
            mBuilder.setSound(null);
            if(typeSound==1) {
                //sound
                Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.beep);
                if (alarmSound != null) {
                    Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
                    r.play();
                }
            } else if(typeSound==2) {
                Uri alarmSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.ding5);
                if (alarmSound != null) {
                    Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
                    r.play();
                }
            }
            if(typeSound==1 || typeSound==2) {
                //vibrate
                long[] pattern = {100, 250, 100, 500};
                mBuilder.setVibrate(pattern);
            }
        }

        Notification notification = mBuilder.build();
        unlockScreen(15000);
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Posts the type 4 notification on one of four channels chosen from the SK24H_CHUONG and
     * SK24H_RUNG preferences. The preferences are read inside this method rather than passed in,
     * so the channel reflects their values at posting time.
     */
    private void showNotificationCommon(
            final NotificationCompat.Builder mBuilder,
            final int notifyId,
            final int icon,
            final String title,
            final String message,
            final String timeStamp,
            final PendingIntent resultPendingIntent)
    {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigTextStyle.bigText(message))
                .setContentIntent(resultPendingIntent)
                .setOngoing(false)
                .setPriority(1)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setLights(0xffb71c1c, 1 * 1000, 2 * 1000)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // Same keys and defaults as in showNotificationMessage; a stored value other than 1 counts
        // as off.
        int chuong = PreferenceUtility.readInteger(this.mContext, "SK24H_CHUONG",1);
        int rung = PreferenceUtility.readInteger(this.mContext, "SK24H_RUNG",1);

        // These four branches repeat the choice made for the builder constructor, and setChannelId
        // overrides it, so on API 26 and later the channel follows these reads rather than the
        // earlier ones.
        if(initAllChannels(notificationManager)){
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            if(chuong==1 && rung ==1){
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbao_id));
            } else if(chuong==1 ){
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaochuong_id));
            }  else if(rung ==1){
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaorung_id));
            } else{
                mBuilder.setChannelId(mContext.getResources().getString(com.evbetor.suckhoe24h.R.string.notify_chanel_thongbaoimlang_id));
            }
        } else{
            // Below API 26 the two preferences act independently. SK24H_RUNG at 1 adds the 950 ms
            // vibration pattern, SK24H_CHUONG at 1 plays the default notification sound at once
            // through a Ringtone, and with both off the notification is silent.
            mBuilder.setSound(null);
            if(rung ==1){
                //vibrate
                long[] pattern = {100, 250, 100, 500};
                mBuilder.setVibrate(pattern);
            }
            if(chuong==1){
                //sound
                Uri alarmSound2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r2 = RingtoneManager.getRingtone(mContext, alarmSound2);
                r2.play();
            }
        }

        // Each builder method ends this way, so a new wake lock with its own 15 s timeout is
        // acquired just before every post, even when an earlier lock is still held.
        Notification notification = mBuilder.build();
        unlockScreen(15000);
        notificationManager.notify(notifyId, notification);
    }
}
