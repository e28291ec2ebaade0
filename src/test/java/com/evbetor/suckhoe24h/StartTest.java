package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertTrue;

import com.evbetor.suckhoe24h.Activity.Common.MainActivity;
import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;

import org.junit.Test;

public class StartTest extends JobTest {
    @Test
    public void withNoAccountTheSplashOpensTheWelcomeScreen() {
        assertTrue(screens.launch() instanceof SplashActivity);
        screens.waitFor(MainActivity.class);
    }
}
