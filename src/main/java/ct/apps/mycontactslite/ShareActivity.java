/*
 * Opens the system share chooser with a plain-text message that promotes the app, then returns to
 * the tab that was in use before. onCreate reads "LastTab" from the same "MyPreferences" store
 * that SettingsActivity writes, then starts the chooser for a result. onActivityResult runs when
 * the chooser closes, whatever the outcome, and opens MyTabActivity at that index before
 * finishing.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * <p>
 * Share this application 
 *
 */
public class ShareActivity extends Activity {

	private SharedPreferences sharedPref;
	private String MyPreferences = "MyPreferences";
	/**
	 * Stays 0 when no LastTab is stored.
	 */
	private int lastTab = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		sharedPref = getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
		// to launch last tab after compelte share activity
		if (sharedPref.contains("LastTab")){
			lastTab = sharedPref.getInt("LastTab", 0);
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The store address is built from this package name, so it follows the package the app is
		// built under.
		String packageName = this.getPackageName();
		String shareBody = "Useful application to backup and restore your contacts, try it out!\n\n" + 
				"Google Play:\n" + 
				"http://play.google.com/store/apps/details?id=" + packageName + 
				"\n\nApple Store:\n" + 
				"https://itunes.apple.com/us/app/my-contacts-cloud/idYOUR_APP_ID?ls=1&mt=8";
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivityForResult(Intent.createChooser(shareIntent, "Share with:"), 1);      
	}  // activity oncreate()

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// after share activity finished, back to last tab used
        Intent t1 = new Intent(this, MyTabActivity.class);
        // MyTabActivity reads "tabIndex" to choose which tab to show.
        t1.putExtra("tabIndex", this.lastTab);   // to know which tab to display when return from this activity
        startActivity(t1);
        // finish takes this screen off the back stack, so going back from the tabs does not reopen
        // the chooser.
        finish();
	}

}
