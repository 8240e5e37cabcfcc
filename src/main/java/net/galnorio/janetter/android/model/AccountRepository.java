/*
 * Static helpers that read and write Account records in a key-value store named "accounts",
 * turning each stored JSON value back into an Account with Gson. Every call opens its own store
 * handle through openStore, so no state is held between calls. Lookups go by the key from
 * Account.keyOf, while the list helpers deserialize every stored value and keep the order the
 * store returns. refreshAccountInfo chains two asynchronous API calls and writes the merged result
 * back with saveAccount.
 */
package net.galnorio.janetter.android.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.api.twitter.AccountSettingsListener;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.UserListener;
import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

import twitter4j.AccountSettings;
import twitter4j.Location;

public class AccountRepository {
    private static final String TAG = "b";

    /**
     * Tries save first and falls back to update on the same key when save reports false, so it
     * serves for both new and existing accounts; returns the result of whichever call ran last.
     */
    public static boolean addAccount(Context context, Account account) {
        KeyValueRepository<Account> store = openStore(context);
        boolean result = store.save(account);
        if (!result) {
            result = store.update(account.getKey(), account);
        }
        return result;
    }

    /**
     * Returns null when the store has no value for the key.
     */
    public static Account findByKey(Context context, String key) {
        KeyValueRepository<Account> store = openStore(context);
        String value = store.get(key);
        if (value != null) {
            return JsonHelper.fromJson(value, Account.class);
        }
        return null;
    }

    public static Account findByServiceAndId(Context context, String service, long accountId) {
        String key = Account.keyOf(service, accountId);
        return findByKey(context, key);
    }

    public static List<Account> getAccounts(Context context) {
        List<Account> list = new ArrayList<>();
        for (String s : openStore(context).getValues()) {
            list.add(JsonHelper.fromJson(s, Account.class));
        }
        return list;
    }

    /**
     * Filters by accountId alone, so the service part of the key plays no role.
     */
    public static List<Account> getOtherAccounts(Context context, long accountId) {
        List<Account> list = new ArrayList<>();
        for (Account account : getAccounts(context)) {
            if (account.accountId != accountId) {
                list.add(account);
            }
        }
        return list;
    }

    /**
     * Counts stored values without deserializing them; a null list counts as zero.
     */
    public static int getAccountCount(Context context) {
        List<String> values = openStore(context).getValues();
        if (values == null) {
            return 0;
        }
        return values.size();
    }

    public static Account getFirstAccount(Context context) {
        List<Account> accounts = getAccounts(context);
        if (accounts != null && accounts.size() != 0) {
            return accounts.get(0);
        }
        return null;
    }

    /**
     * Returns -1 when no account is stored.
     */
    public static long getFirstAccountId(Context context) {
        Account account = getFirstAccount(context);
        if (account == null) {
            return -1L;
        }
        return account.accountId;
    }

    public static List<Long> getAccountIds(Context context) {
        List<Account> list = getAccounts(context);
        List<Long> ids = new ArrayList<>();
        for (Account account : list) {
            ids.add(account.accountId);
        }
        return ids;
    }

    /**
     * Takes the sortOrder of the last account in store order, not the largest value; an empty
     * store gives 0. Example: orders 0, 5, 2 in that order yield 2.
     */
    public static int getLastSortOrder(Context context) {
        List<Account> list = getAccounts(context);
        int order = 0;
        if (list != null && list.size() > 0) {
            int size = list.size();
            if (size > 0) {
                size--;
                order = list.get(size).sortOrder;
            }
        }
        return order;
    }

    /**
     * A new repository object is built on each call, and every method here goes through it.
     */
    private static KeyValueRepository<Account> openStore(Context context) {
        return new KeyValueRepository<>(context, "accounts");
    }

    public static boolean hasMultipleAccounts(Context context) {
        return getAccountCount(context) > 1;
    }

    /**
     * Re-reads the account inside the callback so the stored copy receives the fresh profile, then
     * fetches account settings before saving; nothing is saved when the user or the stored account
     * is null, and both sets of edits land in one saveAccount call.
     */
    public static void refreshAccountInfo(final Context context, final String service, final long accountId) {
        new AsyncTwitter2(context, accountId).showUser(accountId, new UserListener() {
            @Override
            public void onUser(UserProfile user) {
                AppLog.info(TAG, "Account info refresh. " + accountId);

                final Account account = AccountRepository.findByServiceAndId(context, service, accountId);
                if (user != null && account != null) {
                    account.setUser(new UserInfo(user));
                    account.httpProfileImageUrl = user.getProfileImageUrl();
                    account.profileImageUrl = user.getProfileImageUrlHttps();
                    (new AsyncTwitter2(context, accountId)).getAccountSettings(new AccountSettingsListener() {
                        @Override
                        public void onAccountSettings(AccountSettings settings) {
                            // A null settings result still saves the profile and image URLs set
                            // above; only geoEnabled and woeid keep their old values.
                            if (settings != null) {
                                account.geoEnabled = settings.isGeoEnabled();
                                Location[] locations = settings.getTrendLocations();
                                if (locations.length > 0 && account != null) {
                                    // Only the first trend location's woeid is kept.
                                    account.woeid = locations[0].getWoeid();
                                }
                            }
                            AccountRepository.saveAccount(context, account);
                        }
                    });
                }

            }
        });
    }

    public static boolean deleteByKey(Context context, String key) {
        KeyValueRepository<Account> store = openStore(context);
        return store.delete(key);
    }

    public static boolean deleteAccount(Context context, String service, long accountId) {
        return deleteByKey(context, Account.keyOf(service, accountId));
    }

    /**
     * Calls update only, unlike addAccount, which tries save first.
     */
    public static boolean saveAccount(Context context, Account account) {
        KeyValueRepository<Account> store = openStore(context);
        return store.update(account.getKey(), account);
    }
}
