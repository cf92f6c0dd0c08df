package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** A coordinate system that the map's services use. */
public class SpatialReference implements Serializable
{
	/**
	 * Serializable because MapConfiguration is stored serialized and holds it.
	 */
	private static final long serialVersionUID = 1L;
}
