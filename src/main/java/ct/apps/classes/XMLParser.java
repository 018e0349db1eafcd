/*
 * Parses contact XML into a DOM Document and reads child element text from it, and strips
 * characters from values before they are written into that XML, so that the written text parses
 * again.
 */
package ct.apps.classes;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the contact XML that MyContact builds by hand, and cleans the values that go into it.
 */
public class XMLParser {

	/**
	 * Returns null when the text is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure ends here, malformed text included, so callers must check for null.
			return null;
		}
	}

	/**
	 * Text of the first element named str under item; the literal "" when there is none or it is
	 * empty, since callers compare the answer with == "".
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0 || n.item(0).getTextContent().length() == 0) {
			return "";
		}
		return n.item(0).getTextContent();
	}

	/**
	 * Drops &, < and > (they would break the hand-built XML) and characters that XML 1.0 does not
	 * allow.
	 */
	public String removeInvalidChars(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean allowed = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD);
			// For example "Tom & Jerry" becomes "Tom  Jerry" with two spaces, since only the
			// ampersand is dropped.
			if (allowed && c != '&' && c != '<' && c != '>') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
