/*
 * Callback that receives the index of the package button the user selected.
 */
package com.valratix.images.widget;

public abstract interface OnPackageClickListener
{
	public abstract void onPackageSelected(int index);
}
