/*
 * Reads contacts from the Android contacts provider through a ContentResolver and turns each one
 * into a MyContact. newContactList walks the Contacts table. For each row with an id it runs one
 * extra query for each selected kind of data (phones, emails, notes, addresses, IMs,
 * organization), filtered by that contact id. The results build up in the contacts list, which
 * this class never clears, so later calls append to it again. Each helper opens its own cursor,
 * reads every matching row and closes it; the list helpers return an empty list when nothing
 * matches, while getContactOrg can return null.
 */
package ct.apps.classes;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MyContactReader {

	/**
	 * Shared result list: setContacts replaces it, and newContactList appends to whichever list is
	 * current.
	 */
	private ArrayList<MyContact>	contacts	= new ArrayList<MyContact>();
	private ContentResolver			cr;
	/**
	 * Holds the Contacts cursor for the duration of newContactList; the helpers use local cursors
	 * of their own.
	 */
	private Cursor					cur;
	/**
	 * Counts the contacts added by newContactList across all calls; this class does not reset it.
	 */
	private int						iCount		= 0;

	public MyContactReader(ContentResolver _cr) {
		cr = _cr;
	}

	public ArrayList<MyContact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<MyContact> _contacts) {
		this.contacts = _contacts;
	}

	public void addContact(MyContact c) {
		this.contacts.add(c);
	}

	/**
	 * checked maps the keys "phone", "name", "email", "note", "address", "im" and "organization"
	 * to flags. Each part is fetched only when its entry passes the == "true" test.
	 */
	public void newContactList(HashMap<String, String> checked) {
		String id = null;
		String name = null;
		// Any exception, such as a non-numeric id or phone flag, ends the whole scan. Contacts
		// added before it stay in the list, and the log line shows the last id read.
		try {
			this.cur = cr.query(
					ContactsContract.Contacts.CONTENT_URI,
					null,
					null,
					null,
					null);
			
			if( cur.moveToFirst() ) {
				do {
					// getColumnIndex returns -1 for an unknown column, hence the >= 0 checks
					// before reading.
					if (cur.getColumnIndex(ContactsContract.Contacts._ID) >= 0) {
						id = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts._ID));
					}
					if (cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) >= 0) {
						name = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					}
	
					if (id != null) {
						MyContact c = new MyContact();
						c.setId(id);
	
						// HAS_PHONE_NUMBER is read as a string and parsed. The phone query runs
						// only when the value is above 0, so a contact without phones keeps a null
						// phone list.
						if (cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER) >= 0) {
							if (Integer
									.parseInt(cur
											.getString(cur
													.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
								if( checked.get("phone") == "true") {
									c.setPhone(this.getPhoneNumbers(id));
								}
							}
						}
						if( name != null ) {
							if( checked.get("name") == "true") {
								c.setDisplayName(name);
							}
						}
						if( checked.get("email") == "true") {
							c.setEmail(this.getEmailAddresses(id));
						}
						if( checked.get("note") == "true") {
							c.setNotes(this.getContactNotes(id));
						}
						if( checked.get("address") == "true") {
							c.setAddresses(this.getContactAddresses(id));
						}
						if( checked.get("im") == "true") {
							c.setImAddresses(this.getIM(id));
						}
						if( checked.get("organization") == "true") {
							c.setOrganization(this.getContactOrg(id));
						}
						// The contact is added even when no part was selected, and then it carries
						// only its id.
						this.addContact(c);
						iCount++;
					}
				} while( cur.moveToNext() );
			}
			cur.close();
		} catch (Exception ex) {
			Log.e("MyContactReader", "Contact id: " + id, ex);
		}
	}

	/**
	 * Returns each phone row for the contact whose number, type and lookup URI are all non-null.
	 * The lookup key is read for every row, and a null key is replaced by "".
	 */
	private ArrayList<MyPhones> getPhoneNumbers( String id) {
		ArrayList<MyPhones> phones = new ArrayList<MyPhones>();
		String lookupkey = "";
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ?";
		String[] whereParameters = new String[] { id };
		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				where,
				whereParameters,
				null);

		if( pCur.moveToFirst() ) {
			do {
				lookupkey = (pCur.getString(pCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)) == null) ? "" : pCur
						.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));

				if (pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
					if (pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) != null) {
						// The lookup URI is built twice from the same id and key: once to test it
						// for null and once to store it. Long.parseLong throws on a non-numeric
						// id, and that exception reaches the catch in newContactList.
						if (ContactsContract.Contacts.getLookupUri(
								Long.parseLong(id), lookupkey) != null) {
							phones.add(new MyPhones(
										pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
										pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
										ContactsContract.Contacts.getLookupUri(Long.parseLong(id), 
																				lookupkey)
									));
						}
					}
				}
			} while( pCur.moveToNext() );
		}
		pCur.close();
		return phones;
	}

	/**
	 * Applies the same filtering as getPhoneNumbers to email rows, taking the address from
	 * Email.DATA.
	 */
	private ArrayList<MyEmail> getEmailAddresses( String id) {
		ArrayList<MyEmail> emails = new ArrayList<MyEmail>();
		String lookupkey = "";
		Cursor emailCur = cr.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { id },
				null);

		if( emailCur.moveToFirst() ) {
			do {
				lookupkey = (emailCur.getString(emailCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY)) == null) ? ""
						: emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY));

				if (emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) != null) {
					if (emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)) != null) {
	
						if (ContactsContract.Contacts.getLookupUri(
								Long.parseLong(id), lookupkey) != null) {
							MyEmail email = new MyEmail(
									emailCur.getString(emailCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)),
									emailCur.getString(emailCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)),
									ContactsContract.Contacts.getLookupUri(
											Long.parseLong(id),
											lookupkey));
	
							emails.add(email);
						}
	
					}
				}
			} while( emailCur.moveToNext() );
		}
		emailCur.close();
		return emails;
	}
	
	/**
	 * Queries the generic Data table, narrowed by contact id and the note MIME type. A null note
	 * becomes "" and is then dropped, so only non-empty notes are returned.
	 */
	private ArrayList<String> getContactNotes( String id) {
		ArrayList<String> notes = new ArrayList<String>();
		String where = ContactsContract.Data.CONTACT_ID + " = ?"
				+ " AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] { id,
				ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
		Cursor noteCur = cr.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				where,
				whereParameters,
				null);

		if( noteCur.moveToFirst() ) {
			do {
				if (noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE) >= 0) 
				{
					String note = (noteCur.getString(noteCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)) == null) ? ""
							: noteCur
							.getString(noteCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
	
					if( note.length() > 0) {
						notes.add(note);
					}
				}
			} while( noteCur.moveToNext() );
		}
		noteCur.close();
		return notes;
	}


	/**
	 * Unlike the other helpers, keeps every address row. Each null column becomes "", so MyAddress
	 * receives no nulls, and the type is stored as the string the cursor returns.
	 */
	private ArrayList<MyAddress> getContactAddresses( String id) {
		ArrayList<MyAddress> addrList = new ArrayList<MyAddress>();
		String lookupkey = "";
		String where = ContactsContract.Data.CONTACT_ID + " = ?"
				+ " AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] {
				id,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
		Cursor addrCur = cr.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				where,
				whereParameters,
				null);

		if( addrCur.moveToFirst() ){
			do{
				lookupkey = (addrCur.getString(addrCur
						.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)) == null) ? ""
						: addrCur.getString(addrCur
								.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));

				String poBox = (addrCur
						.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));

				String street = (addrCur
						.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

				String city = (addrCur
						.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));

				String state = (addrCur
						.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));

				String postalCode = (addrCur
						.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

				String country = (addrCur
						.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

				String type = (addrCur.getString(addrCur
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)) == null) ? ""
						: addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
				// A null lookup URI is stored as it is, and the row is still kept.
				Uri uriKey = ContactsContract.Contacts.getLookupUri(
						Long.parseLong(id), lookupkey);

				MyAddress address = new MyAddress(
						poBox,
						street,
						city,
						state,
						postalCode,
						country,
						type,
						uriKey);

				addrList.add(address);
			} while( addrCur.moveToNext() );
		}
		addrCur.close();
		return addrList;
	}

	/**
	 * Keeps IM rows whose DATA value is non-empty, with type and protocol set to "" when null. In
	 * the MyIM constructor call the Uri comes before the protocol.
	 */
	private ArrayList<MyIM> getIM( String id) {
		ArrayList<MyIM> imList = new ArrayList<MyIM>();
		String lookupkey = "";
		String where = ContactsContract.Data.CONTACT_ID + " = ?"
				+ " AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] {
				id,
				ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
		Cursor imCur = cr.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				where,
				whereParameters,
				null);

		if( imCur.moveToFirst() ){
			do{
				lookupkey = (imCur.getString(imCur
						.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)) == null) ? ""
						: imCur.getString(imCur
								.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));

				String imName = (imCur.getString(imCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA)) == null) ? ""
						: imCur
								.getString(imCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));

				String imType = (imCur
						.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE)) == null) ? ""
						: imCur
								.getString(imCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));

				String imProtocol = (imCur
						.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL)) == null) ? ""
						: imCur
								.getString(imCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));

				Uri uriKey = ContactsContract.Contacts.getLookupUri(
						Long.parseLong(id), lookupkey);

				if( imName.length() > 0) {
					MyIM im = new MyIM(
							imName,
							imType,
							uriKey,
							imProtocol);

					imList.add(im);
				}
			} while( imCur.moveToNext() );
		}
		imCur.close();
		return imList;
	}
	
	/**
	 * Returns null when the contact has no organization row with a name or title. The caller then
	 * stores null, and getDataXmlNode leaves out the "_OL" section.
	 */
	private MyOrganization getContactOrg( String id) {
		// Starts from the "" defaults of MyOrganization, so the emptiness test after the loop
		// works even when no row qualifies.
		MyOrganization org = new MyOrganization();

		String where = ContactsContract.Data.CONTACT_ID + " = ?"
				+ " AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] { id,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		Cursor orgCur = cr.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				where,
				whereParameters,
				null);

		if( orgCur.moveToFirst() ){
			// Each qualifying row overwrites both fields, so the last row with a name or title
			// wins as a whole. For example, rows ("org A", "") and then ("", "Engineer") leave
			// organization "" and title "Engineer".
			do{
				String orgName = "";
				String title = "";
				
				if (orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA) >= 0) 
				{
					orgName = (orgCur.getString(orgCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA)) == null) ? ""
							: orgCur
							.getString(orgCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
				}
				if (orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE) >= 0) 
				{
					title = (orgCur
							.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)) == null) ? ""
							: orgCur
							.getString(orgCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				}
				// A row with both name and title empty is skipped.
				if( !TextUtils.isEmpty(orgName) || !TextUtils.isEmpty(title) ) {
					org.setOrganization(orgName);
					org.setTitle(title);
				}
			} while( orgCur.moveToNext() );
			if( TextUtils.isEmpty(org.getOrganization()) && TextUtils.isEmpty(org.getTitle()) ) {
				org = null;
			}
		} else {
			org = null;
		}
		
		orgCur.close();
		return org;
	}
	
}
