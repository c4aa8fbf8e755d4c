package app.ui;

import java.io.File;

/**
 * Host callbacks.
 */
public interface BrowserBridge {
    Session getSession();

    WordIndex getSettings2();

    StorageApi getStorage();

    Listeners getListeners();

    void loadUrl(String url);

    void showToast(String message);

    void runOnUi(Runnable action);

    String readText(String path);

    void setLoading(boolean loading);

    void logMessage(String message);

    String getUserAgent();

    String resolveUrl(String url, String baseUrl);

    void setProperty(String name, String value);

    boolean applyTheme(boolean forceDark);

    boolean requestDownload(Listeners.StringCallback sink, String target, String startValue, String mime);

    void postDelayed(Runnable action, long delay);

    void openFile(File file);

    void close();

    void refresh();

    boolean confirmExit(boolean force);

    void removeItem(String key);

    void clearHistory();

    void deleteFiles(String[] selection);

    void registerListener(DictionaryScreen owner);

    void hideKeyboard();

    /** Clears the find-on-page highlights of the web view. */
    void clearFind();

    /** Resets the host's view state once the home page has loaded. */
    void reset();

    void runJavaScript(String script);

    String htmlToText(String html);

    /** Opens the URL outside the program, in the system's browser. */
    void remove(String url);

    /** Tells the user that a feature is not available in this version. */
    void reportUnavailable();

    /**
     * Declares no members, so the object returned by getSession serves only as an opaque handle
     * unless it is cast.
     */
    interface Session {
    }

    /**
     * putValue and removeKey take a bare key, while containsKey and listKeys also take a group.
     */
    interface StorageApi {
        String[] listEntries(String mode, String database);

        boolean containsKey(String group, String key);

        void putValue(String key, String value);

        String[] listKeys(String group, String database);

        void removeKey(String key);
    }
}
