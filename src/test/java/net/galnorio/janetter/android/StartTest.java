package net.galnorio.janetter.android;

import android.app.Activity;
import android.view.View;

import net.galnorio.janetter.android.activity.WelcomeActivity;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNoAccountEndsOnWelcomeWithStartButton() throws Exception {
        StubAccounts.startStub().stop();
        Activity top = StartLauncher.launch();
        assertEquals(WelcomeActivity.class, top.getClass());
        View start = top.findViewById(R.id.welcome_resist_start);
        assertNotNull(start);
        assertTrue(start.isShown());
    }
}
