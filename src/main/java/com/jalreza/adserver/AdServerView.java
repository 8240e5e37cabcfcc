/*
 * Shows one server-supplied banner in a two-child ViewFlipper. Attaching to a window starts a
 * worker thread that requests an ad, parses the flat JSON-like reply by hand, and builds a bitmap.
 * Type 1 uses the bitmap from image_url as the banner. Type 2 draws up to two text lines and an
 * optional icon over a shared background. The main-thread Handler swaps the bitmap into the hidden
 * child, fades to it, and then notifies the listener. Detaching clears isRunning so an in-flight
 * request discards its result. A touch-up opens link_url.
 */
package com.jalreza.adserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.jalreza.util.AdstirUtil;
import com.jalreza.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdServerView extends RelativeLayout {
	private final static String LOG_TAG = "adserver";
	private final static String REQ_URL = "https://dist.ads.example/ad?";
	private final static String TEXT_BANNER_URL = "http://ads.example/images/sdkimg/txt_bg_2.gif";
	private final static String JSON_UA = "Android_app_%s_%d";
	private static final int CONN_TIMEOUT = 7000;
	private static final int READ_TIMEOUT = 10000;
	private static final boolean TESTMODE = false;
	/**
	 * Shared by all instances and accessed from worker threads, so every get and put synchronizes
	 * on it.
	 */
	private static ImageCacheHash imageCache = new ImageCacheHash();
	private int alpha = 255;

	private static class ImageCacheHash extends LinkedHashMap<String, Bitmap> {
		private static final long serialVersionUID = -5692689780981368986L;

		private static final int MAX_ENTRIES = 20;

		ImageCacheHash() {
			// The true flag orders entries by access, so removeEldestEntry evicts the least
			// recently used bitmap once a 21st entry is added.
			super(MAX_ENTRIES, 0.75f, true);
		}

		@Override
		protected boolean removeEldestEntry(Entry<String, Bitmap> eldest) {
			return size() > MAX_ENTRIES;
		}

	}

	String uid = null;

	private Thread thread;
	ViewFlipper adFlipper;

	String mediaId = "test";
	int spotNo = 0;

	/**
	 * Written by the worker thread and read by onTouchEvent on the UI thread, hence volatile.
	 */
	volatile String link_url = "";
	String ipAddress = "";

	Handler mHandler;

	/**
	 * Holds the bitmap currently set on each flipper child, by child index, so it can be recycled
	 * when that child receives a new image.
	 */
	Bitmap[] recycle = new Bitmap[2];
	Bitmap bmp;
	Paint text;
	Context context;

	String json_ua = "Android_app";

	AdServerListener adListener = null;

	public AdServerView(Context context) {
		super(context);
		_init(context);
	}

	public AdServerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public AdServerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}

	public void setParam(String mediaId, int spotNo) {
		this.mediaId = mediaId;
		this.spotNo = spotNo;
	}

	private void _init(Context context) {
		this.context = context;

		this.uid = AdstirUtil.getUIID(context);

		// If encoding or the IP lookup throws, json_ua keeps its default, and ipAddress stays
		// empty unless the lookup already returned.
		try {
			json_ua = String.format(JSON_UA,
					URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
			this.ipAddress = AdstirUtil.getIPv4();
		} catch (Exception e) {
		}

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int windowWidth = display.getWidth();
		int windowHeight = display.getHeight();
		// Keeps a 320:50 banner ratio on the shorter screen side; a 720x1280 display gives
		// 720*50/320 = 112 pixels minimum height.
		int windowTopHeight = Math.min(windowWidth, windowHeight) * 50 / 320;

		mHandler = new Handler();
		adFlipper = new ViewFlipper(context);
		addView(adFlipper, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		adFlipper.setInAnimation(context, android.R.anim.fade_in);
		adFlipper.setOutAnimation(context, android.R.anim.fade_out);

		// Each child starts with a 1x1 placeholder, so recycle[] already holds a bitmap to recycle
		// on the first swap.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		ImageView img = new ImageView(context);
		img.setImageBitmap(bitmap);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setAlpha(alpha);
		img.setMinimumHeight(windowTopHeight);
		adFlipper.addView(img, 0, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		recycle[0] = bitmap;

		bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		img = new ImageView(context);
		img.setImageBitmap(bitmap);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setAlpha(alpha);
		img.setMinimumHeight(windowTopHeight);
		adFlipper.addView(img, 1, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		recycle[1] = bitmap;

		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(15);
	}

	volatile boolean isRunning = false;

	/**
	 * Runs once per startTimers call: it fetches a single ad and reports once, with no repeat
	 * scheduling.
	 */
	private Runnable rotateAdsTask = new Runnable() {
		public void run() {
			if (isRunning) {
				boolean result = false;
				if (AdstirUtil.networkStateCheck(context)) {
					try {
						Bitmap bitmap = null;
						int type = 0;
						String image_url = "";
						String link_url = "";
						String fulltext = "";

						// a parse error stops reading the rest of the response
						try {
							StringBuilder sb = new StringBuilder(REQ_URL);
							sb.append("enc=utf8");
							if (mediaId != null) {
								sb.append("&app_id=").append(mediaId);
							}
							if (ipAddress != null) {
								sb.append("&ip=").append(ipAddress);
							}
							if (json_ua != null) {
								sb.append("&ua=").append(json_ua);
							}
							if (uid != null) {
								sb.append("&uid=").append(uid);
							}
							if (spotNo != 0) {
								sb.append("&ad_spot_no=").append(
										spotNo);
							}
							String requestURL = sb.toString();

							Log.i("AdServer", "requestURL = " + requestURL);

							String ret = loadStringFromUrl(requestURL);

							// Checked after the blocking request so that a view detached meanwhile
							// neither parses nor posts anything.
							if (!isRunning) {
								return;
							} else {
								debug(requestURL);
								debug(ret);
							}

							// Each split piece loses a leading brace and quote or a trailing
							// brace; the value starts two characters after the first colon. The
							// first piece {"type": 1 becomes type": 1, the colon is at index 5,
							// and data is taken from index 7, giving 1.
							String[] tmps = ret.split(", \"", 10);
							for (String tmp : tmps) {
								tmp = tmp.trim().replaceAll("^\\{\"?|\\}$", "");
								tmp = tmp.trim();
								// the value starts after the colon and the following space
								int indexOfColon = tmp.indexOf(':');
								String data;
								// A piece without a colon gives index -1, so data is taken from
								// index 1.
								if (indexOfColon + 2 < tmp.length()) {
									data = tmp.substring(indexOfColon + 2);
								} else {
									data = "";
								}
								data = data.replaceAll("^\"|\"$", "");
								debug(data);
								if (tmp.startsWith("type")) {
									type = Integer.parseInt(data);
								} else if (tmp.startsWith("image_url")) {
									image_url = data;
								} else if (tmp.startsWith("link_url")) {
									link_url = data;
								} else if (tmp.startsWith("text")) {
									fulltext = jsonUnescape(data);
								}
							}

							debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s]", type, image_url, AdServerView.this.link_url, fulltext));
						} catch (Exception e) {
							debug("JSON parse error!!");
							debug(e);
						}

						switch (type) {
						case 1:
							// バナーのみの場合
							bitmap = loadImageFromUrl(image_url);
							if (bitmap != null) {
								// The copy is a new mutable bitmap, so recycling it later on swap
								// leaves the cached entry intact.
								bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,
										true);
							}
							break;

						case 2:
							// テキスト広告の場合
							getBackGround();
							if (bmp != null) {
								// The text and icon are drawn onto a copy, so the cached
								// background stays unchanged for later ads.
								bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
								if (bitmap != null) {
									Bitmap icon = null;
									if ((image_url != null)
											&& (image_url.compareTo("") != 0)) {
										icon = loadImageFromUrl(image_url);
									}

									Canvas canvas = new Canvas(bitmap);
									if (icon != null) {
										canvas.drawBitmap(icon, 4.0f, 4.0f,
												null);
									}

									String lines[] = fulltext.split("\n");

									// Text starts 48 pixels in, to the right of the icon drawn at
									// 4,4. With a single line the baseline sits 12 pixels lower; a
									// second line goes 17 pixels below the top line's ascent.
									canvas.drawText(
											lines[0],
											48,
											-text.getFontMetrics().ascent
													+ (lines.length > 1 ? 0 : 12),
											text);

									if (lines.length > 1) {
										canvas.drawText(
												lines[1],
												48,
												-text.getFontMetrics().ascent + 17.0f,
												text);
									}
								}
							}
							break;

						default:
							break;
						}

						final Bitmap resultBitmap = bitmap;
						// Checked again because image loading also blocks, so a view detached in
						// the meantime drops the result.
						if (!isRunning) {
							return;
						}
						if (resultBitmap != null) {
							AdServerView.this.link_url = link_url;

							mHandler.post(new Runnable() {
								public void run() {
									// With two children, 1 minus the displayed index picks the
									// hidden one: showing 0 loads into 1, and vice versa.
									int nextIndex = 1 - adFlipper
											.getDisplayedChild();

									ImageView img = (ImageView) adFlipper
											.getChildAt(nextIndex);
									img.setImageBitmap(resultBitmap);

									// The child's previous bitmap is recycled only after the
									// ImageView has been pointed at the new one.
									recycle[nextIndex].recycle();
									recycle[nextIndex] = resultBitmap;

									adFlipper.showNext();
									adFlipper.setVisibility(View.VISIBLE);
								}
							});

							result = true;

						} else {
							result = false;
						}
						try {
							Log.i("AdServerView", "AdServerResult = " + result);
						} catch (OutOfMemoryError ignored) {}
					} catch (OutOfMemoryError e) {
						// Running out of memory while loading, copying or drawing counts as a
						// failed fetch.
						result = false;
					}
				} else {
					debug("inactive network!!");
				}
				// アドサーバ実行結果をリスナーに設定
				if (isRunning && adListener != null) {
					Log.i("AdServerView", "adListener = " + adListener);
					if (result) {
						mHandler.post(new Runnable() {
							public void run() {
								adListener.onReceived();
							}
						});
					} else {
						Log.i("AdServerView", "adListener Faile");
						mHandler.post(new Runnable() {
							public void run() {
								adListener.onFailed();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Called on each attach, and each call starts a fresh worker thread for one fetch.
	 */
	private void startTimers() {
		isRunning = true;
		thread = new Thread(rotateAdsTask);
		thread.start();
	}

	private void stopTimers() {
		if (thread != null) {
			// The thread is not interrupted; clearing isRunning makes it skip its remaining steps
			// at its next check.
			isRunning = false;
			thread = null;
		}
	}

	// debug output is disabled
	private void debug(String s) {
	}

	// debug output is disabled
	private void debug(Throwable e) {
	}

	/**
	 * Loads the text-ad background once into bmp; a failed load leaves bmp null, so the next text
	 * ad tries again.
	 */
	final void getBackGround() {
		if (bmp == null) {
			bmp = loadImageFromUrl(TEXT_BANNER_URL);
		}
	}

	/**
	 * Returns the bitmap for url from the shared cache or a fresh download, or null on any
	 * exception or undecodable data; failures are not cached.
	 */
	final Bitmap loadImageFromUrl(String url) {
		debug("loadImageFromUrl: " + url);
		Bitmap bitmap = null;
		try {
			Bitmap cached;
			synchronized (imageCache) {
				cached = imageCache.get(url);
			}
			if (cached != null) {
				debug("use cache:" + url);
				bitmap = cached;
			} else {
				URL contentUrl = new URL(url);

				URLConnection conn = contentUrl.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);

				InputStream input = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(url, bitmap);
						debug("set cache(" + imageCache.size() + "):" + url);
					}
				}
			}
		} catch (Exception e) {
			debug(e);
			bitmap = null;
		}
		return (bitmap);
	}

	/**
	 * Returns the whole body decoded as UTF-8, with a newline after each line, or null if
	 * connecting or reading throws.
	 */
	final String loadStringFromUrl(String url) {
		try {
			URL url2 = new URL(url);

			URLConnection conn = url2.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			InputStream input = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input,
					"UTF-8"));
			try {
				StringBuffer sb = new StringBuffer();
				String str;
				while ((str = in.readLine()) != null) {
					sb.append(str);
					sb.append("\n");
				}
				return (sb.toString());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			debug(e);
		}

		return (null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimers();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimers();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		// ACTION_DOWN is consumed here so that the matching ACTION_UP is also delivered to this
		// view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			result = true;
			// 下向きの場合
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				debug("click:" + link_url);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(link_url));
				getContext().startActivity(intent);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * Turns the escapes \n, \" and \\ back into characters and drops \b, \f, \r and \t, so an
	 * escaped newline in the text becomes the line break used to split the text ad.
	 */
	final String jsonUnescape(String str) {
		return str.replaceAll("\\\\b", "").replaceAll("\\\\f", "")
				.replaceAll("\\\\n", "\n").replaceAll("\\\\r", "")
				.replaceAll("\\\\t", "").replaceAll("\\\\\"", "\"")
				.replaceAll("\\\\\\\\", "\\\\");
	}

	/**
	 * The listener's callbacks are posted to the Handler created in _init.
	 */
	public void setListener(AdServerListener listener) {
		adListener = listener;
	}

	private int idx = 0;
}
