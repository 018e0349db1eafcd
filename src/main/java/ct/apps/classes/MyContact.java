/*
 * Gathers everything read for one contact and serializes it to a flat XML string. The list fields
 * start null, so each add method works only after the matching setter has supplied a list.
 * getDataXmlNode skips any section whose list is null or empty, and each section wraps the
 * concatenated getDataXmlNode output of its items, so the shape of each element is set by the item
 * classes.
 */
package ct.apps.classes;

import java.util.ArrayList;

public class MyContact {

	XMLParser	xmlParserObj	= new XMLParser();

	private String	id;
	private String	displayName;
	private ArrayList<MyAddress>	addresses;
	private ArrayList<MyPhones>		phone;
	private ArrayList<MyEmail>		email;
	private ArrayList<MyIM>			imAddresses;
	private ArrayList<String> notes;
	private MyOrganization			organization;

	public MyOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(MyOrganization _organization) {
		this.organization = _organization;
	}

	public ArrayList<MyIM> getImAddresses() {
		return imAddresses;
	}

	public void setImAddresses(ArrayList<MyIM> _imAddresses) {
		this.imAddresses = _imAddresses;
	}

	/**
	 * Throws NullPointerException if setImAddresses has not run first; addNote, addAddress,
	 * addEmail and addPhone behave the same for their lists.
	 */
	public void addImAddresses(MyIM _imAddresses) {
		this.imAddresses.add(_imAddresses);
	}

	public ArrayList<String> getNotes() {
		return notes;
	}

	/**
	 * Each note is cleaned in place with removeInvalidChars, so the caller's list is changed and
	 * then kept by reference.
	 */
	public void setNotes(ArrayList<String> _notes) {
		for( int i = 0; i < _notes.size(); i++) {
			String note = xmlParserObj.removeInvalidChars(_notes.get(i));
			_notes.set(i, note);
		}
		this.notes = _notes;
	}
	
	public void addNote(String _note) {
		this.notes.add(_note);
	}

	public ArrayList<MyAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<MyAddress> _addresses) {
		this.addresses = _addresses;
	}
	
	public void addAddress(MyAddress _address) {
		this.addresses.add(_address);
	}

	public ArrayList<MyEmail> getEmail() {
		return email;
	}

	public void setEmail(ArrayList<MyEmail> _email) {
		this.email = _email;
	}
	
	public void addEmail(MyEmail e) {
		this.email.add(e);
	}

	public String getId() {
		return id;
	}

	public void setId(String _id) {
		this.id = _id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = xmlParserObj.removeInvalidChars(displayName);
	}

	public ArrayList<MyPhones> getPhone() {
		return phone;
	}

	public void setPhone(ArrayList<MyPhones> _phone) {
		this.phone = _phone;
	}
	
	public void addPhone(MyPhones _phone) {
		this.phone.add(_phone);
	}

	public String getDataXmlNode() {

		// The id goes first and is not checked for null, so string concatenation writes a null id
		// as the text "null". Sections then follow in a fixed order: phones, emails, notes,
		// addresses, IMs, organization.
		String sxml = "<_ID>" + id + "</_ID>";
		if (displayName != null) {
			sxml += "<_DN>" + displayName + "</_DN>";
		}
		if (phone != null && phone.size() > 0) {
			sxml += "<_PL>" + getPhoneXml() + "</_PL>";
		}
		if (email != null && email.size() > 0) {
			sxml += "<_EL>" + getEmailXml() + "</_EL>";
		}
		if (notes != null && notes.size() > 0) {
			sxml += "<_NL>" + getNoteXml() + "</_NL>";
		}
		if (addresses != null && addresses.size() > 0) {
			sxml += "<_AL>" + getAddressXml() + "</_AL>";
		}
		if (imAddresses != null && imAddresses.size() > 0) {
			sxml += "<_IL>" + getImXml() + "</_IL>";
		}
		// The organization is a single object rather than a list, so only null leaves its section
		// out.
		if (organization != null) {
			sxml += "<_OL>" + getOrgXml() + "</_OL>";
		}

		return sxml;
	}
	
	public String getPhoneXml() {
		String pxml = "";
		for (MyPhones item : this.getPhone()) {
			pxml += item.getDataXmlNode();
		}

		return pxml;
	}

	public String getEmailXml() {
		String exml = "";
		for (MyEmail item : this.getEmail()) {
			exml += item.getDataXmlNode();
		}

		return exml;
	}
	
	public String getNoteXml() {
		String nxml = "";
		// Notes have no class of their own, so each one is wrapped in <_NT> here.
		for (String item : this.getNotes()) {
			nxml += "<_NT>" + item + "</_NT>";
		}

		return nxml;
	}

	public String getAddressXml() {
		String axml = "";
		for (MyAddress item : this.getAddresses()) {
			axml += item.getDataXmlNode();
		}

		return axml;
	}
	
	public String getImXml() {
		String imxml = "";
		for (MyIM item : this.getImAddresses()) {
			imxml += item.getDataXmlNode();
		}

		return imxml;
	}
	
	public String getOrgXml() {
		// getDataXmlNode calls this only after its null check; calling it directly with no
		// organization throws.
		return this.getOrganization().getDataXmlNode();
	}
}
