/*
 * Shows the settings menu as a fixed layout whose rows each forward a click to their own
 * navigationListener method and do nothing while that listener is null. The upgrade row is shown
 * and given a click action only when AppInfo.isPro() returns false; otherwise it is hidden.
 */
package net.galnorio.janetter.android.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.fragment.BaseNavigationFragment;
import net.galnorio.janetter.android.pro.R;

public class SettingsFragment extends BaseNavigationFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * No arguments are stored, unlike the bookmark and search menu fragments.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentsView = inflater.inflate(R.layout.navmenu_setting, null);
        return contentsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is checked at click time rather than here, so clicks that come while it is
        // null are dropped instead of failing. Each row id maps to one listener method; for
        // example, the general row calls onClickLists.
        contentsView.findViewById(R.id.navmenu_setting_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onClickLists();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onClickSearch();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onClickProfile();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onClickFavorites();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_report_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onClickHome();
                }
            }
        });

        // The upgrade row's visibility is set from AppInfo.isPro() each time the activity is
        // created.
        View upgradePro = contentsView.findViewById(R.id.navmenu_setting_upgrade_pro);
        if (!AppInfo.isPro()) {
            showView(upgradePro);
            upgradePro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationListener != null) {
                        navigationListener.onClickPreferences();
                    }
                }
            });
        } else {
            // In the hidden case no click listener is attached.
            hideView(upgradePro);
        }
    }
}
