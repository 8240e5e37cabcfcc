/*
 * Deletes tweet cache databases from the app's database list, then optionally broadcasts that the
 * cache was cleared. Each run rebuilds keptDatabases from the pins in PinStore, then sends every
 * database name through a chain of checks: journals and names not starting with tweets- are
 * skipped, and pinned databases, ones TweetTable returns an instance for, and recently modified
 * ones are kept.
 */
package net.galnorio.janetter.android.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.data.TimelineCache;
import net.galnorio.janetter.android.data.TweetTable;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.util.AppLog;

public class TweetCacheCleanService extends IntentService {

    private static final String logTag = TweetCacheCleanService.class.getSimpleName();

    private static final Pattern tweetDbPattern = Pattern.compile("tweets-[0-9]+-(home|mention)\\.[0-9]+\\.sqlite");

    /**
     * Holds database file names from TimelineCache.getDbFileName, rebuilt at the start of each
     * run.
     */
    private List<String> keptDatabases = new ArrayList<String> ();

    public TweetCacheCleanService() {
        this(logTag);
    }

    private void broadcastCacheCleared() {
        Intent intent = new Intent();
        intent.setAction("JN_ACTION_RECEIVE_DELETE_TWEET_CACHE");
        sendBroadcast(intent);
    }

    private void loadKeptDatabases() {
        keptDatabases.clear();
        List<Pin> pins = PinStore.getAllPins(getApplicationContext());
        for (Pin pin : pins) {
            keptDatabases.add(TimelineCache.getDbFileName(pin.userId, pin.key));
        }
    }

    private boolean isKept(String name) {
        if (keptDatabases == null) {
            return false;
        }
        return keptDatabases.contains(name);
    }

    private boolean isDatabaseInUse(String name) {
        // Any non-null instance from TweetTable counts as in use and keeps the file.
        return TweetTable.getInstanceOrCreate(getApplicationContext(), name, "tweets", false) != null;
    }

    private boolean matchesTweetDb(String name) {
        Matcher matcher = tweetDbPattern.matcher(name);
        return matcher.matches();
    }

    private boolean isRecentDatabase(String name, long now) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) {
            return false;
        }
        // ファイル更新からの経過時間
        long diffTime = now - dbFile.lastModified();
        // 259200000 ms is 72 hours; younger files are kept.
        return (diffTime < 259200000L);
    }

    private boolean isIgnoredFile(String name) {
        // Journal files are never deleted by name here; deleteDatabase removes a database's
        // journal together with it.
        return (name.startsWith("tweets-") == false || name.endsWith("-journal"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        boolean needBroadcast = false;
        if (intent != null) {
            needBroadcast = intent.getBooleanExtra("JN_EX_B_NOTIFY", false);
        }

        String[] fileNames = databaseList();
        // With no databases the method returns before the broadcast, even when one was requested.
        if (fileNames == null || fileNames.length == 0) {
            return;
        }
        long now = System.currentTimeMillis();

        loadKeptDatabases();

        for (String file : fileNames) {
            // Short-circuits in order, so the TweetTable lookup runs only for names that passed
            // the name and pin checks.
            boolean delete = !isIgnoredFile(file)
                    && !matchesTweetDb(file)
                    && !isKept(file)
                    && !isDatabaseInUse(file)
                    && !isRecentDatabase(file, now);

            if (delete) {
                boolean ret = deleteDatabase(file);
                AppLog.info(logTag, "Delete " + ret + " " + file);
            }
        }

        if (needBroadcast) {
            broadcastCacheCleared();
        }

        AppLog.info(logTag, "onHandleIntent: end");
    }

    public TweetCacheCleanService(String name) {
        super(name);
    }

}
