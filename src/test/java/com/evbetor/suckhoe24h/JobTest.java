package com.evbetor.suckhoe24h;

import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Phone;
import stubhost.Screens;
import stubserver.ApiServer;

/** Base of the job tests: the server replacement on a free port, the phone's process start, its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    private static ApiServer sServer;
    protected final Screens screens = new Screens();

    @Before
    public void startPhone() {
        if (sServer == null) sServer = ApiServer.start(0);
        APIService.setBaseUrl("http://localhost:" + sServer.getPort() + "/");
        Phone.start();
    }

    @After
    public void closeScreens() {
        screens.closeAll();
    }
}
