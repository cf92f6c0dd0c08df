package com.ibm.tivoli.maximo.skd.model;

/** A resource (a row) of a Gantt model, known by an id unique in the model. */
public interface IMXResource
{
	/**
	 * This must be unique within one model. Resource prefixes the code with the object name for
	 * that.
	 */
	String getID();
}
