/*
 * Runs the search menu. A text field drives three header actions (tweet search, user search, open
 * a profile), Enter starts a tweet search, and the list below shows trends for the current woeid,
 * each opening a search timeline. Every action turns its text into a key and passes it with userId
 * to navigationListener.openTimeline. Trends are reloaded on activity creation and first show only
 * when over 5 minutes old. The list of trend areas is cached in the app file trend.txt, with its
 * fetch time in AppPreferences, and refetched after a day.
 */
package net.galnorio.janetter.android.fragment.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.adapter.TrendAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.TrendsListener;
import net.galnorio.janetter.android.api.twitter.TwitterClient;
import net.galnorio.janetter.android.fragment.BaseNavigationFragment;
import net.galnorio.janetter.android.fragment.twitter.ProfileFragment;
import net.galnorio.janetter.android.fragment.twitter.UserSearchFragment;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;

import twitter4j.Location;
import twitter4j.Trends;
import twitter4j.TwitterException;

public class SearchFragment extends BaseNavigationFragment {

    private static final String TAG = SearchFragment.class.getSimpleName();
    private EditText searchInput;
    private Button cancelButton;
    private View tweetButton, userButton, profileButton;
    private ListView resultList;
    private TrendAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Account id used by each opened timeline and each API client, taken from the arguments.
     */
    private long userId;
    /**
     * Area code for trends; it starts from the arguments and is replaced, and persisted, by
     * changeWoeid.
     */
    private int woeid;
    /**
     * Whole string of 1 to 20 ASCII letters, digits or underscores; for example "abc_1" matches,
     * while "a-b" and a 21-character name do not.
     */
    private final static Pattern SCREEN_NAME_PATTERN = Pattern.compile("^[0-9a-zA-Z_]{1,20}$");

    public SearchFragment() {
    }

    /**
     * One selectable trend area. Lists of these are written to and read from trend.txt as JSON,
     * and toString supplies the text ArrayAdapter shows in the area dialog.
     */
    static class TrendArea {
        public String name;
        public int woeid;

        public TrendArea(String name, int woeid) {
            this.name = name;
            this.woeid = woeid;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Both values are read back in onCreateView under the same keys.
     */
    public static SearchFragment newInstance(long userId, int woeid) {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        args.putLong("auth_user_id", userId);
        args.putInt("woeid", woeid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Bundle args = getArguments();
        userId = args.getLong("auth_user_id");
        woeid = args.getInt("woeid");

        contentsView = inflater.inflate(R.layout.navmenu_search, null);
        searchInput = (EditText) contentsView.findViewById(R.id.navmenu_input_search);
        cancelButton = (Button) contentsView.findViewById(R.id.navmenu_search_cancel);
        resultList = (ListView) contentsView.findViewById(R.id.navmenu_list);

        // The action buttons live in a list header, so they scroll with the trends and shift list
        // positions by the header count.
        View header = inflater.inflate(R.layout.navmenu_search_action, null);
        tweetButton = header.findViewById(R.id.navmenu_search_tweet);
        userButton = header.findViewById(R.id.navmenu_search_user);
        profileButton = header.findViewById(R.id.navmenu_search_profile);

        resultList.addHeaderView(header);
        // Each stays hidden until the TextWatcher sees a non-empty query.
        hideView(tweetButton);
        hideView(userButton);
        hideView(profileButton);

        adapter = new TrendAdapter(getActivity(), this);
        resultList.setAdapter(adapter);

        return contentsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header: with one header, position 0 gives -1 and is
                // ignored, while position 3 opens the trend at adapter index 2.
                int index = position - resultList.getHeaderViewsCount();
                if (navigationListener != null && index >= 0) {
                    hideKeyboard();
                    // The fully qualified name picks the SearchFragment in fragment.twitter, whose
                    // makeSearchKey builds the key from the trend item.
                    String key = net.galnorio.janetter.android.fragment.twitter.SearchFragment.makeSearchKey(adapter.getItem(index));
                    searchInput.clearFocus();
                    navigationListener.openTimeline(key, userId, null);
                }
            }
        });

        tweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query does nothing; the three action buttons share this pattern and
                // differ only in how the key is built.
                String query = getQuery();
                if (query.equals("")) return;
                hideKeyboard();
                String key = net.galnorio.janetter.android.fragment.twitter.SearchFragment.makeSearchKey(query);
                searchInput.clearFocus();
                navigationListener.openTimeline(key, userId, null);
            }
        });

        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = getQuery();
                if (query.equals("")) return;
                hideKeyboard();
                String key = UserSearchFragment.makeUserSearchKey(query);
                searchInput.clearFocus();
                navigationListener.openTimeline(key, userId, null);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = getQuery();
                if (query.equals("")) return;
                hideKeyboard();
                String key = ProfileFragment.buildProfileKey(query);
                searchInput.clearFocus();
                navigationListener.openTimeline(key, userId, null);
            }
        });

        // Focusing the field while shown is false calls onClickMentions; nothing happens when the
        // listener is null.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (navigationListener != null) {
                    if (!shown && hasFocus) {
                        navigationListener.onClickMentions();
                    }
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each change relabels the actions with the query formatted into their string
            // resources. An empty query hides all three, and the profile action appears only for a
            // valid screen name; "a b", for example, shows tweet and user search but hides the
            // profile action.
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                updateActionButton(tweetButton, R.string.search_tweets, value);
                updateActionButton(userButton, R.string.search_users, value);
                if (isValidScreenName(value)) {
                    updateActionButton(profileButton, R.string.goto_user_profile, value);
                } else {
                    updateActionButton(profileButton, R.string.goto_user_profile, "");
                }
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down runs a tweet search when text is present and is consumed even
                // when the field is empty; key-up events pass through with false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String query = searchInput.getText().toString();

                    if (query.length() > 0) {
                        hideKeyboard();
                        String key = net.galnorio.janetter.android.fragment.twitter.SearchFragment.makeSearchKey(query);
                        searchInput.clearFocus();
                        navigationListener.openTimeline(key, userId, null);
                    }
                    return true;
                } else if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    // Right arrow at the end of the text is consumed so the default handling does
                    // not run; elsewhere in the text it is left to the default handling.
                    if (isCursorAtEnd()) {
                        return true;
                    }
                }

                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                navigationListener.onClickSearchBlock();
            }
        });

        // Initial trend load, skipped while the adapter's last update is recent.
        loadTrendsIfExpired();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setHidden() {
        super.setHidden();

        // The null checks cover calls before onCreateView. Clearing the text fires the
        // TextWatcher, which hides the three action buttons.
        if (searchInput != null) {
            searchInput.setText("");
            resetFocus(searchInput);
        }

        if (cancelButton != null) {
            hideView(cancelButton);
        }
    }

    @Override
    public void setShown() {
        super.setShown();

        if (cancelButton != null) {
            showView(cancelButton);
        }
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        loadTrendsIfExpired();
    }

    /**
     * The label always gets the formatted string, even when the button is then hidden.
     */
    private void updateActionButton(View button, int labelId, String query) {
        setActionLabel(button, getString(labelId, query));
        if (query.length() > 0) {
            showView(button);
        } else {
            hideView(button);
        }
    }

    private void setActionLabel(View button, String label) {
        if (button == null) {
            return;
        }

        TextView labelView = (TextView) button.findViewById(R.id.navmenu_search_action_label);
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    /**
     * Posted through handler, so the keyboard is closed and focus cleared after the current event
     * handling, not during it.
     */
    private void hideKeyboard() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(searchInput);
                searchInput.clearFocus();
            }
        });
    }

    @Override
    public void onLoadEnd() {
        super.onLoadEnd();

        if (searchInput != null) {
            resetFocus(searchInput);
        }
    }

    /**
     * カーソルが末尾にあるか<br/>
     * 絵文字の文字数カウントが独特なので
     */
    private boolean isCursorAtEnd() {
        String query = getQuery();
        // The selection offset counts chars, so a surrogate pair counts twice. For example, one
        // emoji followed by "a" is 3 chars but 2 code points.
        int len = query.length();
        int pos = searchInput.getSelectionEnd();
        AppLog.debug(TAG, "isCursorBottom " + pos + " " + len);
        // Both values are in char units; >= also counts a selection end past the text as the end.
        return pos >= len;
    }

    private String getQuery() {
        return searchInput.getText().toString();
    }

    /**
     * Reads only the first line of trend.txt, so the saved JSON must not span lines. Any failure,
     * including a missing file before the first save, is logged and yields null, as does a line
     * that Utils2.isEmpty rejects.
     */
    private List<TrendArea> loadCachedTrendAreas() {
        Context context = getAppContext();
        BufferedReader reader = null;
        try {
            FileInputStream is = context.openFileInput("trend.txt");
            reader = new BufferedReader(new InputStreamReader(is));
            String json = reader.readLine();
            if (!Utils2.isEmpty(json)) {
                return JsonHelper.fromJsonType(json, new TypeToken<List<TrendArea>>() {
                }.getType());
            }
        } catch (Exception e) {
            AppLog.error(TAG, "loadCachedTrendAreas " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Writes the whole list as one JSON string; a null list leaves the file as it was. Errors are
     * logged and otherwise ignored. This runs inside the background task of selectTrendArea.
     */
    private void saveTrendAreas(List<TrendArea> list) {
        if (list == null) {
            return;
        }
        String json = JsonHelper.toJson(list);

        Context context = getAppContext();
        OutputStreamWriter writer = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file.
            FileOutputStream os = context.openFileOutput("trend.txt", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(os);
            writer.write(json);
            writer.flush();
        } catch (Exception e) {
            AppLog.error(TAG, "saveCachedTrendArea " + e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Timestamp read back by needsTrendAreaRefresh.
     */
    private void saveTrendAreaFetchTime() {
        AppPreferences.setLastTrendUpdate(getAppContext(), System.currentTimeMillis());
    }

    // トレンドは5分で期限切れ
    private boolean areTrendsExpired() {
        // Expired when the current time is more than 300000 ms past the last update; for example,
        // a last update at 1,000,000 expires after 1,300,000.
        return new Date().getTime() > adapter.getLastUpdate() + 300000L;
    }

    private void loadTrendsIfExpired() {
        if (areTrendsExpired()) {
            loadTrends();
        }
    }

    // トレンドエリア一覧は1日ごとに取り直す
    private boolean needsTrendAreaRefresh() {
        long lastUpdated = AppPreferences.getLastTrendUpdate(getAppContext());
        // -1 is treated as never fetched, so the first call always asks for a refresh.
        if (lastUpdated == -1L) {
            return true;
        }
        long next = lastUpdated + 86400000L;

        // True once the current time exceeds the last fetch plus 86400000 ms (24 hours); for
        // example, a fetch at 1,000 is stale at 86,401,001 but not at 86,401,000.
        return !(next >= System.currentTimeMillis());
    }

    private void showTrendAreaDialog(final List<TrendArea> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_trend_area));

        final ListView listView = new ListView(getActivity());
        // This local adapter shadows the trend adapter field inside this method and its click
        // listener.
        final ArrayAdapter<TrendArea> adapter = new ArrayAdapter<TrendArea>(getActivity(), android.R.layout.simple_list_item_1);
        for (TrendArea area : list) {
            adapter.add(area);
        }

        listView.setAdapter(adapter);
        builder.setView(listView);

        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog trendDialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrendArea area = (TrendArea) listView.getItemAtPosition(position);
                // Picking the area already in use only closes the dialog; a different one switches
                // woeid and reloads trends.
                if (area != null && area.woeid != woeid) {
                    changeWoeid(area.woeid);
                }

                if (trendDialog != null) {
                    trendDialog.cancel();
                }
            }
        });

        trendDialog.show();
    }

    /**
     * トレンドエリアを選択する
     */
    public void selectTrendArea() {
        // A cached list that is still fresh is shown at once with no network call; otherwise the
        // areas are fetched in the background behind a progress dialog.
        final List<TrendArea> cached = loadCachedTrendAreas();
        final boolean cacheAvailable = (cached != null);
        if (cacheAvailable && !needsTrendAreaRefresh()) {
            showTrendAreaDialog(cached);
            return;
        }

        getBaseActivity().showProgressDialog(getString(R.string.waiting));

        new CompatAsyncTask<Void, Void, List<TrendArea>>() {

            @Override
            protected List<TrendArea> doInBackground(Void... params) {
                TwitterClient client = new TwitterClient(getAppContext(), userId);
                List<TrendArea> result = new ArrayList<TrendArea>();
                try {
                    for (Location location : client.getAvailableTrends()) {
                        int code = location.getPlaceCode();
                        // Only locations with place code 12 or 19 are kept.
                        if (code == 12 || code == 19) {
                            result.add(new TrendArea(location.getName(), location.getWoeid()));
                        }
                    }
                } catch (TwitterException e) {
                    AppLog.error(TAG, "showSelectWoeid: " + e.toString());
                    // null tells onPostExecute the fetch failed; the cache file and fetch time are
                    // left unchanged.
                    return null;
                }

                // Saved only after a complete fetch, so an empty but successful result still
                // replaces the cache and resets the one-day timer.
                saveTrendAreas(result);
                saveTrendAreaFetchTime();

                return result;
            }

            @Override
            protected void onPostExecute(List<TrendArea> result) {
                getBaseActivity().dismissProgressDialog();
                if (result != null) {
                    showTrendAreaDialog(result);
                    return;
                }

                // On failure a cached list is shown even when it is older than a day; without one
                // the user gets an error message.
                if (cacheAvailable) {
                    showTrendAreaDialog(cached);
                } else {
                    showMessage(getString(R.string.error_failed_get_trend_areas));
                }
            }
        }.executeParallel();
    }

    /**
     * Unlike loadTrendsIfExpired, a new area always reloads at once.
     */
    protected void changeWoeid(int woeid) {
        this.woeid = woeid;
        AppPreferences.setTrendWoeid(getAppContext(), woeid);
        loadTrends();
    }

    private void loadTrends() {
        AsyncTwitter2 t = new AsyncTwitter2(getAppContext(), userId);
        // The listener drops a null result, and a result with null trends, leaving the current
        // list in place; otherwise the adapter is cleared before the new trends are set.
        t.getPlaceTrends(woeid, new TrendsListener() {
            @Override
            public void onTrends(Trends trends) {
                AppLog.debug(TAG, "onGotTrends. " + woeid);
                if (trends == null) return;
                if (trends.getTrends() == null) return;
                adapter.clear();
                adapter.setTrends(trends);
                adapter.notifyDataSetChanged();
                AppLog.debug(TAG, "onGotTrends ok.");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info(TAG, "onSaveInstanceState");
    }

    /**
     * Null gives false; matches requires the whole string to fit the pattern, not just a part of
     * it.
     */
    public static boolean isValidScreenName(String screenName) {
        if (screenName == null) {
            return false;
        }
        Matcher m = SCREEN_NAME_PATTERN.matcher(screenName);

        return m.matches();
    }
}
