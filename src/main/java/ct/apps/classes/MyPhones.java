/*
 * Holds one phone entry (a number, a type and a Uri) and renders the number and type as an _PH
 * element with _NO and _TP children. Both strings pass through the parser's removeInvalidChars on
 * every set, including from the three-argument constructor.
 */
package ct.apps.classes;

import android.net.Uri;

public class MyPhones {
	private String number;
	private String type;
	private Uri uriKey;
	XMLParser xmlParserObj = new XMLParser();
	
	public MyPhones() {
		//Empty Constructor
	}
	
	public MyPhones(String n, String t,Uri u) {
		setNumber(n);
		setType(t);
		setUriInfo(u);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = xmlParserObj.removeInvalidChars(number);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = xmlParserObj.removeInvalidChars(type);
	}
	
	public Uri getUriInfo() {
		return uriKey;
	}
	
	public void setUriInfo(Uri uri) {
		uriKey = uri;
	}
	
	public String getDataXmlNode() {
		return "<_PH><_NO>" + number + "</_NO><_TP>" + type + "</_TP></_PH>";
	}
}
