/*
 * Header bar made of a title, an account image block with a shadow cover, and a
 * ChangeAccountButton, all inflated from contents_header. The change button starts hidden and
 * appears only after showChangeAccountButton. applyTheme sets the header background and title
 * color, then passes the theme on to the button. loadAccountImage fills the button's icon, while
 * setAccountBitmap fills the header's own image.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ViewUtils;

public class ContentsHeaderView extends LinearLayout {

    private static final String logTag = ContentsHeaderView.class.getSimpleName();

    private Context context;

    private TextView titleView;
    private View accountImageBlock;
    private ImageView accountImage;
    private ImageView accountImageCover;
    private ChangeAccountButton changeAccountButton;

    public ContentsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View.inflate(context, R.layout.contents_header, this);

        titleView = findViewById(R.id.contents_header_title);
        accountImageBlock = findViewById(R.id.contents_header_account_image_block);
        accountImage = findViewById(R.id.contents_header_account_image);
        accountImageCover = findViewById(R.id.contents_header_account_image_cover);
        changeAccountButton = findViewById(R.id.contents_header_account_change_btn);

        // Hidden before theming, so a new header never shows the button until a caller asks for
        // it.
        hideChangeAccountButton();
        applyTheme();
    }

    public void applyTheme() {
        setBackgroundResource(DrawableIds.naviBg01);
        titleView.setTextColor(context.getResources().getColor(ColorIds.text));
        // The child button reapplies its own theme drawables.
        changeAccountButton.applyTheme();
    }

    public void loadAccountImage(long accountId) {
        // The image goes to the change button, rounded with a 0.05f corner radius, not to
        // accountImage.
        changeAccountButton.loadAccountImage(accountId, 0.05f);
    }

    public void setAccountBitmap(Bitmap image) {
        if (image != null) {
            // A null bitmap keeps the image already shown.
            accountImage.setImageBitmap(image);
        }
        // The shadow cover is set even when no new bitmap was given.
        accountImageCover.setImageResource(DrawableIds.iconShadowM);
    }

    public void hideAccountImageBlock() {
        ViewUtils.hide(accountImageBlock);
    }

    public void hideChangeAccountButton() {
        ViewUtils.hide(changeAccountButton);
    }

    public void showChangeAccountButton() {
        ViewUtils.show(changeAccountButton);
    }

    public void setEnabledChangeAccountButton(boolean enabled) {
        changeAccountButton.setEnabled(enabled);
    }

    public void setHeaderTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setHeaderTitleMaxWidth(int width) {
        titleView.setMaxWidth(width);
    }

    public void setOnClickChangeAccountButtonListener(View.OnClickListener onClickListener) {
        changeAccountButton.setOnClickListener(onClickListener);
    }
}
