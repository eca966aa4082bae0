package main;

import java.io.File;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Base {

	private static Document description;

	/**
	 * Sets the proxy JVM-wide when proxySettings (host, port, user, password) is given, then reads
	 * the update description at configPath, a file path or a URL.
	 */
	public static void readXML(String configPath, String[] proxySettings) throws Exception {
		if (proxySettings != null) {
			for (String scheme : new String[] {"http", "https"}) {
				System.setProperty(scheme + ".proxyHost", proxySettings[0]);
				System.setProperty(scheme + ".proxyPort", proxySettings[1]);
			}
			if (!proxySettings[2].isEmpty()) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(proxySettings[2], proxySettings[3].toCharArray());
					}
				});
			}
		}
		description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(toURL(configPath).toString());
	}

	public static String getLatestVersion() {
		return description.getDocumentElement().getAttribute("version");
	}

	/** The texts of the program's entries of one kind: "file", "delete" or "group". */
	public static ArrayList<String> getEntries(String program, String kind) {
		ArrayList<String> entries = new ArrayList<String>();
		NodeList programs = description.getElementsByTagName("program");
		for (int i = 0; i < programs.getLength(); i++) {
			Element element = (Element) programs.item(i);
			if (element.getAttribute("name").equals(program)) {
				NodeList nodes = element.getElementsByTagName(kind);
				for (int j = 0; j < nodes.getLength(); j++) {
					entries.add(nodes.item(j).getTextContent().trim());
				}
			}
		}
		return entries;
	}

	/** A file path or a URL as a URL, so that file names resolve beside the description. */
	public static URL toURL(String path) throws MalformedURLException {
		return path.contains("://") ? new URL(path) : new File(path).toURI().toURL();
	}
}
