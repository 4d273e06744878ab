package com.example.aarmsdoctorapp;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherShowsTheLoginForm() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertEquals("Email ID", ((EditText) activity.findViewById(R.id.email)).getHint().toString());
		assertEquals("Password", ((EditText) activity.findViewById(R.id.pwd)).getHint().toString());
		assertEquals("Login", ((Button) activity.findViewById(R.id.login)).getText().toString());
		WebView page = activity.findViewById(R.id.webView1);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Not yet registered ?"));
		assertTrue(shadowOf(page).getWebViewClient() instanceof WebViewClientRegistration);
	}
}
