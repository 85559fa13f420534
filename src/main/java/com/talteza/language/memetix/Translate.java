package com.talteza.language.memetix;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Client of the translation service's HTTP interface.
 */
public final class Translate {

	private static String serviceUrl;

	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	/**
	 * The translation of the text from one language into another.
	 */
	public static String execute(String text, Language from, Language to) throws Exception {
		return retrieve("Translate", "text", text, "from", from.toString(), "to", to.toString());
	}

	/**
	 * Calls a method of the service with name and value pairs. A refusal by the service throws a
	 * RuntimeException whose message carries the service's reason, e.g. TEXT_TOO_LARGE.
	 */
	public static String retrieve(String method, String... params) throws Exception {
		StringBuilder url = new StringBuilder(serviceUrl).append(method);
		for (int i = 0; i + 1 < params.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url.toString()));
		String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
		if (response.getStatusLine().getStatusCode() != 200)
			throw new RuntimeException("[translator] " + method + " refused: " + body);
		return body;
	}
}
