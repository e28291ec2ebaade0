package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evbetor.suckhoe24h.Activity.Account.LoginActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.VerifyAccount;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;

import stubhost.Phone;
import stubhost.Screens;
import stubserver.ApiServer;

/**
 * Base of the job tests: a fresh server replacement on a free port (seeded as at its start), the phone's
 * process start, and its screens. Each test begins as a newly installed app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected ApiServer server;
    protected final Context app = RuntimeEnvironment.getApplication();
    protected final Screens screens = new Screens();

    @Before
    public void startPhone() {
        server = ApiServer.start(0);
        APIService.setBaseUrl("http://localhost:" + server.getPort() + "/");
        Phone.start();
    }

    @After
    public void stopPhone() throws Exception {
        screens.closeAll();
        server.stop();
        // The process ends: objects registered on the default bus go with it.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A patient account made on the server as the register screens make it, with this password. */
    protected UserResponse newPatient(String fullname, String mobile, String password) throws Exception {
        UserResponseImp users = new UserResponseImp(RuntimeEnvironment.getApplication());
        UserRegist regist = new UserRegist();
        regist.setFullname(fullname);
        regist.setMobile(mobile);
        APIResponse<UserResponse> sent = users.apiRegistByMobile(regist);
        VerifyAccount verify = new VerifyAccount();
        verify.setMobile(mobile);
        verify.setVerifyCode(sent.getMessage());
        UserResponse user = users.apiVerifyAddAccount(verify).getData();
        ChangePass pass = new ChangePass();
        pass.setUserId(user.getUserId());
        pass.setNewPass(password);
        APIRequest<ChangePass> request = new APIRequest<>(RuntimeEnvironment.getApplication());
        request.setData(pass);
        assertEquals(1, APIService.execute(APIService.getUserService(RuntimeEnvironment.getApplication()).initPass(request)).getStatus());
        return user;
    }

    /** Starts the app and logs in through the welcome and login screens; returns the home screen. */
    protected MainHomeActivity logIn(String mobile, String password) {
        screens.launch();
        click(screens.waitFor(MainActivity.class), R.id.btnLogin);
        LoginActivity login = screens.waitFor(LoginActivity.class);
        type(login, R.id.etLoginMobile, mobile);
        type(login, R.id.etLoginPassword, password);
        click(login, R.id.btnSubmitLogin);
        MainHomeActivity home = screens.waitFor(MainHomeActivity.class);
        // The home tab's start-up holter check dismisses its progress dialog when it ends (the tab hides it
        // as soon as it resumes), and its action row is there to be tapped once the list is bound.
        screens.until("home ready", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && !shadowOf(d).hasBeenDismissed()) && home.findViewById(R.id.viewActionHolter) != null);
        return home;
    }

    /** A time this many minutes from now, as the app writes times. */
    protected static String at(int minutesFromNow) {
        return DateTimeUtility.getDateTimeString(new Date(System.currentTimeMillis() + minutesFromNow * 60000L), "dd/MM/yyyy HH:mm:ss");
    }

    /** A finished pull on the layout: it shows its spinner and tells its listener, as at the end of the drag. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        screens.run(50);
    }
}
