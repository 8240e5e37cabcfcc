/*
 * Profile icon view that fetches into the profile-image cache directory and requests 48dp-square
 * images to keep decoded bitmaps small. On a load error it hides the cover and shows the default
 * icon. When a pending load is cancelled, it shows the placeholder and that same icon.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.image.cache.ImageRequest;

/**
 * プロフィール画像のダウンロードを行う ImageViewクラス
 * 
 */
public class ProfileImageView extends DownloadImageView {
	private static final String TAG = ProfileImageView.class.getSimpleName();
	
	// デバイスピクセル密度容を考慮したアイコンサイズ(48dp)
	private static final int iconWidth = (int) (48 * JanetterApplication.density);
	private static final int iconHeight = (int) (48 * JanetterApplication.density);
	
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ImageRequest createImageDownloader(String profileImageUrl) {
		ImageRequest.Builder builder = createRequest(profileImageUrl);
		
		// 表示サイズを指定してメモリを節約
		builder.setReqWidth(iconWidth);
		builder.setReqHeight(iconHeight);
		
		return builder.build();
	}
	
	@Override
	protected String getCacheDirPath() {
		return AppSettings.getProfileImageCacheDirPath();
	}
	
	@Override
	public void onImageError() {
		hideCover();
		setImageResource(DrawableIds.iconN);
	}


	@Override
	public void cancelPendingLoad() {
		showPlaceholder();
		setImageResource(DrawableIds.iconN);
	}

}
