/*
 * Compound view that inflates a Button with an account image and dropdown arrow from
 * change_account_btn. setEnabled and setOnClickListener are overridden to forward to the inner
 * Button, so clicks and the enabled state apply to that Button and not to the layout. applyTheme
 * reads its drawables from DrawableIds. It runs once in the constructor and can be called again
 * after a theme change.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.pro.R;

public class ChangeAccountButton extends RelativeLayout {

    private static final String logTag = ChangeAccountButton.class.getSimpleName();

    private Context context;
    private Button button;
    private ImageView accountImage;
    private ImageView dropdownImage;

    public ChangeAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View.inflate(context, R.layout.change_account_btn, this);

        button = findViewById(R.id.change_account_btn);
        accountImage = findViewById(R.id.change_account_profile_image);
        dropdownImage = findViewById(R.id.change_account_dropdown);

        applyTheme();
    }

    public void applyTheme() {
        // Both resource ids come from DrawableIds at call time, so calling again picks up the
        // current theme.
        button.setBackgroundResource(DrawableIds.profileChgBtnStateful);
        dropdownImage.setImageResource(DrawableIds.profileChgBtnDd);
    }

    public void loadAccountImage(long accountId, float cornerRadius) {
        Bitmap iconImage = ImageUtils.loadProfileImage(context, accountId);
        // When no profile image is found, the previous image stays in place.
        if (iconImage != null) {
            setAccountImage(ImageUtils.toRoundedCorners(iconImage, cornerRadius));
        }
    }

    public void setAccountImage(Bitmap image) {
        accountImage.setImageBitmap(image);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards only to the inner Button; the layout's own enabled state is left unchanged.
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    /**
     * Callback contract that receives the chosen account's user id.
     */
    public interface OnAccountSelectedListener {
        void onAccountSelected(long userId);
    }
}
