package com.cyrezo.fora.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.platform.Platform;
import app.ui.BrowserBridge;
import app.ui.DictionaryScreen;
import app.ui.Listeners;
import app.ui.WordIndex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The program's start on Android: the host of DictionaryScreen. The page in the web view sends its
 * command strings through the JavaScript interface "host" (host.send(command)); link taps go to
 * handleUrl; the search box sends InputChange and InputSubmit as the page would; the toolbar
 * buttons (0 the search button, 1 to 5 the toolbar buttons) report a tap as
 * setDialogState(index, true) and a long press as setDialogState(index, false).
 */
public class FDActivity extends Activity implements BrowserBridge
{
	public FDWebView webView;
	public FDEditText searchBox;
	public final FDButton[] buttons = new FDButton[6];
	public DictionaryScreen screen;
	private ProgressBar progress;
	LinearLayout toolbar;
	private SharedPreferences preferences;
	private FDPlatform platform;
	private FDListeners listeners;
	private FDStorage storage;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Under Robolectric the JVM's properties name the desktop system; this host is Android there too.
		if (!Platform.isAndroid()) Platform.current = new Platform(4, "Android");
		preferences = getSharedPreferences("Settings", MODE_PRIVATE);
		platform = new FDPlatform(this, preferences);
		listeners = new FDListeners(this, preferences, new FDStore());
		storage = new FDStorage(this);

		webView = new FDWebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new PageBridge(), "host");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override public boolean shouldOverrideUrlLoading(final WebView view, final String url)
			{
				return screen.handleUrl(url);
			}
		});
		final GestureDetector swipes = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override public boolean onFling(final MotionEvent start, final MotionEvent end, final float velocityX, final float velocityY)
			{
				return start != null && Math.abs(velocityX) > Math.abs(velocityY) && screen.onSwipe(velocityX > 0 ? 1 : 2);
			}
		});
		webView.setOnTouchListener((view, event) -> swipes.onTouchEvent(event));

		searchBox = new FDEditText(this);
		searchBox.setSingleLine(true);
		searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchBox.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

			@Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

			@Override public void afterTextChanged(final Editable s)
			{
				screen.acknowledgeMessage("InputChange" + s);
			}
		});
		// A hardware Enter key calls this on key down and again on key up.
		searchBox.setOnEditorActionListener((view, actionId, event) ->
		{
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) screen.acknowledgeMessage("InputSubmit" + view.getText());
			return true;
		});

		toolbar = new LinearLayout(this);
		toolbar.addView(searchBox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		for (int i = 0; i < buttons.length; i++)
		{
			final int index = i;
			buttons[i] = new FDButton(this);
			buttons[i].setImageResource(i == 0 ? R.drawable.button_search : R.drawable.button_toolbar);
			buttons[i].setContentDescription(i == 0 ? getString(R.string.button_search) : getString(R.string.button_toolbar, i));
			buttons[i].setOnClickListener(view -> screen.setDialogState(index, true));
			buttons[i].setOnLongClickListener(view ->
			{
				screen.setDialogState(index, false);
				return true;
			});
			toolbar.addView(buttons[i]);
		}
		progress = new ProgressBar(this);
		progress.setVisibility(View.GONE);
		toolbar.addView(progress);

		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(toolbar);
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		applyTheme(false);

		screen = new DictionaryScreen(this);
	}

	/**
	 * The page's JavaScript interface "host": each command string goes to the screen.
	 */
	public class PageBridge
	{
		@JavascriptInterface public void send(final String command)
		{
			screen.acknowledgeMessage(command);
		}
	}

	@Override public void onBackPressed()
	{
		if (!screen.onBackPressed()) super.onBackPressed();
	}

	@Override protected void onPause()
	{
		super.onPause();
		screen.onPause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		screen.onResume();
	}

	@Override protected void onDestroy()
	{
		screen.onDestroy();
		super.onDestroy();
	}

	/**
	 * This host keeps no session.
	 */
	@Override public Session getSession()
	{
		return null;
	}

	@Override public WordIndex getSettings2()
	{
		return platform;
	}

	@Override public StorageApi getStorage()
	{
		return storage;
	}

	@Override public Listeners getListeners()
	{
		return listeners;
	}

	/**
	 * Loads a whole HTML page; its file URLs are absolute.
	 */
	@Override public void loadUrl(final String html)
	{
		webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
	}

	@Override public void showToast(final String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override public void runOnUi(final Runnable action)
	{
		handler.post(action);
	}

	@Override public void postDelayed(final Runnable action, final long delay)
	{
		handler.postDelayed(action, delay);
	}

	/**
	 * The text of a UTF-8 file, null when it cannot be read.
	 */
	@Override public String readText(final String path)
	{
		try (InputStream in = new FileInputStream(path))
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
		catch (final Exception e)
		{
			return null;
		}
	}

	@Override public void setLoading(final boolean loading)
	{
		runOnUi(() -> progress.setVisibility(loading ? View.VISIBLE : View.GONE));
	}

	@Override public void logMessage(final String message)
	{
		Log.i("FDActivity", message);
	}

	/**
	 * The clipboard's text, "" when it holds none.
	 */
	@Override public String getUserAgent()
	{
		final ClipData clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
		return clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(this).toString() : "";
	}

	/**
	 * The stored setting, or the default when none is stored.
	 */
	@Override public String resolveUrl(final String key, final String defaultValue)
	{
		return preferences.getString(key, defaultValue);
	}

	/**
	 * Stores a setting; null removes it.
	 */
	@Override public void setProperty(final String name, final String value)
	{
		if (value == null) preferences.edit().remove(name).apply();
		else preferences.edit().putString(name, value).apply();
	}

	/**
	 * The page has its own night colours; the host's views follow them.
	 */
	@Override public boolean applyTheme(final boolean dark)
	{
		toolbar.setBackgroundColor(dark ? Color.rgb(0x21, 0x21, 0x21) : Color.rgb(0xEE, 0xEE, 0xEE));
		searchBox.setTextColor(dark ? Color.WHITE : Color.BLACK);
		webView.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
		return true;
	}

	/**
	 * The page's own prompt serves on Android.
	 */
	@Override public boolean requestDownload(final Listeners.StringCallback sink, final String title, final String message, final String defaultValue)
	{
		return false;
	}

	/**
	 * Plays a sound; any other file goes to the app that the system picks for its type.
	 */
	@Override public void openFile(final File file)
	{
		final Intent view = FDPlatform.viewIntent(file);
		if (view.getType() != null && view.getType().startsWith("audio/"))
		{
			final MediaPlayer player = new MediaPlayer();
			player.setOnCompletionListener(MediaPlayer::release);
			try
			{
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				player.start();
			}
			catch (final Exception e)
			{
				player.release();
				Log.w("FDActivity", e);
			}
		}
		else if (!platform.showFile(file.getAbsolutePath()))
		{
			Log.w("FDActivity", "No app opens " + file);
		}
	}

	/**
	 * Puts the search box in focus, with the keyboard.
	 */
	@Override public void close()
	{
		searchBox.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchBox, 0);
	}

	/**
	 * Quits.
	 */
	@Override public void refresh()
	{
		finish();
	}

	@Override public boolean confirmExit(final boolean force)
	{
		if (force) finish();
		return force;
	}

	/**
	 * Sets the search box's text; its change reaches the screen as InputChange, which knows it.
	 */
	@Override public void removeItem(final String text)
	{
		searchBox.setText(text);
		searchBox.setSelection(searchBox.length());
	}

	/**
	 * Before a menu: the keyboard goes and the search box lets go of the focus.
	 */
	@Override public void clearHistory()
	{
		hideKeyboard();
		searchBox.clearFocus();
	}

	/**
	 * The page shows the list itself; this host has no list of its own.
	 */
	@Override public void deleteFiles(final String[] selection)
	{
	}

	@Override public void registerListener(final DictionaryScreen owner)
	{
		screen = owner;
	}

	@Override public void hideKeyboard()
	{
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	@Override public void clearFind()
	{
		webView.clearMatches();
	}

	/**
	 * The home page starts the web view's history again.
	 */
	@Override public void reset()
	{
		webView.clearHistory();
	}

	@Override public void runJavaScript(final String script)
	{
		webView.evaluateJavascript(script, null);
	}

	@Override public String htmlToText(final String html)
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html)).toString();
	}

	@Override public void remove(final String url)
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (final ActivityNotFoundException e)
		{
			Log.w("FDActivity", e);
		}
	}

	@Override public void reportUnavailable()
	{
		Toast.makeText(this, R.string.unavailable, Toast.LENGTH_LONG).show();
	}
}
