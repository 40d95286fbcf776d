// Stand-in replacing xUtils 2 (written from the app's calls): form fields and files, written as the request body.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private static final String CHARSET = "UTF-8";

	private static class Param {
		final String name;
		final String value;
		final File file;

		Param(String name, String value, File file) {
			this.name = name;
			this.value = value;
			this.file = file;
		}
	}

	private final List<Param> params = new ArrayList<Param>();
	private final String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime())
			+ Long.toHexString(Double.doubleToLongBits(Math.random()));

	/** A null value is sent as an empty string. */
	public void addBodyParameter(String name, String value) {
		params.add(new Param(name, value == null ? "" : value, null));
	}

	/** Adding a file makes the body multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		params.add(new Param(name, null, file));
	}

	public boolean isMultipart() {
		for (Param p : params) {
			if (p.file != null) {
				return true;
			}
		}
		return false;
	}

	/** The text fields, url-encoded in UTF-8 (files are left out). */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Param p : params) {
				if (p.file != null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.name, CHARSET)).append('=')
						.append(URLEncoder.encode(p.value, CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public String getContentType() {
		if (isMultipart()) {
			return "multipart/form-data; boundary=" + boundary + "; charset=UTF-8";
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public long getContentLength() throws IOException {
		if (!isMultipart()) {
			return toQueryString().getBytes(CHARSET).length;
		}
		long length = 0;
		for (Param p : params) {
			length += partHeader(p).length + 2;
			length += p.file != null ? p.file.length() : p.value.getBytes(CHARSET).length;
		}
		return length + closing().length;
	}

	public void writeTo(OutputStream out) throws IOException {
		if (!isMultipart()) {
			out.write(toQueryString().getBytes(CHARSET));
			return;
		}
		byte[] crlf = "\r\n".getBytes(CHARSET);
		for (Param p : params) {
			out.write(partHeader(p));
			if (p.file != null) {
				InputStream in = new FileInputStream(p.file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(p.value.getBytes(CHARSET));
			}
			out.write(crlf);
		}
		out.write(closing());
	}

	private byte[] partHeader(Param p) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(quote(p.name)).append('"');
		if (p.file != null) {
			sb.append("; filename=\"").append(quote(p.file.getName())).append('"');
			String type = URLConnection.guessContentTypeFromName(p.file.getName());
			sb.append("\r\nContent-Type: ").append(type != null ? type : "application/octet-stream");
		}
		sb.append("\r\n\r\n");
		return sb.toString().getBytes(CHARSET);
	}

	private byte[] closing() throws UnsupportedEncodingException {
		return ("--" + boundary + "--\r\n").getBytes(CHARSET);
	}

	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}
}
