/*
 * Base fragment whose helpers forward toasts, dialogs, keyboard control and the expiry picker to
 * the hosting BaseFragmentActivity, and wrap common view changes such as visibility, focus,
 * background and text color. Lookups of the application, strings and context fall back to the
 * static JanetterApplication.appContext when the call through the fragment or activity throws, so
 * they keep working while the fragment is detached. The dialog and keyboard forwards have no such
 * fallback and need an attached activity.
 */
package net.galnorio.janetter.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.activity.BaseFragmentActivity;
import net.galnorio.janetter.android.j.FilterObserver;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.ViewUtils;

public class BaseFragment extends Fragment {

	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Bound to the looper of the thread that runs onCreate, which for fragment lifecycle calls is
	 * the main thread.
	 */
	public Handler handler;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is null until onCreate has run, so nothing may post to it before then.
		handler = new Handler();
	}

	protected void hideKeyboard(View v) {
		getBaseActivity().hideInputMethodEditor(v);
	}

	protected void showKeyboard(View v) {
		getBaseActivity().showInputMethodEditor(v);
	}

	/**
	 * If there is no host, or it is not a BaseFragmentActivity, the call throws; the catch then
	 * logs a warning and returns the static application context cast to JanetterApplication.
	 */
	protected JanetterApplication getJanetterApplication() {
		try {
			return this.getBaseActivity().getJanetterApplication();
		}
		catch (Exception e) {
			AppLog.warn(TAG, "getJanetterApplication: Activity not bind.");
			return (JanetterApplication) JanetterApplication.appContext;
		}
	}

	/**
	 * A detached fragment gets null here, and showMessage is the only forwarding helper below that
	 * checks for it.
	 */
	protected BaseFragmentActivity getBaseActivity() {
		return (BaseFragmentActivity) getActivity();
	}

	/**
	 * Fragment.getString throws while the fragment has no host; the same resource is then read
	 * from the application context instead.
	 */
	public String getStringSafe(int resId) {
		try {
			return super.getString(resId);
		}
		catch (Exception e) {
			return JanetterApplication.appContext.getString(resId);
		}
	}

	/**
	 * Same fallback as getStringSafe, with the format arguments applied on either path.
	 */
	protected String getStringFormatted(int resId, Object... formatArgs) {
		try {
			return super.getString(resId, formatArgs);
		}
		catch (Exception e) {
			return JanetterApplication.appContext.getString(resId, formatArgs);
		}
	}

	public Context getAppContext() {
		try {
			return getActivity().getApplicationContext();
		}
		catch (Exception e) {
			AppLog.warn(TAG, "getJanetterApplication: Activity not bind.");
			return JanetterApplication.appContext.getApplicationContext();
		}
	}

	/**
	 * A detached fragment drops the message silently instead of failing.
	 */
	public void showMessage(String msg) {
		BaseFragmentActivity activity = getBaseActivity();
		if (activity == null) {
			return;
		}
		activity.showToast(msg);
	}

	protected void showActionSnackbar(String text, Runnable runnable) {
		getBaseActivity().showConfirmDialog(text, runnable);
	}

	protected AlertDialog showDialog(ActionList actionList) {
		return showDialogWithMessage(actionList, null);
	}

	protected AlertDialog showDialogWithMessage(ActionList actionList, String message) {
		return getBaseActivity().showTitledActionMenu(actionList, message);
	}

	/**
	 * Uses plain getString, so unlike getStringSafe this throws when detached.
	 */
	protected AlertDialog showDialogWithMessageRes(ActionList actionList, int messageResId) {
		return getBaseActivity().showTitledActionMenu(actionList, getString(messageResId));
	}

	protected void showMessageRes(int messageResId) {
		showMessage(getString(messageResId));
	}

	protected void makeViewInvisible(View view) {
		ViewUtils.makeInvisible(view);
	}

	/**
	 * Any parent view works, not only a toolbar; an id not found under it is ignored.
	 */
	protected void makeViewInvisibleById(View toolbar, int id) {
		View view = toolbar.findViewById(id);
		if (view != null) {
			this.makeViewInvisible(view);
		}
	}

	protected void hideView(View view) {
		ViewUtils.hide(view);
	}

	protected void hideViewById(View toolbar, int id) {
		View view = toolbar.findViewById(id);
		if (view != null) {
			this.hideView(view);
		}
	}

	protected void showView(View view) {
		ViewUtils.show(view);
	}

	protected void setViewVisible(View view, boolean visible) {
		if (visible) {
			this.showView(view);
		}
		else {
			this.hideView(view);
		}
	}

	/**
	 * Turning focusable off makes a focused view give up focus, and switching the three flags back
	 * on leaves it focusable and clickable but unfocused. The end state always has all three set
	 * to true, even if one was false before.
	 */
	protected void resetFocus(View view) {
		if (view == null) {
			return;
		}
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.setClickable(false);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setClickable(true);
	}

	protected void executeTask(FilterObserver filterObserver) {
		getBaseActivity().showExpireMinSelector(filterObserver);
	}

	protected void showConfirmDialog(String message, String title, Runnable runnable) {
		getBaseActivity().showTitledConfirmDialog(message, title, runnable);
	}

	protected void setViewBackground(View parentView, int id, int baseLayoutId) {
		View view = parentView.findViewById(id);
		if (view == null) {
			return;
		}
		view.setBackgroundResource(baseLayoutId);
	}

	/**
	 * A view with this id that is not a TextView makes the cast throw, and the exception is
	 * swallowed so the call does nothing, as it does for a missing id.
	 */
	protected void setTextColorById(View parentView, int id, int colorId) {
		TextView view;
		try {
			view = (TextView) parentView.findViewById(id);
			if (view == null) {
				return;
			}
		}
		catch (ClassCastException e) {
			return;
		}

		view.setTextColor(this.getResources().getColor(colorId));
	}
}
