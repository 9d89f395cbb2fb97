package com.bridera.launcher.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class AbsCommonTable {

	protected ContentResolver mContentResolver;
	private static final String CONTENT_URI_BASE =
		"content://" + CommonProvider.AUTHORITY + "/";

	public AbsCommonTable(Context context) {
		mContentResolver = context.getContentResolver();
	}

	public abstract String getTableName();

	/**
	 * Builds a single-segment URI, the only form the provider's insert, delete and update accept.
	 */
	public Uri getConntentURI() {
		return Uri.parse(CONTENT_URI_BASE + getTableName());
	}

	public Cursor query(String[] projection, String selection,
						   String[] selectionArgs, String sortOrder) {
		return mContentResolver.query(getConntentURI(), projection, selection,
						selectionArgs, sortOrder);
	}

	public Uri insert(ContentValues contentValues) {
		return mContentResolver.insert(getConntentURI(), contentValues);
	}

	public int delete(String selection, String[] selectionArgs) {
		return mContentResolver.delete(getConntentURI(), selection, selectionArgs);
	}

	public int update(ContentValues contentValues, String selection,
					  String[] selectionArgs) {
		return mContentResolver.update(getConntentURI(), contentValues, selection, selectionArgs);
	}
}
