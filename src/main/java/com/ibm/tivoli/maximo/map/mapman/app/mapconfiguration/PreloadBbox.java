/*
 * Holds one preload area as a serializable value: the constructor fixes every field except the
 * area id, which is set afterwards and is the only field that can change.
 */
package com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration;

import java.io.Serializable;
import java.util.List;

/** An area whose map tiles are loaded ahead, between two zoom levels: its box is xmin, ymin, xmax, ymax. */
public class PreloadBbox implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * As a boxed Long it stays null until setAreaId is called, and toString prints null in that
	 * case.
	 */
	private Long areaId;
	private final String areaName;
	private final Integer initialZoom;
	private final Integer finalZoom;
	/**
	 * The four values follow the class comment's order; the list is kept as passed, not copied.
	 */
	private final List<Float> bbox;
	private final String spatialReference;

	public PreloadBbox(String areaName, Integer initialZoom, Integer finalZoom, List<Float> bbox, String spatialReference)
	{
		this.areaName = areaName;
		this.initialZoom = initialZoom;
		this.finalZoom = finalZoom;
		this.bbox = bbox;
		this.spatialReference = spatialReference;
	}

	public void setAreaId(Long areaId)
	{
		this.areaId = areaId;
	}

	@Override
	public String toString()
	{
		return "{areaId=" + areaId + ", areaName=" + areaName + ", zoom=" + initialZoom + "-" + finalZoom + ", bbox=" + bbox
				+ ", spatialReference=" + spatialReference + "}";
	}
}
