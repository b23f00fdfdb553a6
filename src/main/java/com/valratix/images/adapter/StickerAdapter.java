/*
 * List adapter that shows StickerInfo items as fixed-size square thumbnails. setItems swaps in a
 * new list and clear drops it, and both trigger a redraw; getCount treats a null list as empty.
 * getView reuses recycled StickerImageView cells and tags each cell with its item.
 */
package com.valratix.images.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.valratix.images.R;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.util.DensityUtil;
import com.valratix.images.widget.StickerImageView;
import com.valratix.images.widget.StickerInfo;

import java.util.List;

public class StickerAdapter extends BaseAdapter {
    private Context context;
    private List<StickerInfo> items;
    private int thumbnailSize;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public StickerInfo getItem(int position) {
        // Any exception, such as a null list or an out-of-range position, yields null, which
        // getView renders as the error image.
        try {
            return this.items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setItems(List<StickerInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.items = null;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        StickerImageView imageView;
        // Only StickerImageView cells are recycled; any other view is replaced by a new, fully
        // configured cell.
        if (convertView != null && convertView instanceof StickerImageView) {
            imageView = (StickerImageView) convertView;
        } else {
            imageView = new StickerImageView(BaseActivity.context);
            // Computed on the first cell created and reused for every later cell.
            if (this.thumbnailSize == 0) {
                this.thumbnailSize = DensityUtil.dpToPx(71.28F);
            }

            imageView.setLayoutParams(new AbsListView.LayoutParams(this.thumbnailSize, this.thumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundResource(R.drawable.eskdialog_sticker_icon_bg);
        }

        StickerInfo item = this.getItem(position);
        if (item == null) {
            imageView.showErrorImage();
            // The tag is cleared so a recycled cell does not keep the item it showed before.
            imageView.setTag(null);
        } else {
            // Bundled stickers are set directly, the rest go through Glide with a cross fade.
            if (item.resourceName.startsWith("ali_")) {
                imageView.setImageResource(item.resourceId);
            } else {
                Glide.with(this.context).load(item.resourceId).centerInside().transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
            }

            // The tag carries the item shown, so code reading a cell's tag can get its
            // StickerInfo.
            imageView.setTag(item);
        }

        return imageView;
    }
}
