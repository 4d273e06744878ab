/*
 * Launches the app's launcher activity under Robolectric and prints what its screen shows. start
 * resolves the launcher class from the package manager's launch intent and drives the activity
 * through setup. It then hands the window's decor view to print, which walks the view tree
 * depth-first.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app: the manifest's launcher activity, run in Robolectric, printing what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Registered before the activity is built, so media queries made during setup find a
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ") ==");
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field falls back to its hint, so it still shows its prompt.
			System.out.println("[" + view.getClass().getSimpleName() + "] " + (tv.getText().length() > 0 ? tv.getText() : tv.getHint()));
		} else if (view instanceof WebView) {
			// Tags become spaces and runs of whitespace collapse, e.g. "<p>Hi</p>\n<b>there</b>"
			// prints "Hi there".
			System.out.println("[WebView] " + shadowOf((WebView) view).getLastLoadData().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
