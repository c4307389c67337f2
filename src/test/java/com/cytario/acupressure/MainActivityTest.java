/*
 * Checks MainActivity under Robolectric: which bundled start page each language opens, how the app
 * intercepts favourite-toggle and store links, that favourites outlast a fresh activity and reach
 * later pages as scripts, and how Back moves through history or closes the app. Each test first
 * calls start() to build the activity and grab its WebView and shadow. The other helpers then
 * drive the app by asking its WebViewClient to intercept a URL or by replaying a page load. The
 * main looper is advanced 100 ms so the app's delayed script load lands before the last loaded URL
 * is read.
 */
package com.cytario.acupressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Prefix of every bundled asset URL; startPage strips it to get an asset path.
	 */
	private static final String ASSETS = "file:///android_asset/";
	private static final String WWW = ASSETS + "www/";
	private static final String MARKET = "market://details?id=com.cytario.acupressure";

	private MainActivity activity;
	private WebView webView;
	private ShadowWebView engine;

	/**
	 * Builds a new activity each call, so a test can call it again to mimic a restart.
	 */
	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView);
		engine = shadowOf(webView);
	}

	/** Starts the activity in the language and checks that the page it loads is in the assets. */
	private String startPage(String language) throws IOException {
		Locale.setDefault(new Locale(language));
		start();
		String url = engine.getLastLoadedUrl();
		activity.getAssets().open(url.substring(ASSETS.length())).close();
		return url;
	}

	/** The last URL loaded once the app's delayed script had its 100 ms. */
	private String loaded() {
		// Runs main-looper tasks posted up to 100 ms ahead, so delayed loadUrl calls have been
		// recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return engine.getLastLoadedUrl();
	}

	private boolean tap(String url) {
		// True means the app handled the URL itself and the WebView must not load it.
		return engine.getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** Plays the engine's page load: history entry, then the app's page-finished callback. */
	private String open(String page) {
		// The shadow WebView only records loadUrl, so history and the page-finished callback are
		// replayed by hand.
		webView.loadUrl(WWW + page);
		engine.pushEntryToHistory(WWW + page);
		engine.getWebViewClient().onPageFinished(webView, WWW + page);
		// If the app loads no script, this is still the page URL itself.
		return loaded();
	}

	@Test
	public void startPageFollowsLanguage() throws IOException {
		for (String language : new String[] {"en", "de", "fr", "ru", "es", "it"}) {
			assertEquals(WWW + language + "/index.html", startPage(language));
		}
		// Norwegian Bokmål maps to the "no" folder.
		assertEquals(WWW + "no/index.html", startPage("nb"));
		// A language without its own pages falls back to English.
		assertEquals(WWW + "en/index.html", startPage("pt"));
	}

	@Test
	public void favouriteToggleAddsThenRemoves() {
		start();
		assertTrue(tap(WWW + "_favtoggle?c=7"));
		// The first toggle adds code 7 (state 1), the second removes it (state 0).
		assertEquals("javascript:adjustFavImage(1); showToastAlert(1, '7')", loaded());
		assertTrue(tap(WWW + "_favtoggle?c=7"));
		assertEquals("javascript:adjustFavImage(0); showToastAlert(0, '7')", loaded());
	}

	@Test
	public void favouritesLastAndShowOnPages() {
		start();
		tap(WWW + "_favtoggle?c=7");
		tap(WWW + "_favtoggle?c=3");
		// A fresh activity, so favourites must have been stored beyond the first one.
		start();
		// Two favourites were added, so the count is 2.
		assertEquals("javascript:adjustFavVisible(2)", open("en/index.html"));
		// Items come in the order they were toggled: 7, then 3.
		assertEquals("javascript:addFavItem('7'); addFavItem('3'); ", open("_favorites.html"));
		// Code 3 is a favourite, so its image shows state 1.
		assertEquals("javascript:adjustFavImage(1); ", open("comb_3.html"));
		// Code 5 is not a favourite, so no script follows the page.
		assertEquals(WWW + "comb_5.html", open("comb_5.html"));
	}

	@Test
	public void storeLinkOpensAnotherApp() {
		start();
		assertTrue(tap(MARKET));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MARKET, intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void backGoesBackButClosesOnStartPage() {
		start();
		engine.pushEntryToHistory(WWW + "comb_1.html");
		engine.pushEntryToHistory(WWW + "comb_2.html");
		activity.onBackPressed();
		// One Back pops one entry, from comb_2 to comb_1.
		assertEquals(WWW + "comb_1.html", webView.getOriginalUrl());
		assertFalse(activity.isFinishing());
		// On the start page Back finishes the activity even though history remains.
		engine.pushEntryToHistory(WWW + "en/index.html");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
