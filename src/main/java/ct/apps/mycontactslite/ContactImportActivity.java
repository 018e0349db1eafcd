/*
 * Restores contacts from a backup held by a SOAP web service into the phone's contact store. On
 * creation it reads the saved user id and sends the user to login when there is none. Otherwise it
 * fetches that user's devices and backups, caches them in local SQLite tables and fills a device
 * spinner. Choosing a device shows that device's backup details and the import button. The button
 * fetches the backup's contacts, caches them, and inserts each one as a new raw contact through
 * ContactsContract. Every web call goes through executeInBackground and AsyncCallWS; they share
 * the static method and action fields and hand the result back in resultData, which the callers
 * poll until it is non-null.
 */
package ct.apps.mycontactslite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import ct.apps.classes.MyAddress;
import ct.apps.classes.MyContact;
import ct.apps.classes.MyEmail;
import ct.apps.classes.MyIM;
import ct.apps.classes.MyOrganization;
import ct.apps.classes.MyPhones;
import ct.apps.classes.MySQLiteHelper;
import ct.apps.classes.TMyContact;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ContactImportActivity extends Activity {
	 private final String NAMESPACE = "MyContactsServices"; 
	 private final String URL = "https://contacts.example/MyContactsServices/MyContactsWS.asmx";
	 
	private final String SOAPACTION_GET_DEVICESBACKUPS = "MyContactsServices/getDevicesBackups";
	private final String METHOD_GET_DEVICESBACKUPS = "getDevicesBackups";

	private final String SOAPACTION_GET_CONTACTS = "MyContactsServices/getContacts";
	private final String METHOD_GET_CONTACTS = "getContacts";
	
	
	private String TAG = "ImportActivityLOG";
	/**
	 * Stays -1 when no "userID" preference exists; onCreate treats any value of 0 or below as not
	 * logged in.
	 */
	private int UserID = -1;

	/**
	 * Set from the spinner position; GetContacts compares it with CurrentDeviceId to decide
	 * whether to skip contacts that already exist.
	 */
	private String SelectedDeviceID = "";
	/**
	 * Filled by GetBackupInfo and sent as the backupID parameter when contacts are fetched.
	 */
	private String SelectedBackupID = "";
	/**
	 * Shared by executeInBackground, AsyncCallWS and getData. sXml holds "true" after a successful
	 * call and otherwise an error message.
	 */
	private static String sMethodName,sXml, soapAction;

	private TextView textView_import;
	private TextView noOfContacts,lastBackup,release;
	private TextView selectDeviceLbl;
	/**
	 * DevicesList, DeviceIDsList and DevicePlatformsList are parallel: a spinner position indexes
	 * all three, and index 0 holds the "--Select--" placeholder.
	 */
	private List<String> DevicesList = new ArrayList<String>();
	private List<String> DeviceIDsList = new ArrayList<String>();
	private List<String> DevicePlatformsList = new ArrayList<String>();

	private Spinner DevicesSpinner;
	/**
	 * Written by the AsyncTask thread and polled by other threads. Null means the call has not
	 * finished; an empty array means it failed or returned no data.
	 */
	private volatile String[] resultData; 
	private Button importBtn;

	private Cursor Contacts,phoneContacts;

	private ContentResolver contentResolver;
	private MyProgressDialog progressDialog = null;

	private SharedPreferences sharedPref;
	private String MyPreferences = "MyPreferences";
	private String CurrentDeviceId;
	/**
	 * True when the chosen device's platform is "Android", ignoring case; when false, GetContacts
	 * stops after 100 contacts have been added.
	 */
	private boolean isSamePlatform = false;
	private String SelectedDevicePlatform;

	MySQLiteHelper mySqlObj = new MySQLiteHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_import);
		sharedPref = getSharedPreferences(MyPreferences ,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Records this screen as tab 2 under "LastTab", with a synchronous commit.
		editor.putInt("LastTab", 2);
		editor.commit();

		textView_import = (TextView)findViewById(R.id.tv_import);
		
		noOfContacts = (TextView) findViewById(R.id.noOfContactImportValue);
		release = (TextView) findViewById(R.id.releaseImportValue);
		lastBackup = (TextView) findViewById(R.id.lastBackupImportValue);		
		selectDeviceLbl = (TextView) findViewById(R.id.selectDevice);
		importBtn = (Button) findViewById(R.id.importBtn);

		
		lastBackup.setText("-"); 
		noOfContacts.setText("-");
		release.setText("-");		
		
		if (sharedPref.contains("userID"))
		{
			// The id is stored as a string, so it is parsed here; a non-numeric value would throw.
			UserID = Integer.parseInt(sharedPref.getString("userID","-1"));
		}

		if(UserID <= 0)
		{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			// This phone's ANDROID_ID, matched against the selected backup's device id.
			CurrentDeviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
			
			DevicesSpinner = (Spinner) findViewById(R.id.devicesSpinner);
			DevicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {

					lastBackup.setText("-"); 
					noOfContacts.setText("-");
					release.setText("-");
					

					textView_import.setText("");
					importBtn.setVisibility(View.GONE);

					String tmpdevice="";
					// Position 0 maps to the "--Select--" entry, so the placeholder is stored as
					// the selected id.
					tmpdevice = DeviceIDsList.get(pos);
					SelectedDeviceID = tmpdevice;
					SelectedDevicePlatform = DevicePlatformsList.get(pos);
					isSamePlatform = SelectedDevicePlatform.equalsIgnoreCase("Android");
					
					// Skips the backup lookup when the placeholder is chosen.
					if(DeviceIDsList.size()>0 && tmpdevice != "--Select--"){
						GetBackupInfo(SelectedDeviceID);
					}
				}			

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}	

			});

			// The spinner stays empty until the device list has been parsed and cached.
			DevicesSpinner.setAdapter(null);
			textView_import.setText("Loading content...");

			executeInBackground(METHOD_GET_DEVICESBACKUPS, SOAPACTION_GET_DEVICESBACKUPS);

			// Wait until the web service call has finished; a failed call leaves no data
			while(true){
				if(resultData !=null){break;}}

			// Clear previous data
			mySqlObj.deleteData(new String[]{"Devices","Backups","Contacts"});
			
			// Parses the marker-separated rows into the Devices and Backups tables; the outcome
			// comes only from the last table saved.
			boolean result = readWSData(resultData);
			if(result){
				loadSpinnerData(GetDevicesList(UserID), DevicesSpinner);
				// Cleared so that a later poll of resultData waits for a fresh call.
				resultData = null;
			
			// The list is non-empty only if at least one Devices row exists for this user.
			if(DeviceIDsList.size()>0){
				selectDeviceLbl.setVisibility(View.VISIBLE);
				DevicesSpinner.setVisibility(View.VISIBLE);
				textView_import.setText("");
			}	
			else{
				textView_import.setText("You don't have backups to restore");
			}			
			}	
		}
	}

	/**
	 * Shows a dialog the user cannot dismiss, then runs the fetch and the restore on a worker
	 * thread so the UI thread stays free.
	 */
	public void onClick_Import(View v){
		progressDialog =new MyProgressDialog(this, "Restore in process..");
		progressDialog.show();
		// The restore runs off the UI thread; GetContacts shows its result on it
		new Thread(new Runnable() {

		public void run() {
			executeInBackground(METHOD_GET_CONTACTS, SOAPACTION_GET_CONTACTS);
		
			// Wait until the web service call has finished; a failed call leaves no data
			while(true)
			{
				if(resultData !=null)
					break;
			}
			
			// getData leaves an empty array on an error or exception, so nothing is cached or
			// restored in that case.
			if(resultData.length > 0){	
				// Clear previous contacts data
				mySqlObj.deleteData(new String[]{"Contacts"});
				
				// The rows are saved first, then GetContacts reads them back from SQLite by
				// SelectedBackupID.
				boolean result = SaveToSqlite("Contacts",resultData);
				if(result){
					GetContacts(SelectedBackupID);
						resultData = null;
				}
			}
			progressDialog.dismiss();
		}}).start(); 
	}
	
	private boolean SaveToSqlite(String tblName, String[] colValues){
		return mySqlObj.saveToSqlite(tblName, colValues);
	}
	
	/**
	 * Sends one SOAP 1.1 request to the method in sMethodName with a single property, using
	 * .NET-style encoding. It keeps the response text between the first "{" and the first "}",
	 * removes every "string=" and splits the rest on ";". For example, text like
	 * X{string=a;string=b} becomes ["a","b"].
	 */
	private boolean getData(String key,String value)
	{
		boolean bResult = false;
		SoapObject request = new SoapObject(NAMESPACE,sMethodName);
		request.addProperty(key,value);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(soapAction, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			String values="";
			
			if (response.toString().contains("{") && response.toString().contains("}"))
			{
				values = response.toString().substring(response.toString().indexOf("{")+1 , response.toString().indexOf("}"));
			}
			
			if (values.contains("string="))
			{
				values = values.replace("string=", "");
			}
			
			// split always returns at least one element, so bResult becomes true whenever the call
			// does not throw.
			String[] data = values.split(";", 0);
			if(data !=null && data.length>0 )
			{
				bResult = true;
				// An error response carries "Error" in its first element and the message in its
				// second; in that case resultData is not set here.
				if (data[0].contains("Error") == false)
				{
					sXml = "true";
					resultData = data;
				}
				else
				{
					sXml = data[1];
				}
				
			}
			
			Log.i(TAG,bResult + ", doInBackground result : " + sXml);
		} catch (Exception e) {
			sXml = "Unable to connect to server";
			e.printStackTrace();
		}
		// Guarantees the polling callers see a non-null array even after an error or an exception.
		if (resultData == null) {
			resultData = new String[0];
		}

		return bResult;
	}

	private void loadSpinnerData(List<String> labels, Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, labels);
	
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Rebuilds the three parallel lists in cursor order, so spinner positions line up with ids and
	 * platforms. The platform list gets its placeholder before the query runs; the name and id
	 * lists get theirs only when rows exist. Names and ids are joined with commas and then split
	 * again. The returned list is the set of spinner labels.
	 */
	public List<String> GetDevicesList(int UserID){
		String DeviceIDs ="";
		String DeviceNames ="";
		DevicesList = new ArrayList<String>();
		DeviceIDsList = new ArrayList<String>();		
		DevicePlatformsList = new ArrayList<String>();
		DevicePlatformsList.add("--Select--");
	
		Cursor Devices = mySqlObj.getTableData("Devices", " Where UserID ='"+ UserID + "'");
		if(Devices.moveToFirst())
		{
			do{
				if(DeviceIDs != ""){
					DeviceIDs += ",";
					DeviceNames += ",";
				}
				DeviceIDs += Devices.getString(Devices.getColumnIndex("DeviceID"));
				DeviceNames += Devices.getString(Devices.getColumnIndex("NickName"));
				DevicePlatformsList.add(Devices.getString(Devices.getColumnIndex("Platform")));
				} while (Devices.moveToNext());

			DevicesList.add("--Select--");

			for(String value : DeviceNames.split(",")){
				DevicesList.add(value);        
			}

			DeviceIDsList.add("--Select--");

			for(String value : DeviceIDs.split(",")){
				DeviceIDsList.add(value);        
			}
		}
		Devices.close();
		return DevicesList;
	}

	/**
	 * Every matching row overwrites the shown values and SelectedBackupID, so with two backups the
	 * second row's values remain. The import button appears only if a row was found.
	 */
	public void GetBackupInfo(String DeviceID)
	{
		Cursor Backups = mySqlObj.getTableData("Backups", " Where DeviceID IN ("+ DatabaseUtils.sqlEscapeString(DeviceID) + ")");
		if(Backups.moveToFirst()){
			do{
				SelectedBackupID = Backups.getString(Backups.getColumnIndex("BackupID"));
				lastBackup.setText(Backups.getString(Backups.getColumnIndex("Modified")));
				noOfContacts.setText(Backups.getString(Backups.getColumnIndex("TotalContacts")));
				release.setText(SelectedDevicePlatform + " " + Backups.getString(Backups.getColumnIndex("Release")));
				textView_import.setText("");
			} while (Backups.moveToNext()); 
			importBtn.setVisibility(View.VISIBLE);
		}
		else{
			textView_import.setText("You don't have backups to restore");
		}
		Backups.close();
	}

	/**
	 * Runs on the import thread, so every UI change goes through runOnUiThread. It reads the
	 * cached contacts of the backup and adds each one from its ContactXML.
	 */
	public void GetContacts(String BackupID){

		Contacts = mySqlObj.getTableData("Contacts", " Where BackupID ="+ DatabaseUtils.sqlEscapeString(BackupID));
		if(Contacts.moveToFirst())
		{ int countAdded = 0; int countIssue = 0;

		showImportResult("Restore in process...");

		// When restoring onto the same phone that made the backup, a contact whose stored
		// ContactID already exists locally is skipped; a skipped contact counts as neither added
		// nor an issue.
		if(SelectedDeviceID.equals(CurrentDeviceId)) {
			do{
				int ContactID = Contacts.getInt(Contacts.getColumnIndex("ContactID"));
				// check contact existing or not
				if(isContactIDExist(ContactID)== false){
					if(addContact(Contacts.getString(Contacts.getColumnIndex("ContactXML")))){
						Log.i(TAG, "Contact Added, id: " + ContactID );
						countAdded +=1;
					}
					else{
						Log.i(TAG, "Contact NOT Added, id: " + ContactID );				
						countIssue +=1;
					}
				}

			}while (((isSamePlatform ==true) || (isSamePlatform==false && countAdded!=100)) && Contacts.moveToNext());

		}else{
			do{
				int ContactID = Contacts.getInt(Contacts.getColumnIndex("ContactID"));
				if(addContact(Contacts.getString(Contacts.getColumnIndex("ContactXML")))){
					Log.i(TAG, "Contact Added, id: " + ContactID );
					countAdded +=1;
				}
				else{
					Log.i(TAG, "Contact NOT Added, id: " + ContactID );				
					countIssue +=1;
				}
			}while (((isSamePlatform ==true) || (isSamePlatform==false && countAdded!=100)) && Contacts.moveToNext());
		}						

		showImportResult("\nTotal Added: "+ countAdded + "\nTotal Issues: " + countIssue);
		// Passes the selected device id, the time from getDateTime and the number of contacts
		// added.
		mySqlObj.addDeviceInfo(SelectedDeviceID, "", "", -1, mySqlObj.getDateTime(),countAdded);

		runOnUiThread(new Runnable() {
			public void run() {
				importBtn.setVisibility(View.GONE);
			}
		});
		
		Contacts.close();}
		else
		{
			showImportResult("No Contacts Found");
			Contacts.close();
		}
		
		progressDialog.dismiss();	

	}



	/**
	 * Posts the text to the UI thread because its callers run on the worker thread.
	 */
	private void showImportResult(final String text){
		runOnUiThread(new Runnable() {
			public void run() {
				textView_import.setText(text);
			}
		});
	}

	/**
	 * Queries every contact on the phone and compares each _ID with ContactID, stopping at the
	 * first match, so each call scans up to the whole contact table.
	 */
	public boolean isContactIDExist(int ContactID){
		boolean retVal = false;

		if(contentResolver == null)
		{
			contentResolver = this.getContentResolver();
		}
		
		phoneContacts = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		String contactId ;

		if (phoneContacts.moveToFirst()) {
			do {
				contactId = phoneContacts.getString(phoneContacts.getColumnIndex(ContactsContract.Contacts._ID));
				if(ContactID == Integer.parseInt(contactId))	
				{ retVal = true; break;}
			} while (phoneContacts.moveToNext());

		}
		phoneContacts.close();	
		return retVal;
	}
	/**
	 * Builds one batch for one contact. The first operation inserts a raw contact with no account.
	 * Every data row then refers back to it by operation index rawContactID, which is 0, so all
	 * the rows attach to the new raw contact within the single applyBatch call. A null or empty
	 * detail list adds no rows. The method returns false only on RemoteException or
	 * OperationApplicationException.
	 */
	public boolean addContact(String ContactXML){
		TMyContact objContact = new TMyContact(ContactXML);
		
		// Index of the raw contact insert in ops, used as back reference
		int rawContactID = 0;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		ArrayList<MyContact> objMC = objContact.getContactDetails();		

		if(objMC !=null && objMC.size()>0)
		{
			for (MyContact o:objMC) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, o.getDisplayName())
										.build());
			}

		}	

		ArrayList<MyPhones> objPhone = objContact.getPhoneDetails();
		if(objPhone !=null && objPhone.size()>0)
		{
			for (MyPhones o:objPhone) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, o.getNumber())
										.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, o.getType())								
										.build());
			}
		}		


		ArrayList<MyEmail> objEmail = objContact.getEmailDetails();
		if(objEmail !=null && objEmail.size()>0)
		{
			for (MyEmail o:objEmail) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.Email.DATA, o.getAddress())
										.withValue(ContactsContract.CommonDataKinds.Email.TYPE, o.getType())								
										.build());
			}
		}

		ArrayList<String> objNotes = objContact.getNoteList();
		if(objNotes !=null && objNotes.size()>0)
		{
			for (String o:objNotes) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.Note.NOTE, o)

										.build());
			}

		}

		ArrayList<MyAddress> objAddress = objContact.getAddressDetails();
		if(objAddress !=null && objAddress.size()>0)
		{
			for (MyAddress o:objAddress) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, o.getStreet())
										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, o.getPoBox())
										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, o.getCity() )
										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, o.getState() )
										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, o.getPostalCode() )
										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, o.getCountry() )																		
										.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, o.getType())								

										.build());
			}

		}

		ArrayList<MyIM> objIM = objContact.getIMDetails();
		if(objIM !=null && objIM.size()>0)
		{
			for (MyIM o:objIM) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.Im.DATA, o.getName())
										.withValue(ContactsContract.CommonDataKinds.Im.TYPE, o.getType())
										.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, o.getProtocol())
										.build());
			}
		}

		ArrayList<MyOrganization> objOrg = objContact.getOrgDetails();
		if(objOrg !=null && objOrg.size()>0)
		{

			for (MyOrganization o:objOrg) {         
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)									
						.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
								rawContactID)						
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)

										.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, o.getOrganization())
										.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, o.getTitle())
										.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, o.getType())										 																		

										.build());
			}
		}



		// Asking the Contact provider to create a new contact                 
		boolean retVal;
		try {	
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			retVal = true;
		} catch (RemoteException e) {
			retVal = false;
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			retVal = false;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * A spinner dialog that ignores back presses and outside taps, so the restore cannot be
	 * dismissed while it runs.
	 */
	public class MyProgressDialog extends ProgressDialog {

		public MyProgressDialog(Context context, String Msg) {
			super(context);
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
			setMessage(Msg);
		}
	}

	/**
	 * Sets the shared method name and action and clears resultData before starting the task. This
	 * order matters: a poller started after this call cannot pick up a previous result.
	 */
	public void executeInBackground(String MethodName, String SoapAction)
	{	
		sMethodName = MethodName;
		soapAction = SoapAction;
		resultData = null;
		
		AsyncCallWS taskSaveRecord = new AsyncCallWS();
		taskSaveRecord.execute();
	}

	private class AsyncCallWS extends AsyncTask<String, Integer, Boolean>
	{
		boolean  bStatus = false;

		protected void onPreExecute(){
			super.onPreExecute();
			Log.i(TAG, "onPreExecute");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			Log.i(TAG, "doInBackground, Method: " + sMethodName);
			// Picks the request parameter from the method name: the user id for the device and
			// backup list, or the selected backup id for contacts. Any other name sends no
			// request, leaves resultData null and returns false.
			if (sMethodName == METHOD_GET_DEVICESBACKUPS)
			{
				bStatus =  getData("userID",String.valueOf(UserID));
			}
			else if (sMethodName == METHOD_GET_CONTACTS)
			{
				bStatus = getData("backupID",SelectedBackupID);
			}

			return bStatus;
		}

		protected void onProgressUpdate(Integer... integers) { 
			Log.i(TAG, "onProgressUpdate");
		}

		protected void onPostExecute(Boolean result)
		{
			// Runs on the UI thread and shows sXml whenever the call failed or reported an error.
			if (!result || ! sXml.equals("true"))
			{
				textView_import.setText("Error: " + sXml);
			}

			Log.i(TAG, "onPostExecute, Method: " + sMethodName + "Result: " + result );
		}
	}
	
	/**
	 * Walks the rows looking for the "TblStart:=:" and "TblEnd:=:" markers of Devices and Backups.
	 * Once a table name is set, each step collects the next element, so values are gathered one
	 * element ahead. At an end marker the collected values are saved to the current table and the
	 * list is cleared. The result reflects only the last save.
	 */
	private boolean readWSData(String[] resultData){
		String TblName = "";
		List<String> ColVals = new ArrayList<String>();
		boolean retVal = false;
		
		for (int i=0; i<resultData.length; i++)
		{
			if(resultData[i].trim().equalsIgnoreCase("TblStart:=:Devices"))
			{
				TblName = "Devices";
			}
			
			if(resultData[i].trim().equalsIgnoreCase("TblStart:=:Backups"))
			{
				TblName = "Backups";
			}
			if(resultData[i].trim().equalsIgnoreCase("TblEnd:=:Devices") || resultData[i].trim().equalsIgnoreCase("TblEnd:=:Backups"))
			{
				String[] colVals = ColVals.toArray(new String[ColVals.size()]);				
				retVal = SaveToSqlite(TblName,colVals);
				ColVals.clear();
			}
				
			if(!TextUtils.isEmpty(TblName))
			{
				if(resultData.length != i+1)
					ColVals.add(resultData[i+1]);	
			}			
		}	
	return retVal;
	}

}
