/*
 * Keeps backup copies of accounts in the "backup_account_pref" preference store, one entry per
 * account key holding its value. save encodes the account's tokens before writing, and loadAll
 * parses each stored value as JSON and decodes the tokens back, so the two steps must stay paired.
 */
package net.galnorio.janetter.android.image.pref;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.galnorio.janetter.android.image.PreferenceStore;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.util.JsonHelper;

public class BackupAccountStore {
    public BackupAccountStore(Context context) {}

    private Map<String, String> loadRawMap() {
        return (Map<String, String>) PreferenceStore
                .getAllPreferences("backup_account_pref");
    }

    /**
     * encodeTokens runs on the caller's object before getKey and getValue are read; saving the
     * same key again overwrites the earlier entry.
     */
    public void save(Account account) {
        account.encodeTokens();
        PreferenceStore.putStringValue("backup_account_pref",
                account.getKey(), account.getValue());
    }

    public void clear() {
        PreferenceStore.clearPreferences("backup_account_pref");
    }

    public List<Account> loadAll() {
        Map<String, String> map = loadRawMap();
        List<Account> accounts = new ArrayList<Account>();
        if (map != null) {
            Iterator<Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it
                        .next();
                Account account = JsonHelper.fromJson(entry.getValue(),
                        Account.class);
                // A value that does not parse is skipped instead of failing the whole load; list
                // order follows the map's iteration.
                if (account == null) {
                    continue;
                }
                account.decodeTokens();
                accounts.add(account);
            }
        }
        return accounts;
    }

}
