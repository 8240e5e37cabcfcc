package net.galnorio.janetter.android.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.fragment.BaseNavigationFragment;
import net.galnorio.janetter.android.pro.R;

/**
 * Settings menu. Each row forwards to the navigation listener and does nothing while no listener
 * is set.
 */
public class SettingsFragment extends BaseNavigationFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View R0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentsView = inflater.inflate(R.layout.navmenu_setting, null);
        return contentsView;
    }

    @Override
    public void H0(Bundle savedInstanceState) {
        super.H0(savedInstanceState);

        // The listener is checked at click time, since it may not be set yet, or any longer, when
        // the row is tapped.
        contentsView.findViewById(R.id.navmenu_setting_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.showGeneralSettings();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.showMuteSettings();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.showAccountSettings();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.showReview();
                }
            }
        });
        contentsView.findViewById(R.id.navmenu_setting_report_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.reportBug();
                }
            }
        });

        // The upgrade row is shown and given a click action only when AppInfo.isPro() is false.
        // Otherwise it is hidden and has no listener.
        View upgradePro = contentsView.findViewById(R.id.navmenu_setting_upgrade_pro);
        if (!AppInfo.isPro()) {
            showView(upgradePro);
            upgradePro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationListener != null) {
                        navigationListener.upgradeToPro();
                    }
                }
            });
        } else {
            hideView(upgradePro);
        }
    }
}
