/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
 * object as a SOAP 1.1 envelope and reads the response's result element back.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services take the request's children in the method's own namespace, as written here. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The result element: a SoapPrimitive for text, a SoapObject when it has child elements. */
	public Object getResponse() {
		return response;
	}

	public void write(XmlSerializer xs) throws IOException {
		xs.startDocument("utf-8", null);
		xs.setPrefix("xsi", XSI);
		xs.setPrefix("soap", ENV);
		xs.startTag(ENV, "Envelope").startTag(ENV, "Body");
		xs.setPrefix("", bodyOut.namespace);
		writeElement(xs, bodyOut.namespace, bodyOut.name, bodyOut);
		xs.endTag(ENV, "Body").endTag(ENV, "Envelope");
		xs.endDocument();
	}

	/**
	 * Children always take the request's namespace, which ksoap2 gives them only when dotNet is
	 * set; dotNet is never read here.
	 */
	private void writeElement(XmlSerializer xs, String ns, String name, Object value) throws IOException {
		xs.startTag(ns, name);
		if (value instanceof SoapObject) {
			SoapObject so = (SoapObject) value;
			for (int i = 0; i < so.names.size(); i++) {
				writeElement(xs, ns, so.names.get(i), so.values.get(i));
			}
		} else if (value == null) {
			xs.attribute(XSI, "nil", "true");
		} else {
			xs.text(value.toString());
		}
		xs.endTag(ns, name);
	}

	/** Reads Envelope/Body/{Method}Response/{Method}Result; a Fault throws. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		response = null;
		p.nextTag(); // Envelope
		while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName())) {
			skip(p);
		}
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		Object body = read(p);
		// ksoap2 keeps a fault as a SoapFault that getResponse throws; here parse throws
		// IOException.
		if ("Fault".equals(p.getName())) {
			throw new IOException("SOAP fault: " + body);
		}
		// Only the first child is kept; ksoap2's getResponse returns a Vector when there are
		// several.
		if (body instanceof SoapObject && !((SoapObject) body).values.isEmpty()) {
			response = ((SoapObject) body).values.get(0);
		}
	}

	private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				String childName = p.getName();
				so.addProperty(childName, read(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		return so.names.isEmpty() ? new SoapPrimitive(text.toString()) : so;
	}

	private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0; ) {
			int e = p.next();
			depth += e == XmlPullParser.START_TAG ? 1 : e == XmlPullParser.END_TAG ? -1 : 0;
		}
	}
}
