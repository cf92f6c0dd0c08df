package com.ibm.tivoli.maximo.map.helper;

/** Prepares JSON text that a service answered for the JSON parser. */
public class JSONStream
{
	/**
	 * Returns the JSON value in the text: without a byte order mark, surrounding blanks or a JSONP
	 * wrapper such as {@code callback({...});}.
	 *
	 * @param text the text a service answered
	 * @return the JSON text alone
	 */
	public static String clean4Json4J(String text)
	{
		String json = text.replace("\uFEFF", "").trim();
		int open = json.indexOf('(');
		// Only a name(...) wrapper, with an optional semicolon, is stripped. Text starting with {
		// or [ is kept whole even when it holds parentheses.
		if (open > 0 && !json.startsWith("{") && !json.startsWith("[") && json.matches("(?s)[\\w$.]+\\s*\\(.*\\)\\s*;?"))
		{
			json = json.substring(open + 1, json.lastIndexOf(')')).trim();
		}
		return json;
	}
}
