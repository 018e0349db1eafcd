/*
 * Holds one instant-messaging entry: a name, type and protocol, each cleaned by
 * removeInvalidChars, plus a lookup Uri that is stored but not serialized.
 */
package ct.apps.classes;

import android.net.Uri;

public class MyIM {

	private String name;
	private String type;
	private String protocol;
	private Uri uriKey;
	XMLParser xmlParserObj = new XMLParser();

	public MyIM() {

	}

	/**
	 * The Uri is the third argument and the protocol the last; name and type are both strings, so
	 * callers must keep them in that order.
	 */
	public MyIM(String _name, String _type, Uri _uriKey, String protocol) {
		this.setName(_name);
		this.setType(_type);
		this.setUriInfo(_uriKey);
		this.setProtocol(protocol);
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = xmlParserObj.removeInvalidChars(_name);
	}

	public String getType() {
		return type;
	}

	public void setType(String _type) {
		this.type = xmlParserObj.removeInvalidChars(_type);
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String _protocol) {
		this.protocol = xmlParserObj.removeInvalidChars(_protocol);
	}

	public Uri getUriInfo() {
		return uriKey;
	}

	public void setUriInfo(Uri _uriKey) {
		this.uriKey = _uriKey;
	}
	
	public String getDataXmlNode() {
		// All three child tags are always written, and null values appear as the text "null".
		return "<_IM><_NM>" + name + "</_NM><_TP>" + type + "</_TP><_PT>" + protocol + "</_PT></_IM>";
	}
}
