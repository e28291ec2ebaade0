// Host stand-in for the phone's own part under Robolectric: the process start that Firebase needs, and
// FCM pushes handed to the app as Google Play services hands them.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Phone {
    private static final AtomicInteger sLastMessageId = new AtomicInteger();

    /**
     * Installs Firebase's init provider as a process start does, so FirebaseApp is made from the app's
     * values (res/values/firebase.xml). Call first in each test.
     */
    public static void start() {
        Context context = RuntimeEnvironment.getApplication();
        // The app binds its own declared services (paho's MqttService) as the system binds them: created, onBind's binder handed over.
        System.setProperty("robolectric.bindRealServices", "true");
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
    }

    /**
     * Delivers an FCM data message to the app's messaging service (the one declared for
     * com.google.firebase.MESSAGING_EVENT), on a worker thread as Play services' delivery runs, and waits.
     */
    public static void deliverPush(Map<String, String> data) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        Class<? extends FirebaseMessagingService> serviceClass =
                Class.forName(service.serviceInfo.name).asSubclass(FirebaseMessagingService.class);
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", FirebaseApp.getInstance().getOptions().getGcmSenderId());
        intent.putExtra("google.message_id", "0:" + System.currentTimeMillis() + "%" + sLastMessageId.incrementAndGet());
        intent.putExtra("google.sent_time", System.currentTimeMillis());
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        ServiceController<? extends FirebaseMessagingService> controller = Robolectric.buildService(serviceClass, intent).create();
        final FirebaseMessagingService messaging = controller.get();
        Thread delivery = new Thread(new Runnable() {
            @Override
            public void run() {
                messaging.handleIntent(intent);
            }
        }, "FCM delivery");
        delivery.start();
        delivery.join();
        controller.destroy();
    }

    /** A phone call's state changes (TelephonyManager.CALL_STATE_*): the telephony service reports it and broadcasts PHONE_STATE. */
    public static void callState(int state) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        String[] names = {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK};
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, names[state]));
    }

    /**
     * Answers the activity's pending permission request as the system's dialog does (all granted or all denied),
     * through the activity's result dispatch, so the activity may ask again; returns the request answered.
     */
    public static ShadowActivity.PermissionsRequest answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data);
        return asked;
    }

    /** The phone restarts: the alarms it held are gone and BOOT_COMPLETED goes out (run the main looper to deliver it). */
    public static void reboot() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /** The last sign-in code texted to a number (as the app gave it to Firebase, "+84..."), or null. */
    public static String readSmsCode(String phoneNumber) {
        return PhoneAuthProvider.getLastCodeSentTo(phoneNumber);
    }
}
