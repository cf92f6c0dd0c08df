package com.ibm.tivoli.maximo.map.mapman.app;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.helper.JSONStream;
import com.ibm.tivoli.maximo.map.helper.MapUtilCore;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.GPSDefined;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.InitialView;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.MapConfService;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.MapConfiguration;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.MapProperties;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.PointDefined;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.PreloadBbox;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.Proxy;
import com.ibm.tivoli.maximo.map.mapman.app.mapconfiguration.SpatialReference;
import com.ibm.tivoli.maximo.map.mapman.app.maptips.MapTipSetRemote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MapManager extends psdi.mbo.Mbo implements MapManagerRemote
{
	private final String ASSET_RELATIONSHIP = "ASSET";
	private MboSetRemote mapTipMenuDomainSet = null;
	private static Map<String, Map<String, String>> symbologyLayersCache = new ConcurrentHashMap<String, Map<String, String>>();						

	public MapManager(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	private static HashSet<String> skipFields = new HashSet<String>();
	private static boolean isHashSetLoaded = false;
	private static final Double DEFAULT_GPS_ZOOM_LEVEL = 16d;

	@Override
	public void appValidate() throws MXException, RemoteException
	{
		super.appValidate();
		// Validation is skipped inside a migration transaction, where several map records may be
		// loaded together.
		if (psdi.dm.util.DMUtil.inMEATransaction())
		{
			return;
		}

		if (this.getBoolean("ACTIVE"))
		{
			MboSetRemote mapSitesSet = this.getMboSet("MAPSITES");
			if (!mapSitesSet.isEmpty())
			{
				StringBuffer sites = new StringBuffer();
				MboRemote mapSite = null;
				boolean alreadyActive = false;
				if (this.toBeAdded())
				{
					alreadyActive = false;
				}
				else
				{
					// A record counts as already active only when ACTIVE was stored as true and
					// not changed now; such a record rechecks only new sites or changes to
					// ISMOBILE or CARBONMAP.
					alreadyActive = !this.getMboValue("ACTIVE").isModified();
				}
				
				boolean isMobileChanged = false;
				// Is the 'ismobile' attribute available in the mbo set info?
				if (this.getThisMboSet().getMboSetInfo().getAttribute("ISMOBILE") != null)
				{
					isMobileChanged = this.getMboValue("ISMOBILE").isModified();
				}
				
				boolean isCarbonMapChanged = false;
				// Is the 'carbonmap' attribute available in the mbo set info?
				if (this.getThisMboSet().getMboSetInfo().getAttribute("CARBONMAP") != null)
				{
					isCarbonMapChanged = this.getMboValue("CARBONMAP").isModified();
				}

				for (int i = 0; (mapSite = mapSitesSet.getMbo(i)) != null; i++)
				{
					if (!mapSite.toBeDeleted())
					{
						if (alreadyActive)
						{
							if (mapSite.isNew() || isMobileChanged || isCarbonMapChanged)
							{
								// Site ids are collected as a quoted, comma-separated list for the
								// IN clause; the trailing comma is removed below, giving e.g.
								// 'BEDFORD','TEXAS'.
								sites.append("'").append(mapSite.getString("SITEID")).append("',");
							}
						}
						else
						{
							sites.append("'").append(mapSite.getString("SITEID")).append("',");
						}
					}
				}

				if (sites.length() > 0)
				{
					sites.deleteCharAt(sites.length() - 1);
					boolean isMobile = false;
					boolean isCarbonMap = false;
					// The query looks for other active maps on the same sites with the same mobile
					// flag and compatible carbon setting; the closing parenthesis of the subquery
					// is added after the "not in" clause.
					String sqlFormatStr = "siteid in (" + sites.toString()
										+ ") and mapname in (select mapname from mapmanager where active=:yes ";

					// Is the 'ismobile' attribute available in the mbo set info?
					if (this.getThisMboSet().getMboSetInfo().getAttribute("ISMOBILE") != null)
					{	
						isMobile = this.getBoolean("ISMOBILE");						
						sqlFormatStr += " and ismobile=" + (isMobile ? 1 : 0);
					}

					String mapProvider = this.getMapProvider();					
					if (mapProvider.equals("SPATIAL"))
					{
						// Is the 'carbonmap' attribute available in the mbo set info?
						if (this.getThisMboSet().getMboSetInfo().getAttribute("CARBONMAP") != null)
						{
							isCarbonMap = this.getBoolean("CARBONMAP");
							// For the SPATIAL provider, spatial maps always conflict regardless of
							// their carbon flag.
							sqlFormatStr += " and (carbonmap = '" + (isCarbonMap ? 1 : 0) + "' or carbonmap is null or mapprovider='" + "SPATIAL" + "')";
						}
						else
						{
							sqlFormatStr += " and (carbonmap='0' or carbonmap is null  or mapprovider='" + "SPATIAL" + "')";
						}
					}
					else
					{
						// Is the 'carbonmap' attribute available in the mbo set info?
						if (this.getThisMboSet().getMboSetInfo().getAttribute("CARBONMAP") != null)
						{
							isCarbonMap = this.getBoolean("CARBONMAP");
							sqlFormatStr += " and (carbonmap = '" + (isCarbonMap ? 1 : 0) + "' or carbonmap is null)";
						}
						else
						{
							sqlFormatStr += " and (carbonmap='0' or carbonmap is null)";
						}
					}
					
					// The record itself is excluded by name so it never conflicts with its own
					// stored row.
					sqlFormatStr += " and mapname not in (:1))";

					SqlFormat sqlf = new SqlFormat(getUserInfo(), sqlFormatStr);
					sqlf.setObject(1, "MAPMANAGER", "MAPNAME", this.getString("MAPNAME"));

					MboSetRemote resultMboSet = this.getMboSet("$mapsites_tmp", "MAPSITES", sqlf.format());

					if (!resultMboSet.isEmpty())
					{
						sites = new StringBuffer();
						for (int i = 0; (mapSite = resultMboSet.getMbo(i)) != null; i++)
						{
							sites.append(mapSite.getString("SITEID")).append(",");
						}
						sites.deleteCharAt(sites.length() - 1);

						resultMboSet.close();
						resultMboSet.cleanup();

						// The message depends on whether this map is mobile, since mobile and
						// non-mobile maps are checked separately.
						if (isMobile)
						{
							throw new MXApplicationException("mapman", "duplicatemobileactivesite",
									new Object[] { sites.toString() });
						}
						else
						{
							throw new MXApplicationException("mapman", "duplicateactivesite",
									new Object[] { sites.toString() });
						}
					}
				}
			}
		}
	}

	@Override
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		// The parent is marked deleted first; the child sets below are then removed with
		// NOACCESSCHECK.
		super.delete(accessModifier);

		// Is the 'ismobile' attribute available in the mbo set info?
		if (this.getMboSetInfo().getAttribute("ISMOBILE") != null)
		{
			MboSetRemote mapSitesSet = this.getMboSet("MAPSITES");

			if (!mapSitesSet.isEmpty())
			{
				MboRemote mapSite;
				for (int i = 0; (mapSite = mapSitesSet.getMbo(i)) != null; i++)
				{
					// Offline areas hang off each site row, so they must be deleted before the
					// sites themselves.
					mapSite.getMboSet("OSLCOFFLINEAREA").deleteAll(accessModifier);
				}
			}
		}

		this.getMboSet("MAPSITES").deleteAll(NOACCESSCHECK);

		this.getMboSet("MAPTIP").deleteAll(NOACCESSCHECK);

		this.getMboSet("LINEARLAYER").deleteAll(NOACCESSCHECK);

		this.getMboSet("LINEARAPPLAYER").deleteAll(NOACCESSCHECK);

		if (MapManager.isSpatialInstalled())
		{
			this.getMboSet("PLUSSMAPSERVICE").deleteAll(NOACCESSCHECK);
			this.getMboSet("PLUSSGEOCODESERVICE").deleteAll(NOACCESSCHECK);
		}
	}

	@Override
	public void undelete() throws MXException, RemoteException
	{
		super.undelete();

		// Is the 'ismobile' attribute available in the mbo set info?
		if (this.getMboSetInfo().getAttribute("ISMOBILE") != null)
		{
			MboSetRemote mapSitesSet = this.getMboSet("MAPSITES");

			if (!mapSitesSet.isEmpty())
			{
				MboRemote mapSite;
				for (int i = 0; (mapSite = mapSitesSet.getMbo(i)) != null; i++)
				{
					// The offline areas that delete removed with each site row are restored
					// with it.
					mapSite.getMboSet("OSLCOFFLINEAREA").undeleteAll();
				}
			}
		}

		this.getMboSet("MAPSITES").undeleteAll();
		this.getMboSet("MAPTIP").undeleteAll();
		this.getMboSet("LINEARLAYER").undeleteAll();
		this.getMboSet("LINEARAPPLAYER").undeleteAll();
		if (MapManager.isSpatialInstalled())
		{
			this.getMboSet("PLUSSMAPSERVICE").undeleteAll();
			this.getMboSet("PLUSSGEOCODESERVICE").undeleteAll();
		}

	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		// skipFields is static and filled once, so MAPNAME is never copied by duplicate and the
		// copy needs a new name.
		if (!MapManager.isHashSetLoaded)
		{
			MapManager.loadSkipFields();
		}

		MboRemote newMboRemote = this.copy();

		// Map tips made by copy are discarded so the tips copied from this record below are not
		// added twice.
		if (!newMboRemote.getMboSet("MAPTIP").isEmpty())
		{
			newMboRemote.getMboSet("MAPTIP").deleteAndRemoveAll();
		}

		MboSetRemote mapSitesMboSet = this.getMboSet("MAPSITES");
		if (!mapSitesMboSet.isEmpty())
		{
			mapSitesMboSet.copy(newMboRemote.getMboSet("MAPSITES"));
		}

		MboSetRemote mapTipMboSet = this.getMboSet("MAPTIP");
		if (!mapTipMboSet.isEmpty())
		{
			mapTipMboSet.copy(newMboRemote.getMboSet("MAPTIP"));
		}

		// The copy starts inactive, so it cannot clash with this record's active sites in
		// appValidate.
		newMboRemote.setValue("ACTIVE", 0);

		return newMboRemote;
	}

	/**
	 * Determines whether an attribute has been modified
	 * @param attributeName the attribute to check for changes
	 * @return whether the attribute has been changed
	 * @throws MXException
	 */
	@Override
	public boolean isAttributeModified(String attributeName) throws MXException
	{
		return getMboValue(attributeName).isModified();
	}

	@Override
	public String getOrgSiteForMaxvar(String maxvarName) throws MXException, RemoteException
	{
		return getInsertOrganization();
	}

	@Override
	public void add() throws RemoteException, MXException
	{
		super.add();
		
		// Default service endpoints for each provider are set on every new record; the user may
		// change them.
		this.setValue("SPATIALGEOCODE", "http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer");
		this.setValue("SPATIALROUTE", "http://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World");
		this.setValue("SPATIALDISTANCEMATRIX", "http://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World");
		this.setValue("GMAPSDISTANCEMATRIX", "http://maps.googleapis.com/maps/api/distancematrix/json");
		this.setValue("BMAPSROUTE", "http://dev.virtualearth.net/REST/v1/Routes");
		this.setValue("BMAPSDISTANCEMATRIX", "http://dev.virtualearth.net/REST/v1/Routes");
		this.setValue("BMAPSGEOCODE", "http://dev.virtualearth.net/REST/v1/Locations");

		this.createDefaultSymbology();
	}

	@Override
	public void setAppDefaultValue() throws MXException, RemoteException
	{
		super.setAppDefaultValue();
		// Add the default map tip templates
		this.copyMapTips();
		
		// Adding the default attribute values for all layers related to the supported apps
		this.createDefaultLinearGraphicLayers();
	}
	
	private void createDefaultLinearGraphicLayers() throws RemoteException, MXException
	{
		MboSetRemote linearAttributeDefaultSet = MXServer.getMXServer().getMboSet("LINEARATTRIBUTEDEFAULT", this.getUserInfo());
		String[] defaultAttr = { "LAYERNAME", "OBJECTNAME", "IDLABEL", "INFOATTRIBUTESTEMPLATE", "STARTMEASUREATTRIBUTE", "ENDMEASUREATTRIBUTE", "RELATIONSHIP", "APP", "ATTRIBUTEIDNAME"};
		String[] linearAttr = { "LAYERNAME", "OBJECTNAME", "IDLABEL", "INFOATTRIBUTESTEMPLATE", "STARTMEASUREATTRIBUTE", "ENDMEASUREATTRIBUTE", "RELATIONSHIP", "APP", "ATTRIBUTEIDNAME"};
			
		MboSetRemote linearAppsDomain = this.getMboSet("$LINEARAPP_DOMAIN", "ALNDOMAIN", "domainid='LINEARAPP'");
		MboSetRemote mapLinearAppLayerSet = this.getMboSet("LINEARAPPLAYER");
		MboRemote linearAppDomain;
		for (int i=0; (linearAppDomain = linearAppsDomain.getMbo(i)) != null; i++)
		{
			MboRemote linearAppLayer = mapLinearAppLayerSet.add();
			String appName = linearAppDomain.getString("VALUE");
			linearAppLayer.setValue("APP", appName);
			linearAppLayer.setValue("DESCRIPTION", linearAppDomain.getString("DESCRIPTION"));
			
			// Load the default configuration of layers supported for each app
			SqlFormat sqf = new SqlFormat(getUserInfo(), "app = :1");
			sqf.setObject(1, "LINEARATTRIBUTEDEFAULT", "APP", appName);
			String whereClause = sqf.format();
			// One defaults set is reused and re-queried for each app, so it is closed only after
			// the loop.
			linearAttributeDefaultSet.setWhere(whereClause);
			linearAttributeDefaultSet.reset();

			MboSetRemote linearLayerSet = linearAppLayer.getMboSet("LINEARLAYER");
			MboRemote linearAttributeDefault;
			for (int j=0; (linearAttributeDefault = linearAttributeDefaultSet.getMbo(j)) != null; j++)
			{
				MboRemote template = linearLayerSet.add();							
				// Flag 3 copies the values without the normal access and validation checks.
				template.copyValue(linearAttributeDefault, defaultAttr, linearAttr, 3L);
			}
			linearLayerSet.close();		
		}
		linearAttributeDefaultSet.close();
		linearAppsDomain.close();
		mapLinearAppLayerSet.close();
	}

	private void createDefaultSymbology() throws RemoteException, MXException
	{
		MboSetRemote mapSymbologyDefaultSet = MXServer.getMXServer().getMboSet("MAPSYMBOLOGYDEFAULT", this.getUserInfo());
		// Only the first default symbology row is used; with none, the symbology fields stay
		// empty.
		MboRemote mapSymbologyDefault = mapSymbologyDefaultSet.getMbo(0);
		if (mapSymbologyDefault != null)
		{
			String configTemplate = mapSymbologyDefault.getString("CONFIGTEMPLATE");
			this.setValue("MAPSYMBOLOGYCONFIG", configTemplate);
			String configTemplateInfo = mapSymbologyDefault.getString("CONFIGTEMPLATEINFO");
			this.setValue("MAPSYMBOLOGYCONFIGINFO", configTemplateInfo);
		}
		mapSymbologyDefaultSet.close();
	}

	private void copyMapTips() throws RemoteException, MXException
	{
		MboSetRemote mapTipDefaultSet = this.getMboSet("MAPTIPDEFAULTS");
		if (mapTipDefaultSet != null)
		{
			if (this.mapTipMenuDomainSet == null)
			{
				this.mapTipMenuDomainSet = this.getMboSet("$MAPTIPMENUS_DOMAIN", "SYNONYMDOMAIN", "domainid='MAPTIPMENUS'");
			}
			String[] defaultAttr = { "OBJECTNAME", "MAPTIPTEMPLATE", "MAPTIPSUMMARYTEMPLATE", "MOUSEOVERTEMPLATE", "SIGOPTION" };
			String[] mapTipAttr = { "OBJECTNAME", "MAPTIPTEMPLATE", "MAPTIPSUMMARYTEMPLATE", "MOUSEOVERTEMPLATE", "SIGOPTION" };

			MboSetRemote mapTipSet = this.getMboSet("MAPTIP");
			MboRemote mapTipDefault = null;
			for (int i = 0; (mapTipDefault = mapTipDefaultSet.getMbo(i)) != null; i++)
			{
				MboRemote template = mapTipSet.add();
				template.copyValue(mapTipDefault, defaultAttr, mapTipAttr, 3L);
				// Menu items read the map-tip menu domain, which is cached on this object and
				// released after the loop.
				this.createDefaultMaptipMenuItems(template);
			}

			mapTipDefaultSet.close();

			if (this.mapTipMenuDomainSet != null)
			{
				try
				{
					// Errors while releasing the domain set are ignored, since the map tips are
					// already built.
					mapTipMenuDomainSet.close();
					mapTipMenuDomainSet.cleanup();
				}
				catch (Exception e)
				{
					//do nothing
				}

				mapTipMenuDomainSet = null;
			}
		}
	}

	private void createDefaultMaptipMenuItems(MboRemote template) throws RemoteException, MXException
	{
		String objectName = template.getString("OBJECTNAME");
		if ("ASSET".equals(objectName))
		{
			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote wopms_byasset = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byasset);
			wopms_byasset.setValue("DIALOGID", "wopms_byasset");
			wopms_byasset.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote astdetails = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Asset Details", astdetails);
			astdetails.setValue("DIALOGID", "astdetails");
			astdetails.setValue("MAPNAME", this.getString("MAPNAME"));
			
			if (this.isFederatedDetailsDialogEnabled())
			{
				MboRemote federatedDetails = template.getMboSet("MAPTIPMENU").add();
				setMLValuesForMapTipDefault("MENUITEMNAME", "Federated Details", federatedDetails);
				federatedDetails.setValue("DIALOGID", "federatedDetails");
				federatedDetails.setValue("MAPNAME", this.getString("MAPNAME"));
			}
		}
		else if ("CI".equals(objectName))
		{
			MboRemote wopms_byci = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byci);
			wopms_byci.setValue("DIALOGID", "wopms_byci");
			wopms_byci.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote pmchgcitopoprops = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "CI Properties", pmchgcitopoprops);
			pmchgcitopoprops.setValue("DIALOGID", "pmchgcitopoprops");
			pmchgcitopoprops.setValue("MAPNAME", this.getString("MAPNAME"));
			
			if (this.isFederatedDetailsDialogEnabled())
			{
				MboRemote federatedDetails = template.getMboSet("MAPTIPMENU").add();
				setMLValuesForMapTipDefault("MENUITEMNAME", "Federated Details", federatedDetails);
				federatedDetails.setValue("DIALOGID", "federatedDetails");
				federatedDetails.setValue("MAPNAME", this.getString("MAPNAME"));
			}
		}
		else if ("LOCATIONS".equals(objectName))
		{
			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote wopms_byloc = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byloc);
			wopms_byloc.setValue("DIALOGID", "wopms_byloc");
			wopms_byloc.setValue("MAPNAME", this.getString("MAPNAME"));
		}
		else if ("SERVICEADDRESS".equals(objectName))
		{
			MboRemote menu = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Address Related Records", menu);
			menu.setValue("DIALOGID", "maptips_sa_dialog");
			menu.setValue("MAPNAME", this.getString("MAPNAME"));
		}
		else if ("WORKORDER".equals(objectName) || "WOCHANGE".equals(objectName) || "WOACTIVITY".equals(objectName) || "WORELEASE".equals(objectName))
		{
			MboRemote menu = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Assign Work Order", menu);
			menu.setValue("DIALOGID", "wo_assign_resource");
			menu.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));
			// Work-type objects link to the asset through the ASSET relationship, so these menus
			// open asset data.
			drilldown.setValue("RELATIONSHIP", ASSET_RELATIONSHIP);

			MboRemote wopms_byasset = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byasset);
			wopms_byasset.setValue("DIALOGID", "wopms_byasset");
			wopms_byasset.setValue("MAPNAME", this.getString("MAPNAME"));
			wopms_byasset.setValue("RELATIONSHIP", ASSET_RELATIONSHIP);

			MboRemote astdetails = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Asset Details", astdetails);
			astdetails.setValue("DIALOGID", "astdetails");
			astdetails.setValue("MAPNAME", this.getString("MAPNAME"));
			astdetails.setValue("RELATIONSHIP", ASSET_RELATIONSHIP);
		}
		else if ("SR".equals(objectName) || "INCIDENT".equals(objectName) || "PROBLEM".equals(objectName))
		{
			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));
			drilldown.setValue("RELATIONSHIP", ASSET_RELATIONSHIP);

			MboRemote wopms_byasset = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byasset);
			wopms_byasset.setValue("DIALOGID", "wopms_byasset");
			wopms_byasset.setValue("MAPNAME", this.getString("MAPNAME"));
			wopms_byasset.setValue("RELATIONSHIP", ASSET_RELATIONSHIP);

			MboRemote astdetails = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Asset Details", astdetails);
			astdetails.setValue("DIALOGID", "astdetails");
			astdetails.setValue("MAPNAME", this.getString("MAPNAME"));
			astdetails.setValue("RELATIONSHIP", ASSET_RELATIONSHIP);
		}
	}

	private void setMLValuesForMapTipDefault(String attribute, String maxValue, MboRemote mapTipMenu) throws MXException, RemoteException
	{
		if (this.mapTipMenuDomainSet == null)
		{
			this.mapTipMenuDomainSet = this.getMboSet("$MAPTIPMENUS_DOMAIN", "SYNONYMDOMAIN", "domainid='MAPTIPMENUS'");
		}

		MboRemote domainMbo = null;
		// The loop stops at the first synonym whose MAXVALUE matches and is marked as default; if
		// none matches, domainMbo ends as null and no text is set.
		for (int i = 0; (domainMbo = this.mapTipMenuDomainSet.getMbo(i)) != null; i++)
		{
			if (domainMbo.getString("MAXVALUE").equals(maxValue) && domainMbo.getBoolean("DEFAULTS"))
			{
				break;
			}
		}

		if (domainMbo == null)
		{
			//domain synonym does not exist for the specified value
			return;
		}

		String[][] langList = MXServer.getMXServer().getLanguageList();
		for (int i = 0; i < langList.length; i++)
		{
			String langCode = langList[i][0];
			String value = domainMbo.getString("DESCRIPTION", langCode);
			if (value != null && value.length() > 0)
			{
				// One translated name is written per installed language; languages with an empty
				// description are skipped.
				mapTipMenu.setMLValue(attribute, langCode, value, 11L);
			}
		}
	}

	private static void loadSkipFields() throws MXException, RemoteException
	{
		MapManager.isHashSetLoaded = true;
		MapManager.skipFields.add("MAPNAME");
	}

	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		if (skipFields.contains(mvi.getName()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Method to check whether the federated dialog is enabled for 'View Federated Details' map menu
	 * @return {@code true} when the federated dialog is enabled for 'View Federated Details' map menu, {@code false} otherwise.
	 * @throws RemoteException
	 */
	private boolean isFederatedDetailsDialogEnabled() throws RemoteException
	{
		// Only the exact integer 1 enables the menu; a missing or non-numeric value disables it.
		String prop = MXServer.getMXServer().getProperty("sccd.oslc.federateddata.maps.enabled");
		if (prop != null)
		{
			try
			{
				return Integer.parseInt(prop) == 1;
			}
			catch (Exception e) 
			{
				// property is not a number
				return false;
			}			
		}
		return false;
	}

	public void copyOpLayers(MboSetRemote opLayers) throws RemoteException, MXException
	{
		UserInfo userInfo = this.getUserInfo();
		// Interactive mode is off while copying; it is turned back on before the prompt for a
		// duplicate service name.
		userInfo.setInteractive(false);

		Vector selection = opLayers.getSelection();

		MboSetRemote mboSet = this.getMboSet("PLUSSMAPSERVICE");
		if (mboSet == null)
		{
			mboSet = MXServer.getMXServer().getMboSet("PLUSSMAPSERVICE", userInfo);
		}

		for (int i = 0; i < selection.size(); i++)
		{
			MboRemote mbo = (MboRemote) selection.get(i);
			String opLayerName = mbo.getString("SERVICENAME");
			String opUrl = mbo.getString("URL");
			int serviceOrder = mbo.getInt("SERVICEORDER");
			int transparency = mbo.getInt("TRANSPARENCY");
			boolean visible = mbo.getBoolean("VISIBLE");

			int count = mboSet.count();
			// Names are checked against rows already in the set, including ones added earlier in
			// this loop, so a selection holding the same name twice also raises the duplicate
			// prompt.
			for (int j = 0; j < count; j++)
			{
				if (mboSet.getMbo(j).getString("SERVICENAME").equals(opLayerName))
				{
					String[] params = { opLayerName, "PLUSSMAPSERVICE" };
					if (psdi.util.BidiUtils.isBidiEnabled())
					{
						params[0] = psdi.util.BidiUtils.buildAndPush("PLUSSMAPSERVICE", "SERVICENAME", params[0], userInfo.getLangCode());
						params[1] = psdi.util.BidiUtils.buildAndPush("", "", params[1], userInfo.getLangCode());
					}
					userInfo.setInteractive(true);
					throw new MXApplicationYesNoCancelException("addlayersid", "system", "duplicatekeyInBaseTable", params);
				}
			}
			MboRemote pmsMbo = mboSet.addAtEnd();
			pmsMbo.setValue("SERVICENAME", opLayerName);
			pmsMbo.setValue("SERVICEORDER", serviceOrder);
			pmsMbo.setValue("WEBMAPDEFINED", true);
			pmsMbo.setValue("URL", opUrl);
			pmsMbo.setValue("TRANSPARENCY", transparency);
			pmsMbo.setValue("VISIBLE", visible);
		}
		userInfo.setInteractive(true);
	}

	public static Boolean isSpatialInstalled() throws RemoteException, MXException
	{
		SqlFormat sf = new SqlFormat("varname = 'DBSPATIAL'");
		MboSetRemote maxVarMboSet = MXServer.getMXServer().getMboSet("MAXVARS", MXServer.getMXServer().getSystemUserInfo());
		maxVarMboSet.setWhere(sf.format());
		maxVarMboSet.reset();
		Set<String> licenses = MXServer.getMXServer().getLicenseKeys();
		// Both the DBSPATIAL variable and the SPATIAL license are required; either alone returns
		// false.
		if (maxVarMboSet != null && maxVarMboSet.getMbo(0) != null && licenses.contains("SPATIAL"))
		{
			return true;
		}
		return false;
	}

	public static Boolean isAnywhereInstalled() throws RemoteException, MXException
	{
		SqlFormat sf = new SqlFormat("varname = 'ANYWHEREADMIN_PMP'");
		MboSetRemote maxVarMboSet = MXServer.getMXServer().getMboSet("MAXVARS", MXServer.getMXServer().getSystemUserInfo());
		maxVarMboSet.setWhere(sf.format());
		maxVarMboSet.reset();
		Set<String> licenses = MXServer.getMXServer().getLicenseKeys();
		// Both the ANYWHEREADMIN_PMP variable and the MAXANYWH license are required.
		if (maxVarMboSet != null && maxVarMboSet.getMbo(0) != null && licenses.contains("MAXANYWH"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the GMaps license if GMAPS is being used as the map provider
	 * @return GMaps license
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public String getGMapsLicense() throws RemoteException, MXException
	{
		return this.getString("GMAPSLICENSE");
	}

	/**
	 * Returns the GMaps Client Secret if GMAPS is supposed to be used as the
	 * map provider 
	 * @return GMaps client secret
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public String getGMapsSignature() throws RemoteException, MXException
	{
		return this.getString("GMAPSCLIENTSECRET");
	}
	
	/**
	 * Returns the set authentication method if GMAPS is supposed to be used as the
	 * map provider.
	 * @return String from the GMAPAUTHMETHOD domain
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public String getGMapsAuthenticationMethod() throws RemoteException, MXException
	{
		Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
		String internalAuthValue = translator.toInternalString("GMAPAUTHMETHOD", this.getString("GMAPAUTHMETHOD"));
		return internalAuthValue;
	}

	/**
	 * Returns Distance Matrix URL
	 * @return Distance Matrix URL
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public String getDistanceMatrixURL() throws RemoteException, MXException
	{
		return this.getString("GMAPSDISTANCEMATRIX");
	}
	
	/**
	 * Returns Google Maps API Key
	 * @return Google Maps API Key
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public String getGMapsApiKey() throws RemoteException, MXException
	{
		return this.getString("GMAPSAPIKEY");
	}

	/**
	 * Returns the value of the Map Engine field within the map manager table
	 * @return Map Engine that is supposed to be used
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public String getMapProvider() throws RemoteException, MXException
	{
		Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
		return translator.toInternalString("MAPENGINE", this.getString("mapprovider"));
	}

	/**
	 * Returns whether or not the Carbon Global Map is enabled or not.
	 * The method will return false by default if the field isn't set.
	 * @return Carbon Global Map that is supposed to be used
	 * @throws RemoteException
	 * @throws MXException
	 */
	@Override
	public Boolean isCarbonMap() throws RemoteException, MXException
	{
		// an unset value is treated as false
		if (this.isNull("carbonmap"))
		{
			return false;
		}

		return this.getBoolean("carbonmap");
	}

	/**
	 * Returns a Map Tip mbo set for the given Map.
	 * @return MboSet all of the Map Tip Mbos
	 * @throws RemoteException if the action wasn't successful
	 * @throws MXException if the MBO set couldn't be found
	 */
	@Override
	public MapTipSetRemote getMapTipMboSet() throws RemoteException, MXException
	{
		return (MapTipSetRemote) this.getMboSet("MAPTIP");
	}
	
	/**
	 * Returns a Map Manager Record that is:
	 * a. Active
	 * b. Related to the session Insert Site
	 *
	 * @param user representing the session
	 * @return MapManagerRemote representing the remote interface of the active Map record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getMapManager(UserInfo user) throws MXException, RemoteException
	{
		return getMapManager(user, false);
	}
	
	/**
	 * Returns an existing Map Manager by name and site
	 *
	 * @param userInfo representing the session
	 * @param mapName name of Map Manager
	 * @param siteId SITEID
	 * @return MapManagerRemote representing the remote interface for the specific Map Manager record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getMapManagerByNameAndSite(UserInfo userInfo, String mapName, String siteId) throws MXException, RemoteException
	{
		// mboset for Map Manager
		MboSetRemote mapManagerSet = null;
		MapManagerRemote mapManager = null;
		try
		{
			mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", userInfo);
			// the where clause looks for a Map Provider with the given name that is related to the given site
			String whereClause = "mapname=:1 and mapname in (select mapname from mapsites where siteid=:2) and (carbonmap=0 or mapprovider=:3)" ;
			SqlFormat sqlf = new SqlFormat(userInfo, whereClause);

			sqlf.setObject(1, "MAPMANAGER", "MAPNAME", mapName);
			sqlf.setObject(2, "MAPSITES", "SITEID", siteId);
			sqlf.setObject(3, "MAPMANAGER", "MAPPROVIDER", "SPATIAL");

			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();
			// Flag 32 makes the set read-only before the first record is fetched. The set is
			// closed in finally, so the returned record outlives its set.
			mapManagerSet.setFlag(32L, true);

			mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);

		}
		finally
		{
			if (mapManagerSet != null)
			{
				mapManagerSet.close();
				mapManagerSet.cleanup();
			}
		}

		return mapManager;
	}
	
	/**
	 * Returns an existing Map Manager
	 *
	 * @param mapName name of Map Manager
	 * @param userInfo representing the session
	 * @return MapManagerRemote representing the remote interface for the specific Map Manager record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getMapManagerByName(String mapName, UserInfo userInfo) throws MXException, RemoteException
	{
		// mboset for Map Manager
		MboSetRemote mapManagerSet = null;
		MapManagerRemote mapManager = null;
		try
		{
			mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", userInfo);
			// the where clause looks for the Map Provider with the given name
			String whereClause = "mapname=:1" ;
			SqlFormat sqlf = new SqlFormat(userInfo, whereClause);

			sqlf.setObject(1, "MAPMANAGER", "MAPNAME", mapName);

			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();
			mapManagerSet.setFlag(32L, true);

			mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);

		}
		finally
		{
			if (mapManagerSet != null)
			{
				mapManagerSet.close();
				mapManagerSet.cleanup();
			}
		}

		return mapManager;
	}
	
	/**
	 * Returns a Map Manager Record that is:
	 * a. Active
	 * b. Related to the session Insert Site
	 * c. is mobile if this is a mobile Map Manager otherwise not mobile
	 *    Returns null when the session has no insert site.
	 *
	 * @param user representing the session
	 * @param isMobileMapManager boolean representing whether this is a mobile Map Manager record
	 * @return MapManagerRemote representing the remote interface of the active Map record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getMapManager(UserInfo user, boolean isMobileMapManager) throws MXException, RemoteException
	{
		MapManagerRemote mapManager = null;
		// mboset for Map Manager
		MboSetRemote mapManagerSet = null;
		try
		{
			// A session without an insert site cannot be matched to a site, so null is returned at
			// once.
			if (user.getInsertSite() == null || user.getInsertSite().equals(""))
			{
				return null;
			}

			mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", user);

			// the where clause looks for an active Map Provider related to the insert site
			String whereClause = "active=:yes and mapname in (select mapname from mapsites where siteid=:1) and (carbonmap=0 or mapprovider=:2)";
			// Is the 'ismobile' attribute available in this mbo set info?
			if (mapManagerSet.getMboSetInfo().getAttribute("ISMOBILE") != null)
			{
				whereClause += " and ismobile=" + (isMobileMapManager ? 1 : 0);
			}

			SqlFormat sqlf = new SqlFormat(user, whereClause);
			sqlf.setObject(1, "MAPSITES", "SITEID", user.getInsertSite());
			sqlf.setObject(2, "MAPMANAGER", "MAPPROVIDER", "SPATIAL");

			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();

			mapManagerSet.setFlag(32L, true);

			mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);
		}
		finally
		{
			if (mapManagerSet != null)
			{
				mapManagerSet.close();
				mapManagerSet.cleanup();
			}
		}

		return mapManager;
	}

	/**
	 * Returns a Carbon Map Manager Record that is:
	 * a. Active
	 * b. Related to the session Insert Site
	 *
	 * @param user representing the session
	 * @return MapManagerRemote representing the remote interface of the active Map record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getCarbonMapManager(UserInfo user) throws MXException, RemoteException
	{
		return getCarbonMapManager(user, false);
	}

	/**
	 * Returns a Carbon Map Manager Record that is:
	 * a. Active
	 * b. Related to the session Insert Site
	 * c. is mobile if this is a mobile Map Manager otherwise not mobile
	 * @param user representing the session
	 * @param isMobileMapManager boolean representing whether this is a mobile Map Manager record
	 * @return MapManagerRemote representing the remote interface of the active Map record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getCarbonMapManager(UserInfo user, boolean isMobileMapManager) throws MXException, RemoteException
	{
		// mboset for Map Manager
		MboSetRemote mapManagerSet = null;
		MapManagerRemote mapManager = null;
		try
		{
			if (user.getInsertSite() == null || user.getInsertSite().equals(""))
			{
				return null;
			}

			mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", user);

			// the where clause looks for an active carbon Map Provider related to the insert site
			String whereClause = "active=:yes and mapname in (select mapname from mapsites where siteid=:1) and carbonmap=1";
			// Is the 'ismobile' attribute available in this mbo set info?
			if (mapManagerSet.getMboSetInfo().getAttribute("ISMOBILE") != null)
			{
				whereClause += " and ismobile=" + (isMobileMapManager ? 1 : 0);
			}

			SqlFormat sqlf = new SqlFormat(user, whereClause);
			sqlf.setObject(1, "MAPSITES", "SITEID", user.getInsertSite());

			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();

			mapManagerSet.setFlag(32L, true);

			mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);
		}
		finally
		{
			if (mapManagerSet != null)
			{
				mapManagerSet.close();
				mapManagerSet.cleanup();
			}
		}

		return mapManager;
	}

	/**
	 * Returns an existing Carbon Map Manager by name and site
	 *
	 * @param userInfo representing the session
	 * @param mapName name of Map Manager
	 * @param siteId SITEID
	 * @return MapManagerRemote representing the remote interface for the specific Map Manager record
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static MapManagerRemote getCarbonMapManagerByNameAndSite(UserInfo userInfo, String mapName, String siteId) throws MXException, RemoteException
	{
		// mboset for Map Manager
		MboSetRemote mapManagerSet = null;
		MapManagerRemote mapManager = null;
		try
		{
			mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", userInfo);
			// the where clause looks for a carbon Map Provider with the given name that is related to the given site
			String whereClause = "mapname=:1 and mapname in (select mapname from mapsites where siteid=:2) and carbonmap=1";
			SqlFormat sqlf = new SqlFormat(userInfo, whereClause);

			sqlf.setObject(1, "MAPMANAGER", "MAPNAME", mapName);
			sqlf.setObject(2, "MAPSITES", "SITEID", siteId);

			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();
			mapManagerSet.setFlag(32L, true);

			mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);

		}
		finally
		{
			if (mapManagerSet != null)
			{
				mapManagerSet.close();
				mapManagerSet.cleanup();
			}
		}

		return mapManager;
	}

	/**
	 * Reset all symbologies of this map manager in the cache.
	 *
	 * @param mapManagerMbo the map manager MBO to reset in the cache.
	 * @throws RemoteException
	 * @throws MXException
	 */
	private static void resetSymbologyInCache(MapManagerRemote mapManagerMbo) throws RemoteException, MXException
	{
		List<String> cacheKeysToBeRemoved = new ArrayList<String>();
		// iterate the hash to search for all keys that contain the mapmanager mbo id
		for (String cacheKey : symbologyLayersCache.keySet())
		{
			// check if the key contains the uniqueid value
			if (cacheKey.contains(Long.toString(mapManagerMbo.getUniqueIDValue())))
			{
				// add key to the removal list
				cacheKeysToBeRemoved.add(cacheKey);
			}
		}
		// remove all key values from the map
		for (String cacheKey : cacheKeysToBeRemoved)
		{
			symbologyLayersCache.remove(cacheKey);
		}
	}

	/**
	 * Returns the JSON symbology configuration template parsed as a Map.
	 *
	 * @param mapManagerMbo the MapManager MBO to retrieve the MapConfig.
	 * @return Symbology configuration.
	 * @throws MXException If there is an error retrieving the MapConfig field.
	 * @throws IOException If there is an error parsing the JSON template.
	 */
	private static Map<String, String> getParsedSymbologyConfig(MapManagerRemote mapManagerMbo) throws MXException, IOException
	{
		// Cache entries are keyed by "MapManager-" plus the unique id, so id 42 uses
		// "MapManager-42"; save() removes every key containing that id.
		String cacheId = "MapManager-" + Long.toString(mapManagerMbo.getUniqueIDValue());
		Map<String, String> symbologyConfiguration = symbologyLayersCache.get(cacheId);
		if (symbologyConfiguration == null)
		{
			String symbologyData = mapManagerMbo.getString("MAPSYMBOLOGYCONFIG");
			// strip comments from the JSON text while keeping quoted strings
			symbologyData = symbologyData.replaceAll("//.*|(\"(?:\\\\[^\"]|\\\\\"|.)*?\")|(?s)/\\*.*?\\*/", "$1");
			symbologyConfiguration = (Map<String, String>)JSONObject.parse(symbologyData);
			symbologyLayersCache.put(cacheId, symbologyConfiguration);
		}

		return symbologyConfiguration;
	}

	/**
	 * Retrieve the MapManager config for common objects.
	 *
	 * @return a Map<String, String> representation of the symbology configuration of the common object. This configuration is
	 *         the same across all layers that contain JSON code
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */	
	@Override
	public Map<String, String> retrieveCommonSymbologyConfig() throws MXException, IOException
	{
		return getCommonSymbologyConfig(this);
	}

	/**
	 * Returns the JSON symbology configuration of the common object the MapConfig field as a map of key-value pairs.
	 *
	 * @param mapManagerMbo the MapManager MBO from which to retrieve the MapConfig.
	 * @return a Map<String, String> representation of the symbology configuration.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */	
	private static Map<String, String> getCommonSymbologyConfig(MapManagerRemote mapManagerMbo) throws MXException, IOException
	{
		Map<String, String> config = new HashMap();
		JSONObject symbologyConfiguration = (JSONObject)(Object)mapManagerMbo.retrieveParsedSymbologyConfig();
		JSONArray layers = (JSONArray)symbologyConfiguration.get("layers");

		// Iterate through symbology layers to find the common layer
		for (int i = 0; i < layers.size(); i++)
		{
			JSONObject layer = (JSONObject)layers.get(i);
			String objectName = (String)layer.get("id");
			if (objectName.equalsIgnoreCase("common"))
			{
				config = layer;
				break;
			}
		}
		return config;
	}

	/**
	 * Returns the MapConfig field of the MapManager MBO as a map of key-value pairs.
	 *
	 * @return a Map<String, String> representation of the symbology configuration.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */	
	@Override
	public Map<String, String> retrieveParsedSymbologyConfig() throws MXException, IOException
	{
		return getParsedSymbologyConfig(this);
	}

	/**
	 * Returns a Map<String, String> representing the symbology configuration for a Maximo object based on its name.
	 * If the symbology configuration exists in the cache, it is returned from there. Otherwise, the symbology configuration
	 * is parsed from the MapConfig field of the MapManager MBO and added to the cache.
	 *
	 * @param maximoObjectMbo the Maximo object MBO from which to retrieve the symbology configuration or null when using mboName.
	 * @param mboName the name of the object for which to retrieve the symbology configuration when maximoObjectMbo is null.
	 * @param mapManagerMbo the MapManager MBO from which to retrieve the MapConfig field.
	 * @return a Map<String, String> representation of the symbology configuration.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */	
	private static Map<String, String> getSymbologyFromCache(MboRemote maximoObjectMbo, String mboName, MapManagerRemote mapManagerMbo) throws MXException, IOException
	{
		String cacheId = null;

		// if the maximo object is defined then define the cache id based on uniqueid values 
		if (maximoObjectMbo != null)
		{
			// Keys built from a Maximo object separate their parts, so unique id name ASSETID, value
			// 7 and map id 3 give "ASSETID-7-3"; mboName is taken from the object so the layer
			// lookup below still works.
			cacheId = maximoObjectMbo.getUniqueIDName() + "-" + Long.toString(maximoObjectMbo.getUniqueIDValue()) + "-" + Long.toString(mapManagerMbo.getUniqueIDValue());
			mboName = maximoObjectMbo.getName();
		}
		// if the maximo object is not defined then define the cache id based on the mbo name (e.g. COMMON) 
		else
		{
			cacheId = mboName + "-" + Long.toString(mapManagerMbo.getUniqueIDValue());
		}
		
		// The map is static and shared by every map manager and session, which is why
		// ConcurrentHashMap is used and save() clears this record's entries.
		Map<String, String> symbology = symbologyLayersCache.get(cacheId);
		// format of symbology layers in the configuration
		// - {
		// - layers: [
		// - {
		// 		id: "<maximoObject>", e.g. LOCATIONS
		// -	symbologies: [ <symbology configuration 1>, <symbology configuration 2> ... ]
		// -	}, - 
		// - {
		// 		id: 'COMMON',
		// - }   
		if (symbology == null)
		{
			JSONObject symbologyConfiguration = (JSONObject)(Object)mapManagerMbo.retrieveParsedSymbologyConfig();
			JSONArray layers = (JSONArray)symbologyConfiguration.get("layers");
			// empty result returned when the maximo object has no symbologies
			symbology = new HashMap<String, String>();

			// iterate through the layers in search of the maximo object
			for (int i = 0; i < layers.size(); i++)
			{
				JSONObject layer = (JSONObject)layers.get(i);
				String objectName = (String)layer.get("id");
				// check for the maximo object
				if (objectName.equalsIgnoreCase(mboName))
				{
					if (layer.containsKey("symbologies")) 
					{
						JSONArray symbologies = (JSONArray)layer.get("symbologies");
						// Only the first entry of the symbologies array is used and cached. A
						// missing layer leaves an empty map that is not cached, so it is searched
						// again on each call.
						symbology = (Map<String, String>)symbologies.get(0);
						symbologyLayersCache.put(cacheId, symbology);
						break;
					}
				}
			}
		}

		return symbology;
	}

	/**
	 * Returns a Map<String, String> representing the symbology configuration for a Maximo object based on its name.
	 * If the symbology configuration exists in the cache, it is returned from there. Otherwise, the symbology configuration
	 * is parsed from the MapConfig field of the MapManager MBO and added to the cache.
	 *
	 * @param mboName the name of the Maximo object for which to retrieve the symbology configuration.
	 * @return a Map<String, String> representation of the symbology configuration.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */	
	@Override
	public Map<String, String> retrieveSymbologyForMaximoObject(String mboName) throws MXException, IOException
	{
		return getSymbologyFromCache(null, mboName, this);
	}

	@Override
	protected void save() throws MXException, RemoteException
	{
		// The parent save runs first, so the cache is cleared only after the new symbology is
		// saved.
		super.save();

		// clear the cache
		resetSymbologyInCache(this);
	}

	@Override
	public Map<String, String> retrieveSymbologyForMaximoObject(MboRemote maximoObjectMbo) throws MXException, IOException
	{
		return getSymbologyFromCache(maximoObjectMbo, null, this);
	}

	/**
	 * Calls the retrieve MBO configuration using the scale configuration.
	 *
	 * @return a JSONObject of the scale configuration.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */
	@Override
	public JSONObject retrieveMboVisibilityConfiguration() throws MXException, IOException
	{
		return retrieveMboConfiguration("scaleVisibilityRange");
	}

	/**
	 * Calls the retrieve MBO configuration using the cluster configuration.
	 *
	 * @return a JSONObject of the cluster configuration.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */
	@Override
	public JSONObject retrieveMboConfiguration() throws MXException, IOException
	{
		return retrieveMboConfiguration("clusterConfiguration");
	}

	/**
	 * Returns the value of the given attribute of every layer in the symbology configuration, keyed by the
	 * upper-cased layer id. Layers without the attribute are mapped to null.
	 *
	 * @return a JSONObject containing the configuration of the given attribute for the MBOs on the map.
	 * @throws MXException if there is an error retrieving the JSON template or other error occurs
	 * @throws IOException if there is an error parsing the JSON template
	 */
	@Override
	public JSONObject retrieveMboConfiguration(String attribute) throws MXException, IOException
	{
		JSONObject symbologyConfiguration = (JSONObject)(Object)retrieveParsedSymbologyConfig();
		JSONArray layers = (JSONArray)symbologyConfiguration.get("layers");
		JSONObject scaleRanges = new JSONObject();

		// iterate through the layers to extract each visibility geometry
		for (int i = 0; i < layers.size(); i++)
		{
			JSONObject layer = (JSONObject)layers.get(i);
			JSONObject visibilityConfiguration = (JSONObject)layer.get(attribute);
			String layerId = (String)layer.get("id");

			// add to the scaleRanges object the id and the visibility geometry
			scaleRanges.put(layerId.toUpperCase(), visibilityConfiguration);
		}
		return scaleRanges;
	}

	/**
	 * Retrieves the map configuration for the specified user.
	 *
	 * @param userInfo The user information for which to retrieve the map configuration.
	 * @return The map configuration.
	 * @throws MXException An exception if there is an error in the Maximo API.
	 * @throws RemoteException An exception if there is an error in the remote service.
	 */
	@Override
	public MapConfiguration retrieveMapConfigurationObject(UserInfo userInfo) throws MXException, RemoteException
	{
		return retrieveMapConfigurationObject(userInfo, false);
	}

	/**
	 * Retrieves the map configuration for the specified user.
	 *
	 * @param userInfo The user information for which to retrieve the map configuration.
	 * @param useCache Specifies whether to use the cache to retrieve the map configuration.
	 * @return The map configuration.
	 * @throws MXException An exception if there is an error in the Maximo API.
	 */
	@Override
	public MapConfiguration retrieveMapConfigurationObject(UserInfo userInfo, boolean useCache) throws MXException
	{
		MapConfiguration mapConfiguration = null;
		try
		{
			// if the cache is requested then use the stored configuration otherwise generate it
			if (useCache)
			{
				// MAPCONFIGURATION holds a Java-serialized MapConfiguration written by
				// updateMapConfigurationObject; an empty or null value means it was never
				// generated.
				byte[] mapConfigurationBinary = getBytes("MAPCONFIGURATION");

				if (mapConfigurationBinary == null || mapConfigurationBinary.length == 0)
				{
					// if the configuration wasn't generated then generate it
					generateAndUpdateMapConfigurationObject();
					mapConfigurationBinary = getBytes("MAPCONFIGURATION");
				}

				ByteArrayInputStream bis = new ByteArrayInputStream(getBytes("MAPCONFIGURATION"));
				ObjectInput in = null;
				try
				{
					in = new ObjectInputStream(bis);
					mapConfiguration = (MapConfiguration) in.readObject();
				}
				// handle exceptions when parsing or loading the map config
				catch (IOException | ClassNotFoundException | ClassCastException e)
				{
					getMboLogger().error(e.getLocalizedMessage(), e);
					mapConfiguration = generateAndUpdateMapConfigurationObject();
				}
				finally
				{
					try
					{
						if (in != null)
						{
							in.close();
						}
					}
					catch (IOException e)
					{
						getMboLogger().error(e.getLocalizedMessage(), e);
						throw new MXApplicationException("system", "major");
					}
				}
			}
			// if the cache was not requested then generate the configuration on the fly without saving it in the database
			else
			{
				mapConfiguration = generateMapConfigurationObject();
			}

			// The site-specific initial view is applied after loading, so it is never part of the
			// stored configuration and always follows the caller's insert site.
			InitialView initialView = mapConfiguration.getInitialView();
			MboSetRemote mapSitesMboSet =  this.getMboSet("$MAPSITES_INSERTSITE", "MAPSITES", "mapname = :mapname");
			SqlFormat siteFormat = new SqlFormat(userInfo, "siteid = :1");
			siteFormat.setObject(1, "MAPSITES", "SITEID", userInfo.getInsertSite());
			mapSitesMboSet.setWhere(siteFormat.format());
			mapSitesMboSet.reset();
			MboRemote mapSitesMbo = mapSitesMboSet.getMbo(0);

			if (mapSitesMbo != null)
			{
				Double siteZoomLevel = mapSitesMbo.getDouble("ZOOMLEVEL");

				// if the GPS attributeZoom is empty then use the default zoom of 16
				Double gpsZoomLevel = mapSitesMbo.isNull("ZOOMLEVEL") ? MapManager.DEFAULT_GPS_ZOOM_LEVEL : siteZoomLevel;
				GPSDefined gpsDefined = new GPSDefined(gpsZoomLevel);

				Double initialX = mapSitesMbo.getDouble("INITIALX");
				Double initialY = mapSitesMbo.getDouble("INITIALY");

				PointDefined pointDefined = new PointDefined(siteZoomLevel, initialX, initialY);

				initialView.setGpsDefined(gpsDefined);
				initialView.setPointDefined(pointDefined);
			}

			// retrieve the preload bounding box configurations either from Spatial or Open maps
			if (mapSitesMbo != null && (("OPENMAPS".equals(this.getMapProvider())
									&& "ARCGISOMAPS".equals(this.getOpenMapProvider()))
									|| ("SPATIAL".equals(this.getMapProvider()))))
			{
				// Preload boxes hang off the insert site's MAPSITES row; without one there are
				// none.
				MboSetRemote preloadMboSet = mapSitesMbo.getMboSet("MAFMAPPRELOADCFG");
				List<PreloadBbox> preloadBboxList = this.getPreloadBboxList(preloadMboSet);
				mapConfiguration.setPreloadBboxList(preloadBboxList);
			}
		}
		catch (NullPointerException | IOException e)
		{
			getMboLogger().error(e.getMessage(), e);
			throw new MXSystemException("system", "unknownerror", e);
		}

		return mapConfiguration;
	}

	/**
	 * Generates a new MapConfiguration object and updates it in the database.
	 *
	 * @return the generated MapConfiguration object.
	 * @throws MXException if there is an error in the Maximo transaction.
	 * @throws IOException if there is an error in the I/O operation.
	 */	
	@Override
	public MapConfiguration generateAndUpdateMapConfigurationObject() throws MXException, IOException
	{
		MapConfiguration mapConfiguration = this.generateMapConfigurationObject();
		this.updateMapConfigurationObject(mapConfiguration);
		return mapConfiguration;
	}

	/**
	 * Generates a new MapConfiguration object.
	 *
	 * @return the generated MapConfiguration object.
	 * @throws MXException if there is an error in the Maximo transaction.
	 * @throws IOException if there is an error in the I/O operation.
	 */		
	@Override
	public MapConfiguration generateMapConfigurationObject() throws MXException, IOException
	{
		MapConfiguration mapConfiguration = new MapConfiguration();

		String serviceName = "BaseMap";
		// Transparency 0 with visible true makes the base map fully shown by default.
		Float serviceTransparency = 0f;
		List<MapConfService> baseMapsList = new ArrayList<MapConfService>();
		List<MapConfService> esriServicesList = new ArrayList<MapConfService>();
		String openServiceUrl = this.getString("openmapurl");
		MapConfService baseMapService = new MapConfService();
		baseMapService.setName(serviceName);
		baseMapService.setUrl(openServiceUrl);
		baseMapService.setTransparency(serviceTransparency);
		baseMapService.setVisible(true);
		baseMapService.setTokenEnabled(false);
		baseMapsList.add(baseMapService);

		// if the provider is set to ARCGIS then process the JSON map to retrieve the type of the Maximo Service
		if ("ARCGISOMAPS".equals(this.getOpenMapProvider()))
		{
			// For ArcGIS open maps the base map URL is fetched over HTTP while building the
			// configuration; a "type" of "indexedVector" selects vector tiles, any other value or
			// none selects plain tiles.
			JSONObject jsonResponse = JSONObject.parse(JSONStream.
					clean4Json4J(MapUtilCore.getContentFromURLbyGET(openServiceUrl, null)));
			String baseMapType = null;
			if (jsonResponse.get("type") != null && jsonResponse.get("type").equals("indexedVector"))
			{
				baseMapType = "esriVectorTile";
			}
			else
			{
				baseMapType = "esriTile";
			}
			baseMapService.setType(baseMapType);
		}
		else if ("OPENSTREETOMAPS".equals(this.getOpenMapProvider()))
		{
			baseMapService.setType("openStreetMap");
		}

		// Create the Initial View
		InitialView initialView = new InitialView();
		mapConfiguration.setInitialView(initialView);

		// Set the Layers with the Base Map as first element of the array
		mapConfiguration.setBaseMaps(baseMapsList);
		mapConfiguration.setEsriServices(esriServicesList);

		// Set the spatial references
		List<SpatialReference> spatialReferenceList = new ArrayList<>();
		mapConfiguration.setSpatialReferences(spatialReferenceList);

		// Set the Proxy
		Proxy proxy = new Proxy();
		mapConfiguration.setProxy(proxy);

		// Set Map Miscellaneous Properties
		MapProperties mapPropertiesObj = new MapProperties();
		mapConfiguration.setMapProperties(mapPropertiesObj);

		return mapConfiguration;
	}

	/**
	 * Updates the cached map configuration.
	 *
	 * @param mapConfiguration MapConfiguration the map configuration that should be cached.
	 * @throws RemoteException if there is an error in the remote service.
	 * @throws MXException if there is an error in the Maximo transaction.
	 */	
	@Override
	public void updateMapConfigurationObject(MapConfiguration mapConfiguration) throws RemoteException, MXException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutput objectOutput = null;
		try
		{
			// Java serialization requires MapConfiguration and everything it holds to be
			// Serializable, or an IOException is raised here.
			objectOutput = new ObjectOutputStream(byteArrayOutputStream);
			objectOutput.writeObject(mapConfiguration);
			objectOutput.flush();

			byte[] bytes = byteArrayOutputStream.toByteArray();
			this.setValue("MAPCONFIGURATION", bytes);
		}
		catch (IOException e)
		{
			getMboLogger().error(e.getLocalizedMessage(), e);
			throw new MXApplicationException("system", "major");
		}
		finally
		{
			try
			{
				byteArrayOutputStream.close();
			}
			catch (IOException e)
			{
				getMboLogger().error(e.getLocalizedMessage(), e);
				throw new MXApplicationException("system", "major");
			}
		}
	}

	/**
	 * Retrieves the open Map Provider.
	 *
	 * @return the Map Provider.
	 * @throws RemoteException if there is an error communicating with the server.
	 * @throws MXException if there is an error with the Maximo transaction.
	 */
	@Override
	public String getOpenMapProvider() throws RemoteException, MXException
	{
		Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
		return translator.toInternalString("OMAPENGINE", this.getString("openmapprovider"));
	}
	
	/**
	 * Retrieves the URL for the open map provider.
	 *
	 * @return the URL for the open map provider.
	 * @throws RemoteException if there is an error communicating with the server.
	 * @throws MXException if there is an error with the Maximo transaction.
	 */
	@Override
	public String getOpenMapURL() throws RemoteException, MXException
	{
		return this.getString("openmapurl");
	}

	/**
	 * Parses the MboSet for Preload configuration. The MboSet could be for Open Maps or Spatial depending on the Map Engine that is in use.
	 *
	 * @param preloadMboSet MboSet with the configurations.
	 * @return List<PreloadBbox> containing the configuration for all areas.
	 * @throws RemoteException if there is an error in the remote service.
	 * @throws MXException if there is an error in the Maximo transaction.
	 */	
	public List<PreloadBbox> getPreloadBboxList(MboSetRemote preloadMboSet) throws RemoteException, MXException
	{
		List<PreloadBbox> preloadBboxList = new ArrayList<>();

		// A null or empty set gives an empty list, not null.
		if (!(preloadMboSet == null || preloadMboSet.isEmpty()))
		{
			MboRemote mapPreloadMbo;
			for (int i = 0; (mapPreloadMbo = preloadMboSet.getMbo(i)) != null; i++)
			{
				List<Float> bbox = new ArrayList<>();
				// retrieve the preload area values
				Long areaId = mapPreloadMbo.getLong("MAFMAPPRELOADCFGID");
				String areaName = mapPreloadMbo.getString("AREANAME");
				Float xmin = mapPreloadMbo.getFloat("XMIN");
				Float ymin = mapPreloadMbo.getFloat("YMIN");
				Float xmax = mapPreloadMbo.getFloat("XMAX");
				Float ymax = mapPreloadMbo.getFloat("YMAX");
				Integer initialZoom = mapPreloadMbo.getInt("INITIALZOOM");
				Integer finalZoom = mapPreloadMbo.getInt("FINALZOOM");
				String spatialReference = mapPreloadMbo.getString("SPATIALREFERENCE");

				// The box is ordered xmin, ymin, xmax, ymax.
				bbox.add(xmin);
				bbox.add(ymin);
				bbox.add(xmax);
				bbox.add(ymax);

				PreloadBbox preloadBbox = new PreloadBbox(areaName, initialZoom, finalZoom, bbox, spatialReference);
				preloadBbox.setAreaId(areaId);

				preloadBboxList.add(preloadBbox);
			}
		}

		return preloadBboxList;
	}
	
	public static MboRemote getMapManager(String siteId, UserInfo user) throws RemoteException, MXException
	{
		// mboset for Map Manager
		MboSetRemote mapManagerSet = null;
		MapManagerRemote mapManager = null;
		try
		{
			mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", user);
			// the where clause looks for an active Map Provider related to the given site
			String whereClause = "active=:yes and mapname in (select mapname from mapsites where siteid=:1) and (carbonmap=0 or mapprovider=:2)" ;

			SqlFormat sqlf = new SqlFormat(user, whereClause);
			sqlf.setObject(1, "MAPSITES", "SITEID", siteId);
			sqlf.setObject(2, "MAPMANAGER", "MAPPROVIDER", "SPATIAL");

			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();
			mapManagerSet.setFlag(32L, true);

			mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);
		}
		finally
		{
			if (mapManagerSet != null)
			{
				mapManagerSet.close();
				mapManagerSet.cleanup();
			}
		}
		return mapManager;
	}

}
