// Stand-in replacing xUtils 2 (written from the app's calls): holds the HTTP method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
