/*
 * Checks what the My Device tab shows and how it handles a remembered login. Device name, Android
 * release, contact counts and last backup come from Build, the contacts provider and the
 * DEVICE_INFO row. Stored credentials are sent to the service as soon as the tab opens. The login
 * and register buttons stay visible whenever no login succeeds.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import ct.apps.classes.MySQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp("device-a", "us");
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDeviceAndOffersLoginAndRegister() throws Exception {
		addPhoneContact("Ann");
		addPhoneContact("Bob");
		MainActivity home = openTab(0, MainActivity.class);
		assertEquals(Build.MODEL, text(home, R.id.nickNameValue));
		assertEquals("Android " + Build.VERSION.RELEASE, text(home, R.id.releaseValue));
		assertEquals("2", text(home, R.id.noOfContactValue));
		// With nothing backed up yet, all 2 contacts are counted as still to back up.
		assertEquals("2", text(home, R.id.toBeBackupValue));
		// Without a DEVICE_INFO row there is no backup time, and the tab shows "-".
		assertEquals("-", text(home, R.id.lastBackupValue));
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginBtn).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.register).getVisibility());
	}

	@Test
	public void showsTheLastBackupFromDeviceInfo() throws Exception {
		addPhoneContact("Ann");
		addPhoneContact("Bob");
		// The fourth argument, 1, is given with two phone contacts on the phone, and the tab shows
		// 1 still to back up, 2 minus 1.
		new MySQLiteHelper(RuntimeEnvironment.getApplication()).addDeviceInfo("device-a", "Work phone", "12/01/2026 10:00:00 AM", 1, "", -1);
		MainActivity home = openTab(0, MainActivity.class);
		assertEquals("Work phone", text(home, R.id.nickNameValue));
		assertEquals("12/01/2026 10:00:00 AM", text(home, R.id.lastBackupValue));
		assertEquals("1", text(home, R.id.toBeBackupValue));
	}

	@Test
	public void logsInByItselfWithRememberedCredentials() throws Exception {
		String email = activeUser();
		prefs().edit().putString("UserName", email).putString("Password", PASSWORD).commit();
		MainActivity home = openTab(0, MainActivity.class);
		// The login completes only after the tab has opened, so the test waits until the logged-in
		// view appears.
		waitFor(() -> home.findViewById(R.id.loggedin).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.loggedinImg).getVisibility());
		assertTrue(Integer.parseInt(prefs().getString("userID", "0")) > 0);
	}

	@Test
	public void dropsRememberedCredentialsThatTheServiceRefuses() throws Exception {
		prefs().edit().putString("UserName", activeUser()).putString("Password", "wrong-password").commit();
		MainActivity home = openTab(0, MainActivity.class);
		waitFor(() -> home.findViewById(R.id.loginBtn).getVisibility() == View.VISIBLE);
		assertEquals("Failed to login", text(home, R.id.loginResultTxt));
		assertEquals(View.VISIBLE, home.findViewById(R.id.register).getVisibility());
		// A refused login removes both stored credentials, so the next start does not try them
		// again.
		assertFalse(prefs().contains("UserName") || prefs().contains("Password"));
	}

	@Test
	public void saysSoWithoutANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the message is asserted right after the tab opens, so it is set
		// without any wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity home = openTab(0, MainActivity.class);
		assertEquals("Failed to login, check connection", text(home, R.id.loginResultTxt));
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginBtn).getVisibility());
	}
}
