/*
 * Exposes common.db tables through a ContentProvider, where the first path segment of each URI
 * names the table. UriParams converts the URI and the caller's selection into the table name and
 * WHERE clause that the SQLiteDatabase helpers receive. Query also accepts a table/id URI and
 * turns it into an _id filter. Insert, delete and update accept only single-segment URIs.
 */
package com.bridera.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class CommonProvider extends ContentProvider {
	public static final String AUTHORITY = "com.bridera.launcher.common".intern();
	private CommonDatabase database;

	@Override
	public boolean onCreate() {
		database = new CommonDatabase(getContext());
		// Only the helper is built here; the database file is opened lazily on the first getDB
		// call.
		return false;
	}

	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		UriParams args = new UriParams(uri, selection, selectionArgs);
		return queryRecords(args.tableName, projection, args.selection, args.selectionArgs, sortOrder);
	}

	@Nullable
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		UriParams args = new UriParams(uri);
		long id = insertRecord(args.tableName, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which yields null. Otherwise the row id is
		// appended, e.g. .../items with id 7 becomes .../items/7.
		return id >= 0 ? ContentUris.withAppendedId(uri, id) : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		UriParams args = new UriParams(uri);
		// The caller's selection is passed straight through, since the single-argument UriParams
		// leaves its own selection null.
		return deleteRecords(args.tableName, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		UriParams args = new UriParams(uri);
		return updateRecords(args.tableName, values, selection, selectionArgs);
	}

	public long insertRecord(String table, String nullColumnHack, ContentValues args) {
		SQLiteDatabase db = database.getDB();
		return db.insert(table, nullColumnHack, args);
	}

	public int updateRecords(String table, ContentValues args, String selection,
					  String[] selectionArgs) {
		SQLiteDatabase db = database.getDB();
		return db.update(table, args, selection, selectionArgs);
	}

	public int deleteRecords(String table, String whereClause,
					  String[] whereArgs) {
		SQLiteDatabase db = database.getDB();
		return db.delete(table, whereClause, whereArgs);
	}

	public Cursor queryRecords(String table, String[] projection, String selection,
						   String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = database.getDB();
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	public static class UriParams {
		public final String tableName;
		public final String selection;
		public final String[] selectionArgs;

		public UriParams(Uri uri, String selection, String[] selectionArgs) {
			if (uri.getPathSegments().size() == 1) {
				tableName = uri.getPathSegments().get(0);
				this.selection = selection;
				this.selectionArgs = selectionArgs;
			} else if (uri.getPathSegments().size() != 2) {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			} else if (!TextUtils.isEmpty(selection)) {
				throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
			} else {
				tableName = uri.getPathSegments().get(0);
				// ContentUris.parseId reads the last segment as a long and throws
				// NumberFormatException if it is not numeric.
				this.selection = "_id=" + ContentUris.parseId(uri);
				this.selectionArgs = null;
			}
		}

		/**
		 * Used by insert, delete and update, which reject id URIs with IllegalArgumentException.
		 */
		UriParams(Uri uri) {
			if (uri.getPathSegments().size() != 1) {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			} else {
				tableName = uri.getPathSegments().get(0);
				selection = null;
				selectionArgs = null;
			}
		}

	}
}
