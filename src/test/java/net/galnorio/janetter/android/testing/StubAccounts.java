package net.galnorio.janetter.android.testing;

import android.content.Context;

import net.galnorio.janetter.android.data.KeyValueTable;
import net.galnorio.janetter.android.data.MessageStore;
import net.galnorio.janetter.android.data.SqliteDatabaseHelper;
import net.galnorio.janetter.android.data.TweetTable;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

/**
 * Test fixture: starts the Twitter stand-in with the setting pointed at it, and stores an account for one
 * of its users the way AuthActivity.saveNewAccount stores a signed-in one (screen name,
 * profile image URL in httpProfileImageUrl, key type in fetchCount). The sign-in test runs the real flow.
 */
public final class StubAccounts {
    private StubAccounts() {}

    public static TwitterStubServer startStub() throws IOException {
        // The stores keep their open databases in static maps, which outlive Robolectric's
        // per-test application and data directory: each test starts with fresh ones.
        for (Class<?> store : new Class<?>[] {KeyValueTable.class, TweetTable.class, MessageStore.class}) {
            Map<?, ? extends SqliteDatabaseHelper> open = ReflectionHelpers.getStaticField(store, "instances");
            for (SqliteDatabaseHelper db : open.values()) db.closeDatabase();
            open.clear();
        }
        TwitterStubServer stub = new TwitterStubServer().start();
        stub.exportSettings();
        return stub;
    }

    public static Account addAccount(Context context, TwitterStubServer stub, long userId, String screenName) {
        String[] token = stub.issueAccessToken(userId);
        Account account = new Account(userId);
        account.screenName = screenName;
        account.apiSecret = screenName;
        account.accessToken = token[0];
        account.accessTokenSecret = token[1];
        account.httpProfileImageUrl = stub.baseUrl() + "profile_images/" + userId + "/" + screenName + "_bigger.png";
        account.profileImageUrl = account.httpProfileImageUrl;
        account.sortOrder = AccountRepository.getLastSortOrder(context);
        account.fetchCount = 1;
        AccountRepository.addAccount(context, account);
        return account;
    }
}
