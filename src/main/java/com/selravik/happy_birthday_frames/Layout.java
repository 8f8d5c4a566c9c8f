/*
 * Holds one static flag that the start activity writes and the sticker dialog reads.
 */
package com.selravik.happy_birthday_frames;

/**
 * What the app knows of the device's layout. MenuClass sets it when it starts; ChoiceStickerBg
 * lifts itself less when there is no menu key.
 */
public class Layout {

	public static boolean hasMenuKey;
}
