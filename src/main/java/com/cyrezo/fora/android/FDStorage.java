package com.cyrezo.fora.android;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.BrowserBridge;

import java.util.ArrayList;
import java.util.Map;

/**
 * Key-value storage of the host in the app's preferences: a database is a preferences file
 * ("Storage" for the bare putValue and removeKey), and a group is a key prefix "group/".
 */
public class FDStorage implements BrowserBridge.StorageApi
{
	private final Context context;

	public FDStorage(final Context context)
	{
		this.context = context;
	}

	private SharedPreferences database(final String name)
	{
		return context.getSharedPreferences(name == null ? "Storage" : name, Context.MODE_PRIVATE);
	}

	/**
	 * "key=value" for each key of the group (mode).
	 */
	@Override public String[] listEntries(final String mode, final String database)
	{
		final ArrayList<String> entries = new ArrayList<>();
		for (final Map.Entry<String, ?> entry : database(database).getAll().entrySet())
		{
			if (entry.getKey().startsWith(mode + "/")) entries.add(entry.getKey().substring(mode.length() + 1) + "=" + entry.getValue());
		}
		return entries.toArray(new String[0]);
	}

	@Override public boolean containsKey(final String group, final String key)
	{
		return database(null).contains(group + "/" + key);
	}

	@Override public void putValue(final String key, final String value)
	{
		database(null).edit().putString(key, value).apply();
	}

	@Override public String[] listKeys(final String group, final String database)
	{
		final ArrayList<String> keys = new ArrayList<>();
		for (final String key : database(database).getAll().keySet())
		{
			if (key.startsWith(group + "/")) keys.add(key.substring(group.length() + 1));
		}
		return keys.toArray(new String[0]);
	}

	@Override public void removeKey(final String key)
	{
		database(null).edit().remove(key).apply();
	}
}
