/*
 * The start: does the host's part (Host), launches MyTabActivity, the launcher, in Robolectric and
 * prints what its screen shows, each view by its id. Run with: mvn -q test -Dtest=AppStart
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import ct.apps.mycontactslite.MyTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.setUp("android-device-1", "us");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MyTabActivity tabs = Robolectric.buildActivity(MyTabActivity.class, launch).setup().get();
		TabHost host = tabs.getTabHost();
		int current = host.getCurrentTab();
		StringBuilder labels = new StringBuilder("Tabs:");
		for (int i = 0; ; i++) {
			host.setCurrentTab(i);
			TabHost.TabSpec spec;
			try {
				spec = shadowOf(host).getCurrentTabSpec();
			} catch (IndexOutOfBoundsException end) {
				break;
			}
			String label = shadowOf(spec).getIndicatorLabel();
			labels.append(" ").append(i == current ? "[" + label + "]" : label);
		}
		host.setCurrentTab(current);
		System.out.println(labels);
		Activity tab = Host.openCurrentTab(tabs);
		for (int i = 0; i < 20; i++) { // lets a background call's answer reach the screen
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(tab.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			System.out.println("  " + id + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
	}
}
