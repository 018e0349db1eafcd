/*
 * Holds a contact's organization name and title, cleaned by removeInvalidChars, plus a type and
 * Uri that are stored but never serialized.
 */
package ct.apps.classes;

import android.net.Uri;

public class MyOrganization {
	/**
	 * Defaults to "" so that MyContactReader can test an organization built with the no-argument
	 * constructor using TextUtils.isEmpty.
	 */
	private String organization = "";
	private String title = "";
	private String type = "";
	private Uri uriKey;
	
	XMLParser xmlParserObj = new XMLParser();

	public MyOrganization() {	
	}
	
	public MyOrganization(String org, String title, Uri u) {
		this.setOrganization(org);
		this.setTitle(title);
		this.setUriInfo(u);
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String _organization) {
		this.organization = xmlParserObj.removeInvalidChars(_organization);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = xmlParserObj.removeInvalidChars(_title);
	}
	
	public Uri getUriInfo() {
		return uriKey;
	}

	public void setUriInfo(Uri _uriKey) {
		this.uriKey = _uriKey;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String _type) {
		this.type = xmlParserObj.removeInvalidChars(_type);
	}
	
	/**
	 * Writes only the name and title; with the "" defaults, an unset field gives an empty tag.
	 */
	public String getDataXmlNode() {
		return "<_OR><_ON>" + this.organization + "</_ON><_TL>" + this.title + "</_TL></_OR>";
	}
}
