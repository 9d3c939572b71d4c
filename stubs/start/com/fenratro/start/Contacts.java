/*
 * The device's contacts (a provider for com.android.contacts): the contacts the start's "pick" lines add,
 * answered to the queries the game makes for a picked contact, its phone numbers and its emails.
 */
package com.fenratro.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends ContentProvider {
	/** name, number, email; the id is the index + 1 */
	static final List<String[]> people = new ArrayList<>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		if (path.startsWith("/contacts/")) {
			int id = Integer.parseInt(uri.getLastPathSegment());
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
			String[] person = people.get(id - 1);
			cursor.addRow(new Object[] { id, person[0], person[1].isEmpty() ? "0" : "1" });
			return cursor;
		}
		String[] person = people.get(Integer.parseInt(selection.replaceAll("\\D", "")) - 1);
		MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
		cursor.addRow(new Object[] { path.endsWith("phones") ? person[1] : person[2] });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
