/*
 * Holds one map service layer's settings as a serializable value: setters fill it and toString
 * shows every field, and with no getters its values are read back only through serialization or
 * toString.
 */
package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;

/** A map service layer: a base map or an operational layer. */
public class MapConfService implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	/**
	 * A boxed Float stays null until set, while the two boolean flags default to false.
	 */
	private Float transparency;
	private boolean visible;
	private boolean tokenEnabled;
	private String type;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setTransparency(Float transparency)
	{
		this.transparency = transparency;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setTokenEnabled(boolean tokenEnabled)
	{
		this.tokenEnabled = tokenEnabled;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		return "{name=" + name + ", url=" + url + ", type=" + type + ", transparency=" + transparency + ", visible=" + visible
				+ ", tokenEnabled=" + tokenEnabled + "}";
	}
}
