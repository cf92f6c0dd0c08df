/*
 * An immutable serializable value for the fixed opening point: the constructor sets all three
 * fields, and toString is the only reader.
 */
package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** The point and zoom level at which the map opens. */
public class PointDefined implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Double zoomLevel;
	private final Double x;
	private final Double y;

	/**
	 * Any argument may be null, and toString then prints null.
	 */
	public PointDefined(Double zoomLevel, Double x, Double y)
	{
		this.zoomLevel = zoomLevel;
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString()
	{
		return "{zoomLevel=" + zoomLevel + ", x=" + x + ", y=" + y + "}";
	}
}
