/*
 * Covers what the app does at start. With no account stored, the splash leads to the welcome
 * screen. With an account stored, the splash fetches the profile changed on the server, uploads a
 * reading saved only on the phone and opens home. The welcome screen's buttons lead to login,
 * registration, the terms (whose acceptance is saved in preferences) and the guide.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evbetor.suckhoe24h.Activity.Account.GuideAppActivity;
import com.evbetor.suckhoe24h.Activity.Account.LoginActivity;
import com.evbetor.suckhoe24h.Activity.Account.RegisterActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainActivity;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24lib.impobjects.UserResponseImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import org.junit.Test;

import java.util.List;

public class StartTest extends JobTest {
    @Test
    public void withNoAccountTheSplashOpensTheWelcomeScreen() {
        // The first screen launched is always the splash, whatever leads on from it.
        assertTrue(screens.launch() instanceof SplashActivity);
        screens.waitFor(MainActivity.class);
    }

    @Test
    public void withAnAccountStoredTheSplashRefreshesTheProfileSyncsAndOpensHome() throws Exception {
        UserResponse user = newPatient("Lê Văn Bình", "0911000001", "matkhau1");
        logIn("0911000001", "matkhau1");
        // Closing all screens leaves the stored account in place, so the next launch takes the
        // signed-in path.
        screens.closeAll();
        user.setFullname("Lê Văn Bình Minh");
        // The name changes only on the server, so the check at the end passes only if the splash
        // fetched the profile.
        new UserResponseImp(app).apiUpdateProfile(user);
        MeasurementResultStore reading = new MeasurementResultStore();
        reading.setUserPatientId(user.getUserId());
        reading.setMeasureTime("02/03/2024 07:30:00");
        reading.setBPSystolic(128);
        reading.setBPDiastolic(82);
        // This reading is saved on the phone with no server id.
        MeasurementResultStoreSql.insert(reading, app);

        assertTrue(screens.launch() instanceof SplashActivity);
        screens.waitFor(MainHomeActivity.class);
        screens.until("profile refreshed", () -> Utils.getAccountFocus(app).getFullname().equals("Lê Văn Bình Minh"));
        // Position 0 asks for the page around that time; only the one stored reading is expected
        // there.
        List<MeasurementResultStore> stored = MeasurementResultStoreSql.getListPagingByDateFromSqlite(app, "02/03/2024 07:30:00", 0).getData();
        assertEquals(1, stored.size());
        assertTrue("uploaded, now with the server's id", stored.get(0).getMeasurementResultId() > 0);
    }

    @Test
    public void theWelcomeScreenLeadsToLogInRegisterTermsAndGuide() {
        screens.launch();
        MainActivity main = screens.waitFor(MainActivity.class);
        click(main, R.id.btnLogin);
        screens.waitFor(LoginActivity.class);
        screens.back();
        click(screens.waitFor(MainActivity.class), R.id.btnRegister);
        screens.waitFor(RegisterActivity.class);
        screens.back();

        click(screens.waitFor(MainActivity.class), R.id.btnTermOfUse);
        GuideAppActivity terms = screens.waitFor(GuideAppActivity.class);
        assertEquals(app.getString(R.string.url_web_termofuse), shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // Agree stays disabled until the accept box is ticked.
        assertFalse(terms.findViewById(R.id.btnAgree).isEnabled());
        click(terms, R.id.ckAccept);
        click(terms, R.id.btnAgree);
        screens.waitFor(MainActivity.class);
        assertTrue(PreferenceUtility.readBoolean(app, "KEY_CACHE_ACCEPT_TERMOFUSE", false));

        // Agreeing returns to the welcome screen, which is now on top.
        click(screens.top(), R.id.btnGuide);
        GuideAppActivity guide = screens.waitFor(GuideAppActivity.class);
        assertEquals(app.getString(R.string.url_web_guide), shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
