/*
 * Pages through a list of media items, each shown by an image or a video fragment, under a header
 * with a user name and text and a footer with link and save buttons. initFromBundle builds the
 * labels and pager from a bundle in the launching intent, falling back to the saved state when
 * that bundle is missing or invalid. Both buttons act on the fragment of the page in view. Saving
 * copies that page's local file into the save directory, asking for storage permission first and
 * retrying once it is granted. Fragments call back through the listener from getListener to lock
 * paging, close the viewer, or toggle the header and footer.
 */
package net.galnorio.janetter.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.fragment.ImageViewerFragment;
import net.galnorio.janetter.android.fragment.MediaItemHolder;
import net.galnorio.janetter.android.fragment.VideoViewerFragment;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.l.PermissionHandler;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.ImageViewPager;

public class ImageViewerActivity extends BaseFragmentActivity implements
        net.galnorio.janetter.android.fragment.MediaItemHolder.MediaPlayerProvider {

    private static final String TAG = ImageViewerActivity.class.getSimpleName();
    @BindView(R.id.image_pager)
    ImageViewPager pager;
    @BindView(R.id.image_viewer_header)
    View mHeader;
    @BindView(R.id.image_viewer_user_name)
    TextView mUserNameLabel;
    @BindView(R.id.image_viewer_text)
    TextView mTweetLabel;
    @BindView(R.id.image_viewer_footer)
    View mFooter;
    @BindView(R.id.image_viewer_link_btn)
    ImageButton mActionLinkBtn;
    @BindView(R.id.image_viewer_save_btn)
    ImageButton mActionSaveBtn;
    /**
     * Set true by initFromBundle and flipped by toggleHeaderAndFooter.
     */
    private boolean headerVisible = false;
    private List<MediaItem> mediaItems;
    /**
     * Start index taken from the bundle and range-checked there; later page changes are read from
     * the pager and not stored here.
     */
    private int currentIndex;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Names each saved copy after the current time in milliseconds, so a save at 12345 ms becomes
     * "12345.jpg".
     */
    private String generateFileName() {
        return String.format("%d.jpg", new Date().getTime());
    }

    @Override
    public MediaItemHolder.MediaPlayerListener getListener() {
        // Every call builds a new listener, and all three callbacks act on this activity.
        return new MediaItemHolder.MediaPlayerListener() {
            @Override
            public void onProgress(float progress) {
                AppLog.debug(TAG, "onChangeScale = " + progress);
                // Swiping stays enabled only while the reported value is at most 1.0. For example,
                // 1.5 locks the pager on its page and 1.0 unlocks it.
                pager.setSwipeEnable(progress <= 1.0);
            }

            @Override
            public void setMuted(boolean muted) {
                // Closes the viewer, sliding up when the flag is true and down when it is false.
                finishWithAnimation(muted);
            }

            @Override
            public void onFinished() {
                toggleHeaderAndFooter();
            }
        };
    }

    /**
     * Builds pages on demand from mediaItems; a state pager adapter may destroy off-screen
     * fragments and keep only their saved state.
     */
    public class ImagePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page count
        @Override
        public int getCount() {
            return mediaItems.size();
        }

        // fragment shown for the page
        @Override
        public Fragment getItem(int position) {
            final MediaItem mi = mediaItems.get(position);
            // Videos and animated GIFs both get the video fragment; every other item gets the
            // image fragment.
            if (mi.isVideo() || mi.isAnimatedGif()) {
                return VideoViewerFragment.newInstance(mi);
            } else {
                return ImageViewerFragment.newInstance(mi);
            }
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Every page has an empty title.
            return "";
        }

        /**
         * instantiateItem returns the fragment already attached at that position when one exists,
         * and otherwise creates one through getItem, so callers reach the live page.
         */
        public Fragment getFragmentAt(ViewPager viewPager, int position) {
            return (Fragment) this.instantiateItem(viewPager, position);
        }
    }

    /**
     * Finishes through the base class, then swaps the exit animation for a slide up or down, with
     * no enter animation.
     */
    private void finishWithAnimation(boolean slideup) {
        super.finish();
        if (slideup) {
            overridePendingTransition(0, R.anim.activity_slide_up_out);
        } else {
            overridePendingTransition(0, R.anim.activity_slide_down_out);
        }
    }

    @Override
    public void finish() {
        // Plain finish calls always slide up.
        finishWithAnimation(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.verbose("onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);
        // Binding has to come first, because initFromBundle writes to the bound labels and pager.
        ButterKnife.bind(this);

        Intent i = getIntent();
        // The intent's bundle wins. A null intent or a rejected bundle falls back to
        // savedInstanceState, which is null on a first launch and then leaves the viewer without
        // pages.
        boolean result = i != null && initFromBundle(i.getBundleExtra("INTENT_PARAM_BUNDLE"));
        if (!result) {
            // from savedInstanceState;
            initFromBundle(savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        FileLogger.verbose("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        // Runs only when onCreate did not fill the list, so a pager already built is never
        // rebuilt.
        if (mediaItems == null || mediaItems.size() == 0) {
            initFromBundle(savedInstanceState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppLog.info(TAG, "Permission: " + permissions[0] + " was " + grantResults[0]);

            // 100 is the request code saveImage passes, so a grant for it resumes the save for the
            // page now in view.
            if (requestCode == 100) {
                MediaItemHolder fragment = getCurrentFragment();
                if (fragment != null) {
                    saveImage(fragment.getUrl());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        FileLogger.verbose("onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
        // Written under the same keys initFromBundle reads, so a recreated activity gets back its
        // list, index and labels.
        savedInstanceState.putParcelableArrayList("BUNDLE_PA_MEDIA_LIST", new ArrayList<MediaItem>(mediaItems));

        // This is the index set by initFromBundle, not the pager's current page.
        savedInstanceState.putInt("BUNDLE_I_MEDIA_ITEM_INDEX", currentIndex);
        savedInstanceState.putString("BUNDLE_S_USER_DISPLAY_NAME", mUserNameLabel.getText().toString());
        savedInstanceState.putString("BUNDLE_S_TWEET_TEXT", mTweetLabel.getText().toString());
    }

    private boolean initFromBundle(Bundle b) {
        if (b == null) {
            FileLogger.debug("Bundle is null.");
            return false;
        }

        // Each rejection below returns false before any view is touched, so the caller can still
        // try another bundle.
        mediaItems = b.getParcelableArrayList("BUNDLE_PA_MEDIA_LIST");

        if (mediaItems == null || mediaItems.size() == 0) {
            // mediaItems is not exists.
            FileLogger.info("Media item is not exist.");
            return false;
        }

        currentIndex = b.getInt("BUNDLE_I_MEDIA_ITEM_INDEX", 0);

        // With three items, indexes 0 to 2 pass, while 3 or -1 rejects the whole bundle.
        if (!(currentIndex >= 0 && currentIndex < mediaItems.size())) {
            FileLogger.info("Media item index is invalid.");
            return false;
        }

        // init views
        mUserNameLabel.setText(b.getString("BUNDLE_S_USER_DISPLAY_NAME"));
        mTweetLabel.setText(b.getString("BUNDLE_S_TWEET_TEXT"));
        showHeaderAndFooter();

        if (mediaItems != null && mediaItems.size() > 0) {
            // Only the first item's type decides whether the save button stays enabled, whichever
            // page is shown.
            if (!mediaItems.get(0).isImage()) {
                mActionSaveBtn.setEnabled(false);
            }
        }
        setupActionButtons();

        // A new adapter is set on every successful init; the pager then opens at the stored index
        // with swiping on.
        pagerAdapter = new ImagePagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentIndex);
        pager.setSwipeEnable(true);

        return true;
    }

    private void setupActionButtons() {
        // Each click looks up the fragment at that moment, so both buttons follow the page
        // currently shown.
        mActionLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItemHolder fragment = getCurrentFragment();
                if (fragment != null) {
                    openInBrowser(fragment.getMediaItem());
                }
            }
        });

        mActionSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItemHolder fragment = getCurrentFragment();
                if (fragment != null) {
                    saveImage(fragment.getUrl());
                }
            }
        });
    }

    private MediaItemHolder getCurrentFragment() {
        // This local shadows the field and holds the pager's live position.
        int currentIndex = pager.getCurrentItem();
        if (currentIndex >= 0
                && currentIndex < mediaItems.size()) {

            // Every fragment getItem returns must implement MediaItemHolder, or this cast throws
            // ClassCastException.
            return (MediaItemHolder) pagerAdapter.getFragmentAt(pager, currentIndex);
        }

        return null;
    }

    /**
     * Treats url as a local file path. Each guard returns early, so the copy runs only for a
     * non-empty path, mounted storage and granted permission.
     */
    protected void saveImage(String url) {
        if (url == null || url.equals("")) {
            return;
        }

        if (!AppSettings.isExternalStorageMounted()) {
            showMessageDialog(getString(R.string.need_external_storage_to_download));
            return;
        }

        // On false the method stops; request code 100 routes the answer to
        // onRequestPermissionsResult, which calls this again.
        if (!PermissionHandler.getInstance().requestStoragePermission(this, 100)) {
            AppLog.info(TAG, "Permission is not grant.");
            return;
        }

        File src = new File(url);
        final File dst = new File(AppSettings.getSaveImageDir(), generateFileName());
        dst.getParentFile().mkdirs(); //if directory is not exist, create it.

        if (Utils2.copyFile(src, dst)) {
            // Registers the copy with the media scanner so it becomes visible to other apps.
            scanMediaFile(dst);
            showToast(getString(R.string.saved_image));
        } else {
            showToast(getString(R.string.failed_saved_image));
        }
    }

    private void scanMediaFile(File file) {
        String[] pathes = {
                file.getPath(),
        };

        // Null MIME types let the scanner infer the type from the file, and no completion callback
        // is used.
        MediaScannerConnection.scanFile(getApplicationContext(), pathes, null,
                null);
    }

    private void openInBrowser(MediaItem mi) {
        // Opens the item's URL with ACTION_VIEW; the system picks the app that handles it.
        final Uri uri = Uri.parse(mi.getUrl());
        final Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    private void showHeaderAndFooter() {
        ViewUtils.show(mHeader);
        ViewUtils.show(mFooter);
        headerVisible = true;
    }

    private void hideHeaderAndFooter() {
        ViewUtils.hide(mHeader);
        ViewUtils.hide(mFooter);
        headerVisible = false;
    }

    /**
     * Synchronized on the activity so two toggles cannot interleave their reads and writes of
     * headerVisible.
     */
    private synchronized void toggleHeaderAndFooter() {
        if (headerVisible) {
            hideHeaderAndFooter();
        } else {
            showHeaderAndFooter();
        }
    }
}
