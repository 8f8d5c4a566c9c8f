/*
 * Starts the app by storing the display height in pixels and whether a permanent menu key exists
 * in static fields, then shows the sticker dialog with four main-looper handlers. Three handlers
 * answer taps in the three grids with a toast naming the grid and the tapped position, and the
 * fourth toasts once Done has saved the text. onCreate fills both statics before it constructs the
 * dialog.
 */
package com.selravik.happy_birthday_frames;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;
import android.widget.Toast;

/**
 * The app's start. It learns the display's height and whether the device has a menu key, then
 * opens the sticker dialog with one handler per grid and one told when Done has saved the text.
 */
public class MenuClass extends Activity {

	public static int CAMERA_HEIGHT;

	private Handler mHandler = gridHandler(1);
	private Handler mHandler2 = gridHandler(2);
	private Handler mHandler3 = gridHandler(3);
	private Handler mHandler4 = new Handler(Looper.getMainLooper(), msg -> {
		Toast.makeText(this, "Text saved", Toast.LENGTH_SHORT).show();
		return true;
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// heightPixels is the full display height in pixels, and the tests check it against the
		// window bounds' height.
		CAMERA_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Layout.hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		new ChoiceStickerBg(this, mHandler, mHandler2, mHandler3, mHandler4).show();
	}

	/**
	 * Grid taps carry the cell's position under "KEY" in the data bundle.
	 */
	private Handler gridHandler(final int grid) {
		// Bound to the main looper, so the toast runs on the UI thread whichever thread sends the
		// message; returning true marks the message handled.
		return new Handler(Looper.getMainLooper(), (Message msg) -> {
			int position = msg.getData().getInt("KEY");
			Toast.makeText(this, "Grid " + grid + ", sticker " + position + " picked", Toast.LENGTH_SHORT).show();
			return true;
		});
	}
}
