/*
 * Runs the app from its manifest under Robolectric. It finds the launcher intent, loads the named
 * activity class and takes it through setup, then drains the main looper so posted work has
 * finished. Only after that does it render the latest dialog's decor view to a PNG and print the
 * file's path.
 */
package com.selravik.happy_birthday_frames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: launches the manifest's launcher activity as
 * the launcher would and saves a picture of the dialog it opens to target/menu-dialog.png. Not a
 * test; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Class.forName throws ClassNotFoundException if the manifest names a class that is not on
		// the classpath; the unchecked cast relies on the launcher component being an Activity.
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		Robolectric.buildActivity(launcher, launch).setup();
		// The paused main looper runs only when idled, so the dialog's queued layout and posted
		// work complete here before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A relative path, resolved against the working directory; the target directory must
		// already exist, or FileOutputStream throws.
		File picture = new File("target/menu-dialog.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			ChoiceStickerBg.getBitmapFromView(window).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(launcher.getSimpleName() + " opened the sticker dialog; picture: " + picture.getAbsolutePath());
	}
}
