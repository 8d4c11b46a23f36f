/*
 * Builds a URL with a query string, URL-encoding each map entry as key=value and joining the pairs
 * with '&'.
 */
package com.norbelio.virtual.network;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class RequestUtil {

	public static String buildUrl(String url, Map<String, String> params) {

		StringBuffer paramContents = new StringBuffer();
		StringBuffer conditions = new StringBuffer();

		Iterator<?> iterator = params.entrySet().iterator();

		while (iterator.hasNext()) {

			Map.Entry<String, String> entry = (Map.Entry<String, String>)iterator.next();
			// An entry whose value is the empty string is left out of the URL entirely.
			if (!"".equals(entry.getValue())) {
				conditions.append(URLEncoder.encode(entry.getKey()) + "="
						+ URLEncoder.encode(entry.getValue()) + "&");
			}
		}

		// The '?' is always appended, so an empty map gives "url?". Otherwise the trailing '&' is
		// cut: {a=1, b=2} gives "url?a=1&b=2", in the map's iteration order.
		paramContents.append(url + "?");
		if (conditions.length() > 0) {
			paramContents.append(conditions.substring(0,
					conditions.length() - 1));
		}
		return paramContents.toString();
	}

}
