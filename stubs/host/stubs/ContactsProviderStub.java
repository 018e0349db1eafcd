/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric, the host, does not have. Keeps raw contacts and their data rows in SQLite; one
 * raw contact is one contact, so contact_id is the raw contact's id.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.Arrays;

public class ContactsProviderStub extends ContentProvider {
	private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7, data8, data9, data10";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, "
				+ DATA_COLUMNS.replace(",", " TEXT,") + " TEXT)");
		// As in the real provider's default projections, _id and the data columns do not come first.
		db.execSQL("CREATE VIEW contacts AS SELECT CAST(r._id AS TEXT) AS lookup, r._id AS _id,"
				+ " (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
				+ " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM raw_contacts r");
		db.execSQL("CREATE VIEW data_view AS SELECT _id, raw_contact_id AS contact_id, raw_contact_id,"
				+ " CAST(raw_contact_id AS TEXT) AS lookup, mimetype, " + DATA_COLUMNS + " FROM data");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/contacts")) {
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		}
		String mimetype = path.equals("/data/phones") ? Phone.CONTENT_ITEM_TYPE
				: path.equals("/data/emails") ? Email.CONTENT_ITEM_TYPE : null;
		if (mimetype != null) {
			selection = (selection == null ? "" : "(" + selection + ") AND ") + "mimetype = ?";
			String[] args = selectionArgs == null ? new String[0] : selectionArgs;
			selectionArgs = Arrays.copyOf(args, args.length + 1);
			selectionArgs[args.length] = mimetype;
		} else if (!path.equals("/data")) {
			// Only these paths are served; the real provider also answers raw_contacts and lookup
			// URIs.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any path but /raw_contacts inserts a data row, even /contacts, which the real provider
		// refuses.
		String table = uri.getPath().equals("/raw_contacts") ? "raw_contacts" : "data";
		long id = db.insertOrThrow(table, table.equals("data") ? null : "account_type", values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		// This always returns null; the real provider names a MIME type for each URI.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This throws where the real provider updates rows.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// This throws where the real provider deletes rows.
		throw new UnsupportedOperationException("delete " + uri);
	}
}
