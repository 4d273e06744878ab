package com.example.aarmsdoctorapp;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientRegistration extends WebViewClient {
  private Context context;

  public WebViewClientRegistration(Context context) {
    this.context = context;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean result = true;
    // Returning true keeps the WebView from loading this URL itself. The match is exact, so a
    // trailing slash or query string falls through.
    if ( url.equals("doctorapp://second_activity")) {
      Intent i = new Intent(context, RegistrationActivity.class);
      context.startActivity(i);
    } else {
      result = super.shouldOverrideUrlLoading(view, url);
    }
    return result;
  }
}
