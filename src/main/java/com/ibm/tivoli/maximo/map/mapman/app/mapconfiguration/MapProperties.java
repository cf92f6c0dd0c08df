package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** Further properties of the map client; none are set. */
public class MapProperties implements Serializable
{
	/**
	 * Serializable because MapConfiguration is stored serialized and holds it.
	 */
	private static final long serialVersionUID = 1L;
}
