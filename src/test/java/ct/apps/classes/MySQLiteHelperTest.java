/*
 * Exercises MySQLiteHelper on a Robolectric database: storing service lines, keeping one Backups
 * row, reading large tables and upgrading. rows counts what getTableData returns for a table and
 * closes the cursor.
 */
package ct.apps.classes;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables that Backup fills and sends and that Restore fills from the service's lines. */
@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {
	private final MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());

	private int rows(String table) {
		Cursor c = db.getTableData(table, "");
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void savesAServiceLineWithAnEmptyValue() {
		// A value may be empty after ":=:", as in "NickName:=:", and the line still yields a row.
		assertTrue(db.saveToSqlite("Devices", new String[] { "==Start of Device==", "DeviceID:=:d1", "UserID:=:1",
				"NickName:=:", "==End of Device==" }));
		assertEquals(1, rows("Devices"));
	}

	@Test
	public void keepsOneBackupWithoutAnId() {
		db.addBackup(-1, "15", "d1", 0, 0, 0, "Started", "");
		db.addBackup(-1, "15", "d1", 2, 2, 0, "Completed", "");
		// The second call with id -1 leaves the row count at 1 instead of adding a row.
		assertEquals(1, rows("Backups"));
	}

	@Test
	public void readsEveryValueOfATableLargerThanOneCursorWindow() {
		String xml = "<_CX>" + "x".repeat(300_000) + "</_CX>";
		for (int i = 1; i <= 10; i++) {
			db.addContact(i, 1, "Android", xml, "");
		}
		String[] values = db.getValues(db.getTableData("Contacts", ""));
		// Ten rows give 60 values, six per row, so the last row's XML is the third value from the
		// end; the ten XML strings hold about 3,000,000 characters together.
		assertEquals(60, values.length);
		assertTrue(xml.equals(values[values.length - 3]));
	}

	@Test
	public void upgradeRecreatesEveryTableEmpty() {
		db.addContact(1, 1, "Android", "<_CX/>", "");
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, rows("Contacts"));
		assertEquals(0, rows("DEVICE_INFO"));
	}
}
