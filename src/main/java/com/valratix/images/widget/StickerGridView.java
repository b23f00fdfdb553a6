/*
 * A vertical layout that inflates a grid and passes a StickerAdapter to it. setAdapter must be
 * called before setList, because setList hands the list to the stored adapter, which is null until
 * setAdapter runs.
 */
package com.valratix.images.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valratix.images.R;
import com.valratix.images.adapter.StickerAdapter;

import java.util.ArrayList;

public class StickerGridView extends LinearLayout {
	private GridView gridView;
	private StickerAdapter adapter;
	/**
	 * The list most recently passed to setList; the adapter receives this same reference.
	 */
	ArrayList<StickerInfo> items;

	public StickerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private final void initView() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.sticker_grid, this);
		gridView = findViewById(R.id.stickergridview_grid);
	}
	
	public StickerAdapter getAdapter() {
		return adapter;
	}
	
	public GridView getGridView() {
		return gridView;
	}

	public void setAdapter(StickerAdapter adapter) {
		this.adapter = adapter;
		gridView.setAdapter(adapter);
	}
	
	public void setList(ArrayList<StickerInfo> list) {
		this.items = list;
		adapter.setItems(items);
	}
}
