/*
 * Backs up the device's contacts, first to local SQLite tables and then to a SOAP web service. On
 * create it needs a stored user id above zero, or else it opens the login screen and finishes. It
 * also shows a device nickname taken from the local DEVICE_INFO row or from the device model. On
 * export it reads the chosen contact fields, refills the Devices, Backups and Contacts tables,
 * then an AsyncTask sends each table to the server. Static fields carry the contact list, the
 * chosen method name and the last server response between the click handler, the task and the
 * screen.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ct.apps.classes.MyContact;
import ct.apps.classes.MyContactReader;
import ct.apps.classes.MySQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ContactExportActivity extends Activity {

	 private EditText nickName; 
	 private TextView TextViewExport;
	 private CheckBox nameCheckBox; 
	 private CheckBox orgCheckBox; 
	 private CheckBox phoneCheckBox;
	 private CheckBox emailCheckBox; 
	 private CheckBox addressCheckBox; 
	 private CheckBox imCheckBox;
	 private CheckBox noteCheckBox;
	
	 /**
	  * Maps each contact field key to "true" or "false" from its checkbox; it is rebuilt on each
	  * export and passed to the contact reader.
	  */
	 private HashMap<String, String> checked;

	 /**
	  * Null until the first export; getMyContactInfo replaces it, and both the click handler and
	  * saveContactstoSQLite read it.
	  */
	 private static ArrayList<MyContact> contactsList = null;
	 
	 private static String DeviceId;
	 private static String sCXml;
	 
	 //Webservice properties
	 private final String NAMESPACE = "MyContactsServices";
	 private final String URL = "https://contacts-backup.example/mycontactsservices/mycontactsws.asmx";
	 
	 //Method to interact with Web Service 
	 private final String SOAP_ACTION_SAVE_TO_SERVER = NAMESPACE + "/SaveToSqlServer";
	 private final String METHOD_NAME_SAVE_TO_SERVER = "SaveToSqlServer";
	 /**
	  * Set by executeInBackground and compared in doInBackground and onPostExecute to decide which
	  * call runs and what result is shown.
	  */
	 private static String sMethodName;
	 private static String sResult; //To carry any result to display
	 /**
	  * Holds the text of the last non-empty server response, which onPostExecute shows on success.
	  */
	 private static String sXml;
	
	 //SQLite
	 MySQLiteHelper mySqlObj = new MySQLiteHelper(this);
	
	 /**
	  * Stays -1 unless a stored id is found; any value of zero or less sends the user to login.
	  */
	 private int UserID = -1;
	 private String TAG = "ExportActivityMYLOG";
	 private SharedPreferences sharedPref;
	 private String MyPreferences = "MyPreferences";
	
	 /**
	  * A new dialog is made on each export and is dismissed on every path that ends it.
	  */
	 private MyProgressDialog progressDialog = null;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_export);
		
		
		// Records this screen as the last tab; commit writes the preference synchronously.
		sharedPref = getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("LastTab", 1);
		editor.commit();
		
		if (sharedPref.contains("userID")) {
			// The id is stored as a string, so a non-numeric value makes parseInt throw
			// NumberFormatException.
			UserID = Integer.parseInt(sharedPref.getString("userID", "-1"));
		}
				
		if (UserID <= 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// finish only asks for the activity to close, so the view setup below still runs.
			finish();
		}
		
		TextViewExport = (TextView) findViewById(R.id.tv_export);
		
		nickName = (EditText) findViewById(R.id.nickNameValue);
		nameCheckBox = (CheckBox) findViewById(R.id.nameCheckBox);
		orgCheckBox = (CheckBox) findViewById(R.id.orgCheckBox);
		phoneCheckBox = (CheckBox) findViewById(R.id.phoneCheckBox);
		emailCheckBox = (CheckBox) findViewById(R.id.emailCheckBox);
		addressCheckBox = (CheckBox) findViewById(R.id.addressCheckBox);
		imCheckBox = (CheckBox) findViewById(R.id.imCheckBox);
		noteCheckBox = (CheckBox) findViewById(R.id.noteChecBox);

		checked = new HashMap<String, String>();	
		
		//Fetch device info
		//Device ID
		DeviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		String NickName ="";
		// Only the first matching row is read; an empty NickName there, or no row at all, falls
		// back to Build.MODEL.
		Cursor crDeviceInfo = mySqlObj.getTableData("DEVICE_INFO", " Where DeviceID ='" + DeviceId + "'");
		if(crDeviceInfo.moveToFirst()){
			if(TextUtils.isEmpty(crDeviceInfo.getString(crDeviceInfo.getColumnIndex("NickName")))){
				NickName = Build.MODEL;
			}else{
				NickName = crDeviceInfo.getString(crDeviceInfo.getColumnIndex("NickName"));
			}
			//Display it
			nickName.setText(NickName); 
		}else{
			NickName = Build.MODEL;
			nickName.setText(NickName);
		}
		crDeviceInfo.close();
				
	 	
	 }
	 
	 
	 /**
	  * The dialog is shown first, and the rest is posted with a one second delay to a Handler made
	  * on the UI thread. Reading contacts and saving to SQLite therefore run on the UI thread, and
	  * only the server call runs in the background.
	  */
	 public void onClick_Export(View v){
		//Show custom msgbox  
		progressDialog = new MyProgressDialog(this, "Backup in process..");
	   	progressDialog.show();
	   	
	    Handler myHandler = new Handler(); 
		Runnable test = new Runnable() {
		public void run() {
							
			try {
				TextViewExport.setText("");
				checked.put("name", nameCheckBox.isChecked() ? "true": "false");
				checked.put("organization", orgCheckBox.isChecked() ? "true": "false");
				checked.put("phone", phoneCheckBox.isChecked() ? "true": "false");
				checked.put("address", addressCheckBox.isChecked() ? "true": "false");
				checked.put("email", emailCheckBox.isChecked() ? "true": "false");
				checked.put("im", imCheckBox.isChecked() ? "true": "false");
				checked.put("note", noteCheckBox.isChecked() ? "true": "false");				
				
				getMyContactInfo(checked);
				
				// An empty list ends with a message and no tables are touched.
				if (contactsList.size() > 0) {
					TextViewExport.setText("Backup in process...");
					
					//Clear off all previous records
					mySqlObj.deleteData(new String[] { "Devices", "Backups", "Contacts" });

					//Save to local Sqlite
					boolean retVal = saveContactstoSQLite();
										
					//Save to Web Service
					if(retVal){
						executeInBackground(METHOD_NAME_SAVE_TO_SERVER);
					} else {
						// A failed local save shows "false" and skips the server call.
						TextViewExport.setText("false");
						progressDialog.dismiss();
					}
					
				} else {
					TextViewExport.setText("No contacts to backup");
					progressDialog.dismiss();
				}				
			} catch (Exception ex) {
				TextViewExport.setText("Exception: " + ex);
				ex.printStackTrace();
				progressDialog.dismiss();
	        }
			
		  }
		}; myHandler.postDelayed(test, 1000); //Run after a 1 second delay
	}

	 
	/**
	 * The reader builds its list from the checked map, and the static list is replaced by the
	 * result.
	 */
	private void getMyContactInfo(HashMap<String, String> checked) {
 		
		//Get the content resolver
 		ContentResolver contentResolver = this.getContentResolver();
 		
 		//Make use of MyContactReader class, which has all the functionality to read individual contact data
 		MyContactReader mcrObj = new MyContactReader(contentResolver);
 		
 		//Create a list of contacts here
 		mcrObj.newContactList(checked);	
 		contactsList = mcrObj.getContacts();
 		
 	}
 	
 	 /**
 	  * Saves the backup in order: the device row, a new backup row with zero counts and "Started",
 	  * one row per contact, then the backup row again with final counts and "Completed". For
 	  * example, 3 contacts with one failed insert give 3, 2 and 1. It returns false only if the
 	  * device, backup or final update step fails; a failed contact just counts as an issue.
 	  */
 	 public boolean saveContactstoSQLite(){
		boolean retVal = false;
		int totalContacts = 0, totalExported = 0, totalIssues = 0;
		String NickName= "";
		
		if(TextUtils.isEmpty(nickName.getText().toString().trim())){
			NickName = Build.MODEL;
		}else{
			NickName = nickName.getText().toString().trim();
		}
		retVal = mySqlObj.addDevice(DeviceId, UserID, "Android",
						NickName, Build.DEVICE, "") == "true" ? true : false;
		if(retVal){
			int backupID = (retVal == true) ? mySqlObj.addBackup(-1, Build.VERSION.RELEASE, DeviceId,0, 0, 0, "Started", "") : -1 ;
			// A backup id above zero is taken as a created backup row; anything else ends with
			// false.
			if(backupID > 0){
				for(MyContact item: contactsList){
					sCXml = item.getDataXmlNode();
					// Each contact's XML is wrapped in a _CX element before it is stored.
					sCXml = "<_CX>" + sCXml + "</_CX>"; 
					totalContacts = totalContacts + 1;
					// getId must be numeric; otherwise parseInt throws, and the click handler's
					// catch shows the exception.
					if(mySqlObj.addContact(Integer.parseInt(item.getId()), backupID, "Android", sCXml, "") == "true" ? true : false){
						totalExported = totalExported + 1;
					}else{
						totalIssues = totalIssues + 1;
					}
				}
				// Passes the id returned by the first addBackup call, along with the final counts.
				retVal = mySqlObj.addBackup(backupID, Build.VERSION.RELEASE, DeviceId,totalContacts, totalExported, totalIssues, "Completed", "") > 0 ? true: false;
				if(retVal){
					// The device info row gets the nickname, the current time and the exported
					// count only when the final update succeeds.
					mySqlObj.addDeviceInfo(DeviceId, NickName, mySqlObj.getDateTime(), totalExported, "", -1);			  
					Log.d(TAG, "End addContacts");	
				}else{
					Log.d(TAG, "End addContacts, with issues in addContact");
				}
			}else{
				retVal = false;
				Log.d(TAG, "End addContacts, with issues in addBackup");
			}
		}else{
			Log.d(TAG, "End addContacts, with issues in addDevice");			
		}
		
		return retVal;
 	}
 	
 	/**
 	 * The method name goes through a static field because execute is called with no parameters.
 	 */
 	public void executeInBackground(String MethodName) {
 		sMethodName = MethodName;
  		AsyncCallWS taskSaveRecord = new AsyncCallWS();
		taskSaveRecord.execute();
 	} 	
 	
 	/**
 	 * Runs the server upload off the UI thread and shows its result on the screen.
 	 */
 	private class AsyncCallWS extends AsyncTask<String, Integer, Boolean> {
		boolean bStatus = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "onPreExecute");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
			
			// Only the save method is handled, so any other name returns false.
			if(sMethodName == METHOD_NAME_SAVE_TO_SERVER){
				bStatus = SaveToSQLServer();
			}
			
			return bStatus;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(sMethodName == METHOD_NAME_SAVE_TO_SERVER){
				sResult = "false";
				if(result){
					// On success the text shown is the response for the last table that answered.
					sResult = sXml;
				}
				TextViewExport.setText(sResult);
			}
			Log.i(TAG, result + ": onPostExecute: " + sMethodName + " R: " + sResult);
			// The dialog is dismissed here, or where the backup ends before this task; it cannot be
			// cancelled by the user.
			progressDialog.dismiss();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i(TAG, "onProgressUpdate");
		}
	} 	
 	
 	/**
 	 * Sends the Devices, Backups and Contacts tables in that order, one request each, with TblName
 	 * plus ColumnNames and Values string arrays. Backups comes before Contacts because the
 	 * server's Backups response becomes the BackupID written into the Contacts values. If that id
 	 * is still "-99", neither branch adds data, and the Contacts request carries empty arrays.
 	 */
 	public boolean SaveToSQLServer(){
		boolean retVal = false;
		
		
		//Backupid has to come from backup table, to write contacts to server, for others default it to -99
		String BackupID = "-99";
		// Comma-delimited list of column indexes named BackupID. For example, column 2 gives
		// ",2,", and then Values[2] is replaced by the server's id.
		String indxBackupIDCol = ",";
		String[] TablesName = { "Devices", "Backups", "Contacts" };
		
		for(String tblName: TablesName){
			// A blank filter reads every row of the table, and tables with no rows are skipped.
			Cursor TableData = mySqlObj.getTableData(tblName, " ");
			if (TableData.moveToFirst()) {
				String[] ColumnNames = mySqlObj.getColumnNames(TableData);
				String[] Values = mySqlObj.getValues(TableData);
				
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SAVE_TO_SERVER);
				SoapObject colNameSoapObj = new SoapObject(NAMESPACE,"ColumnNames");
				SoapObject valSoapObj = new SoapObject(NAMESPACE,"Values");
				
				int i = 0;
				if(tblName == "Contacts" && BackupID != "-99"){
					for(i = 0; i < ColumnNames.length; i++){
						colNameSoapObj.addProperty("string", ColumnNames[i]);
						if(ColumnNames[i].equalsIgnoreCase("BackupID")){
							indxBackupIDCol = indxBackupIDCol + i + ",";
						}
					}	
					
					for(i = 0; i < Values.length; i++){
						if(indxBackupIDCol.contains("," + i + ",")){
							valSoapObj.addProperty("string", BackupID);
						}else{
							valSoapObj.addProperty("string", Values[i]);
						}
					}		
				} else if(tblName != "Contacts"){ //For other tables, just write the data as is
					for(i = 0; i < ColumnNames.length; i++){
						colNameSoapObj.addProperty("string", ColumnNames[i]);
					}	
					
					for(i = 0; i < Values.length; i++){
						valSoapObj.addProperty("string", Values[i]);
					}
				}
				
				request.addProperty("TblName", tblName);
				request.addSoapObject(colNameSoapObj);
				request.addSoapObject(valSoapObj);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Uses the .NET style encoding that ksoap2 provides for ASMX services.
				envelope.dotNet = true;
	
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				
				try {
					androidHttpTransport.call(SOAP_ACTION_SAVE_TO_SERVER, envelope);
				
					// A response that is not a SoapPrimitive throws ClassCastException, which the
					// catch below turns into false.
					SoapPrimitive response =  (SoapPrimitive) envelope.getResponse();
					if(response.toString().length() > 0){
						retVal = true;
						sXml = response.toString();
						// The Backups response is kept as the id unless it contains "false" or
						// "Error".
						if(tblName == "Backups" && (!sXml.contains("false")) && (!sXml.contains("Error"))){
							BackupID = sXml;
						}
					}
					
					Log.i(TAG, retVal + ": doInBackground result (" + tblName + ") : " + sXml);
					
				} catch (Exception e) {
					e.printStackTrace();
					// A table that was not saved fails the whole backup
					TableData.close();
					return false;
				}
			}
			TableData.close();
		}
		
		
		// True if any table got a non-empty response and no call failed.
		return retVal;
	} 
	
	/**
	 * A spinner dialog with a fixed message that neither back nor a touch outside can close.
	 */
	public class MyProgressDialog extends ProgressDialog {
		public MyProgressDialog(Context context, String Msg) {
			super(context);
			// set style and message
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
			setMessage(Msg);
		}
	}
}
