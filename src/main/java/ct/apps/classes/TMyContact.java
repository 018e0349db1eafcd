/*
 * Parses a contact XML string, stored at construction, into lists of contact, phone, email, note,
 * address, instant-messaging and organization objects. Every getter parses the stored string again
 * with a new XMLParser, so the getters share nothing but that string and can be called in any
 * order. Each getter first looks for elements under a long tag name and, only when there are none,
 * under its short counterpart from the paired constants. It then reads each record's child values
 * with the same long-or-short choice. Exceptions are printed and swallowed, so a getter then
 * returns null or the list built up to the failure.
 */
package ct.apps.classes;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TMyContact {

	/**
	 * Long tag names for a contact record; each has a short twin suffixed _NEW, and the getters
	 * accept documents written with either set.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_DISPLAYNAME = "_displayName";
	
	/**
	 * Short tag names, looked up only when the matching long tag finds no elements.
	 */
	public static final String KEY_ID_NEW = "_ID";
	public static final String KEY_DISPLAYNAME_NEW = "_DN";
	
	/**
	 * Address tags are nested: address entries sit inside an address list element, unlike the
	 * other record kinds, which are read directly.
	 */
	public static final String KEY_ADDRESSLIST = "_addressList";
	public static final String KEY_ADDRESS = "_address";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_POBOX = "_pobox";
	public static final String KEY_STREET = "_street";
	public static final String KEY_CITY = "_city";
	public static final String KEY_STATE = "_state";
	public static final String KEY_POSTAL = "_postal";
	public static final String KEY_COUNTRY = "_country";
	
	public static final String KEY_ADDRESSLIST_NEW = "_AL";
	public static final String KEY_ADDRESS_NEW = "_AD";
	public static final String KEY_TYPE_NEW = "_TP";
	public static final String KEY_POBOX_NEW = "_PB";
	public static final String KEY_STREET_NEW = "_SR";
	public static final String KEY_CITY_NEW = "_CT";
	public static final String KEY_STATE_NEW = "_ST";
	public static final String KEY_POSTAL_NEW = "_PS";
	public static final String KEY_COUNTRY_NEW = "_CN";
	
	public static final String KEY_PHONELIST = "_phone";
	public static final String KEY_NUMBER = "_number";
	
	public static final String KEY_PHONELIST_NEW = "_PH";
	public static final String KEY_NUMBER_NEW = "_NO";

	public static final String KEY_EMAILLIST = "_email";
	public static final String KEY_URI = "_uri";
	
	public static final String KEY_EMAILLIST_NEW = "_EM";
	/**
	 * The short email address tag has its own name, while the long form reuses KEY_ADDRESS, the
	 * same tag name an address entry uses.
	 */
	public static final String KEY_EADDRESS_NEW = "_EA";
	
	public static final String KEY_NOTELIST = "_noteList";
	public static final String KEY_NOTE = "_note";

	public static final String KEY_NOTELIST_NEW = "_NL";
	public static final String KEY_NOTE_NEW = "_NT";
	
	public static final String KEY_ORGLIST = "_org";
	public static final String KEY_ORGNAME = "_organization";
	public static final String KEY_ORGTITLE = "_title";
	
	public static final String KEY_ORGLIST_NEW = "_OR";
	public static final String KEY_ORGNAME_NEW = "_ON";
	public static final String KEY_ORGTITLE_NEW = "_TL";
	
	/**
	 * Tag of each contact record element read by getContactDetails.
	 */
	public static final String KEY_CONTACTXML = "_contactXML";
	public static final String KEY_IMLIST = "_im";
	public static final String KEY_IMNAME = "_name";
	public static final String KEY_PROTOCOL = "_protocol";
	
	public static final String KEY_CONTACTXML_NEW = "_CX";
	public static final String KEY_IMLIST_NEW = "_IM";
	public static final String KEY_IMNAME_NEW = "_NM";
	public static final String KEY_PROTOCOL_NEW = "_PT";
	
	/**
	 * Raw XML text; it is only read, never changed, so repeated getter calls see the same input.
	 */
	private String _ContactXML;
	
	public TMyContact(String ContactXML) {
		this._ContactXML = ContactXML;
	}

	/**
	 * Builds one MyContact per contact record element, holding its id and display name.
	 */
	public ArrayList<MyContact> getContactDetails() {
		// Stays null unless at least one record element exists, so callers get null rather than an
		// empty list when there are no records.
		ArrayList<MyContact> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			// The short tag is searched only when the long tag has zero matches, so a document
			// mixing both spellings yields only the long-tag records; getElementsByTagName matches
			// at any depth, not just direct children.
			if(doc.getElementsByTagName(KEY_CONTACTXML).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_CONTACTXML_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_CONTACTXML);
			
			if (nl != null) {
				int iTotalNodes = nl.getLength();
				if(iTotalNodes > 0) 
					objAl = new ArrayList<MyContact>();
				
				for (int i = 0; i < iTotalNodes; i++) {
					MyContact obj = new MyContact();
					Element e = (Element) nl.item(i);
					
					// The long-or-short choice is made per field, so a single record may take its
					// id from one spelling and its display name from the other.
					String sId 			= parser.getValue(e, KEY_ID) 	== "" ? parser.getValue(e, KEY_ID_NEW) : parser.getValue(e, KEY_ID);
					String sDisplayName = parser.getValue(e, KEY_DISPLAYNAME) == "" ? parser.getValue(e, KEY_DISPLAYNAME_NEW) : parser.getValue(e, KEY_DISPLAYNAME);
					
					obj.setId(sId);
					obj.setDisplayName(sDisplayName);
					
					objAl.add(obj);
				}
				return objAl;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}
	
	/**
	 * Builds one MyPhones per phone element, holding its type and number.
	 */
	public ArrayList<MyPhones> getPhoneDetails() {
		ArrayList<MyPhones> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_PHONELIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_PHONELIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_PHONELIST);
			
			if (nl != null) {
				int iTotalNodes = nl.getLength();
				if(iTotalNodes > 0) 
					objAl = new ArrayList<MyPhones>();
				
				for (int i = 0; i < iTotalNodes; i++) {
					Element e = (Element) nl.item(i);
					MyPhones obj = new MyPhones();
					
					// Type and number are copied as read, with no empty or "null" filtering,
					// unlike email, note and address values.
					String sType 	= parser.getValue(e, KEY_TYPE) == "" ? parser.getValue(e, KEY_TYPE_NEW) : parser.getValue(e, KEY_TYPE);
					String sNumber 	= parser.getValue(e, KEY_NUMBER) == "" ? parser.getValue(e, KEY_NUMBER_NEW) : parser.getValue(e, KEY_NUMBER);
					
					obj.setType(sType);
					obj.setNumber(sNumber);
					
					objAl.add(obj);
				}
				return objAl;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}
	
	/**
	 * Builds one MyEmail per email element that has a usable address.
	 */
	public ArrayList<MyEmail> getEmailDetails() {
		ArrayList<MyEmail> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_EMAILLIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_EMAILLIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_EMAILLIST);
			
			if (nl != null) {
				int iTotalNodes = nl.getLength();
				// The list is created as soon as any elements exist, so if every entry is filtered
				// out below the result is an empty list, not null.
				if(iTotalNodes > 0) 
					objAl = new ArrayList<MyEmail>();
				
				for (int i = 0; i < iTotalNodes; i++) {
					MyEmail obj = new MyEmail();
					Element e = (Element) nl.item(i);
					
					String sType 		= parser.getValue(e, KEY_TYPE) == "" ? parser.getValue(e, KEY_TYPE_NEW) : parser.getValue(e, KEY_TYPE);
					String sAddress		= parser.getValue(e, KEY_ADDRESS) == "" ? parser.getValue(e, KEY_EADDRESS_NEW) : parser.getValue(e, KEY_ADDRESS);
					
					// Entries whose address is empty or the literal text "null" are dropped; for
					// example, addresses "a@b" and "null" give a one-element list.
					if (sAddress.length()>0 && !sAddress.equals("null")) {						
						obj.setType(sType);
						obj.setAddress(sAddress);
						
						objAl.add(obj);
					}
				}
				return objAl;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}

	/**
	 * Returns a single note string, starting from "" so it is never null, even when parsing fails.
	 */
	public String getNoteDetails() {
		String sHtml = "";
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_NOTELIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_NOTELIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_NOTELIST);
			
			if (nl != null) {
				int iTotalNodes = nl.getLength();
				
				for (int i = 0; i < iTotalNodes; i++) {
					Element e = (Element) nl.item(i);
					
					String sNote = parser.getValue(e, KEY_NOTE) == "" ? parser.getValue(e, KEY_NOTE_NEW) : parser.getValue(e, KEY_NOTE);
					
					if (sNote.length()>0 && !sNote.equals("null")) {
						// Overwritten on each qualifying note, so with notes "a", "" and "b" the
						// result is "b", the last usable one.
						sHtml = sNote;
					}
				}				
				return sHtml;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return sHtml;
	}
	
	/**
	 * Like getNoteDetails, but keeps every usable note in document order instead of only the last.
	 */
	public ArrayList<String> getNoteList() {
		ArrayList<String> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_NOTELIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_NOTELIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_NOTELIST);
			
			if (nl != null) {
				int iTotalNodes = nl.getLength();
				if(iTotalNodes > 0) 
					objAl = new ArrayList<String>();
				
				for (int i = 0; i < iTotalNodes; i++) {
					Element e = (Element) nl.item(i);
					
					String sNote = parser.getValue(e, KEY_NOTE) == "" ? parser.getValue(e, KEY_NOTE_NEW) : parser.getValue(e, KEY_NOTE);
					if (sNote.length()>0 && !sNote.equals("null")) {
						objAl.add(sNote);
					}
				}				
				return objAl;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}

	/**
	 * Builds one MyAddress per address entry found inside the first address list element.
	 */
	public ArrayList<MyAddress> getAddressDetails() {
		ArrayList<MyAddress> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_ADDRESSLIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_ADDRESSLIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_ADDRESSLIST);
			
			// Only the first address list element is used; if there is none, eOne is null, the
			// call below throws a NullPointerException, and the catch makes the method return
			// null.
			Element eOne = (Element) nl.item(0);
			
			NodeList nlOne;
			// The long-or-short choice is repeated for the nested entries, independently of which
			// spelling the list element used.
			if(eOne.getElementsByTagName(KEY_ADDRESS).getLength() == 0) 
				nlOne = eOne.getElementsByTagName(KEY_ADDRESS_NEW);
			else 
				nlOne = eOne.getElementsByTagName(KEY_ADDRESS);
			
			int iTotalNodes = nlOne.getLength();
			
			if(iTotalNodes > 0) 
				objAl = new ArrayList<MyAddress>();
			
			for (int i = 0; i < iTotalNodes; i++) {
				Element e = (Element) nlOne.item(i);
				
				String sType 	= parser.getValue(e, KEY_TYPE) 		== "" ? parser.getValue(e, KEY_TYPE_NEW) 		: parser.getValue(e, KEY_TYPE);
				String sPOBox 	= parser.getValue(e, KEY_POBOX) 	== "" ? parser.getValue(e, KEY_POBOX_NEW) 		: parser.getValue(e, KEY_POBOX);
				String sStreet 	= parser.getValue(e, KEY_STREET) 	== "" ? parser.getValue(e, KEY_STREET_NEW) 		: parser.getValue(e, KEY_STREET);
				String sCity 	= parser.getValue(e, KEY_CITY) 		== "" ? parser.getValue(e, KEY_CITY_NEW) 		: parser.getValue(e, KEY_CITY);
				String sState 	= parser.getValue(e, KEY_STATE) 	== "" ? parser.getValue(e, KEY_STATE_NEW) 		: parser.getValue(e, KEY_STATE);
				String sPostal 	= parser.getValue(e, KEY_POSTAL) 	== "" ? parser.getValue(e, KEY_POSTAL_NEW) 		: parser.getValue(e, KEY_POSTAL);
				String sCountry = parser.getValue(e, KEY_COUNTRY) 	== "" ? parser.getValue(e, KEY_COUNTRY_NEW) 	: parser.getValue(e, KEY_COUNTRY);
				
				MyAddress obj = new MyAddress();
				
				// Type is always set; every other part is set only when it is non-empty and not
				// the text "null", otherwise MyAddress keeps whatever value it starts with.
				obj.setType(sType);
				
				if (sPOBox.length()>0 && !sPOBox.equals("null")) {
					obj.setPoBox(sPOBox);
				}
				if (sStreet.length()>0 && !sStreet.equals("null")) {
					obj.setStreet(sStreet);
				}
				if (sCity.length()>0 && !sCity.equals("null")) {
					obj.setCity(sCity);
				}	
				if (sState.length()>0 && !sState.equals("null")) {
					obj.setState(sState);
				}
				if (sPostal.length()>0 && !sPostal.equals("null")) {
					obj.setPostalCode(sPostal);
				}
				if (sCountry.length()>0 && !sCountry.equals("null")) {
					obj.setCountry(sCountry);
				}
				
				objAl.add(obj);
			}	
			return objAl;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}

	/**
	 * Builds one MyIM per instant-messaging element that has a usable name.
	 */
	public ArrayList<MyIM> getIMDetails() {
		ArrayList<MyIM> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_IMLIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_IMLIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_IMLIST);
			
			// Unlike the other list getters, there is no null check on nl here before reading its
			// length.
			int iTotalNodes = nl.getLength();
			if(iTotalNodes > 0) 
				objAl = new ArrayList<MyIM>();
			
			for (int i = 0; i < iTotalNodes; i++) {
				Element e = (Element) nl.item(i);
				
				String sType 		= parser.getValue(e, KEY_TYPE) 		== "" ? parser.getValue(e, KEY_TYPE_NEW) 		: parser.getValue(e, KEY_TYPE);
				String sIM 			= parser.getValue(e, KEY_IMNAME) 	== "" ? parser.getValue(e, KEY_IMNAME_NEW) 		: parser.getValue(e, KEY_IMNAME);
				String sProtocol	= parser.getValue(e, KEY_PROTOCOL) 	== "" ? parser.getValue(e, KEY_PROTOCOL_NEW) 	: parser.getValue(e, KEY_PROTOCOL);
				
				// Entries without a usable name are skipped; type and protocol are copied
				// unfiltered, so they may be empty.
				if (sIM.length()>0 && !sIM.equals("null")) {
					MyIM obj = new MyIM();
					
					obj.setType(sType);
					obj.setName(sIM);
					obj.setProtocol(sProtocol);
					
					objAl.add(obj);
				}				
			}
			return objAl;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}

	/**
	 * Builds one MyOrganization per organization element that has a usable name.
	 */
	public ArrayList<MyOrganization> getOrgDetails() {
		ArrayList<MyOrganization> objAl = null;
		
		try {
			String sXml = this._ContactXML;
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(sXml);
			
			NodeList nl;
			if(doc.getElementsByTagName(KEY_ORGLIST).getLength() == 0) 
				nl = doc.getElementsByTagName(KEY_ORGLIST_NEW);
			else 
				nl = doc.getElementsByTagName(KEY_ORGLIST);
			
			if (nl != null) {
				int iTotalNodes = nl.getLength();
				if(iTotalNodes > 0) 
					objAl = new ArrayList<MyOrganization>();
				
				for (int i = 0; i < iTotalNodes; i++) {
					Element e = (Element) nl.item(i);
					
					String sOrgName 		= parser.getValue(e, KEY_ORGNAME) == "" ? parser.getValue(e, KEY_ORGNAME_NEW) : parser.getValue(e, KEY_ORGNAME);
					String sTitle 			= parser.getValue(e, KEY_ORGTITLE) == "" ? parser.getValue(e, KEY_ORGTITLE_NEW) : parser.getValue(e, KEY_ORGTITLE);
					String sType 			= parser.getValue(e, KEY_TYPE) == "" ? parser.getValue(e, KEY_TYPE_NEW) : parser.getValue(e, KEY_TYPE);
					
					// An organization name is required, for example an entry with only a title is
					// dropped, while title and type are copied as read.
					if (sOrgName.length()>0 && !sOrgName.equals("null")) {
						MyOrganization obj = new MyOrganization();

						obj.setOrganization(sOrgName);
						obj.setTitle(sTitle);
						obj.setType(sType);
						
						objAl.add(obj);
					}
				}
				return objAl;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return objAl;
	}
	
}
