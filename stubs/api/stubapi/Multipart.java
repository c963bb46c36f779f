/*
 * Part of the stand-in for the app's web API (see ApiServer): reads a multipart/form-data body as
 * SendPlanActivity writes it, taking its loose layout (an empty part before the closing boundary).
 * Text parts are UTF-8; parts with a filename are kept as bytes.
 */
package stubapi;

import java.nio.charset.StandardCharsets;

final class Multipart {
	private Multipart() {
	}

	/** Throws IllegalArgumentException for a body that is not multipart/form-data. */
	static ApiServer.Report parse(String contentType, byte[] body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0 || !contentType.startsWith("multipart/form-data")) {
			throw new IllegalArgumentException("not multipart/form-data: " + contentType);
		}
		String delimiter = "--" + contentType.substring(at + "boundary=".length()).trim();
		// ISO-8859-1 keeps one char per byte, so the parts can be cut out and turned back into bytes
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (!text.startsWith(delimiter)) {
			throw new IllegalArgumentException("no opening boundary");
		}
		ApiServer.Report report = new ApiServer.Report();
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (!part.startsWith("\r\n") || headerEnd < 0) {
				continue; // the empty parts of the loose layout, and the closing "--"
			}
			String headers = part.substring(2, headerEnd);
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) {
				report.files.put(name, bytes);
			} else {
				report.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
		return report;
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
