/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served by Maven Central): only the
 * members that the app calls, written from those callers.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1, the only version the app asks for. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;

	/**
	 * This only stores version; ksoap2 also sets its namespace fields from it.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}
}
