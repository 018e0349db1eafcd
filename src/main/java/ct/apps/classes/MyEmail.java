/*
 * Holds one email address with its type and contact lookup Uri, cleaning both strings through
 * removeInvalidChars as they come in, and renders them as one XML element for MyContact.
 */
package ct.apps.classes;

import android.net.Uri;

public class MyEmail {

	private String address;
	private String type;
	private Uri uriKey;
	XMLParser xmlParserObj = new XMLParser();

	public MyEmail() {

	}

	public MyEmail(String _address, String _type, Uri _uriKey) {
		this.setAddress(_address);
		this.setType(_type);
		this.setUriInfo(_uriKey);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String _address) {
		this.address = xmlParserObj.removeInvalidChars(_address);
	}

	public String getType() {
		return type;
	}

	public void setType(String _type) {
		this.type = xmlParserObj.removeInvalidChars(_type);
	}

	public Uri getUriInfo() {
		return uriKey;
	}

	public void setUriInfo(Uri _uriKey) {
		this.uriKey = _uriKey;
	}

	public String getDataXmlNode() {
		// Both child tags are always written, and a null field appears as the text "null".
		return "<_EM><_EA>" +address+ "</_EA><_TP>" + type + "</_TP></_EM>";
	}
}
