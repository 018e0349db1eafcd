/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: an element's text, which
 * toString() gives back.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	/**
	 * This keeps no namespace or name, unlike ksoap2's.
	 */
	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
