package com.cyrezo.fora.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a file to the app that views it, read only, as a content URI: since Android 7 a file URI
 * may not leave the app. The provider is not exported, so a viewer reads only the URI that its
 * view intent grants.
 */
public class FDFileProvider extends ContentProvider
{
	static final String AUTHORITY = "com.cyrezo.fora.android.files";

	static Uri uriFor(final File file)
	{
		return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
	}

	@Override public boolean onCreate()
	{
		return true;
	}

	@Override public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override public String getType(final Uri uri)
	{
		return FDPlatform.viewIntent(new File(uri.getPath())).getType();
	}

	/**
	 * The columns that a provider of openable URIs must answer: the file's name and size.
	 */
	@Override public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		final File file = new File(uri.getPath());
		final MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[] {file.getName(), file.length()});
		return cursor;
	}

	@Override public Uri insert(final Uri uri, final ContentValues values)
	{
		return null;
	}

	@Override public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		return 0;
	}

	@Override public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		return 0;
	}
}
