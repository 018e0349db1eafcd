/*
 * Drives the Restore tab after a real backup. A user backs up two phone contacts, and the test
 * swaps in an empty contacts provider, with a new ANDROID_ID when it plays another device. It then
 * chooses the backed-up phone in the devices spinner and imports it. The result text, the
 * provider's Data rows and the DEVICE_INFO row are checked afterwards. The
 * MyContactsServicesStub.unavailable flag is switched between steps to fail the device list and
 * the import in turn.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ct.apps.classes.MySQLiteHelper;

import org.junit.Before;
import org.ksoap2.serialization.SoapObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ContactsProviderStub;
import stubs.Host;
import stubs.MyContactsServicesStub;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp("device-a", "us");
	}

	/** A new device with an empty phone: another ANDROID_ID and a fresh contacts provider. */
	private static void switchPhone(String androidId) {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		// Giving "device-a" again plays the same phone after its contacts were lost.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** The user's tablet of another platform, listed after the phone that was backed up. */
	private static void addOtherPlatformDevice(String userId) throws Exception {
		SoapObject names = new SoapObject("MyContactsServices", "ColumnNames");
		SoapObject values = new SoapObject("MyContactsServices", "Values");
		// Column names and values go into two lists in the same order, so each name is paired with
		// the value at its position.
		String[][] row = { { "DeviceID", "tablet-1" }, { "UserID", userId }, { "Platform", "iOS" }, { "NickName", "Tablet" },
				{ "Type", "tablet" }, { "Modified", "12/01/2026 10:00:00 AM" } };
		for (String[] column : row) {
			names.addProperty("string", column[0]);
			values.addProperty("string", column[1]);
		}
		call("SaveToSqlServer", "TblName", "Devices", "ColumnNames", names, "Values", values);
	}

	/** Chooses the first backed-up device on the Restore tab and restores it. */
	private static TextView restore() throws Exception {
		ContactImportActivity restore = chooseDevice();
		restore.findViewById(R.id.importBtn).performClick();
		TextView result = restore.findViewById(R.id.tv_import);
		// The result text ends with the Total Added and Total Issues counts, and the wait ends
		// once they appear.
		waitFor(() -> result.getText().toString().contains("Total Added"));
		return result;
	}

	/** Chooses the first backed-up device on the Restore tab and checks its backup. */
	private static ContactImportActivity chooseDevice() throws Exception {
		ContactImportActivity restore = openTab(2, ContactImportActivity.class);
		Spinner devices = restore.findViewById(R.id.devicesSpinner);
		assertEquals(View.VISIBLE, devices.getVisibility());
		// Position 0 is the "--Select--" entry, so the first device is at 1.
		assertEquals("--Select--", devices.getItemAtPosition(0));
		assertEquals(Build.MODEL, devices.getItemAtPosition(1));
		devices.setSelection(1);
		View button = restore.findViewById(R.id.importBtn);
		// The button is hidden until the choice has been handled, so the test waits for it.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		// Only the shape of two digits, two digits and four digits is checked, since the time is
		// set when the backup runs.
		assertTrue(((TextView) restore.findViewById(R.id.lastBackupImportValue)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} .*"));
		assertEquals("2", ((TextView) restore.findViewById(R.id.noOfContactImportValue)).getText().toString());
		assertEquals("Android " + Build.VERSION.RELEASE, ((TextView) restore.findViewById(R.id.releaseImportValue)).getText().toString());
		return restore;
	}

	private static int phoneContacts() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void restoresAnotherDevicesBackupIntoThePhone() throws Exception {
		String userId = loggedIn();
		addPhoneContact("Ann");
		addPhoneContact("Bob");
		BackupTest.backup(true);
		addOtherPlatformDevice(userId);
		switchPhone("device-b");

		// Both contacts are new to the empty provider, so 2 are added and none fail.
		assertEquals("\nTotal Added: 2\nTotal Issues: 0", restore().getText().toString());

		assertEquals(2, phoneContacts());
		Cursor data = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI, null,
				"contact_id = ?", new String[] { "1" }, "mimetype, data1");
		StringBuilder all = new StringBuilder();
		while (data.moveToNext()) {
			// Joins data1 through data10 of each row with '|'; the index range relies on these
			// columns being adjacent in the cursor.
			for (int i = data.getColumnIndex("data1"); i <= data.getColumnIndex("data10"); i++) {
				all.append(data.getString(i)).append('|');
			}
		}
		for (String part : new String[] { "Ann|", "555-0101|2|", "555-0102|1|", "ann@mail.example|1|", "Met at work|",
				"1 Main St|PO 9|null|Springfield|IL|62701|US|", "AnnIM|", "Acme|", "Engineer|" }) {
			assertTrue(part + " in " + all, all.toString().contains(part));
		}
		Cursor info = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getTableData("DEVICE_INFO", "");
		assertEquals(2, info.getInt(info.getColumnIndex("TotalImport")));
	}

	@Test
	public void onTheSameDeviceAddsOnlyTheMissingContacts() throws Exception {
		loggedIn();
		addPhoneContact("Ann");
		addPhoneContact("Bob");
		BackupTest.backup(true);
		switchPhone("device-a");
		// Ann is already on the phone again, so only Bob is added and the phone ends with 2
		// contacts.
		addPhoneContact("Ann");

		assertEquals("\nTotal Added: 1\nTotal Issues: 0", restore().getText().toString());
		assertEquals(2, phoneContacts());
	}

	@Test
	public void saysSoWhenTheUserHasNoBackup() throws Exception {
		loggedIn();
		ContactImportActivity restore = openTab(2, ContactImportActivity.class);
		// Without any backup the message is there as soon as the tab opens.
		assertEquals("You don't have backups to restore", ((TextView) restore.findViewById(R.id.tv_import)).getText().toString());
	}

	@Test
	public void reportsAServiceThatCannotBeReached() throws Exception {
		loggedIn();
		addPhoneContact("Ann");
		addPhoneContact("Bob");
		BackupTest.backup(true);
		// The flag first fails the device list. It is cleared for choosing the device and set
		// again just before the import, so each step fails on its own.
		MyContactsServicesStub.unavailable = true;
		TextView list = openTab(2, ContactImportActivity.class).findViewById(R.id.tv_import);
		waitFor(() -> list.getText().toString().startsWith("Error"));
		assertEquals("Error: Unable to connect to server", list.getText().toString());

		MyContactsServicesStub.unavailable = false;
		ContactImportActivity restore = chooseDevice();
		MyContactsServicesStub.unavailable = true;
		restore.findViewById(R.id.importBtn).performClick();
		TextView result = restore.findViewById(R.id.tv_import);
		// The test also waits for the latest dialog to close, so the error is read after the
		// import has ended.
		waitFor(() -> result.getText().toString().startsWith("Error") && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Error: Unable to connect to server", result.getText().toString());
	}

	@Test
	public void opensLoginWhenNotLoggedIn() throws Exception {
		ContactImportActivity restore = openTab(2, ContactImportActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
	}
}
