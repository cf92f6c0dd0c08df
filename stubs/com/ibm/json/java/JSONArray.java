/*
 * Stand-in for the maker's JSON library: a JSON array, handing on to json-simple.
 */
package com.ibm.json.java;

public class JSONArray extends org.json.simple.JSONArray
{
}
