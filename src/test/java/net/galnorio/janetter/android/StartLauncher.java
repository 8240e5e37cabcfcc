package net.galnorio.janetter.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.testing.Host;
import net.galnorio.janetter.android.testing.SignIn;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: does the host's part of starting the app under Robolectric. Robolectric creates
 * the application from the manifest; this starts the Twitter stand-in with stubs/server/stub-data.json,
 * points the app at it (janetter.api.base / janetter.api.consumer), sends the launcher intent to
 * MainActivity, and, as Android's activity manager would, starts each activity the running one starts
 * in turn. With -Dstart.signIn=true it then signs in as the user would (start button, confirm), plays the
 * browser's part on the stand-in (testing/SignIn) and runs each service the app starts, as Android would,
 * until the home column shows tweets. Prints the view tree of the activity on top and writes
 * target/screenshots/start.png. Not matched by Surefire's name patterns; run with
 * `mvn -q test-compile exec:exec@start [-Dstart.signIn=true]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    /** Launches MainActivity as the launcher does and follows the activities it starts; returns the top one. */
    static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.galnorio.janetter.android.pro", MainActivity.class.getName());
        Activity top = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return followStarted(top);
    }

    /** Starts each activity that the top one asked for, as the host would. */
    @SuppressWarnings("unchecked")
    static Activity followStarted(Activity top) {
        Intent next;
        while ((next = shadowOf(top).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                top = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return top;
    }

    /** Signs in from the launcher and runs the started services until the home column has rows. */
    static Activity signInToHome() throws Exception {
        MainActivity main = SignIn.signInFromLauncher().get();
        if (!Host.settle(() -> {
            String key = main.getCurrentContentsKey();
            View column = key == null || !key.startsWith("home.") ? null
                    : main.getSupportFragmentManager().findFragmentByTag(key).getView();
            ListView list = column == null ? null : Host.findList(column);
            return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }, 10000)) throw new AssertionError("timed out waiting");
        return main;
    }


    @Test
    public void start() throws Exception {
        TwitterStubServer stub = new TwitterStubServer();
        try (Reader data = Files.newBufferedReader(Paths.get("stubs/server/stub-data.json"))) {
            stub.load(data);
        }
        stub.start().exportSettings();
        System.out.println("stand-in: " + stub.baseUrl());
        Activity top = Boolean.getBoolean("start.signIn") ? signInToHome() : launch();
        View decor = top.getWindow().getDecorView();
        System.out.println("top activity: " + top.getClass().getName());
        dump(decor, 0);
        Screenshots.write(Screenshots.capture(decor), "start.png");
    }

    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "started OK" : "start FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
