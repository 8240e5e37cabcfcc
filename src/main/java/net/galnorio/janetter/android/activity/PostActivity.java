/*
 * Composes and sends a tweet from one activity, covering text editing with a live weighted-length
 * counter, up to four image attachments, an optional reply target, an optional location and saved
 * drafts. onCreate binds the views, wires the listeners, then routes the launching intent (a
 * share, a tweet link, or explicit extras) into the editor state. On send, any location lookup is
 * stopped first. Images are then either uploaded through the Twitter media API, with the returned
 * media IDs attached to the status, or uploaded to a third-party service, with the returned URLs
 * appended to the text, and the status is posted asynchronously. Actions that need a permission
 * return early and are re-run from onRequestPermissionsResult by their request code (1 camera, 2
 * picker, 3 location, 4 drafts).
 */
package net.galnorio.janetter.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.twitter.twittertext.TwitterTextParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.ImageUploadListener;
import net.galnorio.janetter.android.api.twitter.ImageUploader;
import net.galnorio.janetter.android.api.twitter.MediaUploadListener;
import net.galnorio.janetter.android.api.twitter.StatusListener;
import net.galnorio.janetter.android.api.twitter.TweetMediaUploader;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.image.pref.DraftStore;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Draft;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.l.PermissionHandler;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.Utils2;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.ChangeAccountButton;
import net.galnorio.janetter.android.view.ProfileImageView;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.UploadedMedia;

/**
 * Implements TextWatcher so that it receives every edit of tweetEditText once initListeners has
 * registered it. Those callbacks drive the remaining-count label and the clearing of the reply.
 */
public class PostActivity extends BaseFragmentActivity implements TextWatcher {
    private static final String logTag = PostActivity.class.getSimpleName();
    /**
     * Each extra key is the upper-case name lowercased when the class loads, so callers must pass
     * these constants and not the literal strings.
     */
    public static final String extraAuthUserId = "EXTRA_L_AUTH_USER_ID".toLowerCase();
    public static final String extraEditText = "EXTRA_S_EDIT_TEXT".toLowerCase();
    public static final String extraCursorBottom = "EXTRA_B_CURSOR_BOTTOM".toLowerCase();
    public static final String extraSelectRange = "EXTRA_IA_SELECT_RANGE".toLowerCase();
    public static final String extraReplyStatusId = "EXTRA_L_REPLY_STATUS_ID".toLowerCase();
    public static final String extraReplyUserImageUrl = "EXTRA_S_REPLY_USER_IMAGE_URL".toLowerCase();
    public static final String extraReplyUserScreenName = "EXTRA_S_REPLY_USER_SCREEN_NAME ".toLowerCase();
    public static final String extraReplyStatusText = "EXTRA_S_REPLY_STATUS_TEXT".toLowerCase();
    public static final String extraDraftJson = "EXTRA_S_DRAFT_JSON".toLowerCase();

    private static int thumbnailWidth = 20;
    private static int thumbnailHeight = 21;

    private TextView headerLabel = null;
    private ChangeAccountButton changeAccountButton = null;

    private Button tweetButton = null;
    private Button closeButton = null;
    private EditText tweetEditText = null;
    private ViewGroup attachBlock = null;
    /**
     * Holds four thumbnail slots, filled by findAttachImageViews. refreshAttachedImages shows at
     * most this many, and the attach button refuses a fifth image.
     */
    private ImageView[] attachImageViews = null;
    private ViewGroup replyBlock = null;
    private ProfileImageView replyUserImage = null;
    private TextView replyText = null;
    private ImageButton attachButton = null;
    private ImageButton hashtagButton = null;
    private ImageButton geoButton = null;
    private ImageButton draftButton = null;
    private TextView remainCountLabel = null;

    private long currentUserId;
    /**
     * The order of this list is the order of the thumbnail slots, the upload streams and the
     * draft's attachment entries. It is created in onCreate before the launching intent is
     * handled, because a shared image is added to it there.
     */
    private List<AttachedImage> attachments;
    /**
     * Read once in onCreate. isOfficialProvider compares it with ImageUploader.TWITTER_PROVIDER to
     * choose between media-ID posting and URL-in-text posting.
     */
    private String uploadProvider;
    /**
     * Set by openCamera before the camera starts. It is used by onActivityResult when the camera
     * returns no data and is cleared after request 20 in every case.
     */
    private Uri cameraImageUri = null;

    private int replyMentionLength = -1;
    private String replyMentionText = null;
    private ReplyInfo replyInfo = null;
    /**
     * latitude and longitude are meaningful only while hasLocation is true. buildStatusUpdate and
     * saveDraft both check the flag before reading them.
     */
    private double latitude;
    private double longitude;
    private boolean hasLocation = false;

    /**
     * Set by every updateRemainCount call and reset at the end of onCreate, so only changes made
     * after the screen opens make requestClose offer to save a draft.
     */
    private boolean contentChanged = false;

    /**
     * These three fields are non-null only while a lookup started by requestLocation is running.
     * stopLocationService nulls all of them.
     */
    private LocationManager locationManager;
    private Timer locationTimer;
    private LocationListener locationListener;

    /**
     * Holds [width, height] from AppSettings.getDisplaySize. It is stored whenever an attachment
     * bitmap is loaded, which always happens before a thumbnail exists to preview, so previewImage
     * can read it.
     */
    private int[] screenSize;

    private void showDoneAndFinish() {
        showToast(getString(R.string.done_post));
        closeActivity();
    }

    /**
     * Guards against the wrong provider, then uploads the attachments to the configured
     * third-party service. The returned image URLs are appended to the text before posting.
     */
    private void postImageThirdPartyAndTweet(final String text) {
        if (isOfficialProvider()) {
            throw new IllegalStateException("Not support official upload image.");
        }

        FileLogger.verbose("postImage3rdAndTweet " + text);

        InputStream[] streams = openAttachmentStreams();

        ImageUploader uploader = new ImageUploader(this, currentUserId, uploadProvider);
        uploader.setListener(new ApiErrorHandler());
        uploader.upload("dummy", streams, text, new ImageUploadListener() {
            @Override
            public void onUploaded(String[] urls) {
                // A null result is only logged, and the code still goes on to join and post.
                if (urls == null) {
                    FileLogger.warn("Upload image result is null.");
                }

                // For example, text "Hi" with urls ["u1", "u2"] becomes "Hi u1 u2". With empty
                // text only "u1 u2" is posted, so no leading space appears.
                String urlsInText = Utils2.join(urls, " ");

                String tweetText = null;

                if (text.length() == 0) {
                    tweetText = urlsInText;
                } else {
                    tweetText = text + " " + urlsInText;
                }

                postTweet(tweetText);
            }
        });
    }

    /**
     * Uploads the attachments through the official media endpoint. The media IDs returned in the
     * callback are then attached to the status, so the text itself is sent unchanged.
     */
    private void postImageOfficialAndTweet(final String text) {
        if (isThirdPartyProvider()) {
            throw new IllegalStateException("Not support 3rd provider upload image.");
        }

        FileLogger.verbose("postImageOfficialAndTweet " + text);

        InputStream[] streams = openAttachmentStreams();

        TweetMediaUploader uploader = new TweetMediaUploader(this, currentUserId); // official provider
        uploader.setListener(new ApiErrorHandler());
        // The tweet is posted only from inside this callback, so it is never sent before the media
        // IDs exist.
        uploader.uploadMedia(streams, new MediaUploadListener() {
            @Override
            public void onMediaUploaded(List<UploadedMedia> mediaList) {
                postTweetWithMedia(text, mediaList);
            }
        });
    }

    private void postTweet(String text) {
        postTweetWithMedia(text, null);
    }

    /**
     * Builds the status from the text, reply target and location, adds the media IDs if there are
     * any, and posts it. A successful result closes the screen.
     */
    private void postTweetWithMedia(String text, List<UploadedMedia> mediaList) {
        AppLog.info(logTag, "postTweet " + text);

        StatusUpdate status = buildStatusUpdate(text);

        if (mediaList != null && mediaList.size() > 0) {
            status.setMediaIds(toMediaIds(mediaList));
        }

        AsyncTwitter2 api = new AsyncTwitter2(getApplicationContext(), currentUserId);
        api.setListener(new ApiErrorHandler());
        api.updateStatus(status, new StatusListener() {
            @Override
            public void onStatus(Tweet status) {
                // The progress dialog opened by submitTweet is dismissed on every callback. Only a
                // non-null status closes the activity, so a null result leaves the text in place.
                dismissProgressDialog();

                if (status == null) {
                    return;
                }

                showDoneAndFinish();
            }
        });
    }

    /**
     * Asks ImagePreviewActivity to show the original URI with the stored rotation, capped to the
     * screen size that was kept when the image was attached.
     */
    private void previewImage(AttachedImage item) {
        Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);

        intent.putExtra(ImagePreviewActivity.EXTRA_IMAGE_URI, item.uri);
        intent.putExtra(ImagePreviewActivity.EXTRA_IMAGE_ROTATION, item.rotation);
        intent.putExtra(ImagePreviewActivity.EXTRA_IMAGE_MAX_WIDTH, screenSize[0]);
        intent.putExtra(ImagePreviewActivity.EXTRA_IMAGE_MAX_HEIGHT, screenSize[1]);

        startActivity(intent);
    }

    /**
     * Restore draft.
     *
     * @param draft Draft
     */
    private void restoreDraft(Draft draft) {
        // view
        findAttachImageViews();

        // auth
        int textLength = getTweetWeightedLength();

        // Text that is already being edited is saved as a draft before the selected draft
        // overwrites it, so switching drafts does not lose work.
        if (textLength > 0) {
            saveDraft();
        }

        // The draft's userId becomes the active account here, before its text is loaded.
        updateAccountIcon(currentUserId = draft.userId);

        // edit
        setEditTextContent(draft.body);
        // Places the caret after the restored body, ready for further typing.
        moveCursorToEnd();

        if (draft.replyToId > 0) {
            ReplyInfo replyInfo = this.replyInfo = new ReplyInfo();
            replyInfo.statusId = draft.replyToId;
            // The draft fields are read back with the same pairing that saveDraft writes
            // (placeId↔text, text↔imageUrl, inReplyTo↔screenName), so a saved reply round-trips
            // unchanged.
            replyInfo.text = draft.placeId;
            replyInfo.imageUrl = draft.text;
            replyInfo.screenName = draft.inReplyTo;

            setReplyPreview(replyInfo.text, replyInfo.imageUrl);
            ViewUtils.show(replyBlock);
        } else {
            replyInfo = null;
            ViewUtils.hide(replyBlock);
        }

        // coordinates, when present, are [latitude, longitude], matching the order written by
        // saveDraft.
        double[] coordinates = draft.coordinates;

        if (coordinates != null) {
            setLocation(coordinates[0], coordinates[1]);
        } else {
            clearLocation();
        }

        attachments.clear();
        attachments = new ArrayList<>();

        // Each stored URI is reloaded into a scaled bitmap with its saved rotation. Empty URIs and
        // images that fail to load are skipped, so the restored list can be shorter than the
        // draft's list.
        for (Draft.Attachment attach : draft.getAttachments()) {
            String uriString = attach.uri;

            FileLogger.info("Chase rebuild uri=" + uriString);

            if (uriString != null && uriString.length() > 0) {
                Uri uri = Uri.parse(uriString);

                AttachedImage item = createAttachment(uri, attach.rotation);

                if (item != null) {
                    attachments.add(item);
                }
            }
        }

        // Thumbnails and the counter are refreshed last. With attachments present and no text, the
        // counter keeps the tweet button enabled.
        refreshAttachedImages();
        updateRemainCount();
    }

    /**
     * Hides all four slots first, then fills them in list order. Null entries are skipped without
     * using a slot, so the visible thumbnails are always packed from the first slot.
     */
    private void refreshAttachedImages() {
        int attachmentCount = attachments.size();

        ViewUtils.setVisible(attachBlock, (attachmentCount > 0));
        for (ImageView view : attachImageViews) {
            ViewUtils.setVisible(view, false);
        }

        int index = 0;
        for (AttachedImage item : attachments) {
            if (index >= attachImageViews.length) {
                break;
            }

            if (item == null) {
                continue;
            }

            ImageView view = attachImageViews[index];
            view.setImageBitmap(item.bitmap);
            // The tag carries the AttachedImage, so the click handler can find which attachment to
            // preview or detach.
            view.setTag(item);
            ViewUtils.setVisible(view, true);

            ++index;
        }
    }

    /**
     * Wires every control on the screen. It must run after findViews, because each listener is set
     * on a view found there.
     */
    private void initListeners() {
        tweetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitTweet();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestClose();
            }
        });

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
                    @Override
                    public void onAccountSelected(long userId) {
                        changeAccount(userId);
                    }
                });
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Four is the number of thumbnail slots. Further attachments are refused here
                // before the picker or camera menu opens.
                if (attachments.size() >= 4) {
                    return;
                }

                ActionList actions = new ActionList();
                actions.add(getString(R.string.select_photo), new Runnable() {
                    @Override
                    public void run() {
                        // The keyboard is hidden before the external picker or camera starts.
                        // onActivityResult shows it again when they return.
                        hideInputMethodEditor(tweetEditText);
                        openImagePicker();
                    }
                });
                actions.add(getString(R.string.start_camera), new Runnable() {
                    @Override
                    public void run() {
                        hideInputMethodEditor(tweetEditText);
                        openCamera();
                    }
                });

                showActionMenu(actions).show();
            }
        });

        // One listener per slot. It reads the slot's current tag, so it stays correct after
        // refreshAttachedImages reassigns the images.
        for (ImageView view : attachImageViews) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final AttachedImage item = (AttachedImage) v.getTag();
                    ActionList items = new ActionList();
                    items.add(getString(R.string.preview), new Runnable() {
                        @Override
                        public void run() {
                            previewImage(item);
                        }
                    });

                    items.add( getString(R.string.detach), new Runnable() {
                        @Override
                        public void run() {
                            detachAttachedImage(item);
                        }
                    });

                    showActionMenu(items).show();
                }
            });
        }

        // The geo button toggles between starting a lookup and dropping the stored location.
        geoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!hasLocation) {
                    requestLocation();
                } else {
                    clearLocation();
                }
            }
        });

        hashtagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                insertHashtag();
            }
        });

        draftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideInputMethodEditor(tweetEditText);
                openDraftList();
            }
        });

        // The listener is added after the views exist. Text set later by handleIntent therefore
        // passes through onTextChanged and afterTextChanged.
        tweetEditText.addTextChangedListener(this);
    }

    /**
     * Writes the current text, account, location, reply target and attachment URIs to DraftStore.
     * Only as many URIs are stored as draft.legacyAttachments has room for.
     */
    private void saveDraft() {
        String text = getInputText();

        Draft draft = new Draft(currentUserId, text);

        // The location is stored only when one is set, so a draft without one restores through
        // clearLocation.
        if (hasLocation) {
            draft.coordinates = new double[]{latitude, longitude};
        }

        if (replyInfo != null) {
            draft.replyToId = replyInfo.statusId;
            draft.placeId = replyInfo.text;
            draft.inReplyTo = replyInfo.screenName;
            draft.text = replyInfo.imageUrl;
        }

        if (attachments != null) {
            // The copy length is the smaller of the attachment count and the draft's slot count,
            // which keeps the index inside both arrays.
            int size = Math.min(attachments.size(), draft.legacyAttachments.length);

            for (int i = 0; i < size; i++) {
                draft.legacyAttachments[i] = attachments.get(i).uri.toString();
            }
        }

        DraftStore store = new DraftStore(getApplicationContext());
        store.save(draft);
    }

    private void setEditSelection(int start, int end) {
        tweetEditText.setSelection(start, end);
    }

    /**
     * Recomputes the weighted length, colours the label, enables or disables sending, and shows
     * 280 minus the length.
     */
    private void updateRemainCount() {
        int length = getTweetWeightedLength();

        // For example, a weighted length of 0 uses the empty rule that depends on attachments. A
        // length of 120 shows 160 in grey with sending enabled. A length of 300 shows -20 in red
        // with sending disabled.
        if (length == 0) {
            updateEmptyCountState();
        } else if (1 <= length && length <= 280) {
            setRemainCountNormal();
        } else {
            //超過
            setRemainCountOverLimit();
        }

        remainCountLabel.setText(String.valueOf(remainingChars(length)));
        // Every call marks the content as changed. onCreate clears this again after its own
        // initial call.
        contentChanged = true;
    }

    private void setHeaderText(String text) {
        headerLabel.setText(text);
    }

    private void setRemainCountNormal() {
        remainCountLabel.setTextColor(0xff999999);
        enableTweetButton();
    }

    private void setEditTextContent(String text) {
        if (text == null) {
            text = "";
        }

        tweetEditText.setText(text);
    }

    private void setRemainCountOverLimit() {
        remainCountLabel.setTextColor(0xffff0000);
        disableTweetButton();
    }

    /**
     * Uses the first registered account. With no account at all it throws, and nothing in this
     * class catches it.
     */
    private void loadDefaultAccountId() {
        List<Long> accountIds = AccountRepository.getAccountIds(getApplicationContext());

        if (accountIds == null || accountIds.size() == 0) {
            //使用できるアカウントが一つもない
            throw new IllegalStateException("No account is registered.");
        }

        currentUserId = accountIds.get(0);
    }

    /**
     * An empty text can still be sent when at least one image is attached, because the post then
     * consists of the media alone.
     */
    private void updateEmptyCountState() {
        remainCountLabel.setTextColor(0xff999999);

        //添付がある場合
        if (attachments != null && attachments.size() > 0) {
            enableTweetButton();
        } else {
            disableTweetButton();
        }
    }

    /**
     * Uses the provider's cached fix if it is no older than expireTime milliseconds, and returns
     * whether it did. A false result makes the caller start live updates.
     */
    private boolean tryLastKnownLocation(String provider, long expireTime) {
        AppLog.debug(logTag, "setLastLocationInfo " + provider);

        Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            long currentTime = new Date().getTime();
            long locationTime = location.getTime();

            // For example, with expireTime 180000 a fix taken 120000 ms ago passes (fixTime +
            // 180000 ≥ now), while one taken 200000 ms ago fails.
            if (locationTime + expireTime >= currentTime) {
                AppLog.verbose(logTag, "startLocationService in expire!");
                applyLocationFix(location);
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the image at the given URI as a scaled bitmap and adds it to the attachment list. A
     * null URI or a failed load is only logged, and the list stays as it was.
     */
    private void attachImage(Uri uri) {
        if (uri == null) {
            FileLogger.warn("attachImageContents: url is null.");
            return;
        }

        // loadAttachmentItem shows its own toast on failure, so this method only logs.
        AttachedImage item = loadAttachmentItem(uri);
        if (item == null) {
            FileLogger.warn("attachImageContents: item is null.");
            return;
        }

        attachments.add(item);

        refreshAttachedImages();
        updateRemainCount();
    }

    /**
     * Stores the coordinates, sets the flag that posting and saving check, and switches the geo
     * button to its active icon.
     */
    private void setLocation(double latitude, double longitude) {
        hasLocation = true;
        this.latitude = latitude;
        this.longitude = longitude;
        geoButton.setImageResource(R.drawable.twpin_icon_active_stateful);
        AppLog.verbose(logTag, "setLocationInfo " + this.latitude + " " + this.longitude);
    }

    private void applyLocationFix(Location location) {
        if (location != null) {
            setLocation(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Re-encodes the decoded bitmap as a JPEG at quality 80, fully in memory. It is used when
     * AppSettings selects bitmap-stream uploads.
     */
    private InputStream bitmapToInputStream(Bitmap bitmap) {
        AppLog.info(logTag, "bitmap2InputStream");

        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, boas);

        // ここまできて、はじめてバイト配列を取得。
        byte[] data = boas.toByteArray();

        return new ByteArrayInputStream(data);
    }

    private void setReplyPreview(String text, String imageUrl) {
        // Newlines are replaced with spaces so that the quoted status shows as one line in the
        // reply block.
        replyText.setText(text.replace('\n', ' '));
        replyUserImage.setImageUrl(imageUrl);
    }

    /**
     * Uses twitter-text's weighted length, so URLs and heavier characters such as CJK do not count
     * one per char. Empty text is 0 without parsing.
     */
    private int getTweetWeightedLength() {
        String text = getInputText();
        int length = 0;
        if (text != null && !text.equals("")) {
            length = TwitterTextParser.parseTweet(text).weightedLength;
        }

        return length;
    }

    /**
     * Changes only the account used for posting and drafts. Text, attachments and the reply target
     * are kept.
     */
    private void changeAccount(long userId) {
        updateAccountIcon(userId);
        currentUserId = userId;
    }

    private void openDraftList() {
        // Without storage permission the request is made with code 4, and
        // onRequestPermissionsResult calls this method again once it is granted.
        if (!PermissionHandler.getInstance().requestStoragePermission(this, 4)) {
            return;
        }

        Intent intent = new Intent(this, DraftListActivity.class);
        // Request code 30 is handled in onActivityResult, which restores the chosen draft.
        startActivityForResult(intent, 30);
    }

    /**
     * Drops the reply target and stops onTextChanged from watching the mention, so the status
     * posts as a new tweet.
     */
    private void clearReply() {
        ViewUtils.hide(replyBlock);
        replyInfo = null;
        replyMentionLength = -1;
        replyMentionText = null;
    }

    /**
     * Copies the media IDs in upload order into the array form that StatusUpdate.setMediaIds
     * takes.
     */
    private long[] toMediaIds(List<UploadedMedia> mediaList) {
        int size = mediaList.size();
        long[] idArray = new long[size];

        for (int i = 0; i < size; i++) {
            idArray[i] = mediaList.get(i).getMediaId();
        }

        return idArray;
    }

    /**
     * Used for newly attached images. The rotation is read from the file's EXIF data through
     * uri.getPath(), and the bitmap is scaled to the screen size.
     */
    private AttachedImage loadAttachmentItem(Uri uri) {
        if (uri == null) {
            showToast(getString(R.string.error_internal_format, 615));
            return null;
        }

        float rotation = ImageUtils.getExifRotation(uri.getPath());
        // The screen size is stored in the field as well, because previewImage reuses it as the
        // preview's maximum size.
        screenSize = getScreenSize(); // [width, height]

        try {
            Bitmap original = ImageUtils.loadScaledBitmapFromUri(getApplicationContext(), uri, screenSize[0], screenSize[1], rotation);

            if (original == null) {
                showToastResource(R.string.error_attach_image);
            } else {
                return new AttachedImage(uri, original, rotation);
            }
        } catch (OutOfMemoryError e) {
            showToastResource(R.string.error_attach_image_out_of_memory);
        }

        return null;
    }

    /**
     * Same as loadAttachmentItem, except that the rotation comes from the caller, for example a
     * value saved in a draft, instead of from EXIF.
     */
    private AttachedImage createAttachment(Uri uri, float rotation) {
        if (uri == null) {
            showToast(getString(R.string.error_internal_format, 615));
            return null;
        }

        screenSize = getScreenSize(); // [width, height]

        try {
            Bitmap original = ImageUtils.loadScaledBitmapFromUri(getApplicationContext(), uri, screenSize[0], screenSize[1], rotation);

            if (original == null) {
                showToastResource(R.string.error_attach_image);
            } else {
                return new AttachedImage(uri, original, rotation);
            }
        } catch (OutOfMemoryError e) {
            showToastResource(R.string.error_attach_image_out_of_memory);
        }

        return null;
    }

    /**
     * Builds one stream per attachment in list order. Depending on AppSettings, each stream either
     * re-encodes the in-memory bitmap or opens the original content URI.
     */
    private InputStream[] openAttachmentStreams() {
        int size = attachments.size();
        InputStream[] streams = new InputStream[size];

        for (int i = 0; i < size; i++) {
            if (AppSettings.isBitmapStreamMode()) {
                AttachedImage item = attachments.get(i);
                if (item != null) {
                    streams[i] = bitmapToInputStream(item.bitmap);
                }
            } else {
                try {
                    streams[i] = getContentResolver().openInputStream(attachments.get(i).uri);
                } catch (FileNotFoundException e) {

                }
            }
        }

        return streams;
    }

    /**
     * Removes the image from the list before recycling its bitmap. The refresh that follows then
     * never binds the recycled bitmap to a slot.
     */
    private void detachAttachedImage(AttachedImage target) {
        attachments.remove(target);
        target.releaseBitmap();
        refreshAttachedImages();
        updateRemainCount();
    }

    private void disableTweetButton() {
        ViewUtils.setButtonEnabled(tweetButton, false);
    }

    private void updateAccountIcon(long userId) {
        changeAccountButton.loadAccountImage(userId, 0.05f);
    }

    private void enableTweetButton() {
        ViewUtils.setButtonEnabled(tweetButton, true);
    }

    private ImageView findImageView(int resId) {
        return (ImageView) findViewById(resId);
    }

    /**
     * For example, a weighted length of 275 leaves 5, and 290 gives -10.
     */
    private int remainingChars(int weightedLen) {
        return 280 - weightedLen;
    }

    /**
     * The reply ID and the location are added only when they are set. Media IDs are added later by
     * postTweetWithMedia.
     */
    private StatusUpdate buildStatusUpdate(String text) {
        StatusUpdate status = new StatusUpdate(text);

        if (replyInfo != null) {
            status.setInReplyToStatusId(replyInfo.statusId);
        }

        if (hasLocation) {
            status.setLocation(new GeoLocation(latitude, longitude));
        }

        return status;
    }

    private String getInputText() {
        return tweetEditText.getText().toString();
    }

    private int[] getScreenSize() {
        return AppSettings.getDisplaySize();
    }

    /**
     * Fills the four thumbnail slots in layout order. restoreDraft calls it again before it reuses
     * the slots.
     */
    private void findAttachImageViews() {
        attachImageViews = new ImageView[]{
                findImageView(R.id.post_attach_image_1),
                findImageView(R.id.post_attach_image_2),
                findImageView(R.id.post_attach_image_3),
                findImageView(R.id.post_attach_image_4)
        };
    }

    private void findViews() {
        changeAccountButton = (ChangeAccountButton) findViewById(R.id.post_change_user_btn);

        int accountCount = AccountRepository.getAccountCount(getApplicationContext());

        // With one account or none there is nothing to switch to, so the account button is hidden.
        if (accountCount <= 1) {
            ViewUtils.hide(changeAccountButton);
        }

        headerLabel = (TextView) findViewById(R.id.post_header_label);
        tweetEditText = (EditText) findViewById(R.id.tweet_post_edit);

        closeButton = (Button) findViewById(R.id.post_header_left_btn);
        closeButton.setText(getString(R.string.close));

        tweetButton = (Button) findViewById(R.id.post_header_right_btn);
        tweetButton.setText(getString(R.string.tweet));

        attachButton = (ImageButton) findViewById(R.id.post_attach_btn);
        hashtagButton = (ImageButton) findViewById(R.id.post_hashtag_btn);
        geoButton = (ImageButton) findViewById(R.id.post_geo_btn);
        draftButton = (ImageButton) findViewById(R.id.post_draft_btn);
        remainCountLabel = (TextView) findViewById(R.id.post_remain_count_label);

        attachBlock = (ViewGroup) findViewById(R.id.post_attach_block);

        findAttachImageViews();

        replyBlock = (ViewGroup) findViewById(R.id.tweet_post_reply_block);
        replyUserImage = (ProfileImageView) findViewById(R.id.post_reply_user_image);
        replyText = (TextView) findViewById(R.id.post_reply_text);
    }

    /**
     * Applies the explicit extras, namely account, initial text, caret or selection, leading
     * mention and reply target. An account ID below zero keeps the default account.
     */
    private void restoreFromIntent(Intent intent) {
        currentUserId = intent.getLongExtra(extraAuthUserId, -1);

        if (currentUserId < 0) {
            loadDefaultAccountId();
        }

        // The text is set before the mention fields. replyMentionLength is still -1 at this point,
        // so onTextChanged does not clear a reply for this setText.
        setEditTextContent(intent.getStringExtra(extraEditText));

        boolean cursorBottom = intent.getBooleanExtra(extraCursorBottom, false);

        // A request to place the caret at the bottom wins over any selection range. The range is
        // applied only when it holds exactly two values.
        if (cursorBottom) {
            moveCursorToEnd();
        } else {
            int[] range = intent.getIntArrayExtra(extraSelectRange);
            if (range != null && range.length == 2) {
                setEditSelection(range[0], range[1]);
            }
        }

        String screenName = intent.getStringExtra(extraReplyUserScreenName);

        // For example, screen name "bob" gives the header "@bob" and a watched length of 4, which
        // onTextChanged compares with each edit position.
        if (screenName != null && screenName.length() > 0) {
            replyMentionText = "@" + screenName;
            replyMentionLength = replyMentionText.length();
            setHeaderText(replyMentionText);
        }

        long replyId = intent.getLongExtra(extraReplyStatusId, -1);

        // Only a positive status ID creates a reply target. The preview block is shown only in
        // that case.
        if (replyId > 0) {
            replyInfo = new ReplyInfo();
            replyInfo.statusId = replyId;
            replyInfo.text = intent.getStringExtra(extraReplyStatusText);
            replyInfo.imageUrl = intent.getStringExtra(extraReplyUserImageUrl);
            replyInfo.screenName = intent.getStringExtra(extraReplyUserScreenName);

            setReplyPreview(replyInfo.text, replyInfo.imageUrl);
            ViewUtils.show(replyBlock);
        }
    }

    /**
     * Check how another app will be post.
     *
     * @param intent Intent
     */
    private void handleSendIntent(Intent intent) {
        // Chooses between the image and text share flows by whether EXTRA_STREAM is present. A
        // stream value that is not a Uri fails the cast and ends with an error toast.
        final Uri imageUri;
        final Bundle bundle = intent.getExtras();
        Object streamValue = bundle.get(Intent.EXTRA_STREAM);

        String subject = bundle.getString(Intent.EXTRA_SUBJECT);
        String text = bundle.getString(Intent.EXTRA_TEXT);

        if (streamValue == null) {
            handleSharedText(subject, text);
        } else {
            try {
                imageUri = (Uri) streamValue;
                handleSharedImage(imageUri);
            } catch (ClassCastException e) {
                AppLog.error(logTag, "initializeWithImplicitIntentActionSend: error " + e.toString());
                showToast(getString(R.string.error_internal_format, 614));

                loadDefaultAccountId();
                return;
            }
        }
    }

    private void handleSharedImage(Uri uri) {
        loadDefaultAccountId();
        attachImage(uri);
    }

    /**
     * For example, subject "Title" with text "body" gives "Title / body". Without a subject only
     * the text is used, and with neither the editor is left empty.
     */
    private void handleSharedText(String subject, String text) {
        loadDefaultAccountId();

        StringBuilder builder = new StringBuilder();

        if (subject != null && !subject.isEmpty()) {
            builder.append(subject);
            builder.append(" / ");
        }

        if (text != null) {
            builder.append(text);
        }

        setEditTextContent(builder.toString());
    }

    /**
     * Handle Intent of tweet link.
     *
     * @param intent the intent
     */
    private void handleViewIntent(Intent intent) {
        // Handles tweet-intent links. Only the path "/intent/tweet" fills the editor, and the
        // counter is refreshed for every URI that has a path.
        Uri uri = intent.getData();
        if (uri == null) return;

        String path = uri.getPath();
        if (Utils2.isEmpty(path)) return;

        if (path.equals("/intent/tweet")) {
            String tweetText = uri.getQueryParameter("text");
            String urlInTweetText = uri.getQueryParameter("url");
            String result = (urlInTweetText == null) ? tweetText : String.format("%s %s", tweetText, urlInTweetText);

            tweetEditText.setText(result);
        }

        updateRemainCount();
    }

    /**
     * The default account is loaded first so that every intent branch has an account. Only the
     * explicit-extras branch can then replace it.
     */
    private void handleIntent(Intent intent) {
        // Load default account by initialization.
        loadDefaultAccountId();

        if (intent != null) {
            String action = intent.getAction();

            if (Intent.ACTION_SEND.equals(action)) {
                handleSendIntent(intent);
            } else if (Intent.ACTION_VIEW.equals(action)) {
                handleViewIntent(intent);
            } else {
                restoreFromIntent(intent);
            }
        }

        // The icon is loaded once, after the branch has settled on the final currentUserId.
        updateAccountIcon(currentUserId);
    }

    /**
     * This is the only test that decides the upload path. Every provider other than
     * TWITTER_PROVIDER is treated as third-party.
     */
    private boolean isOfficialProvider() {
        return uploadProvider.equals(ImageUploader.TWITTER_PROVIDER);
    }

    private boolean isThirdPartyProvider() {
        return !isOfficialProvider();
    }

    private void moveCursorToEnd() {
        String text = getInputText();
        tweetEditText.setSelection(text.length());
    }

    /**
     * Stops any running location lookup and shows progress. It then chooses media-ID posting, URL
     * posting or a plain tweet from the attachment count and the provider.
     */
    private void submitTweet() {
        // The location is frozen here, so a lookup that completes during the upload cannot change
        // what buildStatusUpdate reads.
        stopLocationService();
        showProgressDialog(getText(R.string.progress_tweet).toString());

        String text = getInputText();

        if (attachments.size() > 0) {
            if (isOfficialProvider()) {
                postImageOfficialAndTweet(text);
            } else {
                postImageThirdPartyAndTweet(text);
            }
        } else {
            postTweet(text);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //ローテーションが発生する度にイベントが呼ばれる

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens the system image chooser with request code 10. Without storage permission it requests
     * it with code 2 and is re-run after the grant.
     */
    protected void openImagePicker() {
        if (!PermissionHandler.getInstance().requestStoragePermission(this, 2)) {
            return;
        }

        // Check OS version and Create appropriate Intent
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // These flags ask for read access to the chosen document that can also be persisted.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 10);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Permission code 3 re-runs this method once location access is granted. Any earlier lookup is
     * stopped before a new one starts.
     */
    protected void requestLocation() {
        if (!PermissionHandler.getInstance().requestLocationPermission(this, 3)) {
            return;
        }

        stopLocationService();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            showToast(getString(R.string.cannot_enable_gps));
            return;
        }

        // A null provider means no enabled provider matched, so the user is offered the location
        // settings instead.
        String provider = findBestProvider();

        if (provider == null) {
            showEnableGpsDialog();
            return;
        }

        // A cached fix up to 3 minutes old (3 × 60 × 1000 ms) is used directly. Otherwise live
        // updates start.
        if (!tryLastKnownLocation(provider, 3 * 60 * 1000)) {
            startLocationService(provider);
        }
    }

    /**
     * Offers three choices: save the draft and close, close without saving, or cancel and keep
     * editing. The cancel choice only dismisses the dialog.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.check_save_draft));

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveDraft();
                closeActivity();
            }
        });

        builder.setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeActivity();
            }
        });
        builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    /**
     * Sends the user to the system location settings. If no activity handles that action, the same
     * toast is shown as when no location manager is available.
     */
    protected void showEnableGpsDialog() {
        showConfirmDialog(getString(R.string.check_enable_gps), new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.cannot_enable_gps));
                }
            }
        });
    }

    /**
     * Creates an empty MediaStore entry and passes its URI to the camera as the output target,
     * under request code 20. Storage permission code 1 re-runs this method after the grant.
     */
    protected void openCamera() {
        if (!PermissionHandler.getInstance().requestStoragePermission(this, 1)) {
            return;
        }

        // Uses the current time in milliseconds as the title, so each capture gets a distinct
        // name.
        String fileName = System.currentTimeMillis() + ".jpeg";

        // Save into media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The URI is kept in the field as well, because some camera apps return no data and
            // onActivityResult then falls back to this URI.
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri); //outputにuriを渡す
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            showToast(getString(R.string.error_cant_use_camera));
        }
    }

    /**
     * Starts live updates from the given provider, guarded by a daemon timer. If no fix arrives
     * within 30 seconds, the timer shows an error and stops everything.
     */
    protected void startLocationService(final String bestProvider) {
        AppLog.debug(logTag, "startLocationService " + bestProvider);

        // 30秒以内に取得できなければエラーを表示して停止する
        locationTimer = new Timer(true);
        // The first run comes after 30 s. The work is posted through handler, so the toast and
        // stopLocationService run through it and not on the timer thread. Stopping cancels the
        // timer, which ends the one-second repeats.
        locationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.error_get_location));
                        stopLocationService();
                    }
                });
            }
        }, 30 * 1000, 1000);

        showToast(getString(R.string.progress_get_location));

        // The first fix received is applied and the lookup ends at once, so only one location is
        // used per request.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                AppLog.debug(logTag, "onLocationChanged");
                applyLocationFix(location);
                stopLocationService();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // Asks for updates at least 30 s apart with no minimum distance. In practice the first
        // delivery ends the lookup.
        locationManager.requestLocationUpdates(bestProvider, 30 * 1000, 0, locationListener);
    }

    /**
     * Cancels the timeout timer and removes the listener. Each field is checked for null, so this
     * can run when no lookup is active, as it does from onDestroy and submitTweet.
     */
    protected void stopLocationService() {
        AppLog.debug(logTag, "stopLocationService");

        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer.purge();
            locationTimer = null;
        }

        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }

            locationManager = null;
        }
    }

    /**
     * Each completed edit refreshes the counter and the tweet button state.
     */
    public void afterTextChanged(Editable s) {
        updateRemainCount();
    }

    /**
     * Only the flag is cleared and the icon reset. The old coordinates stay in their fields but
     * are no longer read.
     */
    protected void clearLocation() {
        hasLocation = false;
        geoButton.setImageResource(R.drawable.twpin_icon_stateful);
    }

    protected void closeActivity() {
        hideInputMethodEditor(tweetEditText);
        finish();
    }

    protected void requestClose() {
        // The discard dialog is shown only when there is text and it changed after opening.
        // Attachments alone, or unchanged text, close the screen directly.
        if (getTweetWeightedLength() > 0 && contentChanged) {
            showDiscardDialog();
        } else {
            closeActivity();
        }
    }

    /**
     * Asks for any provider without bearing, speed or altitude. enabledOnly is true, so disabled
     * providers are ignored and null is returned when none is on.
     */
    protected String findBestProvider() {
        Criteria criteria = new Criteria();
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);

        String bestProvider = locationManager.getBestProvider(criteria, true);
        return bestProvider;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        FileLogger.verbose("onActivityResult " + requestCode + " " + resultCode + " " + data);

        // The keyboard is shown again for every result, because it was hidden before the picker,
        // camera or draft list opened.
        showInputMethodEditor(tweetEditText);

        switch (requestCode) {
            // An image picked from the chooser is attached from the returned data URI. A cancelled
            // pick or missing data adds nothing.
            case 10: // (from) Image picker
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }

                    attachImage(data.getData());
                }
                break;

            // The returned URI is preferred. Otherwise the MediaStore entry created in openCamera
            // is used, since the camera wrote its output there.
            case 20: // (from) Camera app
                if (resultCode == RESULT_OK) {
                    // In some devices, data is null.
                    Uri uri = (data == null) ? null : data.getData();

                    if (uri != null) {
                        attachImage(uri);
                    } else {
                        // In this case, cameraImageUri was set in openCamera().
                        if (cameraImageUri != null) attachImage(cameraImageUri);
                    }
                }

                // The pending camera URI is dropped whatever the result, so a later request cannot
                // reuse it.
                cameraImageUri = null;
                break;

            case 30: // (from) Draft list
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }

                    Bundle extras = data.getExtras();
                    // The draft list returns the selected draft serialised as JSON under
                    // extraDraftJson.
                    String json = extras.getString(extraDraftJson);
                    Draft draft = JsonHelper.fromJson(json, Draft.class);

                    // Restoring may first save the text currently in the editor as a new draft.
                    // The selected draft is then removed, so it is not listed as well as being
                    // open in the editor.
                    restoreDraft(draft);

                    DraftStore store = new DraftStore(getApplicationContext());
                    store.remove(draft);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        requestClose();
    }

    /**
     * The startup order is required: views first, then the listeners that use them, then the
     * provider and attachment list, and only then the intent, which can attach images and set
     * text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post);

        findViews();

        thumbnailWidth = AppPreferences.getHelpConfUrlLen(this);
        thumbnailHeight = AppPreferences.getHelpConfUrlLenHttps(this);

        initListeners();

        uploadProvider = AppSettings.getImageService();
        attachments = new ArrayList<AttachedImage>();

        handleIntent(getIntent());

        updateRemainCount();
        // The initial counter update marks the content as changed, so the flag is cleared here.
        // Text supplied by the launching intent therefore does not trigger the discard dialog on
        // its own.
        contentChanged = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops any lookup still running so that its timer and listener do not outlive the
        // activity.
        stopLocationService();
    }

    protected void onPause() {
        super.onPause();
        hideInputMethodEditor(tweetEditText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. Each request here asks for a single permission,
        // and a denial does nothing.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        FileLogger.verbose("Permission: " + permissions[0] + " was " + grantResults[0]);
        // Each code re-runs the action that asked for the permission, which now passes its
        // permission check.
        switch (requestCode) {
            case 1:
                openCamera();
                break;

            case 2:
                openImagePicker();
                break;

            case 3:
                requestLocation();
                break;

            case 4:
                openDraftList();
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        showInputMethodEditor(tweetEditText);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //unmention
        if (replyMentionLength <= 0) {
            return;
        }

        // For example, with "@bob" (length 4) and text "@bob hi", typing at position 6 starts past
        // the mention and is ignored.
        if (replyMentionLength < start) {
            return;
        }

        // An edit at position 4 keeps the reply only if the text still starts "@bob ". Typing "x"
        // there to make "@bobx" clears it, as does deleting inside the mention.
        if (replyMentionLength == start && s.toString().startsWith(replyMentionText + " ")) {
            return;
        }

        //文章の頭の辺り以外が変更されたら（続き要返信の解除
        clearReply();
    }

    /**
     * Replaces the selection with "#", or inserts "#" at the caret when nothing is selected. Start
     * and end are ordered first, because a selection can run backwards.
     */
    protected void insertHashtag() {
        int selNow = tweetEditText.getSelectionStart();
        int selEnd = tweetEditText.getSelectionEnd();

        // 選択範囲がある場合にはそれを置き換える。
        int min = Math.min(selNow, selEnd);
        int max = Math.max(selNow, selEnd);

        // For example, a selection from 7 back to 3 replaces characters 3 to 6 with a single "#".
        tweetEditText.getText().replace(min, max, "#");
    }

    /**
     * Holds the reply target that is carried through posting and drafts. Only statusId reaches the
     * API, while text, imageUrl and screenName feed the preview and the draft.
     */
    class ReplyInfo {
        long statusId;
        String text;
        String imageUrl;
        String screenName;
    }

    /**
     * Pairs an attachment's source URI with its scaled, rotated bitmap and rotation. The URI is
     * what drafts store and what content-stream uploads open, and the bitmap feeds the thumbnails
     * and bitmap-stream uploads.
     */
    class AttachedImage {
        Uri uri;
        Bitmap bitmap;
        float rotation;

        public AttachedImage(Uri uri, Bitmap bitmap, float rotation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.rotation = rotation;
        }

        /**
         * Recycling frees the pixel memory at once. Afterwards the bitmap must not be drawn or
         * compressed, which is why callers remove the item from the list first.
         */
        public void releaseBitmap() {
            bitmap.recycle();
        }
    }
}
