package com.cyrezo.fora.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import app.ui.WordIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The Android platform object: the app's folders under its files folder, the storage volumes,
 * memory and system facts, and the system screens for files and storage.
 */
public class FDPlatform implements WordIndex
{
	private final Activity activity;
	private final SharedPreferences preferences;
	private File base;
	private String[] storageRoots;
	private String systemInfo;

	public FDPlatform(final Activity activity, final SharedPreferences preferences)
	{
		this.activity = activity;
		this.preferences = preferences;
	}

	/**
	 * Makes the app's folders under its files folder.
	 */
	@Override public void init()
	{
		base = activity.getFilesDir();
		new File(getExportDirectory()).mkdirs();
	}

	/**
	 * Reads the mounted storage volumes again: each app folder on a volume lies under the volume's
	 * root, before "/Android/data/".
	 */
	@Override public void sync()
	{
		final ArrayList<String> roots = new ArrayList<>();
		for (final File dir : activity.getExternalFilesDirs(null))
		{
			if (dir == null) continue;
			final String path = dir.getAbsolutePath();
			final int end = path.indexOf("/Android/data/");
			roots.add(end > 0 ? path.substring(0, end) : path);
		}
		storageRoots = roots.isEmpty() ? null : roots.toArray(new String[0]);
	}

	@Override public void load()
	{
		systemInfo = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
			+ Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The web views before Android 4.4 are not Chromium's.
	 */
	@Override public boolean isLegacy()
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	@Override public String getSystemInfo()
	{
		return systemInfo;
	}

	@Override public boolean isOffline()
	{
		final NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network == null || !network.isConnected();
	}

	@Override public String getBaseDirectory()
	{
		return base.getAbsolutePath();
	}

	@Override public String getExportDirectory()
	{
		return new File(base, "Export").getAbsolutePath();
	}

	/**
	 * The web view reads the page's files through file URLs.
	 */
	@Override public boolean isEmbedded()
	{
		return false;
	}

	/**
	 * The shared storage where the user keeps files, else the app's own folder.
	 */
	@Override public String getHomeDirectory()
	{
		final String device = getDeviceRoot();
		return device != null ? device : getBaseDirectory();
	}

	/**
	 * Paths are shown whole on Android.
	 */
	@Override public String getBasePath()
	{
		return null;
	}

	@Override public String getDefaultPath()
	{
		return getHomeDirectory();
	}

	@Override public String[] getStorageRoots()
	{
		return storageRoots;
	}

	@Override public String getDeviceRoot()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	@Override public long freeMemory()
	{
		return memoryInfo().availMem;
	}

	@Override public long totalMemory()
	{
		return memoryInfo().totalMem;
	}

	private ActivityManager.MemoryInfo memoryInfo()
	{
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	@Override public long getMemoryInUse()
	{
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override public long getMaxMemory()
	{
		return Runtime.getRuntime().maxMemory();
	}

	@Override public boolean isAndroid()
	{
		return true;
	}

	/**
	 * The Android edition is the free one that the full version (a licence code) extends.
	 */
	@Override public int platformKind()
	{
		return 3;
	}

	@Override public boolean showFile(final String path)
	{
		try
		{
			activity.startActivity(viewIntent(new File(path)));
			return true;
		}
		catch (final RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Views the file with the app that the system picks for its type, through FDFileProvider.
	 */
	static Intent viewIntent(final File file)
	{
		final String name = file.getName();
		final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
			name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
		return new Intent(Intent.ACTION_VIEW).setDataAndType(FDFileProvider.uriFor(file), file.isDirectory() ? "resource/folder" : type)
			.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * Offers the Dictionaries folder of each volume the app may write to; the chosen one becomes
	 * the stored "AppDataDirectory" and the activity starts again on it.
	 */
	@Override public void openInBrowser()
	{
		final ArrayList<String> folders = new ArrayList<>();
		folders.add(new File(getBaseDirectory(), "Alpus.Config/Dictionaries").getAbsolutePath());
		for (final File dir : activity.getExternalFilesDirs(null))
		{
			if (dir != null) folders.add(new File(dir, "Dictionaries").getAbsolutePath());
		}
		final String[] items = folders.toArray(new String[0]);
		new AlertDialog.Builder(activity)
			.setTitle(R.string.storage_title)
			.setItems(items, (dialog, which) ->
			{
				new File(items[which]).mkdirs();
				preferences.edit().putString("AppDataDirectory", items[which]).commit();
				activity.recreate();
			})
			.show();
	}

	/**
	 * Asks the system to let the app read the device's files.
	 */
	@Override public void copyToClipboard()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
				Uri.parse("package:" + activity.getPackageName())));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}
	}
}
