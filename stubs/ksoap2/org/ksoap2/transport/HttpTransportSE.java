/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope to the service
 * URL (http or https) and parses the answer into it.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(body, "utf-8");
		env.write(xs);

		// No timeouts are set; ksoap2's transport defaults to 20 seconds.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// A null action goes out as null in quotes; ksoap2 sends an empty quoted action instead.
		con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream os = con.getOutputStream()) {
			os.write(body.toByteArray());
		}
		int status = con.getResponseCode();
		if (status >= 400) {
			con.disconnect();
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		try (InputStream in = con.getInputStream()) {
			XmlPullParser p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(in, null);
			env.parse(p);
		}
	}
}
