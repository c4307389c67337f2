package com.cytario.acupressure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String startPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void startPageFollowsLanguage() {
		assertEquals("file:///android_asset/www/en/index.html", startPage());
		Locale.setDefault(new Locale("nb"));
		assertEquals("file:///android_asset/www/no/index.html", startPage());
		Locale.setDefault(new Locale("pt"));
		assertEquals("file:///android_asset/www/en/index.html", startPage());
	}
}
