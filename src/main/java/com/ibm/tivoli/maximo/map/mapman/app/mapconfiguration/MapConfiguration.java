/*
 * Gathers a map client's setup into one serializable object whose fields are filled by setters,
 * with a getter only for the initial view. Because it is stored serialized, every configuration
 * class it holds implements Serializable, and each list must also be a serializable implementation
 * for writing to succeed.
 */
package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;
import java.util.List;

/** What a map client needs to draw a map: base maps, services, references, initial view and preload areas. Stored serialized. */
public class MapConfiguration implements Serializable
{
	/**
	 * Keeping this value unchanged lets copies that were already stored still deserialize after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private InitialView initialView;
	private List<MapConfService> baseMaps;
	private List<MapConfService> esriServices;
	private List<SpatialReference> spatialReferences;
	private Proxy proxy;
	private MapProperties mapProperties;
	private List<PreloadBbox> preloadBboxList;

	public InitialView getInitialView()
	{
		return initialView;
	}

	public void setInitialView(InitialView initialView)
	{
		this.initialView = initialView;
	}

	/**
	 * Each list is kept as passed, not copied, so later changes the caller makes to it show up
	 * here.
	 */
	public void setBaseMaps(List<MapConfService> baseMaps)
	{
		this.baseMaps = baseMaps;
	}

	public void setEsriServices(List<MapConfService> esriServices)
	{
		this.esriServices = esriServices;
	}

	public void setSpatialReferences(List<SpatialReference> spatialReferences)
	{
		this.spatialReferences = spatialReferences;
	}

	public void setProxy(Proxy proxy)
	{
		this.proxy = proxy;
	}

	public void setMapProperties(MapProperties mapProperties)
	{
		this.mapProperties = mapProperties;
	}

	public void setPreloadBboxList(List<PreloadBbox> preloadBboxList)
	{
		this.preloadBboxList = preloadBboxList;
	}

	@Override
	public String toString()
	{
		// Proxy and mapProperties are left out; their classes have no fields of their own to
		// print.
		return "initialView=" + initialView + " baseMaps=" + baseMaps + " esriServices=" + esriServices
				+ " spatialReferences=" + spatialReferences + " preloadBboxList=" + preloadBboxList;
	}
}
