/*
 * Hosts a WebView that shows bundled HTML pages in a language chosen from the device locale, and
 * keeps a list of favorite codes in SharedPreferences. Link clicks carry commands: market URLs
 * open an external app, and "_favtoggle" URLs add or remove a code, save the list and queue
 * JavaScript feedback. When a page finishes loading, the client builds JavaScript that matches the
 * page type from the in-memory list. Both paths store the script in _CurFavJSCall and post
 * favTimerFired 100 ms later, which runs the latest stored script in the page.
 */
package com.cytario.acupressure;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {
	
	private WebView mWebView;
	/**
	 * The list is stored as a count under favListLength plus one string per index, keyed
	 * favListItem0, favListItem1 and so on.
	 */
	private String PREFS_NAME = "AcupressurePrefs";
	private String favListLengthKeyName = "favListLength";
	private String favListItemMask = "favListItem%d";
 
	private String AMMarketPrefix = "market://";
	private String AMFavTogglePagePrefix = "_favtoggle";
	
	private String maskFavAdjustImageJSCall = "adjustFavImage(%d); "; // 0=notfav, 1=fav
	private String maskFavIndexJSCall = "adjustFavVisible(%d)";
	private String maskFavAddItemJSCall = "addFavItem('%s'); "; // favcode
	private String maskFavShowToastJSCall = "showToastAlert(%d, '%s')"; // 0=removed, 1=added
	
	private String AMIndexPage = "index.html";
	private String AMFavoritesPage = "_favorites.html";
	private String AMCombPagePrefix = "comb_";
	
	/**
	 * Holds the script favTimerFired will run; each toggle or page load overwrites it, so a timer
	 * runs whatever script is stored when it fires.
	 */
	private String _CurFavJSCall = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Load webview
		mWebView = findViewById(R.id.webView);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new AMWebViewClient());
		
		// Initialize favorites
		loadFavorites();
		
		// Must come after loadFavorites, because onPageFinished reads favList for the first page.
		mWebView.loadUrl(getStartPage());
	}
	
	/**
	 * Compares only the language code; "nb" maps to the "no" folder, and any other language falls
	 * back to "en".
	 */
	private String getStartPage() {
		Locale loc = Locale.getDefault();
		String sLocale = loc.getLanguage();
		String sStartPage = "file:///android_asset/www/en/index.html";
		if (sLocale.equalsIgnoreCase("de")) {
			sStartPage = "file:///android_asset/www/de/index.html";
		} else if (sLocale.equalsIgnoreCase("fr")) {
			sStartPage = "file:///android_asset/www/fr/index.html";
		} else if (sLocale.equalsIgnoreCase("ru")) {
			sStartPage = "file:///android_asset/www/ru/index.html";
		} else if (sLocale.equalsIgnoreCase("es")) {
			sStartPage = "file:///android_asset/www/es/index.html";
		} else if (sLocale.equalsIgnoreCase("nb")) {
			sStartPage = "file:///android_asset/www/no/index.html";
		} else if (sLocale.equalsIgnoreCase("it")) {
			sStartPage = "file:///android_asset/www/it/index.html";
		}
		
		return  sStartPage;
	}
	
	private ArrayList<String> favList = null;
	private void loadFavorites() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		favList = new ArrayList<String>();
		// With no stored count the loop never runs and the list is empty; a missing item key reads
		// as "".
		int favListLength = settings.getInt(favListLengthKeyName, 0);
		for (int i=0; i<favListLength; i++) {
			String favKey = String.format(favListItemMask, i);
			String favCode = settings.getString(favKey, "");
			favList.add(favCode);
		}
	}
	
	private void saveFavorites() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		//Save the length of array to recreate the array in future
		int favListLength = favList.size();
		editor.putInt(favListLengthKeyName, favListLength);
		
		for (int i=0; i<favListLength; i++) {
			String favKey = String.format(favListItemMask, i);
			String favCode = favList.get(i);
			editor.putString(favKey, favCode);
		}
		
		// commit writes synchronously and blocks until the preferences are stored.
		editor.commit();
	}
	
	/**
	 * Removes only the first equal entry, or appends the code at the end; for example, toggling
	 * "a" on [a, b] leaves [b] and returns 0.
	 */
	private int toggleFavorite(String favCode) {
		int favResult = 0; // 0=removed, 1=added
		
		int itemPosition = -1;
		for (int i=0; i<favList.size(); i++) {
			String curListCode = favList.get(i);
			if (curListCode.equals(favCode))
			{
				itemPosition = i;
				break;
			}
		}
		if (itemPosition > -1) {
			// Remove item from Array
			favList.remove(itemPosition);
		} else {
			// Add item to Array
			favList.add(favCode);
			favResult = 1;
		}

		saveFavorites();
		return favResult;
	}
	
	@Override
	public void onBackPressed() {
		// Going back from the start page closes the app instead of navigating the history
		boolean isBackAllowed;
		// Back navigation stays inside the WebView only when there is history and the original URL
		// does not contain index.html.
		if (mWebView.canGoBack() && mWebView.getOriginalUrl().indexOf(AMIndexPage) == -1) {
			isBackAllowed = true;
		} else {
			isBackAllowed = false;
		}
		if (isBackAllowed) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	private class AMWebViewClient extends WebViewClient {
		//Here is where your code for how to handle the url 
		// This is what gets called on every page transition url
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bHandled = false;
			if (url.indexOf(AMMarketPrefix) != -1) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
				bHandled = true;
			}
			else if (url.indexOf(AMFavTogglePagePrefix) != -1) {
				// The code is the text between the first and second "=", for example "K3" from
				// "_favtoggle?code=K3"; a URL with no "=" throws ArrayIndexOutOfBoundsException.
				String[] listItems = url.split("=");
				String favCode = listItems[1];
				int favAdded = toggleFavorite(favCode);
				String favJSCall = String.format(maskFavAdjustImageJSCall, favAdded);
				String favShowToast = String.format(maskFavShowToastJSCall, favAdded, favCode);
				// Adding K3 gives "adjustFavImage(1); showToastAlert(1, 'K3')".
				_CurFavJSCall = favJSCall + favShowToast;
				Handler handler = new Handler();
				handler.postDelayed(favTimerFired, 100);
				
				bHandled = true;
			}

			return bHandled;
		}
		
		// This is the page finished. The problem here is that we must try to find out which 
		// page has been reached so we can run the appropriate JS
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(mWebView, url);
			
			String favJSCall = "";
			
			// The checks run in order, so a URL containing index.html is treated as the index page
			// even if it also contains another marker.
			if (url.indexOf(AMIndexPage) != -1) {
				int favCount = favList.size();
				favJSCall = String.format(maskFavIndexJSCall, favCount);
			} else if (url.indexOf(AMFavoritesPage) != -1) {
				for (int i=0; i<favList.size(); i++) {
					String curListCode = favList.get(i);
					String favJSCallPart = String.format(maskFavAddItemJSCall, curListCode);
					favJSCall += favJSCallPart;
				}
			} else if (url.indexOf(AMCombPagePrefix) != -1) {
				// For ".../comb_K3.html" this yields "K3"; if K3 is not a favorite, the script
				// stays empty and nothing is posted.
				String favCode = url.split(AMCombPagePrefix)[1].split("\\.")[0];
				for (int i=0; i<favList.size(); i++) {
					String curListCode = favList.get(i);
					if (curListCode.equals(favCode)) {
						favJSCall = String.format(maskFavAdjustImageJSCall, 1);
						break;
					}
				}
			}
			
			// An empty script posts nothing and leaves _CurFavJSCall unchanged.
			if (!favJSCall.equals("")) {
				_CurFavJSCall = favJSCall;
				Handler handler = new Handler();
				handler.postDelayed(favTimerFired, 100);
			}
		}
	}
	
	private Runnable favTimerFired = new Runnable() {
		public void run() {
			if (_CurFavJSCall != "") {
				// Loading a javascript: URL evaluates the script in the current page.
				mWebView.loadUrl("javascript:" + _CurFavJSCall);
			}
		}
	};

}
