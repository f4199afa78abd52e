// Stand-in for the app's own HTTP server (which can't be had): request parsing and replies.
package txserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: the normalised path, the form fields (query string first, then the
 * url-encoded or multipart body) and the uploaded files of a multipart body.
 */
final class Http {

	/** Form content may carry a full-size base64 photo, so allow a generous body. */
	private static final int MAX_BODY = 32 * 1024 * 1024;

	final HttpExchange ex;
	final String path;
	final Map<String, List<String>> params = new LinkedHashMap<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();

	Http(HttpExchange ex) throws IOException {
		this.ex = ex;
		// The raw target: a path starting "//" (as the app's SMS URL has) would read as an authority.
		String target = ex.getRequestURI().toString();
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int hash = target.indexOf('#');
		if (hash >= 0) {
			target = target.substring(0, hash);
		}
		int q = target.indexOf('?');
		if (q >= 0) {
			parseUrlEncoded(target.substring(q + 1));
			target = target.substring(0, q);
		}
		this.path = normalise(decode(target.replace("+", "%2B")));
		byte[] body = readBody(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, boundary(type));
			} else {
				parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
			}
		}
	}

	/** Repeated slashes collapsed, trailing blanks (a "%20" after ".html") dropped. */
	static String normalise(String p) {
		if (p == null || p.isEmpty()) {
			return "/";
		}
		p = p.replaceAll("/{2,}", "/").trim();
		return p.startsWith("/") ? p : "/" + p;
	}

	/** The first value of a key, as a servlet's getParameter gives it; null when absent. */
	String get(String key) {
		List<String> v = params.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	String get(String key, String def) {
		String v = get(key);
		return v == null ? def : v;
	}

	int getInt(String key, int def) {
		String v = get(key);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(ApiError.BAD_PARAM, "参数错误：" + key);
		}
	}

	double getDouble(String key, double def) {
		String v = get(key);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(ApiError.BAD_PARAM, "参数错误：" + key);
		}
	}

	void json(Object o) throws IOException {
		send(200, "application/json;charset=UTF-8", Main.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	void send(int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		int n;
		while ((n = in.read(buf)) > 0) {
			if (out.size() + n > MAX_BODY) {
				throw new ApiError(ApiError.BAD_PARAM, "上传内容过大");
			}
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void add(String key, String value) {
		params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	private void parseUrlEncoded(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			add(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			// The raw text was read as ISO-8859-1, so %XX escapes decode as UTF-8 bytes.
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		throw new ApiError(ApiError.BAD_PARAM, "缺少multipart边界");
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) {
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int h = indexOf(body, sep, start);
		int dataStart;
		if (h < 0 || h > end) {
			sep = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
			h = indexOf(body, sep, start);
			if (h < 0 || h > end) {
				return;
			}
		}
		dataStart = h + sep.length;
		String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
		String name = null;
		String filename = null;
		for (String line : headers.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (filename != null) {
			files.put(name, data);
		} else {
			add(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String attr) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(attr + "=")) {
				String v = p.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
