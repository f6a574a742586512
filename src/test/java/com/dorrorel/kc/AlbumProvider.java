package com.dorrorel.kc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The album app, as a content provider: answers the path of a picture, which is the end of its uri
 * (content://album.example/images/PATH); any other uri has no row.
 */
public class AlbumProvider extends ContentProvider {
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
		if (uri.getPath().startsWith("/images/")) {
			cursor.addRow(new Object[]{uri.getPath().substring("/images".length())});
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
