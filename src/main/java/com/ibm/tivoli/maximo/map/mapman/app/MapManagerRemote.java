/*
 * Declares what a map definition record offers across the remote boundary: its provider settings,
 * its map tips, symbology as string maps, JSON configurations of the objects it shows, and the
 * MapConfiguration a map client draws from. Every method can throw MXException, and the ones that
 * build symbology, JSON configuration or a generated configuration also declare IOException, so
 * their callers must handle failed reads.
 */
package com.ibm.tivoli.maximo.map.mapman.app;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.MapConfiguration;
import com.ibm.tivoli.maximo.map.mapman.app.maptips.MapTipSetRemote;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** A map definition: its providers, map tips, symbology and map configuration. */
public interface MapManagerRemote extends MboRemote
{
	boolean isAttributeModified(String attributeName) throws MXException, RemoteException;

	String getOrgSiteForMaxvar(String maxvarName) throws MXException, RemoteException;

	String getGMapsLicense() throws RemoteException, MXException;

	String getGMapsSignature() throws RemoteException, MXException;

	String getGMapsAuthenticationMethod() throws RemoteException, MXException;

	String getDistanceMatrixURL() throws RemoteException, MXException;

	String getGMapsApiKey() throws RemoteException, MXException;

	String getMapProvider() throws RemoteException, MXException;

	String getOpenMapProvider() throws RemoteException, MXException;

	String getOpenMapURL() throws RemoteException, MXException;

	/**
	 * Returns a Boolean object, not a primitive, so a caller that unboxes the result gets a
	 * NullPointerException if it is null.
	 */
	Boolean isCarbonMap() throws RemoteException, MXException;

	MapTipSetRemote getMapTipMboSet() throws RemoteException, MXException;

	Map<String, String> retrieveCommonSymbologyConfig() throws MXException, IOException;

	Map<String, String> retrieveParsedSymbologyConfig() throws MXException, IOException;

	/**
	 * The two overloads take the object either by name or as a record.
	 */
	Map<String, String> retrieveSymbologyForMaximoObject(String mboName) throws MXException, IOException;

	Map<String, String> retrieveSymbologyForMaximoObject(MboRemote maximoObjectMbo) throws MXException, IOException;

	JSONObject retrieveMboVisibilityConfiguration() throws MXException, IOException;

	JSONObject retrieveMboConfiguration() throws MXException, IOException;

	JSONObject retrieveMboConfiguration(String attribute) throws MXException, IOException;

	/**
	 * Unlike the generate forms below, these two retrieval forms declare RemoteException rather
	 * than IOException.
	 */
	MapConfiguration retrieveMapConfigurationObject(UserInfo userInfo) throws MXException, RemoteException;

	MapConfiguration retrieveMapConfigurationObject(UserInfo userInfo, boolean useCache) throws MXException, RemoteException;

	MapConfiguration generateAndUpdateMapConfigurationObject() throws MXException, IOException;

	MapConfiguration generateMapConfigurationObject() throws MXException, IOException;

	void updateMapConfigurationObject(MapConfiguration mapConfiguration) throws RemoteException, MXException;
}
