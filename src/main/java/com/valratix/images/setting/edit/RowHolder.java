/*
 * Builds and updates the inner content of one edit list row. The constructor inflates a sub-layout
 * into the row view that EditAdapter passes in, looks up its child views and fixes the row and
 * thumbnail sizes. On each bind the adapter then calls setRestoreMode, setDeleteListener, setName,
 * setThumbnailResource and setDownloadStatus. Restore mode hides the move handle, relabels the
 * action button and enlarges the thumbnail, and leaving restore mode puts the handle, label and
 * normal size back.
 */
package com.valratix.images.setting.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratix.images.R;
import com.valratix.images.util.CommonUtil;
import com.valratix.images.widget.ProgressBarHorizontalView;
import com.valratix.images.widget.StickerImageView;

public class RowHolder {
    /**
     * Set by the adapter on each bind to the row's current position.
     */
    public int position;

    private boolean restoreMode;
    private Context context;
    private View thumbnailArea;
    private View rowView;

    private LinearLayout mainContentArea;
    private View stickerAreaContent;
    private View moveButton;
    private View giftView;
    private StickerImageView stickerImage;
    private View presentArea;
    private View downloadIcon;
    private View downloadStatusArea;
    private ProgressBarHorizontalView downloadProgressBar;
    private TextView nameText;
    private TextView deleteButton;
    private View restoreButton;
    private View priceArea;
    private TextView downloadStatusText;
    private View newBadge;
    private View priceCoinMark;
    private View arrowView;

    public RowHolder(Context context, ViewGroup layout) {
        this.restoreMode = false;
        this.context = context;
        // The sub-layout is inflated without a root and then added to the layout, which gives it
        // layout params. The height set at the end of the constructor relies on those params.
        this.rowView = LayoutInflater.from(this.context).inflate(R.layout.edit_service_item_sub, null);
        layout.addView(this.rowView);
        this.stickerAreaContent = this.rowView.findViewById(R.id.edit_sticker_row_sticker_area_content);
        this.thumbnailArea = this.rowView.findViewById(R.id.edit_sticker_row_thumbnail_area);
        this.stickerImage = this.rowView.findViewById(R.id.edit_sticker_row_img);
        this.mainContentArea = this.rowView.findViewById(R.id.edit_sticker_row_main_content_area);
        this.deleteButton = this.rowView.findViewById(R.id.edit_sticker_row_delete_btn);
        this.restoreButton = this.rowView.findViewById(R.id.edit_sticker_row_restore_btn);
        this.moveButton = this.rowView.findViewById(R.id.edit_sticker_row_move_btn);
        this.downloadIcon = this.rowView.findViewById(R.id.edit_sticker_row_download_icon);
        this.downloadStatusArea = this.rowView.findViewById(R.id.edit_sticker_row_download_status_area);
        this.downloadStatusText = this.rowView.findViewById(R.id.edit_sticker_row_download_status_text);
        this.downloadProgressBar = this.rowView.findViewById(R.id.edit_sticker_row_download_status_progress_bar);
        this.nameText = this.rowView.findViewById(R.id.edit_sticker_row_sticker_name_text);
        this.newBadge = this.rowView.findViewById(R.id.edit_sticker_row_new);
        this.arrowView = this.rowView.findViewById(R.id.edit_sticker_row_arrow);
        this.giftView = this.rowView.findViewById(R.id.edit_sticker_row_gift);
        this.presentArea = this.rowView.findViewById(R.id.edit_sticker_row_present_area);
        this.priceArea = this.rowView.findViewById(R.id.edit_sticker_row_price_area);
        this.priceCoinMark = this.rowView.findViewById(R.id.edit_sticker_row_price_coin_mark);
        // The status area starts hidden, so the sort order text written into it is not visible.
        this.downloadStatusArea.setVisibility(View.GONE);
        resizeThumbnail();
        // Row height is fixed at 56.67 dp, converted to pixels.
        this.rowView.getLayoutParams().height = CommonUtil.dpToPx(56.67f);
    }

    /**
     * Sets the normal thumbnail size, a 42.67 dp square. The constructor and the normal branch of
     * setRestoreMode both use it.
     */
    public void resizeThumbnail() {
        this.thumbnailArea.getLayoutParams().height = CommonUtil.dpToPx(42.67f);
        this.thumbnailArea.getLayoutParams().width = CommonUtil.dpToPx(42.67f);
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.deleteButton.setOnClickListener(listener);
    }

    public void setDownloadStatus(String status) {
        this.downloadStatusText.setText(status);
    }

    /**
     * Called on every bind because holders are reused across modes. Each branch sets the handle
     * visibility, the button label and the thumbnail size, so nothing from the previous mode
     * remains.
     */
    public void setRestoreMode(boolean isRestoreMode) {
        this.restoreMode = isRestoreMode;
        if (this.restoreMode) {
            this.moveButton.setVisibility(View.GONE);
            this.deleteButton.setText(this.context.getString(R.string.restore_lower));
            // Restore rows show a 56.67 dp thumbnail, as tall as the row itself.
            this.thumbnailArea.getLayoutParams().height = CommonUtil.dpToPx(56.67f);
            this.thumbnailArea.getLayoutParams().width = CommonUtil.dpToPx(56.67f);
            return;
        }
        this.moveButton.setVisibility(View.VISIBLE);
        this.deleteButton.setText(this.context.getString(R.string.delete_lower));
        resizeThumbnail();
    }

    public void setThumbnailResource(int tabResId) {
        this.stickerImage.setImageResource(tabResId);
    }

    public void setName(String text) {
        this.nameText.setText(text);
    }
}
