/*
 * A RelativeLayout that inflates a horizontal scroll view holding a strip of package buttons and
 * passes every selection from that strip on to its own listener. Adding, removing, refreshing and
 * selecting packages are all handed to the inner strip. Scrolling to the start is available on
 * demand. Scrolling to the end happens only from onLayout, when the bounds changed and the pending
 * flag is set.
 */
package com.valratix.images.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.valratix.images.R;

public class CSHorizontalScrollView extends RelativeLayout implements
        OnPackageClickListener
{
    /**
     * Set to false in the constructor; onLayout scrolls to the end only while this is true.
     */
    private boolean scrollPending;

    private HorizontalScrollView packageScrollView;

    private CSHorizontalView packageView;

    private OnPackageClickListener packageListener;

    public CSHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.scrollPending = false;
        // The inflated layout must hold both ids looked up below, since every later method
        // dereferences these two views.
        RelativeLayout.inflate(getContext(), R.layout.cs_horizontal_scroll,
                this);
        packageScrollView = findViewById(R.id.cs_mypackage_horizontal_scroll_view);
        packageView = findViewById(R.id.cs_mypackage_horizontal_scroll_packages);
        // Routes strip clicks into onPackageSelected here, which hands them on to packageListener.
        packageView.setOnClickMyPackageListener(this);
        // Starts with the button at index 0 shown as selected (disabled) and every other button
        // enabled.
        setSelectedPackage(0);
    }

    private void scrollToEnd()
    {
        if (packageView == null || packageScrollView == null)
        {
            return;
        }
        int viewportWidth = this.packageScrollView.getWidth();
        int stripWidth = this.packageView.getWidth();
        // Example: with a 300 px viewport and an 800 px strip, the scroll x is 500. When the strip
        // fits (scrollX <= 0), nothing happens.
        int scrollX = stripWidth - viewportWidth;
        if (scrollX > 0)
        {
            if (!this.packageScrollView.isSmoothScrollingEnabled())
            {
                this.packageScrollView.scrollTo(scrollX,
                        0);
            }
            this.packageScrollView.smoothScrollTo(scrollX, 0);
        }
    }

    @Override
    public void onPackageSelected(int index)
    {
        // A selection made before any listener is set is dropped.
        if (packageListener != null)
        {
            packageListener.onPackageSelected(index);
        }
    }

    public void addPackage(String resStr)
    {
        this.packageView.addPackage(resStr);
    }

    public void refreshPackages()
    {
        this.packageView.refreshPackages();
    }

    public void removePackage(String resStr)
    {
        this.packageView.removePackage(resStr);
    }

    public void scrollToStart()
    {
        if (packageView != null && packageScrollView != null)
        {
            packageScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The widths read in scrollToEnd are only meaningful after layout, so the scroll is tied
        // to a layout pass that changed the bounds.
        if ((changed) && (this.scrollPending))
        {
            scrollToEnd();
        }
    }

    public void setOnClickMyPackageListener(OnPackageClickListener listener)
    {
        this.packageListener = listener;
    }

    public void setSelectedPackage(int index)
    {
        this.packageView.setSelectedStickerPackage(index);
    }
}
