/*
 * Tests map configuration records against a database that the @Before method resets. Each test
 * drives MapManager through example.Site's run helper, naming an object, a where clause or new, a
 * method and its arguments, and reads the stored rows back with column. run answers a string:
 * empty for a call that gives nothing back, the result's printed form, or "error: group#key
 * [arguments]" when the call fails. Covered are defaults for new maps, the one-active-map-per-site
 * rule, delete and undelete, duplication, layer copying, translated settings, finders, symbology
 * caching, and map configurations read from a loopback HTTP server.
 */
package com.ibm.tivoli.maximo.map.mapman.app;

import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

public class MapManagerTest
{
	private static final String M = MapManager.class.getName();

	@Before
	public void rows() throws Exception
	{
		// Cleared before each test because newMapGetsDefaults turns the federated maps property
		// on, which adds a federatedDetails menu to new maps.
		MXServer.getMXServer().setProperty("sccd.oslc.federateddata.maps.enabled", null);
		// Fixture maps: A active, B inactive, MA active mobile, MB inactive mobile, CA active
		// carbon. A covers sites S1 and S3, with zoom 12 at -71.06, 42.36 on S1; every other map
		// covers only S1.
		sql("delete from mapmanager", "delete from workorder where wonum = 'MAPWO'", "delete from mapsites", "delete from maptip", "delete from maptipmenu", "delete from linearlayer",
				"delete from linearapplayer", "delete from plussmapservice", "delete from oslcofflinearea", "delete from mafmappreloadcfg",
				"delete from maxvars where varname in ('DBSPATIAL', 'ANYWHEREADMIN_PMP')",
				"insert into mapmanager (mapmanagerid, mapname, active, ismobile, carbonmap) values (next value for mapmanagerseq, 'A', 1, 0, 0), "
						+ "(next value for mapmanagerseq, 'B', 0, 0, 0), (next value for mapmanagerseq, 'MA', 1, 1, 0), "
						+ "(next value for mapmanagerseq, 'MB', 0, 1, 0), (next value for mapmanagerseq, 'CA', 1, 0, 1)",
				"insert into mapsites (mapsitesid, mapname, siteid, zoomlevel, initialx, initialy) values (next value for mapsitesseq, 'A', 'S1', 12, -71.06, 42.36), "
						+ "(next value for mapsitesseq, 'A', 'S3', null, 1, 2), (next value for mapsitesseq, 'B', 'S1', null, null, null), "
						+ "(next value for mapsitesseq, 'MA', 'S1', null, null, null), (next value for mapsitesseq, 'MB', 'S1', null, null, null), "
						+ "(next value for mapsitesseq, 'CA', 'S1', null, null, null)");
	}

	/** The values of an attribute of the records of OBJECT that match WHERE, in id order. */
	private static String column(String object, String where, String attribute) throws Exception
	{
		// Reads as the system user; ordering on the id attribute, such as MAPTIPID for MAPTIP,
		// lists rows in the order their sequence ids were drawn.
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, MXServer.getMXServer().getSystemUserInfo());
		set.setWhere(where);
		set.setOrderBy(object + "id");
		StringBuilder values = new StringBuilder();
		MboRemote mbo;
		// getMbo answers null past the last row, ending the loop; no match gives an empty string.
		for (int i = 0; (mbo = set.getMbo(i)) != null; i++)
			values.append(i == 0 ? "" : ",").append(mbo.getString(attribute));
		return values.toString();
	}

	/**
	 * Answers the unsaved set, so a test can change records and call save itself.
	 */
	private static MboSetRemote maps(String where) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet("MAPMANAGER", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere(where);
		return set;
	}

	@Test
	public void newMapGetsDefaults() throws Exception
	{
		// An empty result means the new map was created with no error; the checks below read its
		// stored defaults.
		assertEquals("", run("call", "MAPMANAGER", "new", "setValue", "MAPNAME", "N1"));
		assertEquals("http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer", column("MAPMANAGER", "mapname='N1'", "SPATIALGEOCODE"));
		assertTrue(column("MAPMANAGER", "mapname='N1'", "MAPSYMBOLOGYCONFIG").contains("\"id\": \"ASSET\""));
		assertEquals("ASSET,LOCATIONS,WORKORDER,SR", column("MAPTIP", "mapname='N1'", "OBJECTNAME"));
		assertEquals("wo_assign_resource,drilldown,wopms_byasset,astdetails", column("MAPTIPMENU", "mapname='N1' and objectname='WORKORDER'", "DIALOGID"));
		// The first WORKORDER menu has no relationship; the other three go through ASSET.
		assertEquals(",ASSET,ASSET,ASSET", column("MAPTIPMENU", "mapname='N1' and objectname='WORKORDER'", "RELATIONSHIP"));
		assertEquals("Drill Down,View Work Details,Asset Details", column("MAPTIPMENU", "mapname='N1' and objectname='ASSET'", "MENUITEMNAME"));
		assertEquals("ASSET,WOTRACK", column("LINEARAPPLAYER", "mapname='N1'", "APP"));
		assertEquals("Linear assets,Linear work", column("LINEARLAYER", "mapname='N1'", "LAYERNAME"));

		// With federated data on, a new map's ASSET tip gets a fourth menu, federatedDetails,
		// after the three that N1 shows.
		MXServer.getMXServer().setProperty("sccd.oslc.federateddata.maps.enabled", "1");
		run("call", "MAPMANAGER", "new", "setValue", "MAPNAME", "N2");
		assertEquals("drilldown,wopms_byasset,astdetails,federatedDetails", column("MAPTIPMENU", "mapname='N2' and objectname='ASSET'", "DIALOGID"));
	}

	@Test
	public void oneActiveMapPerSite() throws Exception
	{
		// B shares S1 with active map A, so activating it fails, names the site and leaves ACTIVE
		// at 0.
		assertEquals("error: mapman#duplicateactivesite [S1]", run("call", "MAPMANAGER", "mapname='B'", "setValue", "ACTIVE", "1"));
		assertEquals("0", column("MAPMANAGER", "mapname='B'", "ACTIVE"));
		// MB clashes with the active mobile map MA on S1 and gets its own mobile key.
		assertEquals("error: mapman#duplicatemobileactivesite [S1]", run("call", "MAPMANAGER", "mapname='MB'", "setValue", "ACTIVE", "1"));
		// With B moved to S2 no active map covers its site, so activation succeeds.
		sql("update mapsites set siteid = 'S2' where mapname = 'B'");
		assertEquals("", run("call", "MAPMANAGER", "mapname='B'", "setValue", "ACTIVE", "1"));
		assertEquals("1", column("MAPMANAGER", "mapname='B'", "ACTIVE"));

		// an active map that gets a site another active map covers
		MboSetRemote set = maps("mapname='B'");
		// B is now active on S2; adding S3, which active A covers, must fail at save, and the
		// exception message carries no "error: " prefix.
		set.getMbo(0).getMboSet("MAPSITES").add().setValue("SITEID", "S3");
		try
		{
			set.save();
			// Reached only when save does not throw; an AssertionError is not an MXException, so
			// the catch lets it through.
			throw new AssertionError("saved");
		}
		catch (psdi.util.MXException e)
		{
			assertEquals("mapman#duplicateactivesite [S3]", e.getMessage());
		}
	}

	@Test
	public void deleteAndUndeleteWithChildren() throws Exception
	{
		run("call", "MAPMANAGER", "new", "setValue", "MAPNAME", "D");
		// Site S9 with an offline area, a map service, and both product flags in MAXVARS.
		sql("insert into mapsites (mapsitesid, mapname, siteid) values (next value for mapsitesseq, 'D', 'S9')",
				"insert into oslcofflinearea (oslcofflineareaid, mapname, siteid) values (next value for oslcofflineareaseq, 'D', 'S9')",
				"insert into plussmapservice (plussmapserviceid, mapname, servicename) values (next value for plussmapserviceseq, 'D', 'Parcels')",
				"insert into maxvars values ('DBSPATIAL', '1'), ('ANYWHEREADMIN_PMP', '1')");
		// no licence key is installed, so neither product counts as installed and the services stay
		assertEquals("false", run("static", M, "isSpatialInstalled"));
		assertEquals("false", run("static", M, "isAnywhereInstalled"));

		MboSetRemote set = maps("mapname='D'");
		MboRemote map = set.getMbo(0);
		map.delete();
		// Fetches the site's offline area while the map is deleted; the OSLCOFFLINEAREA check
		// after the save shows the undelete kept it.
		map.getMboSet("MAPSITES").getMbo(0).getMboSet("OSLCOFFLINEAREA").getMbo(0);
		((MapManager) map).undelete();
		set.save();
		// undelete brings back the sites, tips, linear layers and offline areas
		assertEquals("S9", column("MAPSITES", "mapname='D'", "SITEID"));
		// Four tips and four WORKORDER menus, the same counts a new map gets by default.
		assertEquals(4, column("MAPTIP", "mapname='D'", "OBJECTNAME").split(",").length);
		String menus = "mapname='D' and objectname='WORKORDER'";
		assertEquals(4, column("MAPTIPMENU", menus, "DIALOGID").split(",").length);
		assertEquals("Linear assets,Linear work", column("LINEARLAYER", "mapname='D'", "LAYERNAME"));
		assertEquals("ASSET,WOTRACK", column("LINEARAPPLAYER", "mapname='D'", "APP"));
		assertEquals("S9", column("OSLCOFFLINEAREA", "mapname='D'", "SITEID"));

		assertEquals("", run("call", "MAPMANAGER", "mapname='D'", "delete"));
		assertEquals("", column("MAPMANAGER", "mapname='D'", "MAPNAME"));
		assertEquals("", column("MAPSITES", "mapname='D'", "SITEID"));
		assertEquals("", column("MAPTIP", "mapname='D'", "OBJECTNAME"));
		assertEquals("Parcels", column("PLUSSMAPSERVICE", "mapname='D'", "SERVICENAME"));
		// the tips' menus went with them, so a new map of that name has only its own
		run("call", "MAPMANAGER", "new", "setValue", "MAPNAME", "D");
		// Four menus, not eight: the old map's menus were removed with its tips.
		assertEquals(4, column("MAPTIPMENU", menus, "DIALOGID").split(",").length);
	}

	@Test
	public void duplicateCopiesSitesAndTipsInactive() throws Exception
	{
		run("call", "MAPMANAGER", "new", "setValue", "MAPNAME", "SRC");
		// SRC becomes active with a tile URL, keeps only its SR and WORKORDER tips, and gains site
		// S7 at zoom 9.
		sql("update mapmanager set active = 1, openmapurl = 'http://localhost/tiles' where mapname = 'SRC'", "delete from maptip where objectname not in ('SR', 'WORKORDER')",
				"insert into mapsites (mapsitesid, mapname, siteid, zoomlevel) values (next value for mapsitesseq, 'SRC', 'S7', 9)");
		MboSetRemote set = maps("mapname='SRC'");
		// The copy starts with no MAPNAME and is saved through the source's set.
		MboRemote copy = set.getMbo(0).duplicate();
		assertEquals("", copy.getString("MAPNAME"));
		copy.setValue("MAPNAME", "DUP");
		set.save();
		// The copy comes out inactive (0) while OPENMAPURL is copied as is.
		assertEquals("0,http://localhost/tiles", column("MAPMANAGER", "mapname='DUP'", "ACTIVE") + "," + column("MAPMANAGER", "mapname='DUP'", "OPENMAPURL"));
		assertEquals("S7,9", column("MAPSITES", "mapname='DUP'", "SITEID") + "," + column("MAPSITES", "mapname='DUP'", "ZOOMLEVEL"));
		// Only the two tips left on SRC are copied, each with its menus; linear app layers come
		// along too.
		assertEquals("WORKORDER,SR", column("MAPTIP", "mapname='DUP'", "OBJECTNAME"));
		assertEquals("wo_assign_resource,drilldown,wopms_byasset,astdetails", column("MAPTIPMENU", "mapname='DUP' and objectname='WORKORDER'", "DIALOGID"));
		assertEquals("ASSET,WOTRACK", column("LINEARAPPLAYER", "mapname='DUP'", "APP"));
	}

	@Test
	public void copyOperationalLayersFromSelection() throws Exception
	{
		// Library map LIB has two services: Parcels at order 1, transparency 20, visible; Roads at
		// order 2, transparency 0, hidden.
		sql("insert into plussmapservice (plussmapserviceid, mapname, servicename, serviceorder, url, transparency, visible) values "
				+ "(next value for plussmapserviceseq, 'LIB', 'Parcels', 1, 'http://localhost/parcels', 20, 1), "
				+ "(next value for plussmapserviceseq, 'LIB', 'Roads', 2, 'http://localhost/roads', 0, 0)");
		// The argument selects LIB's service rows in OBJECT:where form.
		assertEquals("", run("call", "MAPMANAGER", "mapname='A'", "copyOpLayers", "PLUSSMAPSERVICE:mapname='LIB'"));
		assertEquals("Parcels,Roads", column("PLUSSMAPSERVICE", "mapname='A'", "SERVICENAME"));
		// Transparency and visibility copy over (20,0 and 1,0) while each copy gets WEBMAPDEFINED
		// 1.
		assertEquals("20,0|1,0|1,1", column("PLUSSMAPSERVICE", "mapname='A'", "TRANSPARENCY") + "|" + column("PLUSSMAPSERVICE", "mapname='A'", "VISIBLE")
				+ "|" + column("PLUSSMAPSERVICE", "mapname='A'", "WEBMAPDEFINED"));
		// Roads is already on A, so a second copy fails on the duplicate key.
		assertEquals("error: system#duplicatekeyInBaseTable [Roads, PLUSSMAPSERVICE]",
				run("call", "MAPMANAGER", "mapname='A'", "copyOpLayers", "PLUSSMAPSERVICE:servicename='Roads'"));
		// The system user must still be interactive after the failed copy.
		assertTrue(MXServer.getMXServer().getSystemUserInfo().isInteractive());
	}

	@Test
	public void providerSettingsTranslated() throws Exception
	{
		// Synonym rows map stored values ESRI and KEY to internal ARCGISOMAPS and APIKEY; A's
		// carbon flag is set to null.
		sql("delete from synonymdomain where value in ('ESRI', 'KEY')",
				"insert into synonymdomain (domainid, maxvalue, value) values ('OMAPENGINE', 'ARCGISOMAPS', 'ESRI'), ('GMAPAUTHMETHOD', 'APIKEY', 'KEY')",
				"update mapmanager set mapprovider = 'openmaps', openmapprovider = 'ESRI', gmapauthmethod = 'KEY', carbonmap = null where mapname = 'A'");
		assertEquals("OPENMAPS", run("call", "MAPMANAGER", "mapname='A'", "getMapProvider"));
		assertEquals("ARCGISOMAPS", run("call", "MAPMANAGER", "mapname='A'", "getOpenMapProvider"));
		assertEquals("APIKEY", run("call", "MAPMANAGER", "mapname='A'", "getGMapsAuthenticationMethod"));
		// A null carbon flag reads as false, and a carbon map answers no map tips.
		assertEquals("false", run("call", "MAPMANAGER", "mapname='A'", "isCarbonMap"));
		assertEquals("true", run("call", "MAPMANAGER", "mapname='CA'", "isCarbonMap"));
		assertTrue(run("call", "MAPMANAGER", "mapname='CA'", "getMapTipMboSet").isEmpty());
	}

	@Test
	public void findersByUserSiteNameMobileCarbon() throws Exception
	{
		// With the running user's insert site S1, the plain finder picks active desktop map A and
		// the Y form picks mobile MA; given S3 it still finds A, and S2, which no map covers,
		// gives null.
		assertTrue(run("static", M, "getMapManager", "me").contains("MAPNAME=A "));
		assertTrue(run("static", M, "getMapManager", "me", "Y").contains("MAPNAME=MA "));
		assertTrue(run("static", M, "getMapManager", "S3", "me").contains("MAPNAME=A "));
		assertEquals("null", run("static", M, "getMapManager", "S2", "me"));
		assertTrue(run("static", M, "getMapManagerByName", "B", "me").contains("MAPNAME=B "));
		assertTrue(run("static", M, "getMapManagerByNameAndSite", "me", "A", "S3").contains("MAPNAME=A "));
		// CA is a carbon map, so the non-carbon name-and-site finder skips it while the carbon
		// finders find it; no carbon map is mobile, so the Y form gives null.
		assertEquals("null", run("static", M, "getMapManagerByNameAndSite", "me", "CA", "S1"));
		assertTrue(run("static", M, "getCarbonMapManager", "me").contains("MAPNAME=CA "));
		assertEquals("null", run("static", M, "getCarbonMapManager", "me", "Y"));
		assertTrue(run("static", M, "getCarbonMapManagerByNameAndSite", "me", "CA", "S1").contains("MAPNAME=CA "));
		psdi.security.UserInfo user = MXServer.getMXServer().getSystemUserInfo();
		// With no insert site the user finder gives null; finally restores S1, which the fixture's
		// site rows rely on.
		user.setInsertSite(null);
		try
		{
			assertEquals("null", run("static", M, "getMapManager", "me"));
		}
		finally
		{
			user.setInsertSite("S1");
		}
	}

	@Test
	public void symbologyParsedCommonPerObjectAndCached() throws Exception
	{
		sql("update mapmanager set mapsymbologyconfig = '{\"layers\": [ // layers by object\n {\"id\": \"Common\", \"size\": 12}, "
				+ "/* assets */ {\"id\": \"ASSET\", \"symbologies\": [{\"color\": \"//green\"}], \"clusterConfiguration\": {\"radius\": 60}, "
				+ "\"scaleVisibilityRange\": {\"maxScale\": 500}}, {\"id\": \"workorder\", \"symbologies\": [{\"size\": 9}]}]}' where mapname = 'A'",
				"insert into workorder (workorderid, wonum, siteid) values (next value for workorderseq, 'MAPWO', 'S1')");
		String map = "mapname='A'";
		assertTrue(run("call", "MAPMANAGER", map, "retrieveParsedSymbologyConfig").startsWith("{\"layers\":[{"));
		assertEquals("{\"size\":12,\"id\":\"Common\"}", run("call", "MAPMANAGER", map, "retrieveCommonSymbologyConfig"));
		// Comments are dropped but the string keeps its slashes, written escaped as \/\/.
		assertEquals("{\"color\":\"\\/\\/green\"}", run("call", "MAPMANAGER", map, "retrieveSymbologyForMaximoObject", "ASSET"));
		// An object with no layer gets an empty object, while a WORKORDER record finds the
		// lower-case workorder layer.
		assertEquals("{}", run("call", "MAPMANAGER", map, "retrieveSymbologyForMaximoObject", "LOCATIONS"));
		assertEquals("{\"size\":9}", run("call", "MAPMANAGER", map, "retrieveSymbologyForMaximoObject", "WORKORDER:wonum='MAPWO'"));
		// Keys are upper-cased; layers without cluster or scale settings map to null.
		assertEquals("{\"WORKORDER\":null,\"COMMON\":null,\"ASSET\":{\"radius\":60}}", run("call", "MAPMANAGER", map, "retrieveMboConfiguration"));
		assertEquals("{\"WORKORDER\":null,\"COMMON\":null,\"ASSET\":{\"maxScale\":500}}", run("call", "MAPMANAGER", map, "retrieveMboVisibilityConfiguration"));

		// cached until the map is saved
		sql("update mapmanager set mapsymbologyconfig = '{\"layers\": [{\"id\": \"ASSET\", \"symbologies\": [{\"color\": \"red\"}]}]}' where mapname = 'A'");
		// A direct SQL change is not seen: the old value is still served.
		assertEquals("{\"color\":\"\\/\\/green\"}", run("call", "MAPMANAGER", map, "retrieveSymbologyForMaximoObject", "ASSET"));
		// Changing the map through run replaces the cached config, so the next read shows red.
		run("call", "MAPMANAGER", map, "setValue", "DESCRIPTION", "changed");
		assertEquals("{\"color\":\"red\"}", run("call", "MAPMANAGER", map, "retrieveSymbologyForMaximoObject", "ASSET"));
	}

	@Test
	public void mapConfigurationGeneratedStoredAndReadBack() throws Exception
	{
		// A loopback server on a free port: paths ending in vector answer an indexedVector type
		// behind a byte order mark and a space, all others a raster type.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("vector") ? "\uFEFF {\"type\": \"indexedVector\"}" : "{\"type\": \"raster\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try
		{
			// A uses OpenStreetMap and gets one preload area on its site S1.
			sql("update mapmanager set openmapprovider = 'OPENSTREETOMAPS', openmapurl = 'http://localhost/osm' where mapname = 'A'",
					"insert into mafmappreloadcfg values (next value for mafmappreloadcfgseq, 'A', 'S1', 'Downtown', -71.1, 42.3, -71, 42.4, 10, 16, '4326')");
			String view = "initialView={gpsDefined={zoomLevel=12.0}, pointDefined={zoomLevel=12.0, x=-71.06, y=42.36}} ";
			String osm = view + "baseMaps=[{name=BaseMap, url=http://localhost/osm, type=openStreetMap, transparency=0.0, visible=true, tokenEnabled=false}] "
					+ "esriServices=[] spatialReferences=[] preloadBboxList=null";
			// The OpenStreetMap base map needs no server; the initial view comes from A's S1 row,
			// zoom 12 at -71.06, 42.36, and preload boxes print as null here.
			assertEquals(osm, run("call", "MAPMANAGER", "mapname='A'", "retrieveMapConfigurationObject", "me", "Y"));
			sql("update mapmanager set openmapprovider = 'ARCGISOMAPS', openmapurl = '" + base + "/vector' where mapname = 'A'");
			// read back from the stored configuration; only the initial view and the preload boxes follow the data
			String boxes = "preloadBboxList=[{areaId=", cached = run("call", "MAPMANAGER", "mapname='A'", "retrieveMapConfigurationObject", "me", "Y");
			// The cached text matches the OpenStreetMap result up to the boxes, though the
			// provider and URL have since changed.
			assertEquals(osm.replace("preloadBboxList=null", ""), cached.substring(0, cached.indexOf(boxes)));
			assertTrue(cached.endsWith(", areaName=Downtown, zoom=10-16, bbox=[-71.1, 42.3, -71.0, 42.4], spatialReference=4326}]"));
			// With N the new URL is used: the vector answer, byte order mark and all, gives
			// esriVectorTile.
			assertTrue(run("call", "MAPMANAGER", "mapname='A'", "retrieveMapConfigurationObject", "me", "N").contains("/vector, type=esriVectorTile,"));
			sql("update mapmanager set openmapurl = '" + base + "/tiles' where mapname = 'A'");
			// A raster answer gives esriTile, and after this call the Y read shows it too.
			assertTrue(run("call", "MAPMANAGER", "mapname='A'", "generateAndUpdateMapConfigurationObject").contains("/tiles, type=esriTile,"));
			assertTrue(run("call", "MAPMANAGER", "mapname='A'", "retrieveMapConfigurationObject", "me", "Y").contains("/tiles, type=esriTile,"));
			// the insert site has no site row on map MA: no initial view and no preload boxes
			sql("update mapmanager set openmapprovider = 'ARCGISOMAPS', openmapurl = '" + base + "/tiles' where mapname = 'MA'",
					"update mapsites set siteid = 'S4' where mapname = 'MA'");
			assertEquals("initialView={gpsDefined=null, pointDefined=null} baseMaps=[{name=BaseMap, url=" + base + "/tiles, type=esriTile, transparency=0.0, visible=true, tokenEnabled=false}] "
					+ "esriServices=[] spatialReferences=[] preloadBboxList=null", run("call", "MAPMANAGER", "mapname='MA'", "retrieveMapConfigurationObject", "me"));
		}
		finally
		{
			// Frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
