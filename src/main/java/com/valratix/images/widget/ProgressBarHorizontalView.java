/*
 * Inflates a horizontal progress layout and keeps references to its progress area, bar layout, bar
 * view and cancel button. Of these, only the cancel button is reachable from outside, through
 * setters for its click listener and its tag. A click listener can read that tag back from the
 * clicked view to learn which object the cancel belongs to.
 */
package com.valratix.images.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valratix.images.R;

@SuppressLint("NewApi")
public class ProgressBarHorizontalView extends LinearLayout {

    private LinearLayout progressArea;
    
    private LinearLayout barLayout;
    
    private View progressBar;
    
    private ImageButton cancelButton;
    
    public ProgressBarHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    /**
     * Both setters dereference cancelButton, so the inflated layout must contain that id. The
     * constructor runs this step before any setter can be called.
     */
    private void initViews(Context context) {
        LinearLayout.inflate(context,
                R.layout.widget_progress_bar_horizontal, this);
        progressArea = findViewById(R.id.widget_progress_progress_area);
        barLayout = findViewById(R.id.widget_progress_bar_layout);
        progressBar = findViewById(R.id.widget_progress_bar);
        cancelButton = findViewById(R.id.widget_progress_cancel_btn);
    }
    
    /**
     * 设置取消按钮的点击事件监听
     * @param listener
     */
    public void setCancelButtonClickListener(OnClickListener listener)
    {
    	cancelButton.setOnClickListener(listener);
    }
    
    /**
     * 设置取消按钮的tag
     * @param obj
     */
	public void setCancelButtonTag(Object obj)
	{
		cancelButton.setTag(obj);
	}
    
}
