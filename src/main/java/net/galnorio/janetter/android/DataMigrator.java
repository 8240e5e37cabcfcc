/*
 * Brings stored app data from fromVersion up to toVersion. migrate() runs, in ascending order,
 * each numbered step whose threshold is above fromVersion, and records that threshold right after
 * the step. Steps delete old folders, copy values from a legacy preference file, rename search
 * databases, re-store mute entries and reset retired image services to the default. A last block
 * runs for any upgrade: it extends the cache expiry, closes all tweet tables and saves toVersion.
 */
package net.galnorio.janetter.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.data.TweetTable;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.mute.MuteAppStore;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteStore;
import net.galnorio.janetter.android.model.mute.MuteUserStore;
import net.galnorio.janetter.android.model.mute.MuteWordStore;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.Digest;
import net.galnorio.janetter.android.util.FileUtils;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;

/**
 * アプリのデータのマイグレーション
 */
public class DataMigrator {

    private static final String TAG = "c";

    private Context context;
    private final int fromVersion;
    private final int toVersion;

    /**
     * In migrate(), a negative fromVersion means "never migrated" and a negative toVersion makes
     * it throw.
     */
    public DataMigrator(Context context_, int fromVersion, int toVersion) {
        context = context_;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    private void migrateV110() {
        Log.i(TAG, "migration 110");

        this.rewriteAll(MuteUserStore.getInstance(this.context));
        this.rewriteAll(MuteWordStore.getInstance(this.context));
        this.rewriteAll(MuteAppStore.getInstance(this.context));

    }

    /**
     * The item list is read before clearAll runs, and each item is then written back through
     * addItem.
     */
    private void rewriteAll(MuteStore mute) {
        final List<MuteItem> items = mute.getItems();
        mute.clearAll();
        for (MuteItem item : items) {
            mute.addItem(item);
        }
    }


    /**
     * Re-parse stored entries as MuteItem.
     */
    private void migrateV113() {
        Log.i(TAG, "migration 113");

        this.migrateEntries(MuteUserStore.getInstance(this.context));
        this.migrateEntries(MuteWordStore.getInstance(this.context));
        this.migrateEntries(MuteAppStore.getInstance(this.context));
    }

    /**
     * Each key is parsed as JSON into a MuteItem. Only on success is the raw key removed and the
     * parsed item added. A key that fails to parse is left as it was, and the loop moves on.
     */
    private void migrateEntries(MuteStore mute) {
        for (String itemStr : mute.getKeys()) {
            try {
                MuteItem item = JsonHelper.fromJson(itemStr, MuteItem.class);
                mute.removeValue(itemStr);
                mute.addItem(item);
            } catch (Exception e) {
                // skip
            }
        }
    }


    /**
     * Reset to the default when Lockerz or Plixi is selected.
     */
    private void migrateV117() {
        Log.i(TAG, "migration 117");

        // The name is lower-cased so that any capitalisation of the stored value matches.
        String provider = AppSettings.getImageService().toLowerCase();
        if (provider.equals("lockerz") || provider.equals("plixi")) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = p.edit();

            // commit() writes synchronously, so the reloadSettings call that follows reads the
            // default service back.
            editor.putString(AppSettings.PREF_IMAGE_SERVICE, AppSettings.DEFAULT_IMAGE_SERVICE);
            editor.commit();
            AppSettings.reloadSettings(this.context);
        }
    }

    /**
     * Reset to the default when TwitPic is selected.
     */
    private void migrateV135() {
        Log.i(TAG, "migration 135");

        // Same reset as the 117 step, applied to a different service name.
        String provider = AppSettings.getImageService().toLowerCase();
        if (provider.equals("twitpic")) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = p.edit();

            editor.putString(AppSettings.PREF_IMAGE_SERVICE, AppSettings.DEFAULT_IMAGE_SERVICE);
            editor.commit();
            AppSettings.reloadSettings(this.context);
        }
    }

    /**
     * Reset to the default when yfrog is selected.
     */
    private void migrateV170() {
        Log.i(TAG, "migration 170");

        String provider = AppSettings.getImageService().toLowerCase();
        if (provider.equals("yfrog")) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = p.edit();

            editor.putString(AppSettings.PREF_IMAGE_SERVICE, AppSettings.DEFAULT_IMAGE_SERVICE);
            editor.commit();
            AppSettings.reloadSettings(this.context);
        }
    }

    /**
     * Reset to the default when Twipple is selected.
     */
    private void migrateV202() {
        Log.i(TAG, "migration 202");

        String provider = AppSettings.getImageService().toLowerCase();
        if (provider.equals("twipple")) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = p.edit();

            editor.putString(AppSettings.PREF_IMAGE_SERVICE, AppSettings.DEFAULT_IMAGE_SERVICE);
            editor.commit();
            AppSettings.reloadSettings(this.context);
        }
    }


    /**
     * Delete directory
     */
    private void migrateV41() {
        Log.i(TAG, "migration 41");

        // The same folder name is deleted in two places: under external storage and under the
        // app's private files path.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Janetter");
        FileUtils.deleteRecursively(file);

        file = new File("/data/data/" + JanetterApplication.appContext.getPackageName() + "/files" + "/Janetter");
        FileUtils.deleteRecursively(file);

        AppLog.info(TAG, "migration41 done.");
    }

    /**
     * データをSharedPrefに移行。
     */
    private void migrateV42() {
        Log.i(TAG, "migration 42");
        // Values are read from the legacy "application_info_pref" file.
        SharedPreferences prefs = context.getSharedPreferences("application_info_pref", Context.MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        String currentContents = prefs.getString("currentContents", "");
        // A missing or empty value reads as "", and in that case nothing is copied.
        if (currentContents != null && !currentContents.equals("")) {
            AppPreferences.setCurrentContents(context, currentContents);
        }

        // This value is copied even when it is absent, in which case -1 is stored.
        long lastDateReloadOnWake = prefs.getLong("lastDateReloadOnWake", -1);
        AppPreferences.setLastReloadDate(context, lastDateReloadOnWake);
        AppLog.info(TAG, "migration42 done. " + currentContents + " " + lastDateReloadOnWake);
    }

    /**
     * SQLite3のファイル名を変更する。
     */
    private void migrateV76() {
        Log.i(TAG, "migration 76");

        String newDbFile = "tweets-%s-search.%s.sqlite";
        // For example, "tweets-123-search.abc.sqlite" gives group 1 = "123" and group 2 =
        // "search.abc". The file becomes "tweets-123-search.<SHA-1 of search.abc>.sqlite". Names
        // that don't match are left alone.
        String oldDbFileRex = "^tweets-(\\d+)-(search\\..+)\\.sqlite$";
        Pattern pattern = Pattern.compile(oldDbFileRex);

        for (String filename : context.databaseList()) {
            Matcher matcher = pattern.matcher(filename);
            if (matcher.matches()) {
                String dkey = Digest.digest(matcher.group(2), "SHA-1");
                String nfile = String.format(newDbFile, matcher.group(1), dkey);
                Utils2.renameDatabase(context, filename, nfile);
            }
        }
    }

    private void saveVersion(int version) {
        AppPreferences.setVersionCode(this.context, version);
    }


    /**
     * Run data migration.
     *
     * @return true
     */
    public boolean migrate() {

        // パッケージ名が取得できなかったとき
        if (toVersion < 0) {
            throw new IllegalStateException("Package name is invalid.");
        }

        // すでに最新バージョンの場合
        if (this.fromVersion == toVersion) {
            return true;
        }

        // 一度もマイグレーションを実行していない
        if (this.fromVersion < 0) {
            // With no earlier version there is nothing to convert, so only the current version is
            // recorded.
            saveVersion(toVersion);
            return true;
        }

        // ### マイグレータ
        if (fromVersion < 41) {
            // These are separate ifs, not else-ifs, so an old install runs every later step in
            // order. For example, fromVersion 100 runs the 110, 113, 117, 146, 170 and 202 steps,
            // then the final block.
            migrateV41();
            saveVersion(41);
        }

        if (fromVersion < 42) {
            migrateV42();
            saveVersion(42);
        }

        if (fromVersion < 76) {
            migrateV76();
            saveVersion(76);
        }

        if (fromVersion < 110) {
            migrateV110();
            saveVersion(110);
        }

        if (fromVersion < 113) {
            migrateV113();
            saveVersion(113);
        }

        if (fromVersion < 117) {
            this.migrateV117();
            saveVersion(117);
        }

        // This threshold runs migrateV135 but saves 146 as the version.
        if (fromVersion < 146) {
            this.migrateV135();
            saveVersion(146);
        }

        if (fromVersion < 170) {
            this.migrateV170();
            saveVersion(170);
        }

        if (fromVersion < 202) {
            this.migrateV202();
            saveVersion(202);
        }

        // This block runs for every real upgrade, including upgrades beyond the last numbered
        // step.
        if (fromVersion < toVersion) {
            // キャッシュの有効期限を伸ばす
            CacheExpiry.extendExpiry(context);

            TweetTable.closeAll();
            saveVersion(toVersion);
        }

        // Every path that does not throw returns true.
        return true;
    }
}
