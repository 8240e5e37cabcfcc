/*
 * Checks where the app goes when it starts without a signed-in account. A plain launcher start and
 * a status link opened straight in MainActivity must both end on WelcomeActivity. Each test starts
 * the stub server and stops it again without adding an account, so the launch that follows runs
 * with none.
 */
package net.galnorio.janetter.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.WelcomeActivity;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNoAccountEndsOnWelcomeWithStartButton() throws Exception {
        // No account is added between starting and stopping the stub, so the launch below has no
        // account to open.
        StubAccounts.startStub().stop();
        Activity top = StartLauncher.launch();
        assertEquals(WelcomeActivity.class, top.getClass());
        View start = top.findViewById(R.id.welcome_resist_start);
        assertNotNull(start);
        // isShown is true only when the button and every ancestor are visible, so a start button
        // inside a hidden layout would fail here.
        assertTrue(start.isShown());
    }

    @Test
    public void statusLinkWithNoAccountEndsOnWelcome() throws Exception {
        StubAccounts.startStub().stop();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/bob/status/5"))
                .setClassName("net.galnorio.janetter.android.pro", MainActivity.class.getName());
        // setup() takes MainActivity through create, start and resume. The check is on the
        // activity it went on to start, which followStarted returns, and not on MainActivity
        // itself.
        Activity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(WelcomeActivity.class, StartLauncher.followStarted(main).getClass());
    }
}
