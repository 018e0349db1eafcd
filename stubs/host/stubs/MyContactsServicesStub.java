/*
 * Stand-in for the MyContactsServices web service (SOAP 1.1 .asmx, namespace MyContactsServices)
 * that the activities call. It keeps its data in memory and listens on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https, with the test certificate in stubs/stub-keystore.p12); the JVM reaches it at
 * the activities' own URLs through stubs/hosts (see pom.xml). E-mails it would send are printed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MyContactsServicesStub {
	private static final String NS = "MyContactsServices";
	private static boolean started;
	/** While set, the service is out of order: every call fails with HTTP 503. Host.setUp clears it. */
	public static volatile boolean unavailable;

	private static final Map<String, String[]> users = new HashMap<>(); // e-mail -> {id, password, active}
	private static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	private static final List<Map<String, String>> backups = new ArrayList<>();
	private static final List<Map<String, String>> contacts = new ArrayList<>();

	/** Starts both listeners, once per JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https }) {
			server.createContext("/", MyContactsServicesStub::handle);
			server.start();
		}
		started = true;
	}

	private static synchronized void handle(HttpExchange ex) throws java.io.IOException {
		if (unavailable) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		int status = 200;
		String reply;
		try {
			if (ex.getRequestMethod().equals("GET")) {
				reply = link(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
			} else {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				// The method is picked from the name of the first element inside the SOAP Body,
				// and any SOAPAction header is ignored; an ASP.NET .asmx service by default routes
				// each call by its SOAPAction header.
				Element call = firstChild(firstChild(dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement()));
				Map<String, Object> args = new HashMap<>();
				for (Element e = firstChild(call); e != null; e = next(e)) {
					args.put(e.getLocalName(), firstChild(e) == null ? e.getTextContent() : strings(e));
				}
				String method = call.getLocalName();
				reply = envelope("<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
						+ result(method, args) + "</" + method + "Result></" + method + "Response>");
			}
		} catch (Exception e) {
			status = 500;
			reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (ex.getRequestMethod().equals("GET") ? "text/plain" : "text/xml") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The body of {Method}Result: a string as text, a string array as string elements. */
	private static String result(String method, Map<String, Object> a) {
		String user = (String) a.get("userName");
		switch (method) {
		case "registration":
			if (users.containsKey(user)) {
				return escape("User name " + user + " is already registered");
			}
			users.put(user, new String[] { String.valueOf(users.size() + 1), (String) a.get("password"), "false" });
			System.out.println("Activation e-mail to " + user + ": " + url("activate", user, null));
			return "true";
		case "Login":
			String[] u = users.get(user);
			if (u == null || !u[1].equals(a.get("password"))) {
				return "-1";
			}
			return u[2].equals("true") ? u[0] : "0";
		case "resetPassLink":
			if (!users.containsKey(user)) {
				return "false";
			}
			System.out.println("Reset password e-mail to " + user + ": " + url("resetPassword", user, "NEW_PASSWORD"));
			return "true";
		case "SaveToSqlServer":
			return escape(save((String) a.get("TblName"), a.get("ColumnNames"), a.get("Values")));
		case "getDevicesBackups":
			StringBuilder sb = new StringBuilder(item("TblStart:=:Devices"));
			List<String> ids = new ArrayList<>();
			for (Map<String, String> d : devices.values()) {
				if (d.get("UserID").equals(a.get("userID"))) {
					ids.add(d.get("DeviceID"));
					sb.append(row("Device", d, "DeviceID", "UserID", "Platform", "NickName", "Type", "Modified"));
				}
			}
			sb.append(item("TblEnd:=:Devices")).append(item("TblStart:=:Backups"));
			for (Map<String, String> b : backups) {
				if (ids.contains(b.get("DeviceID"))) {
					sb.append(row("Backup", b, "BackupID", "DeviceID", "Release", "TotalContacts", "TotalExported",
							"TotalIssues", "Status", "Modified"));
				}
			}
			return sb.append(item("TblEnd:=:Backups")).toString();
		case "getContacts":
			StringBuilder cs = new StringBuilder();
			for (Map<String, String> c : contacts) {
				if (c.get("BackupID").equals(a.get("backupID"))) {
					cs.append(row("Contact", c, "ContactID", "BackupID", "Source", "ContactXML", "Modified"));
				}
			}
			return cs.toString();
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** Rows are the values cut at each repeat of the first column name. */
	private static String save(String table, Object columnNames, Object columnValues) {
		List<?> names = columnNames instanceof List ? (List<?>) columnNames : List.of();
		List<?> values = columnValues instanceof List ? (List<?>) columnValues : List.of();
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = 0; i < names.size() && i < values.size(); i++) {
			if (names.get(i).equals(names.get(0))) {
				rows.add(new HashMap<>());
			}
			rows.get(rows.size() - 1).put((String) names.get(i), (String) values.get(i));
		}
		if (rows.isEmpty()) {
			return "Error: no rows for " + table;
		}
		String answer = "true";
		for (Map<String, String> row : rows) {
			switch (table) {
			case "Devices":
				devices.put(row.get("DeviceID"), row);
				break;
			case "Backups":
				answer = String.valueOf(backups.size() + 1);
				row.put("BackupID", answer);
				backups.add(row);
				break;
			case "Contacts":
				contacts.add(row);
				break;
			default:
				return "Error: unknown table " + table;
			}
		}
		return answer;
	}

	/** What the printed e-mail links do when they are opened. */
	private static String link(String path, String query) {
		Map<String, String> q = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String[] u = users.get(q.get("user"));
		if (u == null) {
			return "Unknown user";
		}
		if (path.equals("/activate")) {
			u[2] = "true";
			return "Account activated";
		}
		if (path.equals("/resetPassword") && q.containsKey("password")) {
			u[1] = q.get("password");
			return "Password changed";
		}
		return "Unknown link";
	}

	private static String url(String path, String user, String password) {
		return "http://service.example/" + path + "?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
				+ (password == null ? "" : "&password=" + password);
	}

	private static String row(String kind, Map<String, String> values, String... columns) {
		StringBuilder sb = new StringBuilder(item("==Start of " + kind + "=="));
		for (String c : columns) {
			sb.append(item(c + ":=:" + (values.get(c) == null ? "" : values.get(c))));
		}
		return sb.append(item("==End of " + kind + "==")).toString();
	}

	private static String item(String text) {
		return "<string>" + escape(text) + "</string>";
	}

	private static List<String> strings(Element parent) {
		List<String> list = new ArrayList<>();
		for (Element e = firstChild(parent); e != null; e = next(e)) {
			list.add("true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent());
		}
		return list;
	}

	private static Element firstChild(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Node node) {
		Node n = node.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
