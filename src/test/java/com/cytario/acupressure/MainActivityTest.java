package com.cytario.acupressure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String ASSETS = "file:///android_asset/";

	/** Starts the activity in the language and checks that the page it loads is in the assets. */
	private static String startPage(String language) throws IOException {
		Locale.setDefault(new Locale(language));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
		activity.getAssets().open(url.substring(ASSETS.length())).close();
		return url;
	}

	@Test
	public void startPageFollowsLanguage() throws IOException {
		for (String language : new String[] {"en", "de", "fr", "ru", "es", "it"}) {
			assertEquals(ASSETS + "www/" + language + "/index.html", startPage(language));
		}
		assertEquals(ASSETS + "www/no/index.html", startPage("nb"));
		assertEquals(ASSETS + "www/en/index.html", startPage("pt"));
	}
}
