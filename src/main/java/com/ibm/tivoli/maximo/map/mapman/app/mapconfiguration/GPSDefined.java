package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** The zoom level at which the map opens on the device's GPS position. */
public class GPSDefined implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; a null zoom level prints as "null".
	 */
	private final Double zoomLevel;

	public GPSDefined(Double zoomLevel)
	{
		this.zoomLevel = zoomLevel;
	}

	@Override
	public String toString()
	{
		return "{zoomLevel=" + zoomLevel + "}";
	}
}
