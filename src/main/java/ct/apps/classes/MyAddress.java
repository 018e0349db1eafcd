/*
 * Holds one postal address, either as one preformatted string or as separate fields, and renders
 * it as display text or as an XML fragment. Every string passed in goes through the instance's
 * XMLParser removeInvalidChars before it is stored, while the Uri is kept as given. toString
 * prefers the preformatted string, but getDataXmlNode only ever uses the separate fields and the
 * type.
 */
package ct.apps.classes;

import android.net.Uri;
import android.text.TextUtils;

public class MyAddress {
	/**
	 * Empty by default, which makes toString build its text from the fields; only the two-argument
	 * constructor fills it.
	 */
	private String asString = "";

	private String poBox;
	private String street;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String type;
	private Uri uriKey;
	
	XMLParser xmlParserObj = new XMLParser();

	public MyAddress() {
		
	}
	/**
	 * Takes an address that is already formatted as one string; toString then returns that string
	 * instead of joining the fields.
	 */
	public MyAddress(String strAddress, String type) {
		this.asString = xmlParserObj.removeInvalidChars(strAddress);
		this.setType(type);
	}

	/**
	 * MyContactReader calls this with "" in place of every missing column, so each field is set.
	 */
	public MyAddress(String poBox, String street, String city,
			String state, String postal, String country,
			String type, Uri u) {
		this.setPoBox(poBox);
		this.setStreet(street);
		this.setCity(city);
		this.setState(state);
		this.setPostalCode(postal);
		this.setCountry(country);
		this.setType(type);
		this.setUriInfo(u);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = xmlParserObj.removeInvalidChars(type);
	}

	public String getPoBox() {
		return poBox;
	}

	public void setPoBox(String poBox) {
		this.poBox = xmlParserObj.removeInvalidChars(poBox);
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = xmlParserObj.removeInvalidChars(street);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = xmlParserObj.removeInvalidChars(city);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = xmlParserObj.removeInvalidChars(state);
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = xmlParserObj.removeInvalidChars(postalCode);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = xmlParserObj.removeInvalidChars(country);
	}
	
	public Uri getUriInfo() {
		return uriKey;
	}

	public void setUriInfo(Uri _uriKey) {
		this.uriKey = _uriKey;
	}

	@Override
	public String toString() {

		// A non-empty preformatted string is returned as it is, and the fields are ignored.
		String addr = asString;
		if (addr.length() > 0) {
			return addr;
		} else {
			addr = "";
		}

		// Null fields are skipped, but an empty one still adds its separator. With every field set
		// to "" the result is "\n\n,   ". With city "Springfield", state "IL", postal code "62701"
		// and the rest null, it is "Springfield, IL 62701 ".
		if (this.getPoBox() != null) {
			addr += this.getPoBox() + "\n";
		}
		if (this.getStreet() != null) {
			addr += this.getStreet() + "\n";
		}
		if (this.getCity() != null) {
			addr += this.getCity() + ", ";
		}
		if (this.getState() != null) {
			addr += this.getState() + " ";
		}
		if (this.getPostalCode() != null) {
			addr += this.getPostalCode() + " ";
		}
		if (this.getCountry() != null) {
			addr += this.getCountry();
		}
		return addr;
	}
	
	/**
	 * Emits one <_AD> element with a child tag for each non-empty field, in fixed order with the
	 * type last. asString and the Uri are never written, and values are concatenated as stored
	 * with no escaping here.
	 */
	public String getDataXmlNode() {
		String retVal = "<_AD>";
		if( poBox != null && !TextUtils.isEmpty(poBox)) {
			retVal += "<_PB>" + poBox  + "</_PB>";
		}
		if( street != null && !TextUtils.isEmpty(street)) {
			retVal += "<_SR>" + street  + "</_SR>";
		}
		if( city != null && !TextUtils.isEmpty(city)) {
			retVal += "<_CT>" + city  + "</_CT>";
		}
		if( state != null && !TextUtils.isEmpty(state)) {
			retVal += "<_ST>" + state  + "</_ST>";
		}
		if( postalCode != null && !TextUtils.isEmpty(postalCode)) {
			retVal += "<_PS>" + postalCode  + "</_PS>";
		}
		if( country != null && !TextUtils.isEmpty(country)) {
			retVal += "<_CN>" + country  + "</_CN>";
		}
		if( type != null && !TextUtils.isEmpty(type)) {
			retVal += "<_TP>" + type  + "</_TP>";
		}
		retVal += "</_AD>";
		
		return retVal;
	}
}
