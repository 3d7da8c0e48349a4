/*
 * Shows one web page: it inflates activity_moreapps and loads the address in the url_moreapps
 * string resource into its WebView, with no WebView settings changed before loading.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The cross-promotion page of the publisher's other apps, loaded from url_moreapps.
 */
public class MoreAppsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapps);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getString(R.string.url_moreapps));
	}
}
