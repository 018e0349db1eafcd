/*
 * Signs a user in with an email and password against a SOAP login service and records the outcome
 * in the shared "MyPreferences" store. The login button checks the fields and puts them in static
 * fields. executeInBackground then starts an AsyncCallWS, whose worker thread calls checkUser, and
 * checkUser leaves the raw reply in sXml. onPostExecute parses that reply as a numeric id and
 * picks the outcome. A positive id saves the credentials, the remember-me flag and userID, then
 * opens MyTabActivity; other values show a message and clear saved credentials. The static fields
 * are the only channel between the click handler, the worker and the result handler.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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

public class LoginActivity extends Activity {
	private SharedPreferences sharedPref;
	private TextView tvSPMsg;
	private Button btnLogin, btnRegister, btnGooglePLay;
	private EditText etUserName, etPassword;
	private CheckBox rememberMe;
	
	/**
	 * Preference file name shared with MainActivity and MyTabActivity, which read and clear the
	 * same keys.
	 */
	private String MyPreferences = "MyPreferences";
	
	private final String NAMESPACE = "MyContactsServices";  
	private final String URL = "https://service.example/mycontactsservices/mycontactsws.asmx";
	private final String SOAP_ACTION_LOGIN = "MyContactsServices/Login";
	
	private final String METHOD_NAME_LOGIN = "Login";  
	
	/**
	 * Static, so shared by every instance; set on the UI thread before the task starts and read on
	 * the worker thread.
	 */
	private static String sUserName = null;
	private static String sPassword = null;
	/**
	 * Raw reply text of the last call that returned a non-empty reply; an empty or failed later
	 * call leaves the old value here.
	 */
	private static String sXml = null;
	/**
	 * Selects which call doInBackground makes; the login method is the only one handled.
	 */
	private static String sMethodName = null;
	
	private String TAG = "UserActivityLOG";
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		tvSPMsg = ((TextView) findViewById(R.id.tvMsg));
		etUserName = (EditText) findViewById(R.id.txtUserName);
		etPassword = (EditText) findViewById(R.id.txtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.register);
		
		rememberMe = (CheckBox) findViewById(R.id.rememberMeCheckBox);
		btnGooglePLay = (Button) findViewById(R.id.GooglePLayBtn);
		
		sharedPref = getSharedPreferences(MyPreferences, 0);
		
		// Restores the remember-me checkbox from the last successful login; with no stored key it
		// starts unchecked.
		if (sharedPref.contains("rememberMe")) {
			boolean isChecked = sharedPref.getBoolean("rememberMe", false);
			rememberMe.setChecked(isChecked);
		} else
			rememberMe.setChecked(false);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	tvSPMsg.setText("");
            	// The ternary yields "" for blank input, which equals the trimmed text anyway, so
            	// both fields always end up as their trimmed text.
            	sUserName = etUserName.getText().toString().trim().matches("") ? "" : etUserName.getText().toString().trim();  
            	sPassword = etPassword.getText().toString().trim().matches("") ? "" : etPassword.getText().toString().trim();
            	
            	if(!TextUtils.isEmpty(sUserName) && !TextUtils.isEmpty(sPassword)) {
            		if(Patterns.EMAIL_ADDRESS.matcher(sUserName).matches()) {
            			executeInBackground(METHOD_NAME_LOGIN);
            		} else {
            			tvSPMsg.setText("Invalid user name (Email)");
            		}
            	} else {
            		tvSPMsg.setText("User Name and Password are mandatory");
            	}
            }
        });
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
		});
	}

	/**
	 * Layout-bound click handler; index 3 is the fourth tab added by MyTabActivity, the Settings
	 * tab.
	 */
	public void onClick_ResetPass(View v) {
		Intent settingIntent = new Intent(this, MyTabActivity.class);
		settingIntent.putExtra("tabIndex", 3); //SETTINGS TAB
		this.startActivity(settingIntent);
	}
		
	/**
	 * The method name must be stored before execute so that doInBackground can read it. A new task
	 * is built on each call because an AsyncTask instance can run only once.
	 */
	public void executeInBackground(String MethodName) {
		sMethodName = MethodName;
		AsyncCallWS taskGetRecord = new AsyncCallWS();
		taskGetRecord.execute();
	}
	
	/**
	 * The market: URI is handled by an installed store app; if nothing resolves it, the same
	 * details page is opened through the web URL.
	 */
	public void onClick_openStore(View v) {
		String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
		
	/**
	 * Runs on the worker thread and sends a SOAP 1.1 request with dotNet set, carrying the
	 * userName and password parameters. Returns true only when the call succeeds and the primitive
	 * reply is non-empty. Any exception, including a reply that is not a SoapPrimitive, is caught
	 * and gives false.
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
	 * Shows a spinner dialog from onPreExecute to onPostExecute; publishProgress is never called,
	 * so onProgressUpdate does not run.
	 */
	private class AsyncCallWS extends AsyncTask<String, Integer, Boolean> {
	    /**
	     * Built with the task on the UI thread and bound to this activity.
	     */
	    private ProgressDialog dialog = new ProgressDialog(LoginActivity.this); 
	    
	    boolean bStatus = false;
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "onPreExecute");
	         
		 	dialog.setMessage("Trying to login...");
		 	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //horizontal or spinner
		 	// Non-cancelable, so the user cannot dismiss it and press login again while a request
		 	// is running.
		 	dialog.setCancelable(false);
		 	dialog.show();
	    }
		
		@Override
	    protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
		
			// Compares references; it matches because executeInBackground is handed this same
			// constant.
			if (sMethodName == METHOD_NAME_LOGIN) {
				bStatus = checkUser();
			}
		
			return bStatus;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, result + ", onPostExecute: " + sMethodName);
			
			if (sMethodName == METHOD_NAME_LOGIN) {
				if (result) {
					// The branch order matters. Greater than 0 is a user id, 0 means not
					// activated, and -3 means an expired version. Any other negative value, such
					// as -1, falls through to the wrong-credentials branch.
					int id = Integer.parseInt(sXml);
					SharedPreferences.Editor editor = sharedPref.edit();
					if(id == 0) {
						tvSPMsg.setText("Account not Activated");
						etPassword.setText("");
					} else if(id > 0) {
						// Stores the raw field text, while the request sent the trimmed values.
						editor.putString("UserName", etUserName.getText().toString());
						editor.putString("Password", etPassword.getText().toString());
						editor.putBoolean("rememberMe",rememberMe.isChecked());
						editor.putString("userID", "" + id);
						// Committed synchronously before the tabs start, so MainActivity finds
						// userID when it is created inside them.
						editor.commit();
						Intent intent = new Intent(LoginActivity.this, MyTabActivity.class);
						startActivity(intent);
						// Removes the login screen from the back stack.
						finish();
					} else if(id == -3) {
						tvSPMsg.setText("This version of the application is expired,\nplease update it");
						// Swaps login and register for the store button, so updating is the only
						// action left.
						btnGooglePLay.setVisibility(View.VISIBLE);
						btnLogin.setVisibility(View.GONE);
						btnRegister.setVisibility(View.GONE);
						// The single check on UserName guards the removal of both credential keys.
						if (sharedPref.contains("UserName")) {
							editor.remove("UserName");
							editor.remove("Password");
						}
						
						if (sharedPref.contains("userID"))
							editor.remove("userID");
						editor.commit();
						etPassword.setText("");
					} else {
						tvSPMsg.setText("Wrong user name or password");
						if (sharedPref.contains("UserName")) {
							editor.remove("UserName");
							editor.remove("Password");
						}
						
						if (sharedPref.contains("userID"))
							editor.remove("userID");
						editor.commit();
						etPassword.setText("");
					}
				} else {
					tvSPMsg.setText("Failed to login, check connection");
				}
			}
			// Dismissed on every path, including failure, so the non-cancelable dialog never stays
			// on screen.
			dialog.dismiss();
			dialog = null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i(TAG, "onProgressUpdate");
		}

	}

}
