/*
 * Null-tolerant helpers for setting view text, colour, enabled state and visibility. Each returns
 * without effect when the view or context it needs is null. Button colours are read from resources
 * through the application's static context instead of a caller-supplied one.
 */
package net.galnorio.janetter.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.pro.R;

/**
 * Utility class for views. 
 */
public class ViewUtils {
    
    public static Resources getResources() {
        return JanetterApplication.appContext.getResources();
    }
    
    public static void setTextFromResource(Context context, TextView textView, int resId) {
        if (context == null || textView == null) {
            return;
        }
        
        textView.setText(context.getString(resId));
    }
    
    public static void show(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
    }
    
    /**
     * Uses GONE, which frees the view's layout space, whereas makeInvisible keeps the space and
     * only stops drawing the view.
     */
    public static void hide(View view) {
        if (view == null) return;
        view.setVisibility(View.GONE);
    }
    
    public static void makeInvisible(View view) {
        if (view == null) return;
        view.setVisibility(View.INVISIBLE);
    }
    
    /**
     * findViewById returns null when no child has the id, and show's own null check absorbs that
     * case.
     */
    public static void showById(View parent, int id) {
        if (parent == null) return;
        show(parent.findViewById(id));
    }

    public static void hideById(View parent, int id) {
        if (parent == null) return;
        hide(parent.findViewById(id));
    }

    /**
     * Besides setting the enabled state, this swaps the text colour between the enabled and
     * disabled button colour resources.
     */
    public static void setButtonEnabled(Button button, boolean enabled) {
        if (button == null) return;
        
        button.setEnabled(enabled);
        if(enabled) {
            button.setTextColor(getResources().getColor(R.color.button_text_enabled));
        } else {
            button.setTextColor(getResources().getColor(R.color.button_text_disabled));
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView == null) return;
        textView.setText(text);
    }

    public static void setTextColorFromResource(Context context, TextView textView, int resId) {
        if (context == null || textView == null) return;
        textView.setTextColor(context.getResources().getColor(resId));
    }

    /**
     * A hidden view keeps its layout space here, unlike setVisible, which uses GONE for false.
     */
    public static void setVisibleOrInvisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    public static void setVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
