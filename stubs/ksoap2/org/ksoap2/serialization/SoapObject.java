/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: a named element in a namespace with
 * its ordered properties (child elements).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties can't be read back here: ksoap2's getProperty and getPropertyCount are absent.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.name, soapObject);
	}

	/** name{prop=value; prop=value; } */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
