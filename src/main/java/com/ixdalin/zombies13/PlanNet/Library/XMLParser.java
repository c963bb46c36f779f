package com.ixdalin.zombies13.PlanNet.Library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML reply over HTTP and takes values out of it.
 */
public class XMLParser {

	/**
	 * Returns the body of an HTTP POST of form (application/x-www-form-urlencoded) to url, or of a
	 * GET where form is null, as UTF-8 text, or null when the request fails.
	 */
	public String getXmlFromUrl(String url, String form) {
		String xml = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream body = con.getOutputStream();
				body.write(form.getBytes("UTF-8"));
				body.close();
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			xml = out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("XMLParser", "Error reading " + url, e);
		}
		return xml;
	}

	/**
	 * Parses xml into a DOM document, or returns null when it is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		Document doc = null;
		try {
			InputSource is = new InputSource(new StringReader(xml));
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			Log.e("XMLParser", "Error parsing XML", e);
		}
		return doc;
	}

	/**
	 * Returns the text of the first element called name inside item, and "" where there is none.
	 */
	public String getValue(Element item, String name) {
		NodeList n = item.getElementsByTagName(name);
		if (n.getLength() == 0) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Node child = n.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}
}
