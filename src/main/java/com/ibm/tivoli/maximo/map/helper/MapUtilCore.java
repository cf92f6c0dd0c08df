package com.ibm.tivoli.maximo.map.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Fetches what a map service publishes at an address. */
public class MapUtilCore
{
	/**
	 * Reads the body of an HTTP GET of the address.
	 *
	 * @param url the address
	 * @param headers request headers to send, or null
	 * @return the body as UTF-8 text
	 * @throws IOException when the address cannot be read or answers with an error status
	 */
	public static String getContentFromURLbyGET(String url, Map<String, String> headers) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setRequestMethod("GET");
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// This call sends the request, so headers must be set before it.
			int status = connection.getResponseCode();
			// Any status outside 2xx, a redirect that reaches here included, throws without
			// reading the body.
			if (status < 200 || status >= 300)
			{
				throw new IOException("GET " + url + ": HTTP " + status);
			}
			try (InputStream in = connection.getInputStream())
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		finally
		{
			// In finally, so the connection is released on the error throw as well.
			connection.disconnect();
		}
	}
}
