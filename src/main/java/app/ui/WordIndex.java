package app.ui;

/**
 * The platform object that the host hands out through BrowserBridge.getSettings2 and that
 * DictionaryScreen keeps in its static platform field: folders, storage, memory and system facts of
 * the device the program runs on. Paths are absolute; null means the platform has none.
 */
public interface WordIndex {
    /** Called once at start, before sync and load. */
    void init();

    void sync();

    void load();

    /** True when the web view is too old for the modern page script. */
    boolean isLegacy();

    String getSystemInfo();

    boolean isOffline();

    /** The folder that holds Alpus.Config. */
    String getBaseDirectory();

    String getExportDirectory();

    /** True when files are to be given to the page as data URIs instead of file URLs. */
    boolean isEmbedded();

    String getHomeDirectory();

    /** Paths are shown relative to this folder; null shows them whole. */
    String getBasePath();

    /** Where the file chooser starts. */
    String getDefaultPath();

    /** The roots of the mounted storage volumes, or null when there are none to choose from. */
    String[] getStorageRoots();

    /** Same as getStorageRoots. */
    default String[] getNames() {
        return getStorageRoots();
    }

    /** Non-null when paths on the device mean something to the user. */
    String getDeviceRoot();

    /** Free and total memory of the device in bytes, -1 when unknown. */
    long freeMemory();

    long totalMemory();

    /** Memory the program uses and may use at most, in bytes, -1 when unknown. */
    long getMemoryInUse();

    long getMaxMemory();

    boolean isAndroid();

    /** 1 or 2: editions that always save; 3: the edition whose saving needs the full version. */
    int platformKind();

    /** Same as platformKind. */
    default int getEdition() {
        return platformKind();
    }

    /** Shows the file in the system's file manager; false when that is not possible. */
    boolean showFile(String path);

    /** Options menu "change storage": lets the user move the app data folder to another volume. */
    void openInBrowser();

    /** Options menu "Manage Device Files": asks the system for access to the device's files. */
    void copyToClipboard();
}
