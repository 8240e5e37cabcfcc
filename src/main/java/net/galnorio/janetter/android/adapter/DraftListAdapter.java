/*
 * Lists saved drafts with the author's profile image, the body text and up to four attachment
 * thumbnails. Drafts are loaded from DraftStore on construction. removeAt drops a draft from both
 * the list and the store. getView rebinds a recycled row through its DraftRowHolder.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.image.pref.DraftStore;
import net.galnorio.janetter.android.model.Draft;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.ViewUtils;

public class DraftListAdapter extends ListAdapterBase<Draft> {

	private static final String TAG = DraftListAdapter.class.getSimpleName();

	public DraftListAdapter(Context context) {
		super(context);

		loadDrafts();
	}

	private View createRow() {
		View row = inflater.inflate(R.layout.draft_list_row, null);
		DraftRowHolder holder = new DraftRowHolder(row);
		row.setTag(holder);

		return row;
	}

	/**
	 * Parses the stored URI string, decodes a bitmap scaled for 640 by 480 with the given
	 * rotation, and then makes the view visible, since getView hides every thumbnail first.
	 */
	private void loadImage(ImageView uiImage, String uri, float rotation) {
		Uri realUri = Uri.parse(uri);
		uiImage.setImageBitmap(ImageUtils.loadScaledBitmapFromUri(context, realUri, 640, 480, rotation));
		ViewUtils.show(uiImage);
	}

	@Override
	public void removeAt(int index) {
		// The draft is read before super.removeAt because, after the removal, the index names the
		// next draft or nothing.
		Draft draft = getItem(index);
		super.removeAt(index);
		DraftStore store = new DraftStore(context);
		store.remove(draft);
	}

	/**
	 * A null load becomes an empty list.
	 */
	public synchronized void loadDrafts() {
		DraftStore store = new DraftStore(context);
		this.items = store.loadAll();
		if (items == null) {
			items = new ArrayList<Draft>();
		}
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = createRow();
		}
		Draft draft = getItem(position);

		DraftRowHolder holder = (DraftRowHolder) row.getTag();

		// プロフィール画像の読み込み
		Bitmap userImage = ImageUtils.loadProfileImage(context, draft.userId);
		if (userImage != null) {
			holder.profileImage.setImageBitmap(userImage);
		}

		holder.text.setText(draft.body);

		// All four thumbnails are hidden first so that a recycled row shows none of the previous
		// draft's attachments.
		for (ImageView image : holder.attachmentImages) {
			ViewUtils.hide(image);
		}
		List<Draft.Attachment> attachments = draft.getAttachments();
		// At most four attachments are shown: with six attachments, only indices 0 to 3 are bound;
		// with two, only the first two views become visible.
		for (int i = 0; i < Math.min(attachments.size(), holder.attachmentImages.length); i++) {
			Draft.Attachment attachment = attachments.get(i);
			String uri = attachment.uri;
			FileLogger.info("Chase ");
			// An attachment with a null or empty URI leaves its view hidden.
			if (uri != null && uri.length() != 0) {
				loadImage(holder.attachmentImages[i], uri, attachment.rotation);
			}
		}

		return row;
	}

	/**
	 * attachmentImages holds the four thumbnail views in order, matching the attachment indices.
	 */
	class DraftRowHolder {
		ImageView profileImage;
		TextView text;
		ImageView[] attachmentImages = new ImageView[4];

		public DraftRowHolder(View row) {
			profileImage = (ImageView) row.findViewById(R.id.draft_user_profile_image);
			text = (TextView) row.findViewById(R.id.draft_text);
			attachmentImages[0] = (ImageView) row.findViewById(R.id.draft_attach_image_1);
			attachmentImages[1] = (ImageView) row.findViewById(R.id.draft_attach_image_2);
			attachmentImages[2] = (ImageView) row.findViewById(R.id.draft_attach_image_3);
			attachmentImages[3] = (ImageView) row.findViewById(R.id.draft_attach_image_4);
		}
	}
}
