/*
 * Manual Robolectric run of the whole app, with no assertions. It points the saved server
 * addresses at a local port and starts QLMainActivity. It then drives the notice service that the
 * activity requested until the service stops or 15 seconds pass. Finally it lays the window out at
 * 720x1280, prints every visible non-empty text and saves a PNG of the screen.
 */
package com.sellalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.service.ImportantNoticeService;
import com.sellalia.main.activity.QLMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric against a running stand-in (README): not part of the test suite.
 * mvn -B test -Dtest=AppRun -Dstandin.port=9100
 * Prints what QLMainActivity shows and saves target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		QlMobileApp app = QlMobileApp.getInstance();
		// The port comes from a system property and is 9100 when unset. All three addresses get
		// the same value and are written before the activity is built.
		String address = "127.0.0.1:" + Integer.getInteger("standin.port", 9100);
		app.spUtils.putString("addr_hq", address);
		app.spUtils.putString("addr_qq", address);
		app.spUtils.putString("addr_gp", address);
		QLMainActivity activity = Robolectric.buildActivity(QLMainActivity.class).setup().get();

		// the notice service that QLMainActivity started, run until it stops itself
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<ImportantNoticeService> service =
				Robolectric.buildService(ImportantNoticeService.class, intent).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 15000;
		// Each pass advances the main looper by 20 ms and sleeps 20 ms of real time, so work on
		// other threads can progress.
		while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		System.out.println(shadowOf(service.get()).isStoppedBySelf() ? "notice service done" : "notice service still running");
		activity.switchTab(0);

		View root = activity.getWindow().getDecorView();
		// Explicit measure and layout at a fixed size give the views and the bitmap the same known
		// dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		System.out.println("---- QLMainActivity ----");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw produce real pixels.
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getPath());
	}

	private static void print(View view) {
		// INVISIBLE and GONE views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses are printed too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
