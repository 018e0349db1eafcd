/*
 * Checks the Share tab. It opens a chooser for a plain-text message carrying the store link, and
 * when the chooser returns it reopens the tab host on the tab last shown.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	@Test
	public void sharesTheAppsTextThenReturnsToTheLastTab() throws Exception {
		// Opening Settings first makes tab 3 the last tab, which the Share tab must return to.
		openTab(3, SettingsActivity.class);
		ShadowActivity share = shadowOf(openTab(4, ShareActivity.class));

		ShadowActivity.IntentForResult chooser = share.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("Share with:", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=ct.apps.mycontactslite"));

		share.receiveResult(chooser.intent, Activity.RESULT_OK, null);
		Intent back = share.getNextStartedActivity();
		assertEquals(MyTabActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(3, back.getIntExtra("tabIndex", 0));
		// The tab to return to is also held in the LastTab preference.
		assertEquals(3, prefs().getInt("LastTab", 0));
	}
}
