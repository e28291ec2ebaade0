/*
 * Robolectric UI tests that drive the app's screens against the server. Each test seeds its data
 * through the API client classes, logs in, and then clicks and types while `screens` waits for
 * activities and polls conditions. The list helpers find text by scrolling a RecyclerView to each
 * position in turn and searching that row's visible views depth-first. They report -1 or null when
 * nothing matches. Permission prompts and push messages are answered or delivered through `Phone`,
 * and every step runs the app briefly so that it can react before the test asserts anything.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Account.AccountFamilyActivity;
import com.evbetor.suckhoe24h.Activity.Account.AccountProfileActivity;
import com.evbetor.suckhoe24h.Activity.Account.AddSubUserActivity;
import com.evbetor.suckhoe24h.Activity.Account.ChangePassActivity;
import com.evbetor.suckhoe24h.Activity.Account.PopupConfirmMobileActivity;
import com.evbetor.suckhoe24h.Activity.Account.PopupSelectListActivity;
import com.evbetor.suckhoe24h.Activity.Account.Setting;
import com.evbetor.suckhoe24h.Activity.Account.UpdateProfileItemActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Common.PopupPermissionOverlayActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.NoteRemiderActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24lib.impobjects.HolterImp;
import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.impobjects.NotificationImp;
import com.evbetor.suckhoe24lib.impobjects.RemiderImp;
import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetNotifications;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserGet;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Consumer;

import stubhost.Phone;
import stubhost.Screens;

/** Home dashboard, profile, family accounts, password, settings and the home screen's permission prompts. */
public class HomeAccountTest extends JobTest {
    @Test
    public void homeShowsTheFocusAccountsDataOnlineAndOffline() throws Exception {
        UserResponse user = newPatient("Trần Văn Bình", "0911000001", "matkhau1");
        // Seeds one past reading that home must show as a red alert.
        addResult(user, 165, 102, 6);
        Remider remider = new Remider();
        remider.setUserId(user.getUserId());
        remider.setRemiderTypeId(2);
        remider.setRepeatRemiderTypeId(7);
        remider.setRemiderTitle("Đo huyết áp buổi tối");
        // The reminder's time comes from at(24 * 60), after the seeded reading.
        remider.setTick_Date(at(24 * 60));
        remider.setStatusId(1);
        new RemiderImp(app).apiAddRemider(remider);
        Holter holter = new Holter();
        holter.setPatientUserId(user.getUserId());
        // The holter lies between at(48 * 60) and at(72 * 60), and home shows it with its
        // 30-minute interval.
        holter.setStartDateTime(at(48 * 60));
        holter.setFinishDateTime(at(72 * 60));
        holter.setHolterInterval(30);
        new HolterImp(app).apiAddHolter(holter);

        MainHomeActivity home = logIn("0911000001", "matkhau1");
        // Every text here must be present somewhere on home at once: the name, the reading, the
        // alert, the reminder and the holter card.
        String[] shown = {"Trần Văn Bình", "165", "102", "Cảnh báo", "Huyết áp 165/102 mmHg", "Đo huyết áp buổi tối",
                "Nhắc một lần", "Chu kỳ đo: 30 phút", "Sắp diễn ra"};
        screens.until("home data", () -> shows(home, shown));
        // The red alert opens its reading and is marked read on the server.
        row(home, R.id.rvHome, "Huyết áp 165/102 mmHg").performClick();
        screens.waitFor(ResultDetailActivity.class);
        // Queries the user's type-2 notifications; the test waits until the first one has status 5
        // after its reading is opened.
        GetNotifications alerts = new GetNotifications();
        alerts.setUserId(user.getUserId());
        alerts.setNotificationTypeId(2);
        screens.until("alert read", () -> alertStatus(alerts) == 5);
        screens.back();

        // Offline, a newly made home tab shows the copy kept on the phone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Switching tabs away and back builds the home tab again, so what it shows now comes from
        // the phone's copy.
        click(home, R.id.navigation_account);
        click(home, R.id.navigation_home);
        screens.until("cached home data", () -> shows(home, shown));
    }

    @Test
    public void profileEditsReachTheServerAndShowOnReturn() throws Exception {
        newPatient("Lê Thị Hoa", "0911000002", "matkhau1");
        MainHomeActivity home = logIn("0911000002", "matkhau1");
        click(home, R.id.navigation_account);
        row(home, R.id.rvActionAccount, "Thông tin cá nhân").performClick();
        AccountProfileActivity profile = screens.waitFor(AccountProfileActivity.class);

        edit(profile, "Họ và tên", a -> type(a, R.id.edtContent, "Lê Thị Thu Hoa"), "Lê Thị Thu Hoa");
        // Height and weight not given yet show no unit.
        assertFalse(shown(profile, R.id.rvUserProfile, " cm") || shown(profile, R.id.rvUserProfile, " kg"));
        edit(profile, "Giới tính", a -> a.findViewById(R.id.radioButton_male).performClick(), "Nam");
        // DatePicker months are zero-based, so month 4 is May and the row shows 09/05/1958.
        edit(profile, "Ngày sinh", a -> ((DatePicker) a.findViewById(R.id.birthdayPicker)).updateDate(1958, 4, 9), "09/05/1958");
        // The last row, under its section title: the seller of the holter monitor.
        edit(profile, null, a -> type(a, R.id.edtContent, "Công ty Thiết bị Y tế An Phát"), "Công ty Thiết bị Y tế An Phát");
        row(profile, R.id.rvUserProfile, "Khu vực").performClick();
        PopupSelectListActivity sectors = screens.waitFor(PopupSelectListActivity.class);
        screens.until("sectors", () -> shows(sectors, "Hưu trí"));
        row(sectors, R.id.rvViews, "Hưu trí").performClick();
        // Confirms the chosen sector and returns to the profile.
        click(sectors, R.id.btnActionRight);
        screens.waitFor(AccountProfileActivity.class);
        screens.until("sector shown", () -> shown(profile, R.id.rvUserProfile, "Hưu trí"));
    }

    @Test
    public void familyAccountIsAddedSwitchedToAndBackAndRemoved() throws Exception {
        UserResponse lan = newPatient("Phạm Thị Lan", "0911000012", "matkhau2");
        // Her reading 128/82 lets her home be told apart from An's, which has none.
        addResult(lan, 128, 82, 3);
        UserResponse an = newPatient("Nguyễn Văn An", "0911000011", "matkhau1");
        MainHomeActivity home = logIn("0911000011", "matkhau1");
        click(home, R.id.navigation_account);
        row(home, R.id.rvActionAccount, "Tài khoản gia đình").performClick();
        AccountFamilyActivity family = screens.waitFor(AccountFamilyActivity.class);
        click(family, R.id.btnAddSubUser);
        AddSubUserActivity first = screens.waitFor(AddSubUserActivity.class);
        type(first, R.id.etMobile, "0911000012");
        click(first, R.id.btnNext);
        click(screens.waitFor(PopupConfirmMobileActivity.class), R.id.btnAccept);
        screens.until("code step", () -> first.findViewById(R.id.btnNextAccept) != null);
        // The phone turns at the code step: the screen stays, at its first step.
        AddSubUserActivity add = (AddSubUserActivity) screens.turn();
        type(add, R.id.etMobile, "0911000012");
        click(add, R.id.btnNext);
        click(screens.waitFor(PopupConfirmMobileActivity.class), R.id.btnAccept);
        // The code the server sent is filled in.
        screens.until("code step", () -> add.findViewById(R.id.btnNextAccept) != null);
        click(add, R.id.btnNextAccept);
        screens.waitFor(AccountFamilyActivity.class);
        screens.until("family list", () -> shown(family, R.id.rvAccountFamily, "Phạm Thị Lan"));

        // The row's account view switches home to that family member.
        row(family, R.id.rvAccountFamily, "Phạm Thị Lan").findViewById(R.id.viewAccount).performClick();
        screens.waitFor(MainHomeActivity.class);
        click(home, R.id.navigation_home);
        screens.until("Lan's home", () -> shows(home, "Phạm Thị Lan", "128"));

        home.findViewById(R.id.viewChangeUser).performClick();
        AccountFamilyActivity back = screens.waitFor(AccountFamilyActivity.class);
        screens.until("family list", () -> shown(back, R.id.rvAccountFamily, "Nguyễn Văn An"));
        row(back, R.id.rvAccountFamily, "Nguyễn Văn An").findViewById(R.id.viewAccount).performClick();
        screens.waitFor(MainHomeActivity.class);
        // The missing "128" proves that home no longer shows Lan's data.
        screens.until("An's home", () -> shows(home, "Nguyễn Văn An") && !shows(home, "128"));

        home.findViewById(R.id.viewChangeUser).performClick();
        AccountFamilyActivity remove = screens.waitFor(AccountFamilyActivity.class);
        screens.until("family list", () -> shown(remove, R.id.rvAccountFamily, "Phạm Thị Lan"));
        row(remove, R.id.rvAccountFamily, "Phạm Thị Lan").findViewById(R.id.btnRemove).performClick();
        // Confirms the removal in the dialog that the remove button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.until("removed", () -> !shown(remove, R.id.rvAccountFamily, "Phạm Thị Lan"));
        UserGet get = new UserGet();
        get.setUserId(an.getUserId());
        // The server also has no sub-users left for An.
        assertEquals(0, new UserResponseImp(app).apiGetSubUsers(get).getData().size());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        newPatient("Hoàng Văn Minh", "0911000003", "matkhau1");
        MainHomeActivity home = logIn("0911000003", "matkhau1");
        click(home, R.id.navigation_account);
        row(home, R.id.rvActionAccount, "Đổi mật khẩu").performClick();
        ChangePassActivity change = screens.waitFor(ChangePassActivity.class);
        type(change, R.id.etPassOld, "matkhau1");
        type(change, R.id.etPassNew, "matkhau9");
        type(change, R.id.etPassNewComfirm, "matkhau9");
        click(change, R.id.btnSubmit);
        // After a successful change the app returns to home.
        screens.waitFor(MainHomeActivity.class);

        // The app's data is cleared, and the account logs in again with the new password.
        screens.closeAll();
        // Clears the preferences file so that no stored session remains and logIn must use the new
        // password.
        app.getSharedPreferences("SK24H_PREFERENCES", Context.MODE_PRIVATE).edit().clear().commit();
        logIn("0911000003", "matkhau9");
    }

    @Test
    public void settingsAreStoredAndHonoured() throws Exception {
        UserResponse user = newPatient("Đỗ Văn Tâm", "0911000004", "matkhau1");
        MainHomeActivity home = logIn("0911000004", "matkhau1");
        click(home, R.id.navigation_account);
        row(home, R.id.rvActionAccount, "Cài đặt").performClick();
        Setting setting = screens.waitFor(Setting.class);
        // All six switches are asserted off later, so the single click on each turns it off.
        int[] off = {R.id.canhbaohuyetap, R.id.tinnhanmoi, R.id.chidinhthuoc, R.id.chidinhthuoc_confirm, R.id.sc_mailsystem, R.id.sound};
        for (int id : off) click(setting, id);
        click(setting, R.id.tenmaydo_layout);
        NoteRemiderActivity name = screens.waitFor(NoteRemiderActivity.class);
        type(name, R.id.edRemiderDesc, "OMRON-1");
        click(name, R.id.btnDoneNoteRemider);
        // A name without "RBP" is refused with this toast, and the editor stays open for another
        // try.
        assertEquals("Tên máy phải chứa ký tự RBP", ShadowToast.getTextOfLatestToast());
        type(name, R.id.edRemiderDesc, "RBP-7788");
        click(name, R.id.btnDoneNoteRemider);
        screens.waitFor(Setting.class);
        assertEquals("RBP-7788", ((TextView) setting.findViewById(R.id.tenmay)).getText().toString());
        // The name is both shown on the settings screen and stored where Utils.getBPDevice reads
        // it.
        assertEquals("RBP-7788", Utils.getBPDevice(app));

        // Alerts, doctor's reminders, missed reminders, system mail and chat messages stay silent.
        int id = user.getUserId();
        // Sends four notifications of types 2, 5, 7 and 3, with ids 50 + type (52, 55, 57, 53).
        for (int type : new int[]{2, 5, 7, 3}) {
            push("{\"UserNotificationId\":" + (50 + type) + ",\"UserId\":" + id + ",\"NotificationTypeId\":" + type
                    + ",\"NotificationTitle\":\"Tin " + type + "\"}");
        }
        push("{\"UserChatMessageId\":9,\"UserId\":" + id + ",\"SendUserId\":101,\"ReceiveUserId\":" + id
                + ",\"DoctorPatientId\":7,\"MessageContent\":\"Chào bạn\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With those switches off, no notification was posted for any of the five pushes.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Read back on the next visit; alerts on again come without sound.
        screens.back();
        row(home, R.id.rvActionAccount, "Cài đặt").performClick();
        Setting again = screens.waitFor(Setting.class);
        for (int sw : off) assertFalse(((SwitchCompat) again.findViewById(sw)).isChecked());
        // Turns only the alerts back on; sound stays off.
        click(again, R.id.canhbaohuyetap);
        push("{\"UserNotificationId\":60,\"UserId\":" + id + ",\"NotificationTypeId\":2,\"NotificationTitle\":\"Huyết áp cao\"}");
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        // With sound off, the alert is posted on the vibrate channel.
        assertEquals("notify_vibrate", alert.getChannelId());
    }

    @Test
    public void homePermissionPromptsLeadToTheOverlaySettings() throws Exception {
        newPatient("Vũ Thị Mai", "0911000005", "matkhau1");
        MainHomeActivity home = logIn("0911000005", "matkhau1");
        String ask = app.getString(R.string.msg_permission_call_desc);
        // Picks the shown dialog whose message is the call-permission text; get() fails the test
        // if no such dialog is shown.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && ask.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The requests must come in this order: phone state under code 1024 (denied), then audio
        // and camera under the activity's codes (granted); the overlay popup follows.
        answer(home, Manifest.permission.READ_PHONE_STATE, 1024, false);
        answer(home, Manifest.permission.RECORD_AUDIO, MainHomeActivity.REQUEST_PERMISSION_CALL, true);
        answer(home, Manifest.permission.CAMERA, MainHomeActivity.REQUEST_PERMISSION_CAMERA, true);
        click(screens.waitFor(PopupPermissionOverlayActivity.class), R.id.btnNext);
        screens.waitFor(MainHomeActivity.class);
        // The last intent the app sent outside itself must open the overlay permission settings
        // for this package.
        Screens.External settings = screens.external.get(screens.external.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
    }

    /** Checks that the home screen asked for this permission, and answers as the user does. */
    private void answer(Activity activity, String permission, int requestCode, boolean grant) {
        // Running first lets the app make its request; running after lets it handle the answer.
        screens.run(50);
        // Answers the app's latest permission request and returns it, so the code and permission
        // can be checked.
        ShadowActivity.PermissionsRequest asked = Phone.answerPermissions(activity, grant);
        assertEquals(requestCode, asked.requestCode);
        assertEquals(permission, asked.requestedPermissions[0]);
        screens.run(50);
    }

    /** Opens the editor of the profile row with this title (null: the last row), changes the field, saves, and waits for the result. */
    private void edit(AccountProfileActivity profile, String title, Consumer<Activity> change, String result) {
        RecyclerView rows = profile.findViewById(R.id.rvUserProfile);
        (title == null ? row(profile, R.id.rvUserProfile, rows.getAdapter().getItemCount() - 1) : row(profile, R.id.rvUserProfile, title)).performClick();
        UpdateProfileItemActivity editor = screens.waitFor(UpdateProfileItemActivity.class);
        change.accept(editor);
        click(editor, R.id.btnDoneNoteRemider);
        screens.waitFor(AccountProfileActivity.class);
        // Waits until the profile list shows the edited value.
        screens.until(result, () -> shown(profile, R.id.rvUserProfile, result));
    }

    private void push(String body) throws Exception {
        // Delivers a push whose data holds the JSON body and a title.
        Phone.deliverPush(Map.of("body", body, "title", "Sức khỏe 24"));
        screens.run(100);
    }

    private void addResult(UserResponse user, int sys, int dia, int pressureResultId) throws Exception {
        MeasurementResultStore result = new MeasurementResultStore();
        result.setUserPatientId(user.getUserId());
        result.setBPSystolic(sys);
        result.setBPDiastolic(dia);
        result.setPulseRate(80);
        result.setPressureResultId(pressureResultId);
        result.setMeasureTime(at(-60));
        new MeasurementResultStoreImp(app).apiAddMeasurementResult(result);
    }

    /**
     * Matches against the whole screen's text description; each text may appear anywhere, and an
     * empty list of texts matches.
     */
    private static boolean shows(Activity activity, String... texts) {
        String screen = Screens.describe(activity);
        for (String text : texts) {
            if (!screen.contains(text)) return false;
        }
        return true;
    }

    /** Whether the list, scrolled through, shows the text in some row. */
    private boolean shown(Activity activity, int listId, String text) {
        return find(activity, listId, text) >= 0;
    }

    /** Scrolls the list to the first row showing the text and returns that row. */
    private View row(Activity activity, int listId, String text) {
        return row(activity, listId, find(activity, listId, text));
    }

    /** Scrolls the list to the row at this position and returns it (null while the list is not laid out yet). */
    private View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling and then running lets the list lay out and bind the row before its holder is
        // looked up.
        list.scrollToPosition(position);
        screens.run(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private int find(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // Checks rows in order, scrolling to each one, and returns the first match, or -1 when no
        // row has the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (has(row(activity, listId, i), text)) return i;
        }
        return -1;
    }

    private int alertStatus(GetNotifications alerts) {
        try {
            // Reads the first returned notification's status and wraps any failure so that the
            // method declares no checked exception.
            return new NotificationImp(app).apiGetNotifications(alerts).getData().get(0).getNotificationStatusId();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static boolean has(View view, String text) {
        // A view that is absent or not visible never matches, and its children are not searched.
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        // Searches the children depth-first and stops at the first one that matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
