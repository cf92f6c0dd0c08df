/*
 * Stand-in for the maker's JSON library: a JSON object, handing on to json-simple. Parsing gives
 * this package's JSONObject and JSONArray all the way down.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONObject extends org.json.simple.JSONObject
{
	static final ContainerFactory CONTAINERS = new ContainerFactory()
	{
		public Map createObjectContainer()
		{
			return new JSONObject();
		}

		public List creatArrayContainer()
		{
			return new JSONArray();
		}
	};

	public static JSONObject parse(String text) throws IOException
	{
		return (JSONObject)parseAny(new StringReader(text));
	}

	static Object parseAny(Reader reader) throws IOException
	{
		try
		{
			return new JSONParser().parse(reader, CONTAINERS);
		}
		catch (ParseException e)
		{
			throw new IOException(e.toString(), e);
		}
	}
}
