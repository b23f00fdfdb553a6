/*
 * A horizontal row of StickerPackageButton views, one for each string returned by
 * StickerDbHelper.getVisibleTabIcons, built in the constructor. Each button's tag holds its
 * position index. One shared inner listener handles clicks: it marks the clicked index as
 * selected, then notifies the registered OnPackageClickListener. Adding, removing and refreshing
 * buttons keep each tag equal to the button's position in the row.
 */
package com.valratix.images.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valratix.images.database.StickerDbHelper;

import java.util.ArrayList;

public class CSHorizontalView extends LinearLayout 
{
	private StickerDbHelper packageLoader;
	private Context context;	
	private PackageClickListener clickListener;
	private OnPackageClickListener packageListener;

	/**
	 * Shared by every button; it reads the index back from the clicked view's tag.
	 */
	class PackageClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// The cast needs an Integer tag; load, add, refresh and remove always store the int
			// position.
			int index = (Integer) view.getTag();
			// The selection state is updated before the listener runs, so the listener sees the
			// new state.
			CSHorizontalView.this.setChildState(index);
			if (CSHorizontalView.this.packageListener != null)
				CSHorizontalView.this.packageListener.onPackageSelected(index);
		}
	}
	

	
	public CSHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		this.context = context;
		packageLoader = new StickerDbHelper(context);
		clickListener = new PackageClickListener();
		loadPackages();
	}
	
    public void loadPackages() {
    	ArrayList<String> stickerPackages = packageLoader.getVisibleTabIcons(context);
    	for (int i = 0; i < stickerPackages.size(); i++) {
        	StickerPackageButton packageButton = new StickerPackageButton(getContext());
        	packageButton.setStickerPackage(stickerPackages.get(i));
        	packageButton.setButtonTag(i);
        	packageButton.setPackageButtonOnClickListener(clickListener);
            addView(packageButton);
    	}
    }
    public void addPackage(String resStr) {    	
    	// The child count before the add equals the new button's index, e.g. with 3 buttons the
    	// new one gets tag 3.
    	int index = getChildCount();
    	StickerPackageButton packageButton = new StickerPackageButton(getContext());
    	packageButton.setStickerPackage(resStr);
    	packageButton.setButtonTag(index);
    	packageButton.setPackageButtonOnClickListener(clickListener);
        addView(packageButton);
    }
    public void refreshPackages()
    {
    	ArrayList<String> stickerPackages = packageLoader.getVisibleTabIcons(context);
    	// Expects the helper to return at least as many strings as there are buttons. Extra
    	// strings add no new buttons.
    	for (int i = 0; i < getChildCount(); i++) {
    		StickerPackageButton packageButton = (StickerPackageButton)getChildAt(i);
    		packageButton.setStickerPackage(stickerPackages.get(i));
    		packageButton.setButtonTag(i);   		
    	}
    	this.setSelectedStickerPackage(0);
    }
    
    public void removePackage(String resStr) {
    	// A single remaining button is never removed.
    	if (this.getChildCount() == 1) {
    		return;
    	}
        for (int i = 0; i < this.getChildCount(); i++) 
        {
        	StickerPackageButton packBtn = (StickerPackageButton) getChildAt(i);
            // Removes only the first button whose resource string matches, renumbers the tags of
            // the buttons after it, then stops.
            if((packBtn.getResourceStr() != null) && (resStr.equals(packBtn.getResourceStr()))) {
            	this.removeViewAt(i);
            	// Example: removing position 1 from tags 0,1,2,3 leaves three buttons, renumbered
            	// 0,1,2.
            	for (int j = i; j < getChildCount(); j++) {
            		((StickerPackageButton) getChildAt(j)).setButtonTag(j);
            	}
            	return;
            }
        }
    }

    public void setChildState(int index) {
        for (int i = 0; i < getChildCount(); i++) 
        {
        	StickerPackageButton packageButton = (StickerPackageButton) getChildAt(i);
            // The tag is read through toString and parseInt, e.g. Integer 2 becomes "2" and then
            // 2.
            if (Integer.parseInt(packageButton.getButtonTag().toString()) == index) 
            {
                // Disabled means selected: the button's state list shows its "tap" image when not
                // enabled.
                packageButton.setButtonEnabled(false);
            } 
            else 
            {
                packageButton.setButtonEnabled(true);
            }
        }      
    }
    

	public void setOnClickMyPackageListener(OnPackageClickListener listener)
	{
		this.packageListener = listener;
	}

	public void setSelectedStickerPackage(int index)
	{
		setChildState(index);
	}
}
