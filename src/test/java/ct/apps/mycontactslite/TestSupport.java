/*
 * Lets Robolectric tests act out the app's users: openTab and openFromHome start screens, call,
 * activate and loggedIn create and sign in accounts on the SOAP service, and addPhoneContact fills
 * the contacts provider. call turns name/value pairs into a ksoap2 request and returns the parsed
 * response, which loggedIn writes into the MyPreferences shared preferences. Tests then poll with
 * waitFor, which keeps the main looper running between checks.
 */
package ct.apps.mycontactslite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** What the tests do as the user, the phone's owner and the e-mail reader would. */
class TestSupport {
	static final String PASSWORD = "secret123";
	private static int users;

	/** Runs the main looper until done holds, while background calls answer. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each of up to 300 rounds gives 100 ms of looper time and 50 ms of real sleep, so an
		// unmet condition fails after about 15 s real and 30 s looper time.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			// The real sleep gives network threads time to run, since idleFor only moves
			// Robolectric's clock.
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Starts the app on the given tab and opens that tab's screen. */
	static <T extends Activity> T openTab(int index, Class<T> type) throws Exception {
		Intent start = new Intent(Intent.ACTION_MAIN).putExtra("tabIndex", index);
		// Robolectric's TabHost only records the tab's intent, so Host.openCurrentTab builds its
		// activity; a type that does not match the tab throws ClassCastException.
		return type.cast(Host.openCurrentTab(Robolectric.buildActivity(MyTabActivity.class, start).setup().get()));
	}

	/** Opens the screen that a button on My Device starts. */
	static <T extends Activity> T openFromHome(int button, Class<T> type) throws Exception {
		MainActivity home = openTab(0, MainActivity.class);
		home.findViewById(button).performClick();
		// The click's startActivity is only recorded; getNextStartedActivity takes that intent,
		// and the screen is built from it.
		return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static String newEmail() {
		return "user" + (++users) + "." + System.nanoTime() + "@example.com";
	}

	/** Signs up through the service and opens the activation link, as the new user would. */
	static String activeUser() throws Exception {
		String email = newEmail();
		call("registration", "userName", email, "password", PASSWORD);
		activate(email);
		return email;
	}

	static void activate(String email) throws Exception {
		try (InputStream in = new URL("http://service.example/activate?user=" + URLEncoder.encode(email, "UTF-8")).openStream()) {
			// The answer is read to the end only so the GET completes; its text is ignored, so an
			// unknown user does not fail here.
			in.readAllBytes();
		}
	}

	/** Logs in as a new active user: the preferences hold what LoginActivity stores. */
	static String loggedIn() throws Exception {
		String email = activeUser();
		String id = call("Login", "userName", email, "password", PASSWORD).toString();
		// commit writes synchronously, so the values are in place for the next screen opened.
		prefs().edit().putString("UserName", email).putString("Password", PASSWORD).putString("userID", id).commit();
		return id;
	}

	static Object call(String method, Object... args) throws Exception {
		SoapObject request = new SoapObject("MyContactsServices", method);
		// args alternate name and value, e.g. call("Login", "userName", e, "password", p) adds two
		// properties in that order; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i += 2) {
			request.addProperty((String) args[i], args[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// The SOAPAction is the namespace, a slash and the method, e.g. MyContactsServices/Login.
		new HttpTransportSE("http://service.example/x.asmx").call("MyContactsServices/" + method, envelope);
		return envelope.getResponse();
	}

	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	}

	/** Adds a contact with every kind of data to the phone; returns its id. */
	static long addPhoneContact(String name) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues raw = new ContentValues();
		// A null account type makes a local raw contact; its id, parsed from the returned URI,
		// ties every data row below to it.
		raw.putNull(RawContacts.ACCOUNT_TYPE);
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, raw));
		addData(cr, id, StructuredName.CONTENT_ITEM_TYPE, name);
		// data2 is the type per ContactsContract: 2 is TYPE_MOBILE and 1 is TYPE_HOME, and the
		// e-mail's 1 is also TYPE_HOME.
		addData(cr, id, Phone.CONTENT_ITEM_TYPE, "555-0101", "2");
		addData(cr, id, Phone.CONTENT_ITEM_TYPE, "555-0102", "1");
		addData(cr, id, Email.CONTENT_ITEM_TYPE, name.toLowerCase() + "@mail.example", "1");
		addData(cr, id, Note.CONTENT_ITEM_TYPE, "Met at work");
		// data1 formatted, data2 type, data4 street, data5 PO box, data7 city, data8 region, data9 postcode, data10 country
		addData(cr, id, StructuredPostal.CONTENT_ITEM_TYPE, null, "1", null, "1 Main St", "PO 9", null, "Springfield", "IL", "62701", "US");
		addData(cr, id, Im.CONTENT_ITEM_TYPE, name + "IM", null, null, null, "5");
		// Company in data1, type 1 (TYPE_WORK) in data2, title in data4.
		addData(cr, id, Organization.CONTENT_ITEM_TYPE, "Acme", "1", null, "Engineer");
		return id;
	}

	/**
	 * Values fill data1, data2 and so on in order, and a null leaves its column null; the stub
	 * provider has only data1 to data10, so an eleventh value makes its insertOrThrow fail.
	 */
	static void addData(ContentResolver cr, long rawId, String mimetype, String... data) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < data.length; i++) {
			v.put("data" + (i + 1), data[i]);
		}
		cr.insert(Data.CONTENT_URI, v);
	}
}
