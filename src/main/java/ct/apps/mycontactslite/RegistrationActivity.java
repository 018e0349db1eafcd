/*
 * Collects a registration form, checks it on the UI thread, and sends it as a SOAP "registration"
 * call from a background AsyncTask. The click handler copies the trimmed field values into static
 * strings, and registerUser reads them off the UI thread. registerUser stores the server reply in
 * sXml, which onPostExecute reads to choose the message shown. sMethodName is set before the task
 * starts, and both doInBackground and onPostExecute check it. On create, the country spinner is
 * preselected from the SIM's country.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistrationActivity extends Activity {
	private Spinner countrySpinner;
	private Button btnRegister,loginBtn;
	private EditText etUserName, etPassword,
	etFName, etLName,etConfirmPassword;
	private TextView tvSPMsg;
	/**
	 * These statics carry the last submitted form and the server reply between the click handler,
	 * the background call and onPostExecute.
	 */
	private static String sUserName,sPassword,sConfirmPassword, sFName, sLName,sXml,sCountry;
	private final String NAMESPACE = "MyContactsServices";
	private final String URL = "https://services.example/mycontactsservices/mycontactsws.asmx";
	private final String SOAP_ACTION_REGISTER = "MyContactsServices/registration";
	private final String METHOD_NAME_REGISTER = "registration";
	private static String sMethodName;
	private String TAG = "UserActivityLOG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		tvSPMsg  = (TextView) findViewById(R.id.tvMsg);
		etUserName = (EditText) findViewById(R.id.txtUserName);
		etPassword = (EditText) findViewById(R.id.txtPassword);
		etConfirmPassword = (EditText) findViewById(R.id.txtPassword_2);
		etFName = (EditText) findViewById(R.id.txtFName);
		etLName = (EditText) findViewById(R.id.txtLName);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		loginBtn = (Button) findViewById(R.id.regLoginBtn);
		countrySpinner=(Spinner)findViewById(R.id.txtCountry);
		// This must run after countrySpinner is looked up, because selectCurrentCountry reads the
		// spinner's adapter.
		selectCurrentCountry();
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSPMsg.setText("");
				// Blank or whitespace-only input becomes ""; otherwise the value is the trimmed
				// text. matches("") is true only for the empty string.
				sUserName = etUserName.getText()
						.toString().trim()
						.matches("") ? "" : etUserName
								.getText().toString()
								.trim();
				sPassword = etPassword.getText()
						.toString().trim()
						.matches("") ? "" : etPassword
								.getText().toString()
								.trim();

				sConfirmPassword = etConfirmPassword.getText()
						.toString().trim()
						.matches("") ? "" : etConfirmPassword
								.getText().toString()
								.trim();

				sFName = etFName.getText()
						.toString().trim()
						.matches("") ? "" : etFName
								.getText().toString()
								.trim();

				sLName = etLName.getText()
						.toString().trim()
						.matches("") ? "" : etLName
								.getText().toString()
								.trim();

						
				// The "--Select--" entry gives an empty country. Any other entry is mapped by
				// spinner position into the countries_code array, so the spinner entries and that
				// array must be in the same order.
				if("--Select--".equals(countrySpinner.getSelectedItem().toString()))
				{
					sCountry="";
				}
				else
				{
					sCountry = getCountryCode(countrySpinner.getSelectedItemPosition());
				}
				// The email is checked first and the password second. The request is sent only
				// when every check passes.
				if (!TextUtils.isEmpty(sUserName)
						&& Patterns.EMAIL_ADDRESS.matcher(sUserName).matches()) {
					// The password must be non-empty, equal to the confirmation, and 8 to 20
					// characters long inclusive; for example, 7 characters is rejected and 20 is
					// accepted.
					if (!TextUtils.isEmpty(sPassword)
							&& sPassword.equals(sConfirmPassword)
							&& (sPassword.length()>=8 && sPassword.length()<=20)) {
						executeInBackground(METHOD_NAME_REGISTER);
					}
					else {
						// Both password fields are cleared on any password failure. The message
						// reports the first failed check, in the same order as the condition
						// above.
						etPassword.setText("");
						etConfirmPassword.setText("");
						if (TextUtils.isEmpty(sPassword)) 
						{
							tvSPMsg.setText("Password is mandatory");
						}
						else if (!sPassword.equals(sConfirmPassword)) 
						{
							tvSPMsg.setText("Passwords not match");
						}
						else if (sPassword.length()<8 || sPassword.length()>20) 
						{
							tvSPMsg.setText("Password length should be between 8 and 20");
						}
					}
				}
				else {
					tvSPMsg.setText("Valid user Name (Email) is mandatory");
				}

			}
		}
		);
	}

	public void OnClick_login(View v)
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Stores the method name in the static field the task reads, then starts a new task with no
	 * parameters.
	 */
	public void executeInBackground(String MethodName) {
		sMethodName = MethodName;
		AsyncCallWS taskGetRecord = new AsyncCallWS();
		taskGetRecord.execute();
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

		/**
		 * Stays false unless the registration branch runs, so any other method name is reported as
		 * a failure.
		 */
		boolean bStatus=false;
		private ProgressDialog dialog = new ProgressDialog(
				RegistrationActivity.this);

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
			dialog.setMessage("Registration in process...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be dismissed, so the form stays blocked until onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
			if (sMethodName == METHOD_NAME_REGISTER) {
				bStatus = registerUser();
			}
			return bStatus;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");
		}
		
		

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, result + ": onPostExecute: " + sMethodName);
			if (sMethodName == METHOD_NAME_REGISTER) {
				// A true result means a non-empty reply was received. A reply of exactly "true"
				// counts as success and swaps the Register button for the login button, and any
				// other reply text is shown as the server's message. A false result, from an
				// exception or an empty reply, shows the connection message.
				if (result) {
					if (sXml.equals("true")) {
						tvSPMsg.setText("Registration done successfully\nActivation email sent, check your email and then login.");
						loginBtn.setVisibility(View.VISIBLE);
						btnRegister.setVisibility(View.GONE);
					}else
						tvSPMsg.setText(sXml);
					
				}else
					tvSPMsg.setText("Unable to connect to server");
			} 
			// The dialog is dismissed only after the message has been updated.
			dialog.dismiss();
			dialog = null;			
		}
	}

	/**
	 * Sends the five static form values as request properties to the SOAP service. It returns true
	 * only when the reply converts to a non-empty string. Any exception, such as a network failure
	 * or a failed cast, is caught and printed, and the method returns false, leaving sXml with its
	 * previous value.
	 */
	public boolean registerUser() {
		boolean bResult = false;
		SoapObject request = new SoapObject(NAMESPACE,
				METHOD_NAME_REGISTER);

		request.addProperty("userName", sUserName);
		request.addProperty("password", sPassword);
		request.addProperty("firstName", sFName);
		request.addProperty("lastName", sLName);
		request.addProperty("country", sCountry);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE se = new HttpTransportSE(URL);
		try {
			se.call(SOAP_ACTION_REGISTER, envelope);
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

	private void selectCurrentCountry()
	{
		String countryCode;
		TelephonyManager tm;
		tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country comes as an ISO code, for example "us". Locale("", "us") then gives that
		// country's display name in the device's language, used for the spinner lookup below.
		countryCode=tm.getSimCountryIso();
		Locale loc = new Locale("", countryCode);

		String[] countriesCode;	
		countriesCode=getResources().getStringArray(R.array.countries_code);
		int indexOfCode=-1;
		// A case-insensitive linear search; indexOfCode stays -1 when no code matches.
		for(int i=0;i<countriesCode.length;i++)
		{
			if(countriesCode[i].equalsIgnoreCase(countryCode))
			{
				indexOfCode=i;
				break;
			}
		}
		// Prefer the spinner entry matching the SIM country's display name, else fall back to the code index
		ArrayAdapter myAdap = (ArrayAdapter) countrySpinner.getAdapter();
		int spinnerPosition = myAdap.getPosition(loc.getDisplayCountry());
		// A match at position 0 is treated the same as no match, and the code-array index is used
		// instead.
		if(spinnerPosition >0)
		{
			countrySpinner.setSelection(spinnerPosition);
		}else
			countrySpinner.setSelection(indexOfCode);
	}

	private String getCountryCode(int pos)
	{
		String code="";
		String[] countriesCode;	
		countriesCode=getResources().getStringArray(R.array.countries_code);
		// Returns the element at pos, or "" when pos falls outside the array.
		for(int i=0;i<countriesCode.length;i++)
		{
			if(i==pos)
			{
				code=countriesCode[i];
				break;
			}
		}
		return code;
	}
}
