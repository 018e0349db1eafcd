/*
 * Drives the Settings tab. Saving copies the remember-me box into the preferences and keeps or
 * drops the stored credentials with it. The reset button asks the service for a reset link and
 * reports the outcome in the same message view.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.MyContactsServicesStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp("device-a", "us");
	}

	@Test
	public void savesOrDropsTheStoredCredentials() throws Exception {
		for (boolean remember : new boolean[] { false, true }) {
			prefs().edit().putString("UserName", "a@example.com").putString("Password", "p").commit();
			SettingsActivity settings = openTab(3, SettingsActivity.class);
			assertEquals("a@example.com", ((TextView) settings.findViewById(R.id.tvUserNameValue)).getText().toString());
			((CheckBox) settings.findViewById(R.id.rememberMeSetting)).setChecked(remember);
			settings.findViewById(R.id.saveBtn).performClick();
			assertEquals("Settings Saved", ((TextView) settings.findViewById(R.id.settingMsg)).getText().toString());
			// Without rememberMe the stored name and password are removed on save; with it they
			// stay.
			assertEquals(remember, prefs().contains("UserName"));
			assertEquals(remember, prefs().contains("Password"));
			assertEquals(remember, prefs().getBoolean("rememberMe", false));
		}

		prefs().edit().clear().putBoolean("rememberMe", true).commit();
		SettingsActivity settings = openTab(3, SettingsActivity.class);
		((CheckBox) settings.findViewById(R.id.rememberMeSetting)).setChecked(false);
		settings.findViewById(R.id.saveBtn).performClick();
		// The default of true in getBoolean proves a false value is written, not merely that the
		// key is removed.
		assertFalse(prefs().getBoolean("rememberMe", true));
	}

	@Test
	public void asksTheServiceToSendAResetLink() throws Exception {
		String user = activeUser();
		// An unknown email gets the same error text as an unavailable service.
		String[][] cases = { { "", "User name required" }, { user, "Reset password link sent" },
				{ user, "Error occured while sendign the link, please try again", "while the service is unavailable" },
				{ newEmail(), "Error occured while sendign the link, please try again" } };
		for (String[] c : cases) {
			// Only the third case has a third element, which just marks the service unavailable;
			// the flag is set on every pass, so it is off again for the last case.
			MyContactsServicesStub.unavailable = c.length > 2;
			SettingsActivity settings = openTab(3, SettingsActivity.class);
			EditText name = settings.findViewById(R.id.etUserNameValue);
			assertEquals(View.VISIBLE, name.getVisibility());
			name.setText(c[0]);
			settings.findViewById(R.id.button1).performClick();
			TextView message = settings.findViewById(R.id.settingMsg);
			waitFor(() -> message.length() > 0);
			assertEquals(c[1], message.getText().toString());
		}
	}
}
