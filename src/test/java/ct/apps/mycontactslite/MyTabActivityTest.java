/*
 * Checks the tab host that holds the app's five screens. The tabIndex extra selects the starting
 * tab, and each tab's tag is also its label. Destroying the host clears the login state it keeps
 * in the preferences.
 */
package ct.apps.mycontactslite;

import static ct.apps.mycontactslite.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MyTabActivityTest {
	@Test
	public void opensFiveTabsOnTheGivenTab() throws Exception {
		Intent start = new Intent().putExtra("tabIndex", 3);
		TabHost tabs = Robolectric.buildActivity(MyTabActivity.class, start).setup().get().getTabHost();
		assertEquals(3, tabs.getCurrentTab());
		ShadowTabHost host = shadowOf(tabs);
		assertEquals(SettingsActivity.class.getName(), shadowOf(host.getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		String[] labels = { "My Device", "Backup", "Restore", "Settings", "Share" };
		Class<?>[] screens = { MainActivity.class, ContactExportActivity.class, ContactImportActivity.class, SettingsActivity.class, ShareActivity.class };
		for (int i = 0; i < labels.length; i++) {
			TabHost.TabSpec spec = host.getSpecByTag(labels[i]);
			// The tag used for the lookup must equal the label shown, so renaming one breaks
			// getSpecByTag here.
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void forgetsTheLoginWhenDestroyedUnlessRememberMeIsSet() throws Exception {
		// Runs without, then with, rememberMe; the preferences are written again before each
		// build, so the second pass does not depend on the first.
		for (boolean remember : new boolean[] { false, true }) {
			prefs().edit().putString("userID", "4").putString("UserName", "a@example.com").putString("Password", "p")
					.putBoolean("rememberMe", remember).commit();
			ActivityController<MyTabActivity> tabs = Robolectric.buildActivity(MyTabActivity.class).setup();
			tabs.destroy();
			// userID is removed in both cases, while the stored name and password stay only when
			// rememberMe is true.
			assertFalse(prefs().contains("userID"));
			assertEquals(remember, prefs().contains("UserName"));
			assertEquals(remember, prefs().contains("Password"));
		}
	}
}
