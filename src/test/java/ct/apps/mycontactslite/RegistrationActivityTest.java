/*
 * Drives RegistrationActivity, opened from the home tab's register button. A valid form registers
 * the email with the service, and a second registration of the same email is refused. Invalid
 * forms are rejected on the screen before any call. The host is set up with country "fr", which
 * the country spinner reflects.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	private RegistrationActivity activity;
	private TextView message;

	@Before
	public void setUp() throws Exception {
		Host.setUp("device-a", "fr");
		activity = openFromHome(R.id.register, RegistrationActivity.class);
		message = activity.findViewById(R.id.tvMsg);
	}

	private void submit(String email, String password, String confirmation) {
		((EditText) activity.findViewById(R.id.txtUserName)).setText(email);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
		((EditText) activity.findViewById(R.id.txtPassword_2)).setText(confirmation);
		activity.findViewById(R.id.btnRegister).performClick();
	}

	@Test
	public void registersANewUserThroughTheService() throws Exception {
		assertEquals("France", ((Spinner) activity.findViewById(R.id.txtCountry)).getSelectedItem());
		String email = newEmail();
		submit(email, PASSWORD, PASSWORD);
		waitFor(() -> message.length() > 0);
		assertTrue(message.getText().toString().startsWith("Registration done successfully"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.regLoginBtn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnRegister).getVisibility());
		// The service's Login answer for the account just registered is "0".
		assertEquals("0", call("Login", "userName", email, "password", PASSWORD).toString());

		// setUp opens a fresh screen, so the duplicate attempt starts with an empty message.
		setUp();
		submit(email, PASSWORD, PASSWORD);
		waitFor(() -> message.length() > 0);
		assertEquals("User name " + email + " is already registered", message.getText().toString());
	}

	@Test
	public void checksTheFormBeforeCallingTheService() throws Exception {
		// Each case breaks one rule: email form, empty password, mismatch, or length from 8 to 20,
		// where "short" has 5 characters and the last password 21.
		String[][] cases = {
				{ "", PASSWORD, PASSWORD, "Valid user Name (Email) is mandatory" },
				{ "not-an-email", PASSWORD, PASSWORD, "Valid user Name (Email) is mandatory" },
				{ "a@example.com", "", "", "Password is mandatory" },
				{ "a@example.com", PASSWORD, "secret124", "Passwords not match" },
				{ "a@example.com", "short", "short", "Password length should be between 8 and 20" },
				{ "a@example.com", "123456789012345678901", "123456789012345678901", "Password length should be between 8 and 20" } };
		for (String[] c : cases) {
			// No wait is needed, since the message is set during the click.
			submit(c[0], c[1], c[2]);
			assertEquals(c[3], message.getText().toString());
			// After a rejection with an email-shaped name, both password fields are cleared.
			if (c[0].contains("@")) {
				assertEquals("", ((EditText) activity.findViewById(R.id.txtPassword)).getText().toString());
				assertEquals("", ((EditText) activity.findViewById(R.id.txtPassword_2)).getText().toString());
			}
		}
	}
}
