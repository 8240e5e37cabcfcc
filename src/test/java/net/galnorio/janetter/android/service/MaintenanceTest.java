/*
 * Tests cache cleanup as MainActivity schedules it and the data migration the application runs at
 * start. The first test backdates files with setLastModified, starts MainActivity so it schedules
 * its alarms, runs CacheCleanService from the hourly alarm's intent, then runs the
 * TweetCacheCleanService that it starts. The second sets the stored version to 70 and an image
 * service preference, reruns the application's onCreate, and checks the renamed search database,
 * the reset preference and the new stored version.
 */
package net.galnorio.janetter.android.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.util.Digest;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cache cleanup as MainActivity schedules and starts it, and the data migration at start. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    /**
     * One day in milliseconds; file ages below are given as multiples of it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once, when the test instance is built, so every file's age is measured from the same
     * instant.
     */
    private final long now = System.currentTimeMillis();
    private TwitterStubServer stub;

    @After
    public void tearDown() {
        new KeyValueRepository<Account>(app, "accounts").deleteAll();
        if (stub != null) stub.stop();
    }

    @Test
    public void hourlyCleanRemovesOldCacheFilesAndTrimsOldTweetDatabases() throws Exception {
        // Images and thumbnails live 3 days, media 1 day.
        File oldImage = file(new File(AppSettings.getImageCacheDirectory(), "old.png"), 4 * DAY);
        File newImage = file(new File(AppSettings.getImageCacheDirectory(), "new.png"), 2 * DAY);
        File oldThumb = file(new File(AppSettings.getThumbnailCacheDirectory(), "old.jpg"), 4 * DAY);
        // At two days a media file is already past its one-day life, while the two-day image is
        // still kept.
        File oldMedia = file(new File(AppSettings.getMediaCacheDirectory(), "old.mp4"), 2 * DAY);
        // Tweet databases: home and mention caches stay, other timelines go once 3 days untouched.
        File oldUser = file(app.getDatabasePath("tweets-1-user.1.sqlite"), 4 * DAY);
        // One day old, under the three-day limit, so it must survive the trim.
        File newUser = file(app.getDatabasePath("tweets-1-user.2.sqlite"), DAY);
        // Four days old but a home cache, which the trim keeps regardless of age.
        File oldHome = file(app.getDatabasePath("tweets-1-home.1.sqlite"), 4 * DAY);

        stub = StubAccounts.startStub();
        // The account is given id 1, the same number the database file names above carry after
        // "tweets-".
        StubAccounts.addAccount(app, stub, 1L, "alice");
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm hourly = alarms.getScheduledAlarms().stream()
                .filter(a -> a.interval == AlarmManager.INTERVAL_HOUR).findFirst().get();
        Robolectric.buildIntentService(CacheCleanService.class, shadowOf(hourly.operation).getSavedIntent()).create().handleIntent();
        assertFalse(oldImage.exists() || oldThumb.exists() || oldMedia.exists());
        assertTrue(newImage.exists());

        Intent trim;
        // Other started services are taken off the queue and skipped until the tweet-cache trim is
        // reached; the loop has no body.
        while (!(trim = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(TweetCacheCleanService.class.getName())) {}
        Robolectric.buildIntentService(TweetCacheCleanService.class, trim).create().handleIntent();
        assertFalse(oldUser.exists());
        assertTrue(newUser.exists() && oldHome.exists());
    }

    @Test
    public void startAfterUpdateFromAnOlderVersionRunsTheLaterSteps() throws Exception {
        // Stored version 70 is below both migration steps named below, so both must run.
        AppPreferences.setVersionCode(app, 70);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppSettings.PREF_IMAGE_SERVICE, "TwitPic").commit();
        // Age 0 means last modified now; only its name matters to the migration.
        File oldSearch = file(app.getDatabasePath("tweets-1-search.cats dogs.sqlite"), 0);

        ((JanetterApplication) app).onCreate();

        // 76 renames search caches to the digest of their key, 135 drops the closed TwitPic service.
        assertFalse(oldSearch.exists());
        // The new name is the SHA-1 digest of the key "search.cats dogs", the old file name
        // without the "tweets-1-" prefix and ".sqlite".
        assertTrue(app.getDatabasePath("tweets-1-search." + Digest.digest("search.cats dogs", "SHA-1") + ".sqlite").exists());
        assertEquals(AppSettings.DEFAULT_IMAGE_SERVICE, AppSettings.getImageService());
        // After migrating, the stored version becomes 202.
        assertEquals(202, AppPreferences.getVersionCode(app));
    }

    /**
     * Fails the test unless the parent directory exists or can be made and the file is newly
     * created; then backdates it by age from now.
     */
    private File file(File f, long age) throws IOException {
        assertTrue((f.getParentFile().isDirectory() || f.getParentFile().mkdirs()) && f.createNewFile());
        assertTrue(f.setLastModified(now - age));
        return f;
    }
}
