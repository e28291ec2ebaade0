/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local broadcasts, system
 * notifications, EventBus events and local database updates. A new token is saved to preferences
 * and then announced through a local "registrationComplete" broadcast. An incoming message's
 * notification body goes to foreground listeners, and its data payload is handled only while an
 * account is logged in. Call pushes tagged "stringeePushNotification" may bring the home screen
 * forward using the static call flags in CommonStringee and IncomingCall; other payloads are
 * rewritten into JSON and passed either to chat handling (sendMsg) or to typed notification
 * handling (sendMsgNoti). Each shown alert is gated by an integer preference whose default of 1
 * means enabled, and missed-reminder alerts consult the SQLite reminder and holter tables.
 */
package com.evbetor.suckhoe24h.Services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbetor.suckhoe24h.Activity.Account.MailSystemDetailActivity;
import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderNotifyDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemindActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.NotificationUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.stringee.NotificationData;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.MessageEventBus;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.stringee.call.StringeeCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    public MyFirebaseMessagingService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The token is stored before the broadcast goes out, so a receiver of "registrationComplete"
     * that reads the preference already sees the new value; the token is also passed in the
     * "token" extra.
     */
    @Override
    public void onNewToken(String refreshedToken) {

        // Saving reg id to shared preferences
        Log.e("Refresh FCM Token", "refreshedToken");
        storeRegIdInPref(refreshedToken);

        // sending reg id to your server
        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        // LocalBroadcastManager delivers only to receivers registered with it inside this app
        // process, not to system-wide receivers.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
    }

    private void storeRegIdInPref(String token) {
        Log.e(TAG, "FCM_DEVICE_TOKEN: " + token);
        // A new token overwrites the previous one under this key, so any code reading the device
        // token must use the same key string.
        PreferenceUtility.writeString(getApplicationContext(), "SK24H_FCM_DEVICE_TOKEN", token);
    }

    /**
     * The notification payload and the data payload are checked independently, so a message that
     * carries both goes through both branches.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            // handleNotification forwards the body only while the app is in the foreground; in the
            // background this path does nothing with it.
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data payload is ignored unless a login account with a positive user id
                // exists; for example, a user id of 0 drops the whole message.
                UserResponse mUserResponseFocus = Utils.getAccountLogin(SucKhoe24Application.getContext());
                if (mUserResponseFocus != null && mUserResponseFocus.getUserId() > 0) {
                    // This is the Map's toString form, such as {body=..., title=...}, not JSON,
                    // which is why the non-call branch below has to rewrite it before parsing.
                    String data = remoteMessage.getData().toString();
                    if (data != null && data.length() > 0) {
                        // Only the presence of this key selects the call branch; its value is
                        // never read.
                        String stringeePushNotification = remoteMessage.getData().get("stringeePushNotification");
                        if (stringeePushNotification != null) {
                            Type type = new TypeToken<NotificationData>() {}.getType();
                            String dataStringeePush = (String) remoteMessage.getData().get("data");
                            // The call details come from the separate "data" entry, which is
                            // parsed as a JSON NotificationData.
                            NotificationData dataPush = new Gson().fromJson(dataStringeePush, type);
                            Log.e(TAG, "dataPush: " + new Gson().toJson(dataPush));
                            String callStatus = dataPush.getCallStatus();

                            // Only the status "started" (compared case-insensitively) is acted on,
                            // and only while the app is not in the background; every other status
                            // falls through with no action.
                            if (callStatus.toLowerCase().equals("started")) {
                                if (!SucKhoe24Application.inBackground) {
                                    Log.e(TAG, "FCM Stringee Started");
                                    // When neither call flag is set, MainHomeActivity is launched
                                    // with PARAM_FROM_PUSH set to true. FLAG_ACTIVITY_NEW_TASK is
                                    // required because startActivity is called from a service
                                    // rather than an activity.
                                    if ((!CommonStringee.isInCall && !IncomingCall.inCalling)) {
                                        Intent intent = new Intent(this, MainHomeActivity.class);
                                        intent.putExtra("PARAM_FROM_PUSH", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                    else {
                                        Log.e(TAG, "FCM Stringee InCalling");
                                        // When a call is already in progress, the call is only
                                        // looked up by its id in the shared call map, and only
                                        // while the client is connected.
                                        if(CommonStringee.mStringeeClient.isConnected()) {
                                            String callId = dataPush.getCallId();
                                            StringeeCall call = CommonStringee.mStringeeCallMap.get(callId);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Change body string
                            if (data.contains("body={")) {
                                data = data.replace("body={", "\"body\":{");
                            }
                            if (data.contains("title=Sức khỏe 24")) {
                                data = data.replace("title=Sức khỏe 24", "\"title\":\"Sức khỏe 24\"");
                            }
                            JSONObject mDataObjPush = new JSONObject(data);
                            // getString returns the nested body object as its JSON text, which is
                            // then classified by substring rather than by parsing.
                            String dataPush = mDataObjPush.getString("body");

                            if (dataPush != null && dataPush.length() > 0) {
                                // The chat marker is tested first, so a body containing both
                                // "UserChatMessageId" and "UserNotificationId" is treated as a
                                // chat message.
                                if(dataPush.contains("UserChatMessageId")) {
                                    UserChatMessage mUserChatMessage = null;
                                    // A chat parse error is caught here, and sendMsg then receives
                                    // null and does nothing. A Notification parse error below
                                    // instead propagates to the outer catch.
                                    try {
                                        mUserChatMessage = new Gson().fromJson(dataPush, UserChatMessage.class);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    sendMsg(mUserChatMessage);
                                }
                                else if (dataPush.contains("UserNotificationId")) {
                                    Notification mNotify = new Gson().fromJson(dataPush, Notification.class);
                                    sendMsgNoti(mNotify);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage() );
            }
        }
    }

    /**
     * Broadcasts the push message when the app is in foreground
     *
     * @param message push notification body
     */
    private void handleNotification(String message) {
        if (!Utils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a system notification for a chat message unless chat alerts are turned off or that
     * conversation is already open. It then always posts the message on EventBus, so screens that
     * are listening can update even when no notification is shown.
     */
    private void sendMsg(UserChatMessage userChatMessage) {
        Context context = SucKhoe24Application.getContext();
        if(userChatMessage != null) {
            //check tin nhan da duoc cau hinh ket noi chua.
            int tinnhan_val = PreferenceUtility
                    .readInteger(SucKhoe24Application.getContext(), "SK24H_TIN_NHAN", 1);
            Log.e(TAG, "Data tinnhan_val: " + tinnhan_val);
            // SK24H_TIN_NHAN defaults to 1, so chat notifications stay enabled until another value
            // is stored.
            if(tinnhan_val == 1) {
                NotificationUtils notificationUtils = new NotificationUtils(context);

                Intent intent = new Intent(context, RoomChatActivity.class);
                MyDoctor mMyDoctor = new MyDoctor();
                mMyDoctor.setDoctorPatient(userChatMessage.getDoctorPatientId());
                // MyDoctor is filled with the other party in the conversation. For example, with
                // UserId 7, ReceiveUserId 7 and SendUserId 3, the counterpart is user 3 (the
                // sender); otherwise it is the receiver.
                if(userChatMessage.getUserId() == userChatMessage.getReceiveUserId()) {
                    mMyDoctor.setUserId(userChatMessage.getSendUserId());
                    mMyDoctor.setFullname(userChatMessage.getSendUserName());
                    mMyDoctor.setUsername(userChatMessage.getSendUserName());
                }
                else {
                    mMyDoctor.setUserId(userChatMessage.getReceiveUserId());
                    mMyDoctor.setFullname(userChatMessage.getReceiveUserName());
                    mMyDoctor.setUsername(userChatMessage.getReceiveUserName());
                }
                intent.putExtra("MyDoctor", new Gson().toJson(mMyDoctor));
                intent.putExtra("From", "Notification");
                intent.putExtra("UserFocusChat", userChatMessage.getUserId());
                intent.putExtra("MSG_UserChatMessage", new Gson().toJson(userChatMessage));
                // The id is the sender id plus 10000, so sender 42 gives 10042. Every message from
                // the same sender reuses the same id.
                int notifyId = userChatMessage.getSendUserId() + 10000;

                //check phong chat đang hoat dong.
                int doctor_key_ChatingId = PreferenceUtility.readInteger(context,
                        "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
                Log.e(TAG, "Data 10000: " + doctor_key_ChatingId);

                // SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING holds the DoctorPatientId of the open
                // chat room, with 0 meaning none is open. A matching id suppresses the
                // notification, but the EventBus post below still happens.
                if(doctor_key_ChatingId != userChatMessage.getDoctorPatientId()) {
                    Log.e(TAG, "Data doctorPatientChating: " + tinnhan_val);
                    notificationUtils.showNotificationMessage(
                            notifyId,
                            userChatMessage.getSendUserName(),
                            userChatMessage.getMessageContent(), intent,
                            4, "");
                }
            }
            // The EventBus post is outside the preference check, so it happens whenever the
            // message is non-null.
            EventBus.getDefault().post(new MessageEventBus<>(userChatMessage));
        }
    }

    /**
     * Dispatches on the notification type id: 2 (red alert result), 5 (reminder), 7 (reminder not
     * carried out), 6 (reminders removed) and 3 (system mail). Any other type id does nothing, and
     * a null notification or a non-positive UserNotificationId returns at once.
     */
    private void sendMsgNoti(Notification notification) {
        Context context = SucKhoe24Application.getContext();

        if(notification == null || notification.getUserNotificationId() <= 0)
            return;

        NotificationUtils notificationUtils = new NotificationUtils(context);
        //kiem tra loai tin notify là cảnh báo đỏ
        int notifyId = notification.getUserNotificationId() + 10000;

        Intent intent;
        // Type 2 opens the measurement result detail screen, and the alert is shown only while
        // SK24H_CANHBAO is 1.
        if(notification.getNotificationTypeId() == 2) {
            //check canh bao do duoc bat
            int canhbao_val = PreferenceUtility.readInteger(this, "SK24H_CANHBAO", 1);
            if(canhbao_val == 1) {
                intent = new Intent(context, ResultDetailActivity.class);
                intent.putExtra("MeasureResultId", notification.getObjectId());
                intent.putExtra("From", "Notification");
                intent.putExtra("UserIdResultView", notification.getSubjectId());
                //neu la cảnh báo đỏ thì focus vào chinh user day, ko thì focus vào user khác.
                if(notification.getNotificationStatusId() != 5)
                    intent.putExtra("UserNotificationId", notification.getUserNotificationId());
                notificationUtils.showNotificationMessage(
                        notifyId,
                        context.getResources()
                                .getString(R.string.title_report_red),
                        notification.getNotificationTitle(), intent,
                        4, "");
            }
        }
        //neu la nhac lich nhac
        else if(notification.getNotificationTypeId() == 5) {
            // For type 5, the intent is built before the SK24H_CHIDINH check, but it is used only
            // when that flag is 1.
            intent = new Intent(context, RemiderDetailActivity.class);
            intent.putExtra("ShowFrom", "Notification");
            intent.putExtra("RemiderId", notification.getObjectId());
            // Passing the Notification object directly as an extra compiles only because that
            // class is Serializable or Parcelable.
            intent.putExtra("NotifyObj", notification);
            //check canh bao nhac lich dc bat
            int canhbao_val = PreferenceUtility.readInteger(this, "SK24H_CHIDINH", 1);
            if(canhbao_val == 1) {
                notificationUtils.showNotificationMessage(
                        notifyId,
                        context.getResources()
                                .getString(R.string.title_notify_remider),
                        notification.getNotificationTitle(), intent,
                        4, "");
            }

            //cap nhat lai alarm o trang thai trang.
            RemindActivity.updateRemiderAlarm(context, notification.getObjectId());
        }
        //nếu là không thực hiện Push notifi thì báo cho user kiểm tra lập nhắc lịch
        else if(notification.getNotificationTypeId() == 7) {
            //check canh bao nhac lich dc bat
            int chidinh_confirm_val = PreferenceUtility.readInteger(this, "SK24H_CHI_DINH_CONFIRM", 1);
            // Type 7 is gated by SK24H_CHI_DINH_CONFIRM, and is further suppressed when
            // checkMeasureAlertAndHollterTime reports an active holter for a measure-type
            // reminder.
            if(chidinh_confirm_val == 1) {
                //kiem tra neu remider document,measure ma dang ko nhac
                boolean checkFlagNot = checkMeasureAlertAndHollterTime(notification.getObjectId());
                //Neu dang dung holter, holter hms di, thì ko nhac.
                if(!checkFlagNot) {
                    String notifyCate = notification.getNotificationCategory();
                    intent = new Intent(context, RemiderNotifyDetailActivity.class);
                    intent.putExtra("From", "RemiderAlarmResent");
                    intent.putExtra("RemiderId", notification.getObjectId());
                    intent.putExtra("NotifyObj", notification);
                    // An empty or missing category falls back to the default missed-reminder title
                    // string.
                    if (notifyCate == null || notifyCate.isEmpty()) {
                        notifyCate = context.getResources().getString(R.string.title_notify_remider_loss);
                    }
                    notificationUtils.showNotificationMessage(
                            notifyId,
                            notifyCate,
                            notification.getNotificationTitle(), intent,
                            4, "");
                }
            }
        }
        //neu là notify câp nhất xóa ds rimider xuống máy, huy alarm nhac.
        else if(notification.getNotificationTypeId() == 6) {
            //check canh bao nhac lich dc bat
            int canhbao_val = PreferenceUtility.readInteger(this, "SK24H_CHIDINH", 1);
            // For type 6, the alert opens the reminder list screen. The removal steps below run
            // whether or not the alert is shown.
            if(canhbao_val == 1) {
                Intent intent1 = new Intent(context, RemindActivity.class);
                notificationUtils.showNotificationMessage(
                        notifyId,
                        context.getResources()
                                .getString(R.string.title_notify_remider),
                        notification.getNotificationTitle(), intent1,
                        4, "");
            }
            //cap nhat lai alarm o trang thai trang.
            String strListRemoveRemiderId = notification.getTargetName();
            List<Integer> RemiderIds = new ArrayList<>();
            // TargetName holds the removed reminder ids as comma-separated text, and parts that
            // are not all digits are skipped. For example, "12,ab,30" gives [12, 30], "15" gives
            // [15], and "12, 30" gives only [12] because " 30" fails the pattern. A digit string
            // too large for int throws, which the caller's outer catch logs.
            if(strListRemoveRemiderId != null && strListRemoveRemiderId.length() > 0) {
                if(strListRemoveRemiderId.contains(",")) {
                    String[] arrListRemoveRemiderId = strListRemoveRemiderId.split(",");
                    if(arrListRemoveRemiderId.length > 0) {
                        for (String remiderId : arrListRemoveRemiderId) {
                            if(remiderId.matches("\\d+"))
                                RemiderIds.add(Integer.parseInt(remiderId));
                        }
                    }
                }
                else {
                    if(strListRemoveRemiderId.matches("\\d+"))
                        RemiderIds.add(Integer.parseInt(strListRemoveRemiderId));
                }
            }
            // Alarms are cancelled one by one, and then the matching SQLite rows are deleted for
            // the notification's user in a single call.
            if(RemiderIds.size() > 0) {
                //huy remider alarm tren moi
                for (int remiderIdValue : RemiderIds)
                    RemindActivity.removeRemiderAlarm(context, remiderIdValue);
                //cap nhat lai database
                RemiderSql.deleteRemiderByIdsToSqlite(context, RemiderIds, notification.getUserId());
            }
            //cap nhat lai giao dien nhắc lich.
            EventBus.getDefault().post(notification);
        }
        //thong bao thu tu he thong
        else if(notification.getNotificationTypeId() == 3) {
            //check canh bao ttu he thong dc bat
            int mail_system_val = PreferenceUtility.readInteger(this, "SK24H_MAIL_SYSTEM", 1);
            // Type 3 is gated by SK24H_MAIL_SYSTEM. TargetId is passed as the system notification
            // id, and an empty category falls back to the default system mail title.
            if (mail_system_val == 1) {
                String notifyCate = notification.getNotificationCategory();
                Intent intent1 = new Intent(context, MailSystemDetailActivity.class);
                intent1.putExtra("From", "Notification");
                intent1.putExtra("SystemNotificationId", notification.getTargetId());
                intent1.putExtra("UserNotificationId", notification.getUserNotificationId());
                if (notifyCate == null || notifyCate.isEmpty()) {
                    notifyCate = context.getResources().getString(R.string.title_mail_system);
                }
                notificationUtils.showNotificationMessage(
                        notifyId,
                        notifyCate,
                        notification.getNotificationTitle(), intent1,
                        4, "");
            }
        }
    }

    /**
     * Returns true only when the first active holter stored for the focused account has status 1
     * and the current time lies strictly between its start and finish. Both times are parsed with
     * the pattern dd/MM/yyyy HH:mm:ss. Any exception, such as a missing focus account, is caught
     * and yields false.
     */
    private boolean checkHolterRunning() {
        try {
            Context context = SucKhoe24Application.getContext();
            UserResponse mUserResponse = Utils.getAccountFocus(context);
            Date dateFinishDateTime = null;
            Date dateStartDateTime = null;

            //check Holter
            List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(context, mUserResponse.getUserId());
            if(holterListLocal != null && holterListLocal.size() > 0) {
                // Only the first row of the active list is examined; any further active holters
                // are ignored.
                Holter mHolter = holterListLocal.get(0);
                String finishDateTime = mHolter.getFinishDateTime();
                dateFinishDateTime = DateTimeUtility.stringToDate(finishDateTime, "dd/MM/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                //check time in startDate and finishDate
                String startDateTime = mHolter.getStartDateTime();
                dateStartDateTime = DateTimeUtility.stringToDate(startDateTime, "dd/MM/yyyy HH:mm:ss");
                // The time comparisons are strict, so a time exactly equal to the start or the
                // finish counts as not running.
                if(mHolter.getHolterStatusId() == 1
                        && cal.getTime().compareTo(dateFinishDateTime) < 0
                        && cal.getTime().compareTo(dateStartDateTime) > 0) {
                    return true;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Searches the locally stored reminders of the focused account for the given id and returns
     * true only when that reminder exists, has a tick date, has a status above 0, has content type
     * 1 and checkHolterRunning reports an active holter. Any other case, or any exception, returns
     * false, which lets the type 7 alert through.
     */
    protected boolean checkMeasureAlertAndHollterTime(int remiderId) {
        try {
            Remider remiderNotify = null;
            List<Remider> remiderList = RemiderSql.getRemiderStatusOnFormSqlite(this, Utils.getAccountFocus(this).getUserId());
            if(remiderList != null && remiderList.size() > 0) {
                // This is a linear scan that stops at the first reminder with a matching id; if no
                // reminder matches, remiderNotify stays null and the method returns false.
                for (int i = 0; i<remiderList.size(); i++) {
                    if(remiderList.get(i).getRemiderId() == remiderId) {
                        remiderNotify = remiderList.get(i);
                        break;
                    }
                }
                if(remiderNotify != null
                        && remiderNotify.getTick_Date() != null
                        && remiderNotify.getStatusId() > 0
                ) {
                    try {
                        if (remiderNotify.getRemiderContentTypeId() == 1 && checkHolterRunning())
                            return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
