/*
 * Shows an image in a zoomable touch view. It looks first in the in-memory bitmap cache, which is
 * keyed by the cache file path, then in that file on disk, and only then starts a background
 * fetch. setImageUrl records the URL, calls the subclass cancelLoad, and then runs load. Disk
 * decodes arrive through setBitmap, which posts to the handler so applyBitmap runs on the Looper
 * of the thread that built the view. applyBitmap displays the bitmap, touches the file timestamp,
 * caches the bitmap and reports success or failure to the optional listener.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.Date;

import net.galnorio.janetter.android.image.cache.BackgroundExecutor;
import net.galnorio.janetter.android.image.cache.BitmapCache;
import net.galnorio.janetter.android.image.cache.ImageFetchTask;
import net.galnorio.janetter.android.image.cache.ImageRequest;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.ViewUtils;

/**
 * 拡大表示可能なDownloadImageView
 *
 */
public abstract class DownloadImageZoomView extends ImageViewTouch implements CoverView{
	private static final String TAG = DownloadImageZoomView.class.getSimpleName();

	// ダウンロード要求を行ったURL
	private String fetchUrl;

	// ハンドラ
	private Handler handler;
	
	// ダウンロード完了後のリスナー
	private CoverView.CoverCallback downloadListener = null;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public DownloadImageZoomView(Context context, AttributeSet attrs) {
		// Passes -1 as defStyle, which the three-argument constructor hands to ImageViewTouch
		// unchanged.
		this(context, attrs, -1);
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public DownloadImageZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The no-argument Handler binds to the constructing thread's Looper; setBitmap depends on
		// it to move results from other threads onto that thread.
		this.handler = new Handler();
		
		// 比率を保ちつつViewに表示できる大きさリサイズ
		this.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		
		// Only on API levels above 10 is the software layer type set; older devices keep the
		// default.
		if(Build.VERSION.SDK_INT > 10) this.setLayerType(LAYER_TYPE_SOFTWARE, null); //ソフトウェアレンダリング
	}
	
	protected abstract String getCacheDirPath();
	protected abstract ImageRequest buildRequest(String url);
	public abstract void onImageError();
	public abstract void cancelLoad();
	
	
	@Override
	public void reset() {
		// Only hides the view; the current bitmap and fetchUrl are kept.
		ViewUtils.hide(this); // 描画を抑止しておく
	}


	@Override
	public void setCover(ImageView imageView) {
	}


	/**
	 * ダウンロード完了後の処理(UIスレッドで反映する)
	 * @param url URL
	 * @param filePath キャッシュファイルのパス
	 * @param bitmap サムネイルData
	 */
	@Override
	public void setBitmap(final String url, final String filePath, final Bitmap bitmap) {
		// Posting defers applyBitmap to the handler's thread, so callers running elsewhere never
		// touch the view directly.
		handler.post(new Runnable() {
			@Override
			public void run() {
				applyBitmap(url, filePath, bitmap);
			}
		});
	}
	
	/**
	 * 画像を表示し、キャッシュ保存を行う
	 * @param url
	 * @param filePath
	 * @param bitmap
	 */
	private void applyBitmap(String url, String filePath, Bitmap bitmap) {
		AppLog.info("Chase", "setImageBitmap url="+url+" filePath="+filePath);
		
		try {
			// An unusable bitmap is turned into an exception so it takes the same failure path as
			// any other error below.
			if (ImageUtils.isBitmapUnusable(bitmap)) throw new IllegalArgumentException("Bitmap is invalid. " + url + " " + filePath);
			
			setImageBitmap(bitmap);
			// 画像タイムスタンプを現在時刻に更新
			updateFileTimestamp(filePath);
			
			// キャッシュ保存
			cacheBitmap(filePath, bitmap);
			
			// 完了リスナー
			if (downloadListener != null) {
				// Reports fetchUrl, the latest requested URL, not the url argument; the two differ
				// if setImageUrl was called again while this load was running.
				downloadListener.onCoverLoaded(fetchUrl, filePath);
			}
	
		} catch (Exception e) {
			AppLog.error(TAG, "setImageBitmap error. " + e.toString() + " " + filePath);
			// Exceptions from the timestamp update or the cache put also land here, after the
			// image is already shown, so onImageError and onCoverFailed can follow a successful
			// setImageBitmap.
			onImageError();

			// 完了リスナー
			if (downloadListener != null) {
				downloadListener.onCoverFailed(fetchUrl, filePath);
			}
		}
		
	}
	
	/**
	 * フェッチしたURLを保持させる(スレッドセーフに)
	 */
	private synchronized void setFetchUrl(String url) {
		// Synchronized together with getFetchUrl so that reads from other threads see the latest
		// value.
		fetchUrl = url;
	}
	
	/**
	 * 画像URLをセット。
	 * キャッシュまたはファイルにあればそれを表示する。
	 * どちらにもなければダウンロードを開始する。
	 * @param url
	 */
	@Override
	public void setImageUrl(String url) {
		// フェッチしたいURLをセットしておく
		setFetchUrl(url);
		
		// 前回のダウンロードリクエストをキャンセル
		cancelLoad();
		
		// 画像ロード
		load(url);
		
	}
	
	/**
	 * 読み込み
	 * @param url
	 */
	protected void load(String url) {
		// キャッシュファイル名
		String filePath = getCachePath(url);
		
		// Stops at the first source that takes the job. Example: if a bitmap was evicted from
		// memory but its file exists, loadFromFile returns true before decoding finishes, and no
		// fetch starts.
		if (!loadFromCache(filePath)) {
			if (!loadFromFile(filePath)) {
				// The request comes from the subclass's buildRequest, so it carries whatever sizes
				// and target that subclass sets.
				BackgroundExecutor.execute(new ImageFetchTask(getContext(), buildRequest(url)));
			}
		}
	}
	

	/**
	 * キャッシュから読み込み
	 * @param filePath
	 * @return
	 */
	private boolean loadFromCache(String filePath) {
		
		// キャッシュにあればそれを返して終了
		Bitmap bitmap = BitmapCache.getBitmap(filePath);
		
		if (ImageUtils.isBitmapUnusable(bitmap)) return false;
		
		// A cache hit is applied synchronously on the calling thread, without going through the
		// handler.
		applyBitmap(fetchUrl, filePath, bitmap);
		
		return true;
	}
	
	/**
	 * ファイルから読み込み
	 * @param filePath
	 * @return
	 */
	private boolean loadFromFile(final String filePath) {
		// Only existence is checked, so an unreadable file still returns true and no network fetch
		// is started for it.
		if (!new File(filePath).exists()) return false;
		
		// 画像ファイルからのロード
		new CompatAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if (bitmap == null) {
					return null;
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Viewの非同期処理中にキャンセルしたケース
				String url = getFetchUrl();
				// Drops the result if the view has since been pointed at another URL. Example:
				// after setImageUrl("a") then setImageUrl("b"), the decode of a's file is
				// discarded.
				if (!filePath.equals(getCachePath(url))) return;

				// Goes through setBitmap, so applyBitmap runs via the handler.
				setBitmap(url, filePath, bitmap);
			}
		}.executeParallel();

		// True means the decode was started, not that it succeeded.
		return true;
	}

	/**
	 * 画像クリア
	 */
	@Override
	public void clear() {
		// ダウンロードをキャンセル
		cancelLoad();
		
		// ダウンロード済みの画像も表示しない
		setImageDrawable(null);
	}
	
	
	/**
	 * フェッチしたURLを返す(スレッドセーフに)
	 */
	@Override
	public synchronized String getFetchUrl() {
		return fetchUrl;
	}
	
	/**
	 * サムネイル画像をキャッシュ保存する
	 * @param filePath
	 * @param bitmap
	 */
	protected void cacheBitmap(String filePath, Bitmap bitmap) {
		// FullImageView overrides this to keep its bitmaps out of the memory cache.
		BitmapCache.putBitmap(filePath, bitmap);
	}

	/**
	 * URLからキャッシュファイルのパスを作る
	 * @return
	 */
	protected String getCachePath(String fetchUrl) {
		return getCacheDirPath() + "/" + fetchUrl.replaceAll("[^0-9a-zA-Z._]", "_");
	}

	protected ImageRequest.Builder newRequestBuilder(String url){
		// Pre-fills the URL, its cache path and this view as the target; subclasses add options
		// and then call build.
		ImageRequest.Builder builder = new ImageRequest.Builder();
		
		builder.setUrl(url);
		builder.setFilePath(getCachePath(url));
		builder.setImageView(this);
		
		return builder;
	}
	
	/**
	 * キャッシュ画像クリア
	 */
	public void clearCachedImage() {
		// Removes only the memory entry; the file on disk stays.
		if (fetchUrl != null) {
			// キャッシュ画像を消す
			BitmapCache.removeBitmap(getCachePath(fetchUrl));
		}
		
		setImageBitmap(null);
	}
	
	/**
	 * 画像ファイルタイムスタンプ更新メソッド
	 * @param path 画像ファイルのフルパス
	 */
	public void updateFileTimestamp(String path) {
		// Marks the cache file as recently used; the boolean result is ignored, so a missing file
		// raises nothing here.
		new File(path).setLastModified(new Date().getTime());
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}


	/**
	 * Holds one listener; a new call replaces the old one, and null turns callbacks off.
	 */
	public void setOnDownloadImageListener(CoverView.CoverCallback downloadListener) {
		this.downloadListener = downloadListener;
	}

}
