/*
 * A FrameLayout that inflates a single image button and remembers a resource string.
 * setStickerPackage builds a state list from two drawables looked up by name. The tag and click
 * listener sit on the inner image, not on the frame. So the view handed to onClick is that image,
 * and its tag carries the position index CSHorizontalView assigns.
 */
package com.valratix.images.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valratix.images.R;
import com.valratix.images.util.CommonUtil;

public class StickerPackageButton extends FrameLayout {
	private ImageView imageButton;
	private String resourceStr;

	public StickerPackageButton(Context context) {
		super(context);
		FrameLayout.inflate(getContext(), R.layout.cs_mypackage_item, this);
		imageButton = findViewById(R.id.cs_mypackage_item_imgbtn);
	}

	public Object getButtonTag() {
		return imageButton.getTag();
	}
	
	public String getResourceStr() {
		return this.resourceStr;
	}
	
	
	public void setButtonEnabled(boolean enabled) {
		// Skips the call when the state already matches, which avoids a needless state change and
		// redraw.
		if (imageButton.isEnabled() == enabled) return;
		imageButton.setEnabled(enabled);		
	}
	
	public void setButtonTag(Object index) {
		imageButton.setTag(index);
	}
	
	public void setHistoryButton(int resId) {
		imageButton.setImageResource(resId);
	}

	public void setImageResource(int resId) {
		imageButton.setImageResource(resId);
		imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void setPackageButtonOnClickListener(OnClickListener onClickListener) {
		imageButton.setOnClickListener(onClickListener);

	}

	/**
	 * Load sticker resource
	 * @param resStr
	 */
	@SuppressWarnings("deprecation")
	public void setStickerPackage(String resStr) {
		this.resourceStr = resStr;
		StateListDrawable stateListDrawable = new StateListDrawable();
		// Drawable names are built by suffixing, e.g. resStr "pack1" looks up "pack1tap" here and
		// "pack1default" below.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				CommonUtil.getDrawableId(getContext(), resStr + "tap"));
		BitmapDrawable drawable1 = new BitmapDrawable(bitmap);
		// A state list uses the first entry that matches, so the disabled and pressed states show
		// the tap image. The empty state set must stay last because it matches every state.
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawable1);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
				CommonUtil.getDrawableId(getContext(), resStr + "default"));
		BitmapDrawable drawable2 = new BitmapDrawable(bitmap2);
		stateListDrawable.addState(new int[]{}, drawable2);
		imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageButton.setImageDrawable(stateListDrawable);
	}
}
