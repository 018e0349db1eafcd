/*
 * Hosts the app's screens as five tabs, each running its own activity from an Intent: device,
 * backup, restore, settings and share. It opens the tab given by the "tabIndex" extra, or the
 * first tab if there is none. When the host is destroyed, it always removes the session userID. It
 * also removes the stored credentials unless the remember-me flag saved at login is true.
 */
package ct.apps.mycontactslite;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class MyTabActivity extends TabActivity {
	private SharedPreferences sharedPref;
	private String MyPreferences = "MyPreferences";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_my_tab);
		// Same preference file that LoginActivity and MainActivity read and write.
		sharedPref = getSharedPreferences(MyPreferences, MODE_PRIVATE);

		TabHost tabHost = getTabHost();
		
		/** Tab 1 = HOME **/
		TabSpec tab_HOME_TAB = tabHost.newTabSpec("My Device");
		tab_HOME_TAB.setIndicator("My Device", getResources().getDrawable(R.drawable.home_tab));
		tab_HOME_TAB.setContent(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tab_HOME_TAB);
		
		/** Tab 2 = BACKUP **/
		TabSpec tab_BACKUP_TAB = tabHost.newTabSpec("Backup");
		tab_BACKUP_TAB.setIndicator("Backup", getResources().getDrawable(R.drawable.backup_tab));
		tab_BACKUP_TAB.setContent(new Intent(this, ContactExportActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tab_BACKUP_TAB);

		/** Tab 3 = RESTORE **/
		TabSpec tab_RESTORE_TAB = tabHost.newTabSpec("Restore");
		tab_RESTORE_TAB.setIndicator("Restore", getResources().getDrawable(R.drawable.restore_tab));
		tab_RESTORE_TAB.setContent(new Intent(this, ContactImportActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tab_RESTORE_TAB);
		
		/** Tab 4 = SETTINGS **/
		TabSpec tab_SETTINGS_TAB = tabHost.newTabSpec("Settings");
		tab_SETTINGS_TAB.setIndicator("Settings", getResources().getDrawable(R.drawable.settings_tab));
		tab_SETTINGS_TAB.setContent(new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tab_SETTINGS_TAB);

		/** Tab 5 = SHARE LINK **/
		TabSpec tab_SHARE_TAB = tabHost.newTabSpec("Share");
		tab_SHARE_TAB.setIndicator("Share", getResources().getDrawable(R.drawable.share_tab));
		tab_SHARE_TAB.setContent(new Intent(this, ShareActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tab_SHARE_TAB);
		// LoginActivity's settings link passes 3; the login path passes no extra, so the host
		// opens tab 0.
		int index = getIntent().getIntExtra("tabIndex", 0);
	    tabHost.setCurrentTab(index);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Dropping userID means the next MainActivity start either logs in again from saved
		// credentials or shows the login button.
		SharedPreferences.Editor editor = sharedPref.edit();
		if (sharedPref.contains("userID")) {
			editor.remove("userID");
			editor.commit();
		}
		
		// If rememberMe was never stored, the credentials are kept; they are removed only when the
		// flag exists and is false.
		if (sharedPref.contains("rememberMe")) {
		    boolean isChecked = sharedPref.getBoolean("rememberMe", false);
			if (!isChecked) { 
				if (sharedPref.contains("UserName")) {
					editor.remove("UserName"); 
					editor.remove("Password");
					editor.commit();
				}
			}
		}
	}
}
