/*
 * The host's part of the start and the tests, which a phone would do: registers the contacts
 * stand-in for com.android.contacts, starts the service stand-in, and gives the device an
 * ANDROID_ID and a SIM country.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ct.apps.mycontactslite.MyTabActivity;

public class Host {
	public static void setUp(String androidId, String simCountry) throws Exception {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		MyContactsServicesStub.start();
		MyContactsServicesStub.unavailable = false;
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
	}

	/** Starts the open tab's activity from its intent, as the phone's TabHost does (Robolectric's only records it). */
	public static Activity openCurrentTab(MyTabActivity tabs) throws ClassNotFoundException {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
