/*
 * Shows the saved login settings from the "MyPreferences" store, lets the user save the
 * remember-me choice, and asks a SOAP web service to send a password reset link. onCreate records
 * tab 3 as the last tab, then shows either the read-only user name label or the editable field,
 * depending on whether a non-empty "UserName" is stored. onClick_resetPass picks a user name, puts
 * it and the method name in static fields, and starts AsyncCallWS. Its doInBackground runs
 * sendResetLink off the UI thread, which leaves the server reply in the static sXml, and
 * onPostExecute reads that on the UI thread to set the message. These fields are static, so every
 * instance and the task share them.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * <p>
 * Application Settings 
 *
 */
public class SettingsActivity extends Activity {

	CheckBox rememberMeCheckBox;
	Button saveBtn;
	TextView settingMsg;
	EditText etUserNameValue;
	TextView tvUserNameValue, tvPasswordValue;
	private SharedPreferences sharedPref;  // Shared Preferences
	
	private final String NAMESPACE = "MyContactsServices";
	private final String URL = "http://contacts-service.example/mycontactsservices/mycontactsws.asmx";
	private final String SOAP_ACTION_RESET_PASS = "MyContactsServices/resetPassLink";
	private final String METHOD_NAME_RESET_PASS = "resetPassLink";
	/**
	 * Set by executeInBackground and read by both task callbacks and sendResetLink, which names
	 * the SOAP request after it.
	 */
	private static String sMethodName;			// webservice method name
	private static String userName;
	/**
	 * Raw server reply, written on the background thread and read in onPostExecute; null means no
	 * usable reply came back.
	 */
	private static String sXml;
	private static String sResult;
	private String TAG = "SettingsActivityMYLOG";
	private String MyPreferences = "MyPreferences";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		sharedPref = getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		// Records this screen as tab 3 so ShareActivity can come back here; commit writes
		// synchronously before the views are set up.
		editor.putInt("LastTab", 3);
		editor.commit();
		rememberMeCheckBox = (CheckBox) findViewById(R.id.rememberMeSetting);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		settingMsg = (TextView) findViewById(R.id.settingMsg);
		etUserNameValue = (EditText) findViewById(R.id.etUserNameValue);
		tvUserNameValue = (TextView) findViewById(R.id.tvUserNameValue);
		tvPasswordValue = (TextView) findViewById(R.id.tvPasswordValue);
		
		// first check credentials into shared preference
		/*
		 * dynamic ui to show user name entered if not empty, in case empty means not remember me uncheked
		 */
		if (sharedPref.contains("UserName")){
			// there is a user name in sharedPref, get the value and show it in textview
			if (!TextUtils.isEmpty(sharedPref.getString("UserName", ""))){  
				// user name in sharedPref not empty
				tvUserNameValue.setText(sharedPref.getString("UserName", ""));
			}
			else {
				// user name in sharedPref is empty, should show edittext to let user enter username
				tvUserNameValue.setVisibility(View.GONE);
				etUserNameValue.setVisibility(View.VISIBLE);
			}
			// The password label is filled whenever the UserName key exists, even when it holds an
			// empty value; the literal "EmptyString" shows when no password is stored.
			tvPasswordValue.setText(sharedPref.getString("Password", "EmptyString"));
		}
		else
		{
			// there is no user name in sharedPref, show an edittext and allow user to enter value
			tvUserNameValue.setVisibility(View.GONE);
			tvPasswordValue.setText("EmptyString");
			etUserNameValue.setVisibility(View.VISIBLE);
		}
		if (sharedPref.contains("rememberMe")){
			// found it, check remember me status
			boolean isChecked = sharedPref.getBoolean("rememberMe", false);
			rememberMeCheckBox.setChecked(isChecked);
		}
		else
		{
			// With no stored flag the box starts unchecked, which matches the false default given
			// to getBoolean.
			rememberMeCheckBox.setChecked(false);
		}
	}  // activity oncreate()
	
	/**
	 * Method OnClick_Save save the new data of the shared preferences
	 * @param v view
	 */
	public void OnClick_Save(View v){
		settingMsg.setText("");
		Editor editor = sharedPref.edit();
		// Checking the box only sets the flag and leaves stored credentials alone; unchecking
		// removes UserName and Password, but only when UserName exists.
		if (rememberMeCheckBox.isChecked()){
			// remember me checked, so save user preference
			editor.putBoolean("rememberMe", true);
		}
		else 
		{
			// rembember me unchecked, so remove username from shared preference
			if (sharedPref.contains("UserName")){
				// there is a username remove it
				editor.remove("UserName");
				editor.remove("Password");
			}
			editor.putBoolean("rememberMe", false);
		}
		// commit writes synchronously, so the prefs are stored before the confirmation text
		// appears.
		editor.commit(); // edits are saved to shared preference
		settingMsg.setText("Settings Saved");
	} // ONSAVE CLICK

	/**
	 * Method onClick_resetPass reset user password
	 * @param v view
	 */
	public void onClick_resetPass(View v){
		settingMsg.setText("");
		// Typed input takes priority; the label holding the stored user name is used only when the
		// field is empty.
		if (TextUtils.isEmpty(etUserNameValue.getText()))
		{
			// check if enter username is empty use the from shared preference
			if (TextUtils.isEmpty(tvUserNameValue.getText()))
			{
				// both editText and shared preference is empty
				settingMsg.setText("User name required");
			}
			else
			{
				// trim drops surrounding spaces, so " bob " is sent as "bob".
				SettingsActivity.userName = tvUserNameValue.getText().toString().trim();
				executeInBackground(this.METHOD_NAME_RESET_PASS);
			}
		}
		else
		{
			// username from user input is not empty
			SettingsActivity.userName = etUserNameValue.getText().toString().trim();
			executeInBackground(this.METHOD_NAME_RESET_PASS);
		}
	}
	
	/**
	 * <p>
	 * Method executeInBackground to run background task
	 * @param MethodName
	 */
	public void executeInBackground(String MethodName){
		// The method name goes through a static field because doInBackground ignores its params; a
		// new task is built on each call because an AsyncTask can be executed only once.
		sMethodName = MethodName;
		AsyncCallWS taskSaveRecord = new AsyncCallWS();
		taskSaveRecord.execute();
	}
    
	/**
	 *  <p>
	 *  Class AsyncCallWS is to run consuming webservice in background thread
	 *
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
		/**
		 * Stays false unless sendResetLink returns true.
		 */
		boolean bStatus = false;
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
			// Only the reset-link call is handled; any other method name leaves bStatus false.
			if (sMethodName == METHOD_NAME_RESET_PASS){
				// send reset password link request
				bStatus = sendResetLink();
			}
	        return bStatus;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (sMethodName == METHOD_NAME_RESET_PASS){
				// reset password link request is finished
				if ("true".equalsIgnoreCase(SettingsActivity.sXml)){
					sResult = "Reset password link sent";
				}
				else
				{
					sResult = "Error occured while sendign the link, please try again";
				}
				settingMsg.setText(sResult);
			}
			Log.i(TAG, result + ", onPostExecute: " + sMethodName + " R: " + sResult);			
		}
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");    
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");
		}
	}
	
	/**
	  * Method sendResetLink asks the server to send a reset password link
	  * @return boolean always false; the server answer is kept in sXml
	  */
	private boolean sendResetLink(){
		  boolean retVal = false;
		  // Builds a SOAP 1.1 request with a single userName property; dotNet = true makes ksoap2
		  // use the encoding that .NET asmx services expect.
		  SoapObject request = new SoapObject(NAMESPACE, SettingsActivity.sMethodName);
		  request.addProperty("userName", SettingsActivity.userName);
		  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   
		  envelope.dotNet = true;
		  envelope.setOutputSoapObject(request);
		  HttpTransportSE se = new HttpTransportSE(URL);
		  // a failed request must not show an earlier answer
		  SettingsActivity.sXml = null;

		  try { 
			  se.call(SOAP_ACTION_RESET_PASS, envelope);
			  // The cast needs a primitive reply; a cast or network failure goes to the catch with
			  // sXml still null.
			  SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			  boolean result=false;
			  // An empty reply also leaves sXml null, so it counts as a failure.
			  if (response.toString().length() > 0){
				  result = true;
				  SettingsActivity.sXml = response.toString();
			  }
              Log.i(TAG, result + ", doInBackground result : " + SettingsActivity.sXml);
		  } catch (Exception  exception) {
			     exception.printStackTrace();
		  }
		  return retVal;
	  } 

} // activty object
