/*
 * Supplies a grid with one square ImageView per drawable id in the given array, creating a cell
 * only when the grid has none to recycle and otherwise swapping the image in the cell it hands
 * back, so the count, order and positions follow the array exactly.
 */
package com.selravik.happy_birthday_frames;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Adapter of the sticker grids: one square image cell per drawable id, in the order given, so
 * that cell P shows the sticker whose position the grid's tap sends.
 */
public class ImageAdapterStyle2 extends BaseAdapter {

	private Context mContext;
	private int[] mThumbIds;

	public ImageAdapterStyle2(Context context, int[] thumbIds) {
		mContext = context;
		mThumbIds = thumbIds;
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return mThumbIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// The side is 60 density-independent pixels, so on a density-2.0 screen 60 * 2.0 gives
			// 120 pixels; the padding below is in raw pixels and does not scale.
			int size = (int) (60 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on both paths, because a recycled cell still holds the image of the position it
		// showed before.
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}
}
