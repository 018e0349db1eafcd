/*
 * Checks that one contact survives the backup round trip. A MyContact filled through its setters
 * is written with getDataXmlNode and wrapped in the _CX root. TMyContact then reads it back, and
 * its lists must hold the same values in the same order. The expected values also show how the
 * text is cleaned on the way.
 */
package ct.apps.classes;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactXmlTest {
	@Test
	public void aContactWrittenForBackupReadsBackWhole() {
		MyContact c = new MyContact();
		c.setId("7");
		c.setDisplayName("Ann <Lee>");
		c.setPhone(new ArrayList<>(Arrays.asList(new MyPhones("555-0101", "2", null), new MyPhones("555-0102", "1", null))));
		c.setEmail(new ArrayList<>(Arrays.asList(new MyEmail("ann@mail.example", "1", null))));
		c.setNotes(new ArrayList<>(Arrays.asList("Tom & Jerry")));
		c.setAddresses(new ArrayList<>(Arrays.asList(new MyAddress("PO 9", "1 Main St", "Springfield", "IL", "62701", "US", "1", null))));
		c.setImAddresses(new ArrayList<>(Arrays.asList(new MyIM("annim", "5", null, "5"))));
		c.setOrganization(new MyOrganization("Acme", "Engineer", null));

		TMyContact t = new TMyContact("<_CX>" + c.getDataXmlNode() + "</_CX>");

		assertEquals("7", t.getContactDetails().get(0).getId());
		// The angle brackets are dropped on the way, so "Ann <Lee>" reads back as "Ann Lee".
		assertEquals("Ann Lee", t.getContactDetails().get(0).getDisplayName());
		assertEquals(2, t.getPhoneDetails().size());
		// Index 1 is the second phone added, so the order of phones is kept.
		assertEquals("555-0102", t.getPhoneDetails().get(1).getNumber());
		assertEquals("1", t.getPhoneDetails().get(1).getType());
		assertEquals("ann@mail.example", t.getEmailDetails().get(0).getAddress());
		// The ampersand is dropped and both spaces around it stay.
		assertEquals(Arrays.asList("Tom  Jerry"), t.getNoteList());
		MyAddress a = t.getAddressDetails().get(0);
		assertEquals("PO 9|1 Main St|Springfield|IL|62701|US|1", String.join("|", a.getPoBox(), a.getStreet(), a.getCity(),
				a.getState(), a.getPostalCode(), a.getCountry(), a.getType()));
		assertEquals("annim", t.getIMDetails().get(0).getName());
		assertEquals("5", t.getIMDetails().get(0).getProtocol());
		assertEquals("Acme", t.getOrgDetails().get(0).getOrganization());
		assertEquals("Engineer", t.getOrgDetails().get(0).getTitle());
	}
}
