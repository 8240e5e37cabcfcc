/*
 * Shows the three mute lists, one per type, as pages of a ViewPager with a tab strip, and opens
 * MuteDetailActivity to add a rule of the visible tab's type. currentPage follows the pager
 * through onPageSelected and starts at 1, the page that onCreate selects. When the detail screen
 * returns RESULT_OK, only the fragment of the current page reloads its list.
 */
package net.galnorio.janetter.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import net.galnorio.janetter.android.fragment.mute.MuteListFragment;
import net.galnorio.janetter.android.pro.R;

public class MuteSettingActivity extends BaseFragmentActivity {
	private static final String TAG = MuteSettingActivity.class
			.getSimpleName();
	private ViewPager viewPager;
	private PagerTabStrip tabStrip;
	private Button closeButton;
	private Button addButton;
	private MutePagerAdapter pagerAdapter;
	// Page index doubles as the mute type: 0 user, 1 word, 2 app
	private int currentPage = 1;

	/**
	 * Keeps its own fragment array so refreshPage can reach a page's fragment directly.
	 */
	class MutePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Created with the adapter; instantiateItem puts in the fragment the pager shows, which
		 * after a rotation is the one restored. The array order must match titles and the mute
		 * type numbers 0, 1, 2.
		 */
		private MuteListFragment[] fragments = {
				MuteListFragment.newInstance(0),
				MuteListFragment.newInstance(1),
				MuteListFragment.newInstance(2) };
		private final String[] titles = { getString(R.string.user),
				getString(R.string.word), getString(R.string.app) };

		public MutePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Three pages, one per mute type.
			return fragments.length;
		}

		@Override
		public MuteListFragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MuteListFragment fragment = (MuteListFragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		
		/**
		 * Reloads the list of the fragment stored at this position, which instantiateItem keeps
		 * current.
		 */
		public void refreshPage(int position) {
			MuteListFragment fragment = getItem(position);
			fragment.refreshList();
		}
		
	}

	private void setListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putBoolean("JN_EX_B_IS_ADD_MUTE", true);
				// Example: on the app tab currentPage is 2, so the detail screen opens in add mode
				// for app mutes.
				args.putInt("JN_EX_I_MUTE_TYPE", currentPage);
				// onActivityResult ignores the request code and looks only at the result code.
				openMuteDetail(args, 1);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected (int position) {
				currentPage = position;
			}
			
		});
	}
	
	public void openMuteDetail(Bundle params, int reqCode) {
		Intent intent = new Intent(MuteSettingActivity.this, MuteDetailActivity.class);	
		intent.putExtras(params);
		startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// A cancelled detail screen leaves every list as it was.
		if (resultCode != RESULT_OK) return;

		// Only the page showing now is reloaded.
		pagerAdapter.refreshPage(currentPage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mute_setting);
		findViewById(R.id.mute_header).setBackgroundResource(
				R.drawable.black_navi_bg_01);
		((TextView) findViewById(R.id.setting_header_label)).setText(getString(R.string.title_mute));
		addButton = (Button) findViewById(R.id.setting_header_right_btn);
		addButton.setText(getString(R.string.add));
		closeButton = (Button) findViewById(R.id.setting_header_left_btn);
		closeButton.setText(getString(R.string.close));

		viewPager = (ViewPager) findViewById(R.id.mute_setting_pager);
		tabStrip = (PagerTabStrip) findViewById(R.id.mute_setting_pager_tab_strip);

		pagerAdapter = new MutePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setDrawFullUnderline(true);
		tabStrip.setTabIndicatorColorResource(R.color.navbar_active);
		// Starts on the word tab, matching currentPage's initial value of 1.
		viewPager.setCurrentItem(1);
		// Runs after the adapter is set, so the page listener is attached to the configured pager.
		setListeners();
	}

}
