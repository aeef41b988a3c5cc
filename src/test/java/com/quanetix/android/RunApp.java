/*
 * Runs the app for a look rather than as a check: it points base_url at the server
 * StandInServer.start() opens, answers binds to SyncService, waits until the home list fills, then
 * prints every visible text and writes the screen to a PNG. The order matters, since the URL is
 * saved before MainActivity is built and the server is stopped only after the wait.
 */
package com.quanetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.SyncService;
import com.quanetix.android.utility.PropsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (not part of the test run): the server stand-in, the home screen,
 * which syncs the sample content from it on first start, the screen's texts printed and the screen
 * saved as target/screens/main.png. -Dtablet=true runs it as a landscape tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		// Qualifiers are set before anything is built, so the home screen is created in the tablet
		// configuration.
		if (Boolean.getBoolean("tablet"))
			RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h720dp-land");
		TestContent.reset();
		Application app = RuntimeEnvironment.getApplication();
		PropsLoader props = PropsLoader.getProperties(app);
		props.setProperty(PropsLoader.Property.base_url, StandInServer.start());
		props.save(app);
		// Robolectric starts no real services, so a bind to SyncService is answered with the
		// binder of a service built here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
				Robolectric.buildService(SyncService.class).create().get().onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ListView list = activity.findViewById(R.id.lv);
		// Polls up to 2000 times, 10 ms apart (about 20 s), idling the looper so sync results
		// handed back to the main thread get processed; an empty list after that does not fail the
		// run.
		for (int i = 0; i < 2000 && list.getAdapter().getCount() == 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		StandInServer.stop();
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen texts ==");
		printTexts(root);
		// Measures at the window's current size, then draws into an ARGB_8888 bitmap of that size
		// so colour and alpha are kept.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/main.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("saved " + out);
	}

	/**
	 * Walks the tree depth first, skipping hidden views with their whole subtree and printing only
	 * non-empty texts.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
