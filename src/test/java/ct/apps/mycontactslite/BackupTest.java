/*
 * Drives the Backup tab end to end. Each test signs in, adds phone contacts, presses export and
 * waits for the result text. It then checks the local tables through MySQLiteHelper and the rows
 * the service returns. backup is shared with RestoreTest, which needs a finished backup first.
 * Every test starts from Host.setUp, and the tabs that need a user must have loggedIn called
 * before they are opened.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.TextView;

import ct.apps.classes.MySQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContactsProviderStub;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp("device-a", "us");
	}

	/** Backs up the phone's contacts from the Backup tab with the kinds checked as given. */
	static TextView backup(boolean email) throws Exception {
		ContactExportActivity backup = openTab(1, ContactExportActivity.class);
		((CheckBox) backup.findViewById(R.id.emailCheckBox)).setChecked(email);
		backup.findViewById(R.id.btnExport).performClick();
		TextView result = backup.findViewById(R.id.tv_export);
		// The screen may show "Backup in process..." while working, so the wait ends only on a
		// different, final text.
		waitFor(() -> result.length() > 0 && !result.getText().toString().equals("Backup in process..."));
		return result;
	}

	@Test
	public void backsUpThePhonesContactsLocallyAndToTheService() throws Exception {
		String userId = loggedIn();
		addPhoneContact("Ann");
		addPhoneContact("Bob");

		assertEquals("true", backup(true).getText().toString());

		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		Cursor info = db.getTableData("DEVICE_INFO", "");
		// With no nickname set, the device row takes Build.MODEL as its name.
		assertEquals(Build.MODEL, info.getString(info.getColumnIndex("NickName")));
		assertEquals(2, info.getInt(info.getColumnIndex("TotalExport")));
		Cursor devices = db.getTableData("Devices", "");
		assertEquals(1, devices.getCount());
		assertEquals(userId, devices.getString(devices.getColumnIndex("UserID")));
		Cursor backups = db.getTableData("Backups", "");
		assertEquals("Completed", backups.getString(backups.getColumnIndex("Status")));
		assertEquals(2, backups.getInt(backups.getColumnIndex("TotalExported")));
		Cursor contacts = db.getTableData("Contacts", "");
		assertEquals(2, contacts.getCount());
		String xml = contacts.getString(contacts.getColumnIndex("ContactXML"));
		for (String part : new String[] { "<_DN>Ann</_DN>", "<_NO>555-0102</_NO>", "<_EA>ann@mail.example</_EA>",
				"<_NT>Met at work</_NT>", "<_CT>Springfield</_CT>", "<_NM>AnnIM</_NM>", "<_ON>Acme</_ON>" }) {
			assertTrue(part, xml.contains(part));
		}

		// The service answers with text of Name:=:value pairs, which the next line searches for
		// this device and a Completed status.
		String saved = call("getDevicesBackups", "userID", userId).toString();
		assertTrue(saved, saved.contains("DeviceID:=:device-a") && saved.contains("Status:=:Completed"));
		// Takes the digits after BackupID:=: so the contacts of that backup can be asked for.
		String backupId = saved.replaceAll(".*BackupID:=:(\\d+).*", "$1");
		// Splitting on the column label gives one piece more than it has occurrences, so two
		// contacts make three pieces and a count of 2.
		assertEquals(2, call("getContacts", "backupID", backupId).toString().split("ContactXML:=:").length - 1);
	}

	/** The contacts provider with _id as the first column of its contacts. */
	public static class IdFirstProvider extends ContactsProviderStub {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only a query on /contacts with no projection is changed: it gets _id as its first
			// column, and every other query passes through unchanged.
			if (projection == null && uri.getPath().equals("/contacts")) {
				projection = new String[] { "_id", "display_name", "has_phone_number" };
			}
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void readsAContactWhoseIdComesFirstAndKeepsItsOrganizationBesideAnEmptyOne() throws Exception {
		Robolectric.setupContentProvider(IdFirstProvider.class, ContactsContract.AUTHORITY);
		loggedIn();
		long id = addPhoneContact("Ann");
		// An Organization row with an empty value is added to Ann beside her Acme organization,
		// and Acme must still reach the XML.
		addData(RuntimeEnvironment.getApplication().getContentResolver(), id, Organization.CONTENT_ITEM_TYPE, "");

		assertEquals("true", backup(true).getText().toString());
		Cursor contacts = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getTableData("Contacts", "");
		String xml = contacts.getString(contacts.getColumnIndex("ContactXML"));
		assertTrue(xml, xml.contains("<_ON>Acme</_ON>"));
	}

	@Test
	public void leavesAnUncheckedKindOut() throws Exception {
		loggedIn();
		addPhoneContact("Ann");
		backup(false);
		Cursor contacts = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getTableData("Contacts", "");
		String xml = contacts.getString(contacts.getColumnIndex("ContactXML"));
		// With the email box unchecked no _EL appears anywhere, while _PL shows the other kinds
		// are still written.
		assertFalse(xml, xml.contains("_EL"));
		assertTrue(xml, xml.contains("<_PL>"));
	}

	@Test
	public void saysSoWhenThePhoneHasNoContacts() throws Exception {
		loggedIn();
		// With no phone contacts the result text names that case instead of "true".
		assertEquals("No contacts to backup", backup(true).getText().toString());
	}

	@Test
	public void opensLoginWhenNotLoggedIn() throws Exception {
		ContactExportActivity backup = openTab(1, ContactExportActivity.class);
		// There is no loggedIn call here, so opening the tab starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
	}
}
