/*
 * Drives LoginActivity, opened from the home tab's login button, against the service. A new
 * account is refused until it is activated; after that it signs in and stores the credentials.
 * Each other refusal shows its own message. The forgot-password and store buttons only start other
 * activities.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;
	private TextView message;

	@Before
	public void setUp() throws Exception {
		Host.setUp("device-a", "us");
		activity = openFromHome(R.id.loginBtn, LoginActivity.class);
		message = activity.findViewById(R.id.tvMsg);
	}

	private void login(String email, String password) throws InterruptedException {
		((EditText) activity.findViewById(R.id.txtUserName)).setText(email);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		// The wait ends on a message or on the activity finishing, which covers both refusal and
		// success.
		waitFor(() -> message.length() > 0 || activity.isFinishing());
	}

	@Test
	public void logsInOnceTheAccountIsActivated() throws Exception {
		String email = newEmail();
		call("registration", "userName", email, "password", PASSWORD);
		login(email, PASSWORD);
		// Registration alone leaves the account inactive, so the first attempt is refused.
		assertEquals("Account not Activated", message.getText().toString());

		activate(email);
		((CheckBox) activity.findViewById(R.id.rememberMeCheckBox)).setChecked(true);
		login(email, PASSWORD);
		assertEquals(email, prefs().getString("UserName", null));
		assertEquals(PASSWORD, prefs().getString("Password", null));
		assertTrue(prefs().getBoolean("rememberMe", false));
		// userID comes from the service, so only a positive number is checked.
		assertTrue(Integer.parseInt(prefs().getString("userID", "0")) > 0);
		assertEquals(MyTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answersEachRefusalWithItsMessage() throws Exception {
		login("", "");
		assertEquals("User Name and Password are mandatory", message.getText().toString());
		login("someone", PASSWORD);
		// A name that is not an email is refused with its own text, even though the password is
		// right.
		assertEquals("Invalid user name (Email)", message.getText().toString());

		// Values for a previous user are stored first, so the next step can show that a wrong
		// password removes all three keys.
		prefs().edit().putString("UserName", "old@example.com").putString("Password", "x").putString("userID", "9").commit();
		login(activeUser(), "wrong-password");
		assertEquals("Wrong user name or password", message.getText().toString());
		assertFalse(prefs().contains("UserName") || prefs().contains("Password") || prefs().contains("userID"));
	}

	@Test
	public void forgotPasswordOpensTheSettingsTabAndTheStoreButtonTheStorePage() throws Exception {
		activity.findViewById(R.id.forgetPass).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyTabActivity.class.getName(), settings.getComponent().getClassName());
		// Index 3 is the Settings tab, as MyTabActivityTest lists them.
		assertEquals(3, settings.getIntExtra("tabIndex", 0));

		activity.onClick_openStore(null);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ct.apps.mycontactslite", store.getDataString());
	}
}
