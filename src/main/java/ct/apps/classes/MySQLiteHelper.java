/*
 * Keeps a local SQLite store of device info, devices, backups, contacts, codes and errors, and
 * moves rows between it and a line-based text form. onCreate builds the six tables, and onUpgrade
 * drops and rebuilds them. The device and backup add methods look their key up with isExist first,
 * then insert or update, and close the database. saveToSqlite parses blocks of "column:=:value"
 * lines and hands each finished block to addDevice, addBackup or addContact. getTableData,
 * getColumnNames and getValues read rows back out as flat string arrays that line up index for
 * index.
 */
package ct.apps.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which discards every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "MyContactsDB.sqlite";
	private String TAG = "MYLOG";
	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs only when the database file is first created. ERRORS is the only table with a declared
	 * key, so duplicate rows elsewhere are avoided only where a method checks isExist before
	 * inserting.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_DEVICE_INFO = "CREATE TABLE DEVICE_INFO (" +
				"DeviceID TEXT, " +
				"NickName TEXT, " +
				"Release TEXT, " +
				"LastExport TEXT, " +
				"TotalExport INTEGER, " +
				"LastImport Text, " +
				"TotalImport INTEGER" +
				");";
		db.execSQL(CREATE_DEVICE_INFO);
		
		String CREATE_DEVICES_TABLE = "CREATE TABLE DEVICES (" +
				"DeviceID TEXT, " +
				"UserID INTEGER, " +
				"Platform TEXT, " +
				"Type TEXT, " +
				"NickName TEXT, " +
				"Modified TEXT" +
				");";
		db.execSQL(CREATE_DEVICES_TABLE);
		
		String CREATE_BACKUPS_TABLE = "CREATE TABLE BACKUPS (" +
				"BackupID INTEGER, " +
				"DeviceID TEXT, " +
				"Release TEXT, " + 
				"Version INTEGER, " +
				"TotalContacts INTEGER, " +
				"TotalExported INTEGER, " +
				"TotalIssues INTEGER, " +
				"Status TEXT, " +
				"Modified TEXT" +
				");";
		db.execSQL(CREATE_BACKUPS_TABLE);
		
		String CREATE_CONTACTS_TABLE = "CREATE TABLE CONTACTS (" +
				"ContactID INTEGER, " +
				"BackupID INTEGER, " +
				"Source TEXT, " +
				"ContactXML TEXT, " +
				"Status TEXT, " +
				"Modified TEXT" +
				");";
		db.execSQL(CREATE_CONTACTS_TABLE);
		
		String CREATE_CODES_TABLE = "CREATE TABLE CODES (" +
				"Code TEXT, " +
				"Group_Code TEXT, " +
				"Description TEXT" +
				");";
		db.execSQL(CREATE_CODES_TABLE);
		
		String CREATE_ERRORS_TABLE = "CREATE TABLE ERRORS (" +
				"ErrorID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"ContactID INTEGER, " +
				"Type TEXT, " +
				"Message TEXT, " +
				"Code TEXT, " +
				"Created TEXT" +
				");";
		db.execSQL(CREATE_ERRORS_TABLE);
		
	}

	/**
	 * Drops all six tables whatever the old and new versions are, then rebuilds them through
	 * onCreate, so an upgrade keeps no data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String DROP_TABLES = "DROP TABLE IF EXISTS DEVICE_INFO; " +
				             "DROP TABLE IF EXISTS DEVICES; " +
				             "DROP TABLE IF EXISTS BACKUPS; " +
				             "DROP TABLE IF EXISTS CONTACTS; " +
				             "DROP TABLE IF EXISTS CODES; " +
				             "DROP TABLE IF EXISTS ERRORS;";
		// execSQL runs one statement at a time
		for (String dropTable : DROP_TABLES.split(";")) {
			// split drops the empty piece after the final semicolon, so exactly six statements
			// run, each with a leading space that SQLite ignores.
			db.execSQL(dropTable);
		}
		this.onCreate(db);
	}
	
	/**
	 * Empties each named table with a null where clause and keeps the schema. An empty array just
	 * opens and closes the database.
	 */
	public void deleteData(String[] tbls) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (String tbl: tbls) {
			db.delete(tbl, null, null);
		}
		db.close();
	}
	
	/**
	 * Returns a cursor over every row whose column equals Value, which is bound as a parameter.
	 * The table and column names are spliced into the SQL text, so they must be valid identifiers.
	 * The caller owns the cursor and must close it, and the result is null if anything throws.
	 */
	public Cursor isExist(String TableName, String ColumnName, String Value) {
		Cursor cr = null;
		
		try {
			Log.d(TAG, "Start isExist Method");
			
			String query = "SELECT  * FROM " + TableName + " WHERE " + ColumnName + " = ?";
		
			// String.valueOf turns a null Value into the text "null", and that text is what gets
			// bound.
			cr = this.getWritableDatabase().rawQuery(query, new String[] { String.valueOf(Value) });
			
			Log.d(TAG, "End isExist Method");
		} catch (Exception ex) {
			
		}
		
		return cr;
	}
	
	/**
	 * Upserts the DEVICE_INFO row keyed by DeviceID; SQLite matches table names
	 * case-insensitively, so "Device_Info" reaches DEVICE_INFO. Empty strings and negative counts
	 * mean "not supplied" and are left out, so an update keeps the stored value for those columns.
	 * The update also leaves NickName out when it is empty, while the insert always writes it.
	 * Returns true when a row is inserted or at least one row is updated.
	 */
	public boolean addDeviceInfo(String DeviceID, String NickName, String LastExport, int TotalExport, String LastImport, int TotalImport) {
	    boolean retVal = false;
	    boolean isDeviceExist = false;
	    Cursor isDeviceExistCr;
	    long id;
	    int rowsUpdated;
	    
	    isDeviceExistCr = isExist("Device_Info","DeviceID",DeviceID);
	    if (isDeviceExistCr.moveToFirst()) { isDeviceExist = true; }
	    isDeviceExistCr.close();
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Insert
		if (isDeviceExist == false) {
			Log.d(TAG, "Start addDeviceInfo Method, Insert");
			
			ContentValues values = new ContentValues();
			values.put("DeviceID",DeviceID);
			values.put("NickName", NickName);
			
			if (!TextUtils.isEmpty(LastExport)) {
				values.put("LastExport", LastExport);
			}
			
			// A count of 0 is still written. Passing -1 leaves the column out, so TotalExport -1
			// on insert leaves it NULL.
			if ((TotalExport >= 0)) {
				values.put("TotalExport", TotalExport);
			}
			
			if (!TextUtils.isEmpty(LastImport)) {
				values.put("LastImport", LastImport);
			}
			
			if ((TotalImport >= 0)) {
				values.put("TotalImport", TotalImport);
			}
			
			id = db.insert("Device_Info", null, values);
			// insert returns -1 on failure and assigned rowids start at 1, so id > 0 means the row
			// was written.
			if (id > 0) { retVal = true; }
			
			Log.d(TAG, "End addDeviceInfo Method, id:" + id);
		} // Update
		else {
			Log.d(TAG, "Start addDeviceInfo Method, update");
			
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(NickName)) {
				values.put("NickName", NickName);
			}
			
			if (!TextUtils.isEmpty(LastExport)) {
				values.put("LastExport", LastExport);
			}
			
			if ((TotalExport >= 0)) {
				values.put("TotalExport", TotalExport);
			}
			
			if (!TextUtils.isEmpty(LastImport)) {
				values.put("LastImport", LastImport);
			}
			
			
			if ((TotalImport >= 0)) {
				values.put("TotalImport", TotalImport);
			}
				
			rowsUpdated = db.update("Device_Info", values, "DeviceID = ?", new String[] { DeviceID });
			
			if (rowsUpdated > 0) { retVal = true; }
			
			Log.d(TAG, "End addDeviceInfo Method, Rows Updated:" + rowsUpdated);			
		}
		
		db.close();
		
		return retVal;
	}
	
	/**
	 * Upserts a DEVICES row keyed by DeviceID, writing every column on both paths, and reports the
	 * outcome as the string "true" or "false". An empty Modified is replaced with the current time
	 * from getDateTime.
	 */
	public String addDevice(String DeviceID, int UserId, String platform, String NickName, String Type, String Modified) {
		String retVal = "false";
	    boolean isDeviceExist = false;
	    Cursor isDeviceExistCr;
	    long id;
	    int rowsUpdated;
	    
	    isDeviceExistCr = isExist("Devices","DeviceID",DeviceID);
	    if (isDeviceExistCr.moveToFirst()) { isDeviceExist = true; }
	    isDeviceExistCr.close();
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Insert
		if (isDeviceExist == false) {
			Log.d(TAG, "Start addDevice Method, Insert");
			
			ContentValues values = new ContentValues();
			values.put("DeviceID",DeviceID);
			values.put("UserID", UserId);
			values.put("Platform", platform);
			values.put("NickName", NickName);
			values.put("Type", Type);
			if (!TextUtils.isEmpty(Modified)) {
				values.put("Modified", Modified);
			} else {
				values.put("Modified", getDateTime());
			}
						
			id = db.insert("Devices", null, values);
			if (id > 0) { retVal = "true"; }
			
			Log.d(TAG, "End addDevice Method, id:" + id);
		} // Update
		else {
			Log.d(TAG, "Start addDevice Method, update");
			
			ContentValues values = new ContentValues();
			values.put("DeviceID",DeviceID);
			values.put("UserID", UserId);
			values.put("Platform", platform);
			values.put("NickName", NickName);
			values.put("Type", Type);
			if (!TextUtils.isEmpty(Modified)) {
				values.put("Modified", Modified);
			} else {
				values.put("Modified", getDateTime());
			}
				
			// The table has no unique key, so every row that shares this DeviceID receives the
			// same values.
			rowsUpdated = db.update("Devices", values, "DeviceID = ?", new String[] { DeviceID });
			
			if (rowsUpdated > 0) { retVal = "true"; }
			
			Log.d(TAG, "End addDevice Method, Rows Updated:" + rowsUpdated);			
		}
		
		db.close();
		
		return retVal;
	}
	
	/**
	 * Upsert keyed on BackupID. Only inserts set Release, DeviceID and Version, which is always 3.
	 * Returns the SQLite row id after an insert, the BackupID after an update, and -1 on failure.
	 */
	public int addBackup(int oldId, String release, String deviceID, int totalContacts, int totalExported, int totalIssues, String Status, String Modified) {
		int retVal = -1;
		int newVersion = 3;
		// SQLiteOpenHelper returns the same open database while it stays open, so the isExist call
		// below works on this instance.
		SQLiteDatabase db = this.getWritableDatabase();
		long id;
		int rowsUpdated;
		boolean isExist = false;
		Cursor idExist;
		// The bound text is compared after SQLite applies the column's INTEGER affinity, so "5"
		// matches BackupID 5.
		// A backup with no id (0 or below) is kept as BackupID 1.
		if (oldId <= 0) { oldId = 1; }
		idExist = isExist("Backups","BackupID",oldId + "");
		if (idExist.moveToFirst()) { isExist = true; }
		idExist.close();
		
		// Insert
		if (isExist == false) {
			Log.d(TAG, "Start addBackup Method,  insert");
			ContentValues values = new ContentValues();
			values.put("Release",release);
			// oldId was already raised to at least 1 above, so this stores oldId unchanged.
			values.put("BackupID",(oldId <= 0) ? 1 : oldId);
			values.put("DeviceID",deviceID);
			values.put("Version", newVersion);
			values.put("TotalContacts", totalContacts);
			values.put("TotalExported", totalExported);
			values.put("TotalIssues", totalIssues);
			values.put("Status", Status);
			if (!TextUtils.isEmpty(Modified)) {
				values.put("Modified", Modified);
			} else {
				values.put("Modified", getDateTime());
			}

			id = db.insert("Backups",null,values);
			// The rowid is returned, not BackupID. For example, inserting BackupID 7 into an empty
			// table returns 1.
			if (id > 0) { retVal = (int) id; }
			Log.d(TAG, "End addBackup Method, id:" + id);
		} // Update
		else {
			Log.d(TAG, "Start addBackup Method, update");
			
			ContentValues values = new ContentValues();
			values.put("TotalContacts", totalContacts);
			values.put("TotalExported", totalExported);
			values.put("TotalIssues", totalIssues);
			values.put("Status", Status);
			if (!TextUtils.isEmpty(Modified)) {
				values.put("Modified", Modified);
			} else {
				values.put("Modified", getDateTime());
			}
				
			rowsUpdated = db.update("Backups", values, "BackupID = ?", new String[] { String.valueOf(oldId) });
			
			if (rowsUpdated > 0) { retVal = oldId; }
			
			Log.d(TAG, "End addBackup Method, updated rows: " + rowsUpdated);			
		}
				
		db.close();
		return retVal;
	}
	
	/**
	 * Always inserts without checking for an existing ContactID, so repeating a call adds another
	 * row. Status is not set here and stays NULL.
	 */
	public String addContact(int ContactID, int BackupID, String Source, String ContactXML, String Modified) {
		String retVal = "false";
		Log.d(TAG, "Start addContact Method");
		
		SQLiteDatabase db = this.getWritableDatabase();
		long id;
		ContentValues values = new ContentValues();
		values.put("ContactID", ContactID);
		values.put("BackupID", BackupID);
		values.put("Source",Source);
		values.put("ContactXML",ContactXML);
		if (!TextUtils.isEmpty(Modified)) {
			values.put("Modified", Modified);
		} else {
			values.put("Modified", getDateTime());
		}
		
		id = db.insert("Contacts",null, values);
		
		if (id > 0) { retVal = "true"; }
		
		Log.d(TAG, "End addContact Method, id:" + id);
		
		db.close();
		
		return retVal;
	}	
	
	/**
	 * Parses a flat list of lines for one table. A start marker resets the fields, each
	 * "name:=:value" line sets the matching field (name compared case-insensitively, both sides
	 * trimmed), and an end marker writes the gathered block. Other lines are ignored. retVal
	 * reflects only the last block written, so a later success overwrites an earlier failure. It
	 * stays true when no end marker appears or when TblName matches none of the three names.
	 */
	public boolean saveToSqlite(String TblName, String[] ColValues) {
		boolean retVal = true;
		
		if (TblName.equals("Devices")) {
			int UserID = -1;
			String DeviceID = "";
			String Platform = "";
			String NickName = "";
			String Type = "";
			String Modified = "";
			String[] colVal = {""};
			
			for (int i = 0; i < ColValues.length; i++) {
				if (ColValues[i].trim().equalsIgnoreCase("==Start of Device==")) {
					DeviceID = "";
					Platform = "";
					NickName = "";
					Type = "";
					Modified = "";
					UserID = -1;
				} else if(ColValues[i].trim().equalsIgnoreCase("==End of Device==")) {
					String added = addDevice(DeviceID,UserID,Platform,NickName,Type,Modified);
					if (added == "true") {
						retVal = true;
					} else {
						retVal = false;
					}
				} else {
					colVal[0] = "";
					if (ColValues[i].contains(":=:")) {	
						// The -1 limit keeps a trailing empty piece, so "Type:=:" yields two
						// pieces with colVal[1] empty instead of one piece. A value that itself
						// contains ":=:" keeps only the text before it.
						colVal = ColValues[i].split(":=:", -1);
						//colVal[0] = Column Name
						//colVal[1] = Value
						if (colVal[0].trim().equalsIgnoreCase("DeviceID")) {
							DeviceID = colVal[1].trim();
						} else if (colVal[0].trim().equalsIgnoreCase("UserID")) {
							// A non-numeric UserID throws NumberFormatException out of this
							// method, and blocks already written stay in the database.
							UserID = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("Platform")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								// Blank text fields become a single space, which TextUtils.isEmpty
								// treats as non-empty. For Modified, this stops addDevice from
								// substituting the current time.
								Platform = " ";
							} else {
								Platform = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("NickName")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								NickName = " ";
							} else {
								NickName = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("Type")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Type = " ";
							} else {
								Type = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("Modified")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Modified = " ";
							} else {
								Modified = colVal[1].trim();
							}
						}
					}// End of Custom Identifier found
				}
			}
		} // End of Devices Table 
		else if(TblName.equals("Backups")) {
			// A block with no BackupID line keeps -1, which addBackup turns into BackupID 1.
			int BackupID = -1;
			String DeviceID = "";
			String Release = "";
			// Missing counts stay -1 and are stored as -1, because addBackup writes the counts
			// unconditionally.
			int TotalContacts = -1;
			int TotalExported = -1;
			int TotalIssues = -1;
			String Status = "";
			String Modified = "";
			String[] colVal;
			
			for (int i = 0; i < ColValues.length; i++) {
				if (ColValues[i].trim().equalsIgnoreCase("==Start of Backup==")) {
					DeviceID = "";
					Release = "";
					Status = "";
					TotalIssues = -1;
					TotalExported = -1;
					TotalContacts = -1;
					Modified = "";
					BackupID = -1;
				} else if(ColValues[i].trim().equalsIgnoreCase("==End of Backup==")) {
					int added = addBackup(BackupID, Release, DeviceID, TotalContacts, TotalExported, TotalIssues, Status, Modified);
					if (added > 0) {
						retVal = true;
					} else {
						retVal = false;
					}
				} else {
					colVal = new String[1];
					colVal[0] = "";
					if (ColValues[i].contains(":=:")) {	
						colVal = ColValues[i].split(":=:", -1);
						//colVal[0] = Column Name
						//colVal[1] = Value
						if (colVal[0].trim().equalsIgnoreCase("BackupID")) {
							BackupID = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("DeviceID")) {
							DeviceID = colVal[1].trim();
						} else if (colVal[0].trim().equalsIgnoreCase("Release")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Release = " ";
							} else {
								Release = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("TotalContacts")) {
							TotalContacts = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("TotalExported")) {
							TotalExported = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("TotalIssues")) {
							TotalIssues = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("Status")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Status = " ";
							} else {
								Status = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("Modified")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Modified = " ";
							} else {
								Modified = colVal[1].trim();
							}
						}
					}
				}
			}
		} // End of Backups Table
		else if(TblName.equals("Contacts")) {
			// A contact block without ContactID or BackupID lines is inserted with 0 for those
			// columns.
			int ContactID = 0;
			int BackupID = 0;
			String Source = "";
			String ContactXML = "";
			String Modified = "";
			
			for (int i = 0; i < ColValues.length; i++) {
				if (ColValues[i].trim().equalsIgnoreCase("==Start of Contact==")) {
					Source = "";
					ContactXML = "";
					BackupID = 0;
					Modified = "";
					ContactID = 0;
				} else if(ColValues[i].trim().equalsIgnoreCase("==End of Contact==")) {
					String added = addContact(ContactID, BackupID, Source, ContactXML, Modified);
					if (added == "true") {						
						retVal = true;
					} else {
						retVal = false;
					}
				} else {
					String[] colVal = {""};
					if (ColValues[i].contains(":=:")) {	
						colVal = ColValues[i].split(":=:", -1);
						//colVal[0] = Column Name
						//colVal[1] = Value
						if (colVal[0].trim().equalsIgnoreCase("ContactID")) {
							ContactID = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("BackupID")) {
							BackupID = Integer.parseInt(colVal[1].trim());
						} else if (colVal[0].trim().equalsIgnoreCase("Source")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Source = " ";
							} else {
								Source = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("ContactXML")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								ContactXML = " ";
							} else {
								ContactXML = colVal[1].trim();
							}
						} else if (colVal[0].trim().equalsIgnoreCase("Modified")) {
							if (TextUtils.isEmpty(colVal[1].trim())) {
								Modified = " ";
							} else {
								Modified = colVal[1].trim();
							}
						}
					}// End of Custom Identifier found
				}
			}
			
		} // End of Contacts Table
				
		return retVal;
	}
	
	/**
	 * WhereArgs is appended straight after the table name, so it must carry its own leading space
	 * and keyword, as in " WHERE BackupID = 2", or be empty to return all rows. The cursor is left
	 * on its first row, and the method returns null if the query throws.
	 */
	public Cursor getTableData(String TableName, String WhereArgs) {
		Cursor retVal = null;
		try {
			Log.d(TAG, "Start getTablesData Method");
			
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "SELECT * FROM " + TableName + WhereArgs;
			
			retVal = db.rawQuery(query,null);
			if (retVal.moveToFirst()) {
				Log.d(TAG, "End getTablesData Method, Completed");
			} else {
				Log.d(TAG, "End getTablesData Method, Cursor Empty");
			}
			
		} catch (Exception ex) {
			
		}
		return retVal;
	}
	
	/**
	 * Returns the column names repeated once per row so they line up with getValues. For example,
	 * 2 rows of columns a, b, c give a, b, c, a, b, c. Returns null for an empty cursor or on an
	 * exception.
	 */
	public String[] getColumnNames(Cursor tableData) {
		String[] retVal = null;
		
		try {
			
			if (tableData.moveToFirst()) {
				// The product of columns and rows sizes the array for the whole result, not just
				// the header.
				int countValues = tableData.getColumnCount() * tableData.getCount();
				retVal = new String[countValues];
				
				for (int i = 0, j = 0; i < retVal.length; i++, j++) {	
					if (j >= tableData.getColumnCount()) {
						j = 0;
					}
										
					retVal[i] = tableData.getColumnName(j);					
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, "End getColumnsData Method, Error: " + ex.toString());
		}
		
		return retVal;
	}
	
	/**
	 * Flattens the cursor row by row into columnCount × rowCount strings. With 3 columns and 2
	 * rows, i 0 to 2 read row one; at i 3 j wraps to 0 and the cursor moves to row two for i 3 to
	 * 5. Returns null for an empty cursor.
	 */
	public String[] getValues(Cursor tableData) {
		String[] retVal = null;
		
		try {
			if (tableData.moveToFirst()) {
				int countValues = tableData.getColumnCount() * tableData.getCount();
				retVal = new String[countValues];
				int j = 0;
				for (int i = 0; i < retVal.length; i++, j++) {
					if (j >= tableData.getColumnCount())	{
						j = 0;
						// The break stops the loop if rows run out early, leaving the remaining
						// entries null.
						if (!tableData.moveToNext()) {
							break;
						}
					}
				
					retVal[i] = tableData.getString(j);
				}
				
			}
		} catch (Exception ex) {
			Log.d(TAG, "End getValues Method, Error: " + ex.toString());
		}
		
		return retVal;
	}
	
	/**
	 * Formats the current time in the default locale and time zone as month/day/year with a
	 * 12-hour clock (hh runs 1 to 12) and an AM/PM marker (aa). It is used as the fallback
	 * Modified value for inserts and updates.
	 */
	public String getDateTime() {
	    SimpleDateFormat dateFormatObj = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
	    String DateTime = dateFormatObj.format(new Date());
	    return DateTime;
	}
}
