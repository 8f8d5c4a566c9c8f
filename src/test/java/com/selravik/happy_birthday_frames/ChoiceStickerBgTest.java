/*
 * Checks the sticker dialog end to end. Each test starts MenuClass through the manifest's launch
 * intent, takes the dialog it shows and drives its views by id, draining the main looper after
 * each click so handlers and posted work have run before any assertion. Private arrays of the
 * dialog are read by reflection to pair each thumbnail with its colour, font or bubble. The save
 * tests register a test media provider, then check the written file, the toasts and the dismissal.
 */
package com.selravik.happy_birthday_frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.android.internal.os.BackgroundThread;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * What the sticker dialog does, each run from MenuClass as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoiceStickerBgTest {

	private MenuClass mActivity;
	private ChoiceStickerBg mDialog;

	private void start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Every test reaches the dialog through this launch, so a different launcher in the
		// manifest fails here first.
		assertEquals(MenuClass.class.getName(), launch.getComponent().getClassName());
		mActivity = Robolectric.buildActivity(MenuClass.class, launch).setup().get();
		// This relies on MenuClass showing the dialog during setup, which makes it the latest
		// dialog Robolectric recorded.
		mDialog = (ChoiceStickerBg) ShadowDialog.getLatestDialog();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(int id) {
		return mDialog.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private EditText text() {
		return view(R.id.work_enter);
	}

	private Object field(String name) throws Exception {
		// Reads the dialog's private fields by name; renaming one in ChoiceStickerBg makes
		// getDeclaredField throw NoSuchFieldException.
		Field field = ChoiceStickerBg.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(mDialog);
	}

	/** Thumbnail i of a strip: the image inside its cell. */
	private View thumbnail(int listId, int i) {
		// Assumes each child of the strip is a ViewGroup whose first child is the clickable image,
		// so a different cell layout breaks the cast.
		return ((ViewGroup) ((ViewGroup) view(listId)).getChildAt(i)).getChildAt(0);
	}

	private void assertShows(int drawableId, ImageView imageView) {
		// Drawables are compared by constant state, because getDrawable returns a new Drawable on
		// each call while loads of one resource share a ConstantState.
		assertSame(mActivity.getDrawable(drawableId).getConstantState(), imageView.getDrawable().getConstantState());
	}

	private int lift(double factor) {
		// Integer division comes first, then the factor, then truncation: with a height of 1920,
		// 1920 / 16 = 120, and a factor of 0.9 gives 108.
		return (int) ((MenuClass.CAMERA_HEIGHT / 16) * factor);
	}

	@Test
	public void startOpensDialogAtBottomLiftedBySixteenthOfHeightUndimmed() {
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		// Zeroed first, so the check below shows that onCreate wrote the height itself.
		MenuClass.CAMERA_HEIGHT = 0;
		start();
		assertEquals(mActivity.getWindowManager().getCurrentWindowMetrics().getBounds().height(), MenuClass.CAMERA_HEIGHT);
		assertTrue(Layout.hasMenuKey);
		assertTrue(mDialog.isShowing());
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		assertEquals(Gravity.BOTTOM, params.gravity);
		assertEquals(lift(1), params.y);
		// The mask tests only the dim bit, so other window flags may be set.
		assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Test
	public void withoutMenuKeyTheLiftIsNineTenths() {
		// Must be set before start, because onCreate reads the menu key while the activity is
		// being set up.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		start();
		assertFalse(Layout.hasMenuKey);
		assertEquals(lift(0.9), mDialog.getWindow().getAttributes().y);
	}

	@Test
	public void gridTapSendsItsCellToItsHandler() {
		start();
		// Each row holds the tab button, the grid id, the expected number of stickers and the
		// drawable of the last cell.
		int[][] grids = {
				{R.id.tab1_btn, R.id.gridView1, 45, R.drawable.lovel36},
				{R.id.tab2_btn, R.id.gridView2, 32, R.drawable.gglasses17},
				{R.id.tab3_btn, R.id.gridView3, 36, R.drawable.birdl10}};
		for (int i = 0; i < grids.length; i++) {
			click(grids[i][0]);
			GridView grid = view(grids[i][1]);
			ListAdapter adapter = grid.getAdapter();
			assertEquals(grids[i][2], adapter.getCount());
			// With a null convertView, getView builds a fresh cell for the last position, which
			// checks the end of the array without scrolling.
			assertShows(grids[i][3], (ImageView) adapter.getView(grids[i][2] - 1, null, grid));
			// Position 7 must already be laid out as a child; the resulting toast must name grid i
			// + 1 and sticker 7.
			grid.performItemClick(grid.getChildAt(7), 7, adapter.getItemId(7));
			idle();
			assertEquals("Grid " + (i + 1) + ", sticker 7 picked", ShadowToast.getTextOfLatestToast());
		}
	}

	private void assertSwitches(int flipperId, int firstChild, int[] buttons, int[] selected, int[] notSelected) {
		// Clicks run from the last button back to the first, so each click moves away from the
		// child that the previous click showed.
		for (int i = buttons.length - 1; i >= 0; i--) {
			click(buttons[i]);
			// Button i must show child firstChild + i, and in the text panel the buttons' children
			// start at 1.
			assertEquals(firstChild + i, ((ViewFlipper) view(flipperId)).getDisplayedChild());
			for (int j = 0; j < buttons.length; j++) {
				assertShows(j == i ? selected[j] : notSelected[j], view(buttons[j]));
			}
		}
	}

	@Test
	public void tabsShowTheirChildAndMarkOnlyTheirIcon() {
		start();
		assertSwitches(R.id.mViewFlipper0, 0,
				new int[] {R.id.tab1_btn, R.id.tab2_btn, R.id.tab3_btn, R.id.tab4_btn},
				new int[] {R.drawable.tab1_selected, R.drawable.tab2_selected, R.drawable.tab3_selected, R.drawable.tab4_selected},
				new int[] {R.drawable.tab1_not_select, R.drawable.tab2_not_select, R.drawable.tab3_not_select, R.drawable.tab4_not_select});
	}

	@Test
	public void textPanelButtonsShowTheirChildAndMarkOnlyTheirIcon() {
		start();
		// The text panel's buttons are reached through the fourth tab.
		click(R.id.tab4_btn);
		assertSwitches(R.id.mViewFlipper1, 1,
				new int[] {R.id.font_btn, R.id.textcolor_btn, R.id.textsize_btn, R.id.textbg_btn, R.id.textalign_btn},
				new int[] {R.drawable.font_btn_selected, R.drawable.color_btn_selected, R.drawable.textsize_selected, R.drawable.bg_btn_selected, R.drawable.align_btn_selected},
				new int[] {R.drawable.font_btn_not_select, R.drawable.color_btn_not_select, R.drawable.textsize_not_select, R.drawable.bg_btn_not_select, R.drawable.align_btn_not_select});
	}

	@Test
	public void colourSwatchSetsItsColourCode() throws Exception {
		start();
		String[] codes = (String[]) field("colorCodes");
		// Twenty swatches must be laid out, and the loop then clicks one per colour code.
		assertEquals(20, ((ViewGroup) view(R.id.colorList)).getChildCount());
		for (int i = 0; i < codes.length; i++) {
			thumbnail(R.id.colorList, i).performClick();
			assertEquals(Color.parseColor(codes[i]), text().getCurrentTextColor());
		}
	}

	@Test
	public void fontThumbnailSetsItsOwnTypeface() throws Exception {
		start();
		Typeface[] fonts = (Typeface[]) field("fontType");
		// Putting the typefaces in a set proves that all 16 are distinct, so assertSame below can
		// tell one thumbnail's font from another's.
		assertEquals(16, new HashSet<>(Arrays.asList(fonts)).size());
		assertEquals(16, ((ViewGroup) view(R.id.fontList)).getChildCount());
		for (int i = 0; i < fonts.length; i++) {
			thumbnail(R.id.fontList, i).performClick();
			assertSame(fonts[i], text().getTypeface());
		}
	}

	@Test
	public void bubbleThumbnailShowsItsFullSizeBubble() throws Exception {
		start();
		int[] bubbles = (int[]) field("bubblePicsHD");
		assertEquals(25, ((ViewGroup) view(R.id.bubbleList)).getChildCount());
		for (int i = 0; i < bubbles.length; i++) {
			thumbnail(R.id.bubbleList, i).performClick();
			// Each thumbnail must put its full-size bubble, from the same index in bubblePicsHD,
			// into imageview2.
			assertShows(bubbles[i], view(R.id.imageview2));
		}
	}

	@Test
	public void seekBarSetsTextSizeToItsProgress() {
		start();
		((SeekBar) view(R.id.textSizeBar)).setProgress(30);
		// Progress is read as sp: 30 becomes 30 pixels at density 1 with font scale 1, and the
		// tolerance absorbs float rounding.
		float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, mActivity.getResources().getDisplayMetrics());
		assertEquals(expected, text().getTextSize(), 0.01f);
	}

	@Test
	public void alignButtonsSetRowsTopMiddleBottomAndColumnsLeftCentreRight() {
		start();
		int[] buttons = {R.id.alig0_btn, R.id.alig1_btn, R.id.alig2_btn, R.id.alig3_btn, R.id.alig4_btn,
				R.id.alig5_btn, R.id.alig6_btn, R.id.alig7_btn, R.id.alig8_btn};
		int[] rows = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
		int[] columns = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			// Button i maps to row i / 3 and column i % 3, so button 5 gives CENTER_VERTICAL |
			// RIGHT.
			assertEquals(rows[i / 3] | columns[i % 3], text().getGravity());
		}
	}

	@Test
	public void doneSavesTextBoxAsPngScansItNotifiesAndCloses() {
		// The provider is registered under the media authority before the dialog starts, so the
		// scan request sent after saving reaches it.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		start();
		click(R.id.tab4_btn);
		thumbnail(R.id.bubbleList, 0).performClick();
		text().setText("Happy");
		// Lets the text change settle before the text box is measured and captured.
		idle();
		View textBox = view(R.id.textbox);
		click(R.id.done_btn);

		// The cursor must be hidden when Done captures the box, so that it is not drawn into the
		// image.
		assertFalse(text().isCursorVisible());
		File file = new File(Environment.getExternalStorageDirectory(), "Birthday Frames/.temp_to_share.png");
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// The PNG must match the text box's own size, which shows that only that view was drawn.
		assertEquals(textBox.getWidth(), saved.getWidth());
		assertEquals(textBox.getHeight(), saved.getHeight());
		int middle = saved.getHeight() / 2;
		// A point a tenth across, at mid height, must show the background colour rgb(255, 204,
		// 204); OR-ing in 0xFF000000 ignores alpha.
		assertEquals(Color.rgb(255, 204, 204), saved.getPixel(saved.getWidth() / 10, middle) | 0xFF000000);
		boolean textDrawn = false;
		for (int x = 0; x < saved.getWidth(); x++) {
			// The background's red is 255, so any pixel on the middle row with red below 100
			// counts as drawn text.
			textDrawn |= Color.red(saved.getPixel(x, middle)) < 100;
		}
		assertTrue(textDrawn);
		assertEquals("Text saved", ShadowToast.getTextOfLatestToast());
		assertFalse(mDialog.isShowing());
		// The scan is recorded only after the framework's background looper is drained, which is
		// why that looper is idled here before the check.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		assertEquals(file.getPath(), MediaScanner.sScanned);
	}

	@Test
	public void doneWhenTheFileCannotBeOpenedReportsNoSave() throws Exception {
		start();
		click(R.id.tab4_btn);
		// A plain file sits where the folder should be, so the PNG cannot be written beneath it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Birthday Frames").createNewFile());
		click(R.id.done_btn);
		// The failure must stay silent, with no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		// After the failed write, savePhoto must return null rather than a path.
		assertNull(mDialog.savePhoto(true));
	}

	/** Stands in for the device's media provider, which the host lacks: it records what it is asked to scan. */
	public static class MediaScanner extends ContentProvider {

		static String sScanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Only scan_file records its path, and any other method clears it.
			sScanned = "scan_file".equals(method) ? arg : null;
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The scan does not use the remaining operations, so they answer with null or zero.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void savePhotoTrueWritesTheJpgName() {
		start();
		click(R.id.tab4_btn);
		// With true, savePhoto must return the path of the .jpg and leave that file on disk.
		String path = mDialog.savePhoto(true);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Birthday Frames/.temp_to_share.jpg").getPath(), path);
		assertTrue(new File(path).exists());
	}

	@Test
	public void touchOutsideClosesWithoutSavingOrMessage() {
		start();
		// ACTION_OUTSIDE reports a touch beyond the dialog's window, and the coordinates do not
		// matter.
		mDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		idle();
		assertFalse(mDialog.isShowing());
		// The absent folder shows that nothing was written.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Birthday Frames").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
