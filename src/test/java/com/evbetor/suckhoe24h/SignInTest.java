/*
 * Runs the three account flows through the screens: logging in, registering by mobile number, and
 * resetting a forgotten password. openLogin, submit and setPassword are steps that the tests
 * chain. Each step waits for the screen it needs and then types and clicks on it, so the order of
 * calls follows the order of screens in the app. Checks read the focused account from Utils, the
 * latest toast, or make a direct API login.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.evbetor.suckhoe24h.Activity.Account.AcceptMobileAccountActivity;
import com.evbetor.suckhoe24h.Activity.Account.AccountProfileActivity;
import com.evbetor.suckhoe24h.Activity.Account.AccountPasswordActivity;
import com.evbetor.suckhoe24h.Activity.Account.ForgotPasswordActivity;
import com.evbetor.suckhoe24h.Activity.Account.LoginActivity;
import com.evbetor.suckhoe24h.Activity.Account.PopupConfirmMobileActivity;
import com.evbetor.suckhoe24h.Activity.Account.PopupSelectCallActivity;
import com.evbetor.suckhoe24h.Activity.Account.RegisterActivity;
import com.evbetor.suckhoe24h.Activity.Account.RegisterSuccessActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserLogin;
import com.evbetor.suckhoe24lib.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Phone;
import stubhost.Screens;

public class SignInTest extends JobTest {
    private LoginActivity openLogin() {
        // The app starts from its first screen; the welcome screen is reached here, the path it
        // takes with no account stored.
        screens.launch();
        click(screens.waitFor(MainActivity.class), R.id.btnLogin);
        return screens.waitFor(LoginActivity.class);
    }

    private void submit(LoginActivity login, String mobile, String password) {
        // Both fields are filled before the click, and nothing waits afterwards, so callers wait
        // for the outcome themselves.
        type(login, R.id.etLoginMobile, mobile);
        type(login, R.id.etLoginPassword, password);
        click(login, R.id.btnSubmitLogin);
    }

    private void setPassword(String password) {
        AccountPasswordActivity set = screens.waitFor(AccountPasswordActivity.class);
        type(set, R.id.etPassword, password);
        // The same text goes into both fields, so the confirmation always matches.
        type(set, R.id.etConfirmPassword, password);
        click(set, R.id.btnSetPass);
    }

    @Test
    public void logInShowsTheServersMessageOnAWrongPasswordThenOpensHomeWithTheAccount() throws Exception {
        int userId = newPatient("Trần Thị Hoa", "0911000002", "matkhau2").getUserId();
        LoginActivity login = openLogin();
        submit(login, "0911000002", "saimatkhau");
        // A wrong password shows the server's message as a toast, and the next line checks that
        // the login screen stays on top.
        screens.until("the server's message", () -> "Số điện thoại hoặc mật khẩu không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login, screens.top());
        submit(login, "0911000002", "matkhau2");
        screens.waitFor(MainHomeActivity.class);
        // The focused account after login is the one created for this test.
        assertEquals(userId, Utils.getAccountFocus(app).getUserId());
    }

    @Test
    public void registerByMobileWithTheCodeSentThenSetPasswordOpensHomeAndTheAccountLogsIn() throws Exception {
        screens.launch();
        click(screens.waitFor(MainActivity.class), R.id.btnRegister);
        RegisterActivity register = screens.waitFor(RegisterActivity.class);
        type(register, R.id.etFullname, "Phạm Văn Nam");
        type(register, R.id.etMobile, "0911000003");
        click(register, R.id.btnNextRegister);
        // Pressing Next on the register screen first asks for confirmation in a dialog, and this
        // accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Next is pressed on the code screen without typing any code.
        click(screens.waitFor(AcceptMobileAccountActivity.class), R.id.btnNextAccept);
        setPassword("matkhau3");
        click(screens.waitFor(RegisterSuccessActivity.class), R.id.btnNext);
        // The profile screen opens after registering, and it counts as loaded once its text
        // includes the new number.
        screens.until("the new profile", () -> Screens.describe(screens.waitFor(AccountProfileActivity.class)).contains("0911000003"));
        screens.back();
        screens.waitFor(MainHomeActivity.class);
        assertEquals("Phạm Văn Nam", Utils.getAccountFocus(app).getFullname());

        UserLogin login = new UserLogin();
        login.setMobile("0911000003");
        login.setPassword("matkhau3");
        // A direct API login with the new password returns the same user id as the focused
        // account, which shows the password was stored on the server.
        assertEquals(Utils.getAccountFocus(app).getUserId(), new UserResponseImp(app).apiPatientLogin(login).getData().getUserId());
    }

    @Test
    public void forgotPasswordWithTheTextedCodeSetsANewPassword() throws Exception {
        newPatient("Đỗ Minh Tuấn", "0911000004", "matkhaucu");
        click(openLogin(), R.id.btnGetPass);
        ForgotPasswordActivity forgot = screens.waitFor(ForgotPasswordActivity.class);
        type(forgot, R.id.etMobile, "0911000004");
        click(forgot, R.id.btnNext);
        click(screens.waitFor(PopupConfirmMobileActivity.class), R.id.btnAccept);
        String[] sms = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
        // The test waits until the screen has asked for a permission, grants both SMS permissions
        // to the application, and then hands the result back with that request's code. The
        // activity then goes on as if the user had allowed both.
        screens.until("the SMS permission prompt", () -> shadowOf(forgot).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(sms);
        forgot.onRequestPermissionsResult(shadowOf(forgot).getLastRequestedPermission().requestCode, sms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        AcceptMobileAccountActivity otp = screens.waitFor(AcceptMobileAccountActivity.class);
        // The code is read for the number written with its leading 0 replaced by +84.
        String code = Phone.readSmsCode("+84911000004");
        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4, R.id.etOTP5, R.id.etOTP6};
        // Each of the first six characters of the code goes into its own box, in order.
        for (int i = 0; i < 6; i++) type(otp, boxes[i], code.substring(i, i + 1));
        click(otp, R.id.btnNextAccept);
        setPassword("matkhaumoi");
        click(screens.waitFor(PopupSelectCallActivity.class), R.id.btnClose);

        LoginActivity login = screens.waitFor(LoginActivity.class);
        submit(login, "0911000004", "matkhaucu");
        // After the reset, the old password gets the same refusal message and the new one opens
        // the home screen.
        screens.until("the old password refused", () -> "Số điện thoại hoặc mật khẩu không đúng".equals(ShadowToast.getTextOfLatestToast()));
        submit(login, "0911000004", "matkhaumoi");
        screens.waitFor(MainHomeActivity.class);
    }
}
