package com.ibm.tivoli.maximo.map;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Geometry helpers of the maps: each object's records are indexed by the geohash of their place in the
 * table OBJECT_GEOHASH (OBJECTID: the record's unique id, GEOHASH: the geohash of its place).
 */
public class GeometryUtils
{
	private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
	private static final int MAX_CELLS = 32;

	public static String findGeometryHashTablename(String objectName)
	{
		return objectName.toLowerCase() + "_geohash";
	}

	/**
	 * The where on a geohash table that keeps the rows in the geohash cells that cover the box
	 * {min longitude, min latitude, max longitude, max latitude}: the finest cells of which at most 32 cover it.
	 */
	public static String createBoundingBoxGeohashClause(Double[] bbox)
	{
		Set<String> cells = null;
		for (int precision = 1; precision <= 12; precision++)
		{
			int bits = precision * 5;
			// Bits alternate longitude first, so longitude takes the extra bit when the count is
			// odd. Precision 1 is 5 bits: 3 for longitude gives 360/8 = 45 degrees, 2 for latitude
			// gives 180/4 = 45 degrees.
			double width = 360 / Math.pow(2, (bits + 1) / 2);
			double height = 180 / Math.pow(2, bits / 2);
			// This counts the cells the box spans at this precision. Once that count exceeds 32,
			// the loop stops and the set of the previous precision is kept.
			if ((Math.floor(bbox[2] / width) - Math.floor(bbox[0] / width) + 1) * (Math.floor(bbox[3] / height) - Math.floor(bbox[1] / height) + 1) > MAX_CELLS)
				break;
			// Each precision that fits replaces the earlier set; duplicates are dropped and the
			// order of visits is kept.
			cells = new LinkedHashSet<String>();
			for (double lat = bbox[1]; lat < bbox[3] + height; lat += height)
			{
				for (double lon = bbox[0]; lon < bbox[2] + width; lon += width)
					cells.add(geohash(Math.min(lon, bbox[2]), Math.min(lat, bbox[3]), precision));
			}
		}
		StringBuilder where = new StringBuilder(" where ");
		for (String cell : cells)
			where.append(where.length() == 7 ? "" : " or ").append("geohash like '").append(cell).append("%'");
		return where.toString();
	}

	/**
	 * Each step halves the range (longitude, then latitude); a value on the midpoint goes to the
	 * upper half. Every 5 bits make one base32 character.
	 */
	static String geohash(double lon, double lat, int precision)
	{
		double[] lonRange = { -180, 180 };
		double[] latRange = { -90, 90 };
		StringBuilder hash = new StringBuilder();
		int bit = 0;
		int ch = 0;
		boolean even = true;
		while (hash.length() < precision)
		{
			double[] range = even ? lonRange : latRange;
			double value = even ? lon : lat;
			double mid = (range[0] + range[1]) / 2;
			ch <<= 1;
			if (value >= mid)
			{
				ch |= 1;
				range[0] = mid;
			}
			else
				range[1] = mid;
			even = !even;
			if (++bit == 5)
			{
				hash.append(BASE32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return hash.toString();
	}
}
