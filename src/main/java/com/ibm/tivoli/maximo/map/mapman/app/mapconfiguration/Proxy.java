package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** The proxy through which a map client reaches the map services; none is set up. */
public class Proxy implements Serializable
{
	/**
	 * Serializable because MapConfiguration is stored serialized and holds it.
	 */
	private static final long serialVersionUID = 1L;
}
