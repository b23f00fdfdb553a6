/*
 * A GifImageView that turns off the drawing cache in both constructors. It can replace its content
 * with a fixed error drawable.
 */
package com.valratix.images.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valratix.images.R;

import pl.droidsonroids.gif.GifImageView;

public class StickerImageView extends GifImageView {

	public StickerImageView(Context context) {
		super(context);
		setWillNotCacheDrawing(true);
	}

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotCacheDrawing(true);
	}

    public final void showErrorImage()
    {
        this.setImageResource(R.drawable.new_sticker_stickerset_error);
    }
}
