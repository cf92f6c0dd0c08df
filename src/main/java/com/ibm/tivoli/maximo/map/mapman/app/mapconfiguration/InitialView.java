package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** Where the map opens: the zoom level for a GPS position, and a fixed point. */
public class InitialView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Either view may be unset; toString then prints null for it.
	 */
	private GPSDefined gpsDefined;
	private PointDefined pointDefined;

	public void setGpsDefined(GPSDefined gpsDefined)
	{
		this.gpsDefined = gpsDefined;
	}

	public void setPointDefined(PointDefined pointDefined)
	{
		this.pointDefined = pointDefined;
	}

	@Override
	public String toString()
	{
		return "{gpsDefined=" + gpsDefined + ", pointDefined=" + pointDefined + "}";
	}
}
