/*
 * Home tab screen. It shows the device nickname or model, the OS release, the contact count, the
 * contacts not yet backed up and the last export time, together with the login state. Counts come
 * from the contacts provider and from a DEVICE_INFO row, keyed by ANDROID_ID, read through
 * MySQLiteHelper. Login state comes from the shared preferences. A stored userID shows the
 * logged-in indicator, and stored credentials start a background SOAP login (executeInBackground,
 * then AsyncCallWS, then checkUser). Otherwise the login and register buttons are shown.
 * onPostExecute saves userID on a positive id or clears stored credentials on a negative one.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ct.apps.classes.MySQLiteHelper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends Activity {
	private SharedPreferences sharedPref;
	TextView nickNameValue, releaseValue,noOfContactValue,toBeBackupValue,lastBackupValue, loginResult,loggedin;
	Button loginBtn, btnRegister;
	ProgressBar loginProgress;
	ImageView loginStsImg, loggedinImg;
	
	private String MyPreferences = "MyPreferences";
	
	private final String NAMESPACE = "MyContactsServices";
	private final String URL = "https://service.example/MyContactsServices/MyContactsWS.asmx";
	private final String SOAP_ACTION_LOGIN = "MyContactsServices/Login";
	
	private final String METHOD_NAME_LOGIN = "Login";  
	
	/**
	 * Static fields shared between onCreate, the worker thread and onPostExecute; loaded from
	 * preferences before the task starts.
	 */
	private static String sUserName = null;
	private static String sPassword = null;
	private static String sXml = null;
	
	private static String userID = null;
	private static String sMethodName = null;
	private String TAG = "UserActivityLOG";
	
	 /**
	  * Created when the activity object is constructed, before onCreate runs; used here only to
	  * read DEVICE_INFO.
	  */
	 MySQLiteHelper mySqlObj = new MySQLiteHelper(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		sharedPref = getSharedPreferences(MyPreferences, MODE_PRIVATE);
		
		// Records on each creation that the home tab (0) was the last one shown.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("LastTab", 0);//Home
		editor.commit();
		
		nickNameValue = ((TextView)findViewById(R.id.nickNameValue));
		releaseValue = ((TextView)findViewById(R.id.releaseValue));
		noOfContactValue = ((TextView)findViewById(R.id.noOfContactValue));
		toBeBackupValue = ((TextView)findViewById(R.id.toBeBackupValue));
		lastBackupValue = ((TextView)findViewById(R.id.lastBackupValue));
		loginResult = ((TextView)findViewById(R.id.loginResultTxt));
		loggedin = ((TextView)findViewById(R.id.loggedin));
		loginBtn = ((Button)findViewById(R.id.loginBtn));
		
		btnRegister = ((Button)findViewById(R.id.register));
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, RegistrationActivity.class);
                startActivity(intent);
			}
		});
			
		loginProgress = (ProgressBar)findViewById(R.id.loginProgress);
		loginStsImg = ((ImageView)findViewById(R.id.loginStsImg));
		loggedinImg = ((ImageView)findViewById(R.id.loggedinImg));
		
		ContentResolver cr = getContentResolver();
		final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		// Queries every contact with a null projection; only the row count is used.
		Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);
		
		// This device's ANDROID_ID is the key of its DEVICE_INFO row.
		String DeviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		
    	int curContacts = cursor.getCount();
		noOfContactValue.setText(""+curContacts);
		
		// The helper takes a raw where-clause string and returns a cursor over the matching rows.
		Cursor crDeviceInfo = mySqlObj.getTableData("DEVICE_INFO"," Where DeviceID ='"+DeviceId+"'");		
		if(crDeviceInfo.moveToFirst()) {
			String NickName;
			// A null or empty NickName falls back to the device model.
			if(TextUtils.isEmpty(crDeviceInfo.getString(crDeviceInfo.getColumnIndex("NickName"))))
				NickName = Build.MODEL;
			else
				NickName = crDeviceInfo.getString(crDeviceInfo.getColumnIndex("NickName"));
			nickNameValue.setText(NickName);
			lastBackupValue.setText(TextUtils.isEmpty(crDeviceInfo.getString(crDeviceInfo.getColumnIndex("LastExport"))) ? "-" : crDeviceInfo.getString(crDeviceInfo.getColumnIndex("LastExport")));
			// Current contacts minus TotalExport: with 120 contacts and 100 exported this shows
			// 20. After deletions, 90 - 100 = -10, so "-" is shown instead.
			int tobeBackup = (curContacts - (crDeviceInfo.getInt(crDeviceInfo.getColumnIndex("TotalExport"))));
			toBeBackupValue.setText(tobeBackup >= 0 ? ""+tobeBackup : "-");
    	} else {
    		String NickName = Build.MODEL;
    		nickNameValue.setText(NickName);
    		lastBackupValue.setText("-");
    		toBeBackupValue.setText(""+curContacts);
    	}
		crDeviceInfo.close();
		
		releaseValue.setText("Android " + android.os.Build.VERSION.RELEASE);
		cursor.close();
		
		ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A null active network is treated as offline; this checks only that a network exists, not
		// that the service is reachable.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if (activeNetwork != null) { // connected to the internet
		         // A stored userID wins and makes no network call. If the key exists but is empty,
		         // none of the branches changes the views, so the layout defaults remain.
		         if (sharedPref.contains("userID")){
					userID = sharedPref.getString("userID","");
					if(!TextUtils.isEmpty(userID)) {
						loginResult.setVisibility(View.GONE);
						loginProgress.setVisibility(View.GONE);
						loggedinImg.setVisibility(View.VISIBLE);
						loggedin.setVisibility(View.VISIBLE);
					}
				}
		    	else if (sharedPref.contains("UserName")) {
					sUserName = sharedPref.getString("UserName","");
					sPassword = sharedPref.getString("Password","");
					executeInBackground(METHOD_NAME_LOGIN);
				} else {
					loginBtn.setVisibility(View.VISIBLE);
					btnRegister.setVisibility(View.VISIBLE);
					loginResult.setVisibility(View.GONE);
					loginProgress.setVisibility(View.INVISIBLE);
				} 
		    } else { // not connected to the internet
		    	loginResult.setText("Failed to login, check connection");
				loginStsImg.setImageResource(android.R.drawable.presence_offline);
				loginStsImg.setVisibility(View.VISIBLE);
				loginProgress.setVisibility(View.INVISIBLE);
				loginBtn.setVisibility(View.VISIBLE);
				btnRegister.setVisibility(View.VISIBLE);
		    }
	}

	/**
	 * Layout-bound handler that opens the login screen and finishes this one.
	 */
	public void OnClick_login(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
		
	public void executeInBackground(String MethodName) {
		sMethodName = MethodName;
		AsyncCallWS taskGetRecord = new AsyncCallWS();
		taskGetRecord.execute();
	}
	
	/**
	 * Same request and return rule as LoginActivity.checkUser: true only when the call succeeds
	 * with a non-empty primitive reply, with that reply left in sXml. Any exception gives false.
	 */
	public boolean checkUser() {
	    boolean bResult = false;
	    
	    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_LOGIN);
	    request.addProperty("userName", sUserName);
	    request.addProperty("password", sPassword);

	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.dotNet = true;
	    envelope.setOutputSoapObject(request);

	    HttpTransportSE se = new HttpTransportSE(URL);
	   
	    try {
	    	se.call(SOAP_ACTION_LOGIN, envelope);
	    	SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            	
	    	if (response.toString().length() > 0) {
	    		bResult = true;
	    		sXml = response.toString();
	    	}
	    	
	    	Log.i(TAG, bResult + ", doInBackground result : " + sXml);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }

	    return bResult;
	}
	
	/**
	 * No dialog here; progress is shown by the layout's loginProgress bar, which the result
	 * branches hide.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

	    boolean bStatus = false;
	    
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
		}
		
		@Override
	    protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
		
			// Reference comparison; it matches because executeInBackground is handed this same
			// constant.
			if (sMethodName == METHOD_NAME_LOGIN) {
				bStatus = checkUser();
			}
		
			return bStatus;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, result + ": onPostExecute: " + sMethodName);
			
			if (sMethodName == METHOD_NAME_LOGIN) {
				if(result) {
					SharedPreferences.Editor editor = sharedPref.edit();
					int id = Integer.parseInt(sXml);
					// Only positive and negative ids are handled. For id 0 neither branch runs,
					// the progress bar keeps its state and the commit writes nothing.
					if(id > 0) {
						loginResult.setVisibility(View.GONE);
						loginProgress.setVisibility(View.GONE);
						loggedinImg.setVisibility(View.VISIBLE);
						loggedin.setVisibility(View.VISIBLE);
						editor.putString("userID", "" + id);
					} else if(id < 0) {
						// Any negative id, for example -3 or -1, clears the stored credentials and
						// userID, so the next start shows the login button instead of retrying.
						if (sharedPref.contains("UserName")) {
							editor.remove("UserName");
							editor.remove("Password");
						}
						if (sharedPref.contains("userID"))
							editor.remove("userID");
						
						loginBtn.setVisibility(View.VISIBLE);
						btnRegister.setVisibility(View.VISIBLE);
						loginResult.setText("Failed to login");
						loginStsImg.setImageResource(android.R.drawable.presence_offline);
						loginStsImg.setVisibility(View.VISIBLE);
						loginProgress.setVisibility(View.INVISIBLE);
					}		
					// One commit covers both branches.
					editor.commit();
				} else {
					// Reached when the call failed or returned an empty reply; stored credentials
					// are kept, so the next start retries.
					loginBtn.setVisibility(View.VISIBLE);
					btnRegister.setVisibility(View.VISIBLE);
					loginResult.setText("Failed to login, check connection");
					loginStsImg.setImageResource(android.R.drawable.presence_offline);
					loginStsImg.setVisibility(View.VISIBLE);
					loginProgress.setVisibility(View.INVISIBLE);
				}
			} 
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");
		}

	}

}
