/*
 * Drives the real MainActivity from the console: main runs the run test through JUnitCore, and run
 * reads commands from standard input. "start" builds the activity, "back" presses Back, and any
 * other line is a link resolved against the current page. The Engine shadow stands in for the
 * WebView, printing pages and scripts and calling the app's page-finished callback. After each
 * command the main looper is advanced 100 ms, then any started intent and whether the app closed
 * are printed.
 */
package com.cytario.acupressure;

// Stands in for the device and the WebView engine: starts the real MainActivity under Robolectric,
// plays the input lines (README) and prints what the app does.

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Engine.class)
public class Start {

	public static void main(String[] args) {
		if (args.length > 0) {
			// JUnitCore takes no arguments for the test, so the language is passed as a system
			// property.
			System.setProperty("start.language", args[0]);
		}
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's main thread would keep the JVM alive
	}

	/** The engine: a page load enters the history, then calls the app's page-finished callback. */
	@Implements(WebView.class)
	public static class Engine extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			if (url.startsWith("javascript:")) {
				// Drops the 11-character "javascript:" prefix.
				System.out.println("script: " + url.substring(11));
			} else {
				// The entry goes in first so finished() reports the new page as current.
				pushEntryToHistory(url);
				finished();
			}
		}

		@Implementation
		protected void goBack() {
			// The base shadow pops the history; finished() then reports the page now showing.
			super.goBack();
			finished();
		}

		private void finished() {
			System.out.println("page: " + getOriginalUrl());
			getWebViewClient().onPageFinished((WebView) realView, getOriginalUrl());
		}
	}

	private MainActivity activity;

	@Test
	public void run() throws IOException {
		String language = System.getProperty("start.language");
		if (language != null) {
			Locale.setDefault(new Locale(language));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The first command is a built-in "start", so an activity exists before input is read; end
		// of input stops the loop.
		for (String line = "start"; line != null; line = in.readLine()) {
			System.out.println("> " + line);
			if (line.equals("start")) {
				activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			} else if (line.equals("back")) {
				activity.onBackPressed();
			} else {
				WebView webView = activity.findViewById(R.id.webView);
				String url = URI.create(webView.getOriginalUrl()).resolve(line).toString()
						.replaceFirst("^file:/(?!/)", "file:///");
				// Only a URL the app does not intercept is loaded as a page.
				if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
					webView.loadUrl(url);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Null when the command started no other activity.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				System.out.println("intent: " + intent.getAction() + " " + intent.getData());
			}
			if (activity.isFinishing()) {
				System.out.println("the app closed");
			}
		}
	}
}
