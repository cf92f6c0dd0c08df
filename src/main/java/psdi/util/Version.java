/*
 * Builds and caches a version report with one line for each product. The first line is the base
 * product, built from the constants here; one more line follows for each product description XML
 * found in a "product" directory, jar or bundle. getString drives the flow: it finds the XML
 * streams, opens a database connection, loads uppercase product keys into productKeysSet, then
 * passes the streams to getProductInfoFromXMLStream, which filters products by their depends list,
 * a maxvars row and an optional license check. Results land in the static maps allProductInfo and
 * allProductInfoWithoutProductKeyCheck and in the cached versionStr, so later calls return the
 * same text. The inner PFReader decrypts the product key files that supply the license keys on the
 * command-line path.
 */
package psdi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.server.VersionXML;

/**
 * This class contains version information.
 * 
 */
public class Version

{
    /**
     * Used as the map key for the base product entry in both product info maps and as the first
     * words of the report.
     */
    public static final String productName = "Tivoli's process automation engine";
    public static final String majorVersion = "7";
    public static final String minorVersion = "6";
    public static final String modLevel = "1";
    public static final String patch = "3";
    /**
     * Appended after " DB Build " in the base product line; getDBBuildString returns it unchanged.
     */
    public static final String DBBuild = "V7613-344";
    /**
     * Appended as " MT DB Build " only when the database has an MT_MAXUPG row in maxvars.
     */
    public static final String MTDBBuild = "V7613-05";
    public static final String build = "20220823-0909";

    /**
     * Star-separated list of build tags; getRelDBBuildStrings splits it and
     * getLastRelDBBuildString picks the final token.
     */
    public static String lastReleaseDBbuilds =

            "V7100-001*V7110-890*V7111-07*V7112-10*V7113-80*V7114-118*V7115-149*V7116-173*V7117-47*V7118-37*V7500-724*V7501-134*V7502-100*V7503-157*V7504-38*V7505-43*V7506-33*V7507-40*V7508-33*V7509-25*V75011-17*V7600-218*V7601-65*V7602-31*V7603-151*V7604-37*V7605-45*V7606-50*V7607-14*V7608-63*V7609-45*V76010-17*V7610-83*V7611-365*V7612-284*V7613-344";
    public static String lastReleaseMTDBbuilds =
            "V7600-77*V7601-01*V7602-01*V7603-01*V7604-01*V7605-01*V7606-01*V7607-01*V7608-01*V7609-20*V7610-02*V7611-08*V7612-16*V7613-05";
    public static String lastReportVersion = "V7608";
    /**
     * A blank value or "0" means no hotfix, and getHotFixVersion then adds nothing to the version.
     */
    public static final String hotfix = "20230324-1804";
    /**
     * Shown as " HFDB Build " in the base line and returned by getHFDBBuildString, unless it is
     * blank or "0".
     */
    public static final String hfDBBuild = "HF7613-67";

    /**
     * Returned unchanged by getversionCompatibleMap; nothing in this class parses it.
     */
    public static String versioncompatiblemap =
            "V71111,V7500*V7503*V7504*V7505*V7506*V7507*V7508*V7509*V75010*V75011*V7600*V7601*V7602*V7603*V7604*V7605*V7606*V7607*V7608*V7609*V7610*V7611*V7612*7613";

    /**
     * Filled on the first getProductVersion call and never reset, so that call fixes the format
     * for the life of the class.
     */
    private static String projectVersion = null;
    /**
     * Cache for getHotFixVersion; it is set to "" before the check, so a blank hotfix is cached
     * too and not recomputed.
     */
    private static String hotFixStr = null;

    public static String getHotFixVersion() {
        // For example, a hotfix value H gives "-IFIXH", while "0" in any case, or a blank value,
        // leaves "".
        if (hotFixStr == null) {
            hotFixStr = "";
            if (hotfix != null && hotfix.trim().length() > 0 && !hotfix.equalsIgnoreCase("0")) {
                hotFixStr = "-IFIX" + hotfix;
            }
        }
        return hotFixStr;
    }

    public static String getProductVersion() {
        boolean excludePatch = false;
        // The patch is dropped when MXE_MASDEPLOYED is "1" or any casing of "true";
        // Boolean.valueOf returns false for any other text, such as "yes".
        if (System.getenv("MXE_MASDEPLOYED") != null) {
            if (System.getenv("MXE_MASDEPLOYED").equals("1")
                    || Boolean.valueOf(System.getenv("MXE_MASDEPLOYED").toLowerCase())) {
                excludePatch = true;
            }
        }
        if (projectVersion == null) {
            if (excludePatch) {
                projectVersion = majorVersion + "." + minorVersion + "." + modLevel + getHotFixVersion();
            } else {
                projectVersion = majorVersion + "." + minorVersion + "." + modLevel + "." + patch + getHotFixVersion();
            }
        }
        return projectVersion;
    }

    /**
     * Holds the full report once built; every getString overload ends up checking it first, so
     * setting propdir or dbConnection afterwards changes nothing while it is non-null.
     */
    public static String versionStr = null;
    public static String propdir = null;
    /**
     * Cleared by main's "-d0" option or by getString(propdir, false); when false, the command-line
     * path opens no connection and so skips every maxvars check.
     */
    public static boolean dbConnection = true;
    /**
     * Maps a product name to its version line, for products that passed the license check;
     * getString fills it and getStringForHelpAboutDialog reads it.
     */
    public static Map<String, String> allProductInfo = new HashMap<String, String>();
    /**
     * Like allProductInfo, but it also keeps products whose checklicense test failed.
     */
    public static Map<String, String> allProductInfoWithoutProductKeyCheck = new HashMap<String, String>();
    /**
     * Uppercase product keys; getString must fill this before getProductInfoFromXMLStream runs,
     * because the license check reads it.
     */
    public static HashSet<String> productKeysSet = new HashSet<String>();

    /**
     * Returns the product version. Determines the product versions from the
     * product description files and, if enabled, the database.
     * 
     * @param propdir
     *            the directory containing maximo.properties
     * @param isDBConnected
     *            flag indicating if a DB connection is available
     * @return the product version string.
     */
    public static String getString(String propdir, boolean isDBConnected) {
        // Stored in a static field, so the choice persists for later calls made without the flag.
        Version.dbConnection = isDBConnected;
        return getString(propdir);
    }

    /**
     * Returns the product version. Determines the product versions from the
     * product description files and the database.
     * 
     * @param propdir
     *            the directory containing maximo.properties
     * @return the product version string.
     */
    public static String getString(String propdir) {
        // Kept in a static field; a null value selects the server path in getString.
        Version.propdir = propdir;
        return getString();
    }

    /**
     * Returns the product version. The result is computed once and cached.
     * 
     * @return the product version string.
     */
    public static String getString() {
        // Once built, even by a failed run that left the report empty or partial, the cached text
        // is returned.
        if (versionStr != null) {
            return versionStr;
        }

        StringBuffer allInfo = new StringBuffer();
        String maximoInfo = getBaseProductName() + " " + getProductVersion() + " Build " + build + " DB Build "
                + DBBuild;

        HashMap<String, InputStream> xmlInstalledMap = new HashMap<String, InputStream>();
        Connection scon = null;
        ConnectionKey sKey = null;
        try {
            Version v = null;
            HashSet<String> productKeySet = new HashSet<String>();
            // With no propdir, the streams, connection and product keys come from the running
            // MXServer; the system connection key is kept so that finally can free the connection
            // through the DB manager.
            if (propdir == null) {// to be called by server
                v = new Version();
                xmlInstalledMap = v.getXMLInputStream();
                sKey = MXServer.getMXServer().getDBManager().getSystemConnectionKey();
                scon = MXServer.getMXServer().getDBManager().getConnection(sKey);
                productKeySet = MXServer.getMXServer().getProductKeys();
            } else {// to be called from command line
                v = new Version();
                // On the command line, XML files are read from the "product" folder under propdir,
                // and keys come from the key files decrypted by PFReader.
                xmlInstalledMap = v.getStreamfromDirectory(propdir + File.separator + "product");
                if (dbConnection) {
                    // getConnection returns null on any failure, and a null connection makes
                    // getProductInfoFromXMLStream skip every maxvars check rather than drop
                    // products.
                    scon = getConnection();
                }
                productKeySet = v.getPFReader().getProductKeys();
            }
            boolean mtexist = false;
            if (scon != null) {
                // The MT DB Build part is added only when the MT_MAXUPG variable has a row in
                // maxvars.
                mtexist = checkMaxVarInDB("MT_MAXUPG", scon);
            }
            if (mtexist && MTDBBuild != null && MTDBBuild.trim().length() > 0) {
                maximoInfo = maximoInfo + " MT DB Build " + MTDBBuild;
            }
            if (hfDBBuild != null && hfDBBuild.trim().length() > 0 && !hfDBBuild.equalsIgnoreCase("0")) {
                maximoInfo = maximoInfo + " HFDB Build " + hfDBBuild;
            }
            allInfo.append(maximoInfo);
            // The base product goes into both maps without any license check.
            allProductInfo.put(getBaseProductName(), maximoInfo);
            allProductInfoWithoutProductKeyCheck.put(getBaseProductName(), maximoInfo);

            // Keys are uppercased because the license check compares them against the uppercased
            // XML file name.
            if (productKeySet != null && productKeySet.size() > 0) {
                Iterator it = productKeySet.iterator();
                while (it.hasNext()) {
                    String pkey = (String) it.next();
                    if (pkey != null) {
                        productKeysSet.add(pkey.toUpperCase());
                    }
                }
            }
            if (xmlInstalledMap.size() > 0) {
                Map<String, String> xmlInfo = getProductInfoFromXMLStream(xmlInstalledMap, scon);
                if (xmlInfo != null && !xmlInfo.isEmpty()) {
                    List<String> xmlProductNames = new ArrayList<String>(xmlInfo.keySet());
                    for (int i = 0; i < xmlProductNames.size(); i++) {
                        String xmlProductName = xmlProductNames.get(i);
                        // skip IoT Connection Utility entries on Manage
                        if (!(xmlProductName.startsWith("IoT Connection Utility")
                                && MXServer.getMXServer().isManage())) {
                            String xmlInfoStr = xmlInfo.get(xmlProductName);
                            // entries are separated by a comma and a newline
                            allInfo.append(",\n" + xmlInfoStr);
                            allProductInfo.put(xmlProductName, xmlInfoStr);
                        }
                    }
                }
            }
        } // end try
        catch (Exception e) {
            // Any failure along the way, such as an unavailable server or an unreadable XML, ends
            // product collection here; whatever allInfo holds so far still becomes the cached
            // result below.
            e.printStackTrace();
            String msg_from_maxmessages = null;
            // Get the message for key system, version01.
            try {
                if (MXServer.getMXServer().getMaxMessageCache() != null) {
                    // The message text comes from the server's message cache; when the server or
                    // the cache is not available, the fixed BMXAA6940W text is used instead.
                    msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("system",
                            "version01").getMessage();
                }
            } catch (Exception exp) {
                // do nothing
            } finally {
                if (msg_from_maxmessages == null) {
                    // Hardcoded message
                    msg_from_maxmessages =
                            "BMXAA6940W - Information about the version was not found in the product description files.";
                }
            }
            System.out.println(msg_from_maxmessages);
        } finally {
            try {
                // A connection obtained through a key is first freed through the DB manager; the
                // close that follows runs only if the connection is still open, which also covers
                // the command-line connection, which has no key.
                if (scon != null) {
                    if (sKey != null) {
                        MXServer.getMXServer().getDBManager().freeConnection(sKey);
                    }
                    if (!scon.isClosed()) {
                        scon.close();
                    }
                }
            } catch (Exception e) {
            } // do nothing
        }
        // Cached even when empty, so a failed run is not retried on later calls.
        versionStr = allInfo.toString();
        return versionStr;
    }

    protected static final String dbPropPrefix = "mxe.db.";
    protected static final String defaultSchemaOwner = "MAXIMO";

    /**
     * Opens a JDBC connection from the mxe.db.* entries of maximo.properties in propdir, or in the
     * working directory when propdir is null or empty; if the file, the driver class or the
     * connect call fails, it prints the trace and returns null.
     */
    public static Connection getConnection() {
        Connection con = null;
        try {
            InputStream in = null;
            if (propdir != null && propdir.length() > 0) {
                in = new FileInputStream(propdir + File.separator + "maximo.properties");
            } else {
                in = new FileInputStream("maximo.properties");
            }
            Properties properties = MXProperties.loadProperties(in, false);

            String schemaOwner = properties.getProperty(dbPropPrefix + "schemaowner");
            // A missing mxe.db.schemaowner falls back to MAXIMO; user, password and url are only
            // trimmed and may stay null.
            if (schemaOwner == null) {
                schemaOwner = defaultSchemaOwner;
            }
            schemaOwner = schemaOwner.trim();

            String user = properties.getProperty(dbPropPrefix + "user");
            String url = properties.getProperty(dbPropPrefix + "url");
            String password = properties.getProperty(dbPropPrefix + "password");

            user = properties.getProperty(dbPropPrefix + "user");
            if (user != null) {
                user = user.trim();
            }
            if (password != null) {
                password = password.trim();
            }
            if (url != null) {
                url = url.trim();
            }
            if (schemaOwner != null) {
                schemaOwner = schemaOwner.trim();
            }

            // The class named by mxe.db.driver is instantiated and registered with DriverManager
            // before DBConnect is asked for the connection.
            Driver driver = (Driver) (Class.forName(properties.getProperty(dbPropPrefix + "driver".trim())).newInstance());
            DriverManager.registerDriver(driver);
            con = DBConnect.getConnection(url, user, password, schemaOwner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return con;
    }

    public static String[] getStringForHelpAboutDialog() {
        // The report is built on first use only; after that the existing map values are returned
        // in the HashMap's iteration order.
        if (allProductInfo != null && allProductInfo.isEmpty()) {
            getString();
        }
        String[] retStr = new String[allProductInfo.size()];
        List<String> productInfoList = new ArrayList<String>(allProductInfo.values());
        if (productInfoList != null) {
            retStr = productInfoList.toArray(retStr);
        }
        return retStr;
    }

    /**
     * Finds the product folder next to the maximo.properties resource on the class path and opens
     * its XML files; it returns an empty map when that resource is missing, and exceptions
     * propagate to the caller.
     */
    public HashMap<String, InputStream> getXMLInputStream() throws Exception {
        HashMap<String, InputStream> productMap = new HashMap<String, InputStream>();
        try {
            URL u = this.getClass().getResource("/maximo.properties");
            if (u == null) {
                return productMap;
            }
            String rootDir = null;
            if (u != null) {
                // For example, the jar URL path "file:/srv/app.jar!/maximo.properties" becomes
                // "/srv/app.jar!/maximo.properties" once the 5-character prefix is cut; a plain
                // file URL path such as "/srv/conf/maximo.properties" has no prefix and is kept.
                rootDir = u.getPath();
                int ind = rootDir.indexOf("file:");
                if (ind == -1) {
                    ind = rootDir.indexOf("File:");
                }
                if (ind != -1) {
                    rootDir = rootDir.substring(ind + 5);
                }
            }
            String productDir = null;
            if (rootDir != null) {
                int ind = -1;
                ind = rootDir.lastIndexOf("maximo.properties");
                if (ind > 0) {
                    // Replacing the file name gives "/srv/app.jar!/product" or
                    // "/srv/conf/product"; a path that starts with the file name (index 0) leaves
                    // productDir null.
                    productDir = rootDir.substring(0, ind) + "product";
                }
            }
            // The protocol picks the reader: "file" reads the folder, "bundleresource" goes to the
            // registered StreamHelper, and anything else is treated as a jar path with a "!"
            // separator.
            if (u.getProtocol().equals("file")) {
                productMap = getStreamfromDirectory(productDir);
            } else if (u.getProtocol() != null && u.getProtocol().equals("bundleresource")) {
                // OSGi bundle resources are read through the stream helper
                productMap = getStreamFromBundle(productDir);
            } else {
                productMap = getStreamFromJar(productDir);
            }
            // When nothing was found, getProductDir may substitute the class loader's /product
            // resource, and the same choice of reader is tried once more.
            if (productMap.isEmpty()) {
                productDir = getProductDir(productDir);
                if (u.getProtocol().equals("file")) {
                    productMap = getStreamfromDirectory(productDir);
                } else if (u.getProtocol() != null && u.getProtocol().equals("bundleresource")) {
                    // OSGi bundle resources are read through the stream helper
                    productMap = getStreamFromBundle(productDir);
                } else {
                    productMap = getStreamFromJar(productDir);
                }

            }
            return productMap;
        } catch (Exception e) {
            throw e;
        }
    }

    /*
     * Falls back to the /product resource when the given directory does not
     * exist.
     * 
     * @param productDir
     * @return
     */

    public String getProductDir(String productDir) {
        // productDir must be non-null here, because new File(null) throws.
        if (new File(productDir).exists()) {
            return productDir;
        }
        // Otherwise the path of the class loader's /product resource is used, with its file: or
        // File: prefix stripped; when that resource is missing too, the original path is returned
        // unchanged.
        URL url = this.getClass().getClassLoader().getResource("/product");

        if (url != null) {
            productDir = url.getPath();
            int ind = productDir.indexOf("file:");
            if (ind == -1) {
                ind = productDir.indexOf("File:");
            }
            if (ind != -1) {
                productDir = productDir.substring(ind + 5);
            }
        }
        return productDir;
    }

    /**
     * Set by setStreamHelper; it must be set before a bundleresource URL reaches
     * getStreamFromBundle, which calls it without a null check.
     */
    private static StreamHelper helper;

    public static void setStreamHelper(StreamHelper _helper) {
        helper = _helper;
    }

    /*
     * Reads the product description files through the registered stream
     * helper.
     */

    public HashMap<String, InputStream> getStreamFromBundle(String productDir) throws Exception {
        return helper.getStream(productDir);
    }

    public HashMap<String, InputStream> getStreamFromJar(String productDir) throws Exception {
        HashMap<String, InputStream> productMap = new HashMap<String, InputStream>();
        if (productDir == null) {
            return productMap;
        }
        try {
            JarFile jf = null;
            // Encoded spaces in the URL path are turned back into spaces so that JarFile can open
            // the file; only %20 is decoded.
            productDir = productDir.replaceAll("%20", " ");
            int indexOfExclamation = productDir.indexOf("!");
            // Only the part before "!" names the jar file; a path without "!" opens no jar and
            // yields an empty map.
            if (indexOfExclamation != -1) {
                jf = new JarFile(productDir.substring(0, indexOfExclamation));
            }
            if (jf != null) {
                Enumeration jfe = jf.entries();
                HashMap<String, InputStream> jarMap = new HashMap<String, InputStream>();
                while (jfe.hasMoreElements()) {
                    Object o = jfe.nextElement();
                    String entryName = ((JarEntry) o).toString();
                    // For example, the entry "product/abc.xml" is opened through the class loader
                    // and stored under "abc.xml", the text after the first slash.
                    if (entryName != null && entryName.startsWith("product") && entryName.endsWith(".xml")) {
                        InputStream jis = this.getClass().getClassLoader().getResourceAsStream(entryName);
                        int ind = entryName.indexOf("/");
                        if (ind > 0) {
                            entryName = entryName.substring(entryName.indexOf("/") + 1);
                        }
                        jarMap.put(entryName, jis);
                    }
                }
                // The stored streams were opened through the class loader, not through jf.
                jf.close();

                Set keySet = jarMap.keySet();
                if (keySet != null) {
                    List l = Arrays.asList(keySet.toArray());
                    if (l != null) {
                        // Entry names are sorted before being copied into the result map.
                        Collections.sort(l);
                        if (l != null) {
                            Object[] sortedEntrynames = l.toArray();
                            if (sortedEntrynames != null) {
                                for (int i = 0; i < sortedEntrynames.length; i++) {
                                    String sortedEntryname = (String) sortedEntrynames[i];
                                    InputStream sortedIS = jarMap.get(sortedEntryname);
                                    productMap.put(sortedEntryname, sortedIS);

                                }
                            }
                        }
                    }
                }
            }
            return productMap;
        } catch (Exception e) {
            throw e;
        }
    }

    public HashMap<String, InputStream> getStreamfromDirectory(String productDir) throws Exception {
        HashMap<String, InputStream> map = new HashMap<String, InputStream>();
        try {
            File f = null;
            File[] files = null;
            if (productDir != null) {
                f = new File(productDir);
            }
            // A null path, a missing path or a plain file all give an empty map.
            if (f != null && f.isDirectory()) {
                files = f.listFiles();
            }

            // sort the files by name, then open every .xml file
            if (files != null) {
                // Arrays.asList is backed by the files array, so sorting the list orders the array
                // itself by path.
                List l = Arrays.asList(files);
                if (l != null) {
                    Collections.sort(l);
                    if (l != null) {
                        files = (File[]) l.toArray(new File[0]);
                    }
                }
                for (int i = 0; i < files.length; i++) {
                    File xmlFile = files[i];
                    // The .xml check ignores case; each matching file is opened and keyed by its
                    // bare name, and the caller receives the open streams.
                    if (xmlFile.getName().toLowerCase().endsWith(".xml")) {
                        FileInputStream fis = new FileInputStream(xmlFile);
                        map.put(xmlFile.getName(), fis);
                    }
                }
            }
            return map;
        } catch (Exception e) {
            throw e;
        }
    }

    // OUT: maps prodname (e.g. Maximo) |-> version (e.g. Maximo 6.2.1 Build
    // 20061120-0902)
    public static Map<String, String> getAllProductInfo() {
        // Returns the live static map, not a copy, so callers see and can change the shared state.
        return allProductInfo;
    }

    // OUT: maps prodname (e.g. Maximo) |-> version (e.g. Maximo 6.2.1 Build
    // 20061120-0902)
    public static Map<String, String> getAllProductInfoWithoutProductKeyCheck() {
        // Also the live static map, which includes products that failed their license check.
        return allProductInfoWithoutProductKeyCheck;
    }


    // IN:
    // OUT: DBBuildString
    public static String getDBBuildString() {
        return DBBuild;
    }
    public static String getMTDBBuildString() {
        return MTDBBuild;
    }

    /**
     * @param mtDB if MTDB
     * @return getHFDBBuildString
     */
    public static String getHFDBBuildString(boolean mtDB) {
        // A true mtDB always yields null; otherwise hfDBBuild is returned unless it is blank or
        // "0".
        if (mtDB) {
            return null;
        } else if (hfDBBuild != null && hfDBBuild.trim().length() > 0 && !hfDBBuild.equalsIgnoreCase("0")) {
            return hfDBBuild;
        }
        return null;
    }

    /**
     * @param previousBuildsString
     * @return getLastDBBuildString
     */
    public static String getLastRelDBBuildString(String previousBuildsString) {
        // The string must be non-null and hold at least one token; null or an empty string makes
        // the indexing below throw. For example, "A*B*C" returns "C".
        String[] previousReleaseDBBuilds = getRelDBBuildStrings(previousBuildsString);
        return previousReleaseDBBuilds[previousReleaseDBBuilds.length - 1];
    }

    public static String getBuildString() {
        return build;
    }

    // OUT: patchString
    public static String getPatchString() {
        return patch;
    }


    public static void main(String argv[]) {
        try {
            for (int i = 0; i < argv.length; i++) {
                // Each argument is a two-character switch followed directly by its value; for
                // example, "-k/opt/props" gives "-k" and "/opt/props". An argument shorter than
                // two characters makes substring throw into the catch below.
                String paramName = argv[i].substring(0, 2);
                String paramValue = argv[i].substring(2);
                if (paramValue != null && paramValue.length() > 0) {
                } else {
                    paramValue = "";
                }
                // -k sets the properties directory for the command-line path and -d0 turns off the
                // database connection; any other switch is ignored.
                if (paramName.equalsIgnoreCase("-k")) {
                    if (paramValue.equals("")) {
                        // Hardcoded Exception
                        throw new Exception("-k parameter was specified but no properties directory was provided.");
                    }
                    propdir = paramValue;
                } else if (paramName.equalsIgnoreCase("-d")) {
                    if (paramValue.equals("0")) {
                        dbConnection = false;
                    }
                }
            }
        } catch (Exception e) {
            // After the message is printed, execution still goes on to print the version, using
            // whatever options were set before the failure.
            String msg_from_maxmessages = null;
            // Get the message for key system, version02.
            try {
                if (MXServer.getMXServer().getMaxMessageCache() != null) {
                    msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("system",
                            "version02").getMessage();
                }
            } catch (Exception exp) {
                // do nothing
            } finally {
                if (msg_from_maxmessages == null) {
                    // Hardcoded message
                    msg_from_maxmessages = "BMXAA6941E - Information about the version was not found.";
                }
            }
            System.out.println(msg_from_maxmessages);
        }
        // The report is built with the options parsed above and printed, and the JVM then exits
        // with status 0.
        System.out.println(getString());
        System.exit(0);
    }

    // IN: xml contents
    public static Map<String, String> getProductInfoFromXMLStream(HashMap<String, InputStream> xmlMap, Connection con)
            throws Exception {
        // This local map shadows the static allProductInfo; it holds only products that pass the
        // license check, and getString merges it into the static map.
        Map<String, String> allProductInfo = new HashMap<String, String>();
        try {
            // A snapshot of all file names, used to resolve each product's depends list against
            // the other files.
            List<String> xmlVector = new ArrayList<String>(xmlMap.keySet());
            Iterator it = xmlMap.keySet().iterator();
            while (it.hasNext()) {
                String productName = (String) it.next();
                // Any key containing a_customer.xml is skipped entirely and appears in neither
                // map.
                if (productName.indexOf("a_customer.xml") > -1) {
                    continue;
                }
                InputStream is = xmlMap.get(productName);
                String xmlPrductInfo = "";

                HashMap map = new HashMap();
                try {
                    // VersionXML.isOKToGo turns the stream into a field map; a null result skips
                    // the file, while an exception aborts the whole scan.
                    map = VersionXML.isOKToGo(is);
                } catch (Exception xe) {
                    throw xe;
                }
                if (map != null) {
                    String name = (String) map.get("name");
                    String major = (String) map.get("major");
                    String minor = (String) map.get("minor");
                    String modLevelStr = (String) map.get("modlevel");
                    String patchStr = (String) map.get("patch");
                    String buildStr = (String) map.get("build");
                    String dbBuild = (String) map.get("dbversion");
                    boolean excludePatch = false;
                    String excludePatchStr = (String) map.get("excludepatch");
                    // Only the exact value "1" turns excludepatch on, unlike the environment check
                    // in getProductVersion.
                    if (excludePatchStr != null && excludePatchStr.equals("1")) {
                        excludePatch = true;
                    }
                    String xmlHotfix = (String) map.get("hotfixlevel");
                    String hfdbversion = (String) map.get("hfdbversion");
                    String checkLicenseStr = (String) map.get("checklicense");
                    String dependsXml = (String) map.get("depends");
                    String dbmaxvarname = (String) map.get("dbmaxvarname");
                    String mtmaxvarname = (String) map.get("mtdbmaxvarname");
                    String mtdbversion = (String) map.get("mtdbversion");

                    // skip the product if its depends files are not present
                    if (dependsXml != null && dependsXml.trim().length() > 0) {
                        boolean dependFileExist = false;
                        StringTokenizer st = new StringTokenizer(dependsXml, ",");
                        while (st.hasMoreTokens()) {
                            boolean thisDependExist = false;
                            String dependsXmlFileName = st.nextToken() + ".xml";
                            for (int i = 0; i < xmlVector.size(); i++) {
                                String fileName = xmlVector.get(i);
                                if (fileName.indexOf(dependsXmlFileName) > -1) {
                                    thisDependExist = true;
                                    break;
                                }
                            }
                            dependFileExist = thisDependExist;
                            if (!dependFileExist) {
                                break;
                            }
                        }
                        if (!dependFileExist) { // if failed depends dependency,
                                                // skip
                            continue;
                        }
                    }
                    // check DB
                    boolean mtexist = false;
                    // With a connection, a product counts only if its dbmaxvarname has a maxvars
                    // row; without one, every product passes this step.
                    if (con != null) {
                        // check if maxvarname value exist
                        boolean exist = checkMaxVarInDB(dbmaxvarname, con);
                        if (!exist) {
                            continue;
                        }
                        if (mtmaxvarname != null && !mtmaxvarname.isEmpty()) {
                            mtexist = checkMaxVarInDB(mtmaxvarname, con);
                        }

                    } // end of con!=null

                    // with checklicense=1 the product is only shown if its
                    // product key is installed
                    boolean showVersionForLicense = true;
                    // The key is the file name before ".xml", uppercased; for example, "abc.xml"
                    // needs "ABC" in productKeysSet. A failed check keeps the product out of the
                    // returned map only.
                    if (checkLicenseStr != null && checkLicenseStr.equalsIgnoreCase("1")) {
                        String productKey = "";
                        int index = productName.indexOf(".xml");
                        if (index > -1) {
                            productKey = productName.substring(0, index);
                        }
                        if (productKeysSet != null && productKey != null) {
                            productKey = productKey.toUpperCase();
                            if (!productKeysSet.contains(productKey)) {
                                showVersionForLicense = false;
                            }
                        }
                    }

                    String xmlHotFixStr = "";
                    // For example, hotfixlevel H becomes "-H" after the version numbers.
                    if (xmlHotfix != null && xmlHotfix.trim().length() > 0) {
                        xmlHotFixStr = "-" + xmlHotfix;
                    }
                    if (hfdbversion != null && hfdbversion.trim().length() > 0) { // add
                                                                                  // HF
                                                                                  // DB
                                                                                  // Build
                                                                                  // version
                        hfdbversion = " HFDB Build " + hfdbversion;
                    }

                    if (excludePatch) {
                        xmlPrductInfo =
                                name + " " + major + "." + minor + "." + modLevelStr + xmlHotFixStr + " Build " + buildStr
                                        + " DB Build " + dbBuild;
                    } else {
                        xmlPrductInfo =
                                name + " " + major + "." + minor + "." + modLevelStr + "." + patchStr + xmlHotFixStr
                                        + " Build " + buildStr + " DB Build " + dbBuild;
                    }
                    if (mtexist && mtdbversion != null && mtdbversion.trim().length() > 0) { // add
                                                                                             // MT
                                                                                             // DB
                                                                                             // Build
                                                                                             // version
                        xmlPrductInfo = xmlPrductInfo + " MT DB Build " + mtdbversion;
                    }
                    // hfdbversion already carries its " HFDB Build " prefix from the step above.
                    if (hfdbversion != null && hfdbversion.trim().length() > 0) { // add
                                                                                  // HF
                                                                                  // DB
                                                                                  // Build
                                                                                  // version
                        xmlPrductInfo = xmlPrductInfo + hfdbversion;
                    }

                    // every product goes into allProductInfoWithoutProductKeyCheck,
                    // regardless of its license check
                    allProductInfoWithoutProductKeyCheck.put(name, xmlPrductInfo);
                    if (showVersionForLicense) {
                        allProductInfo.put(name, xmlPrductInfo);
                    }
                }
            } // end of while
            return allProductInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Check database maxvar name value
     * 
     * @param dbmaxvarname
     * @param con
     * @return
     */
    public static boolean checkMaxVarInDB(String dbmaxvarname, Connection con) {
        // Returns true only when maxvars has a row with the given varname; a null connection or
        // any SQL error yields false, and the error is printed. The statement and result set are
        // closed here, while the connection is left to the caller.
        PreparedStatement s = null;
        ResultSet rs = null;
        boolean exist = false;
        try {
            if (con != null) {
                s = con.prepareStatement("select varvalue from maxvars where varname = ?");
                s.setString(1, dbmaxvarname);
                rs = s.executeQuery();
                if (rs.next()) {
                    exist = true;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            ;
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
            }
            ;
        }

        return exist;
    }

    public static String getBaseProductName() {
        return productName;

    }





    public static String getversionCompatibleMap() {
        return versioncompatiblemap;

    }

    /**
     * For example, "A*B*C" gives {"A","B","C"}, and an empty string gives a zero-length array;
     * runs of stars yield no empty tokens, because StringTokenizer skips them.
     */
    public static String[] getRelDBBuildStrings(String previousDBBuilds) {

        if (previousDBBuilds == null) {
            return null;
        }
        StringTokenizer strTok = new StringTokenizer(previousDBBuilds, "*");

        String[] dbBuilds = new String[strTok.countTokens()];
        int i = 0;
        for (i = 0; i < dbBuilds.length; i++) {
            dbBuilds[i] = strTok.nextToken();
        }
        return dbBuilds;
    }

    private PFReader pfReader = null;

    /**
     * The reader is built once per Version instance, and building it already decrypts the key
     * files.
     */
    private PFReader getPFReader() throws Exception {
        if (pfReader == null) {
            pfReader = new PFReader();
        }
        return pfReader;
    }

    /**
     * A non-static inner class, so it needs a Version instance; its constructor loads all keys at
     * once, and getProductKeys returns that same set afterwards.
     */
    public class PFReader {

        HashSet<String> productKeys = new HashSet<String>();

        /**
         * Constructs a product key reader.
         * 
         * @throws Exception
         */
        public PFReader() throws Exception {
            loadProductKeys();
        }

        /**
         * Returns the product key file entries.
         * 
         * @return the product key file entries.
         * @throws Exception
         */
        public HashSet<String> getProductKeys() throws Exception {
            return productKeys;
        }

        /**
         * Loads the product key files from the product key location.
         * 
         * @throws Exception
         */
        private void loadProductKeys() throws Exception {

            MXCipher pkgCipher = new MXCipher("PKG_CIPHER_KEY_PLACEHOLDER");

            // See if we can get the apps directory directly.
            URL dir = this.getClass().getClassLoader().getResource("psdi/app/signature/apps");

            // If we found the apps directory then grab the files directly from
            // there and return.
            if (dir != null && dir.getProtocol().equals("file")) {
                // Based on the URL we need to strip off the "file:" if
                // present.
                String dirPath = dir.getPath();
                if (dirPath.startsWith("file:")) {
                    dirPath = dirPath.substring(5);
                }
                File dirFile = new File(dirPath);
                getPkgFromFiles(dirFile, pkgCipher);
            } else if (dir != null && dir.getProtocol() != null && dir.getProtocol().equals("bundleresource")) {
                // The jar location is taken from the businessobjects.home
                // system property.
                String dirPath = System.getProperty("businessobjects.home");

                // For bundle resources, the jar path comes from the businessobjects.home system
                // property.
                JarFile jf = new JarFile(dirPath);

                getPkgFromJar(jf, pkgCipher);
            } else {

                // See if we can get another resource relative to the apps
                // directory
                dir = this.getClass().getClassLoader().getResource("psdi/app/signature/SignatureService.class");

                // If we didnt find something then we are not going to find the
                // license files
                if (dir == null) {
                    throw new MXSystemException("system", "PkgNoResources");
                }

                // If it is a file system then pull it off of the sig service
                // class name
                // and add apps.
                if (dir.getProtocol().equals("file")) {
                    // Based on the URL we need to strip off the "file:" if
                    // present.
                    String dirPath = dir.getPath();

                    // Strip off the service class name and add the "apps"
                    // directory
                    if (dirPath.startsWith("file:")) {
                        dirPath = dirPath.substring(5);
                    }
                    // For example, ".../psdi/app/signature/SignatureService.class" becomes
                    // ".../psdi/app/signature/apps".
                    dirPath = dirPath.substring(0, dirPath.indexOf("SignatureService.class")) + "apps";
                    File dirFile = new File(dirPath);

                    // If it is not there then something is wrong
                    if (!dirFile.exists() || !dirFile.isDirectory()) {
                        throw new MXSystemException("system", "PkgNoResources");
                    }

                    getPkgFromFiles(dirFile, pkgCipher);
                } else // We have a jar so strip the jar name out of the path
                       // and open the jar file.
                {
                    JarFile jf = null;
                    String dirPath = dir.getPath();
                    // try methods until one worked
                    try {
                        if (dirPath.startsWith("file:")) {
                            dirPath = dirPath.substring(5);
                        }
                        // URLDecoder turns encoded characters such as %20 back into plain text
                        // before the jar, named by the text before "!", is opened.
                        jf = new JarFile(URLDecoder.decode(dirPath.substring(0, dirPath.indexOf("!")), "UTF-8"));
                    } // retry without the leading slash of the full path
                    catch (Exception e) {
                        try {
                            // For example, "/C:/lib/app.jar" becomes "C:/lib/app.jar" on this
                            // second attempt.
                            jf = new JarFile(URLDecoder.decode(dirPath.substring(1, dirPath.indexOf("!")), "UTF-8"));
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            throw new MXSystemException("system", "PkgNoResources");
                        }
                    }

                    getPkgFromJar(jf, pkgCipher);
                }
            }
        }

        /**
         * Reads the product key files from the file directory.
         * 
         * @param dirFile
         *            the file system directory
         * @param pkgCipher
         *            the cipher to use for decryting the files
         * @throws Exception
         */
        private void getPkgFromFiles(File dirFile, MXCipher pkgCipher) throws Exception {

            // Failed preconditions are reported as MXSystemException, with PkgNoResources for a
            // missing folder and PkgNoFiles for an empty one.
            if (dirFile == null || !dirFile.exists() || !dirFile.isDirectory()) {
                throw new MXSystemException("system", "PkgNoResources");
            }

            File files[] = dirFile.listFiles();

            if (files == null || files.length == 0) {
                throw new MXSystemException("system", "PkgNoFiles");
            }

            // Loop through and grab the individual file entries
            for (int xx = 0; xx < files.length; xx++) {

                File inFile = files[xx];
                // Only .class and .key files are read, with the extension checked regardless of
                // case; other files are skipped.
                if (!(inFile.getName().toLowerCase().endsWith(".class") || inFile.getName().toLowerCase()
                        .endsWith(".key"))) {
                    continue;
                }
                int yy = 0;
                int b;
                // The buffer is sized from the file length, and the stream is read into it one
                // byte at a time.
                int numBytes = new Long(inFile.length()).intValue();
                byte[] inbytes = new byte[numBytes];
                FileInputStream fis = new FileInputStream(inFile);

                // file stream to byte array to String
                while ((b = fis.read()) > -1) {
                    inbytes[yy] = (byte) b;
                    yy++;
                }
                String inString = null;
                try {
                    // Any decryption failure becomes PkgBadFormat, which ends the whole load.
                    inString = pkgCipher.decData(inbytes);
                } catch (Exception e) {
                    throw new MXSystemException("system", "PkgBadFormat");
                }
                // The decrypted text is split on commas, and only "PRODUCTKEY=" tokens count; for
                // example, "PRODUCTKEY=ABC,OTHER=1" adds "ABC", the text after the 11-character
                // prefix.
                StringTokenizer tok = new StringTokenizer(inString, ",");
                while (tok.hasMoreTokens()) {
                    String temp = tok.nextToken();
                    if (temp.startsWith("PRODUCTKEY=")) {
                        productKeys.add(temp.substring(11));
                    }
                }
            }
        }

        /**
         * Reads the product key files from the jar file.
         * 
         * @param jf
         *            the jar file
         * @param pkgCipher
         *            the cipher to decrypt the files
         * @throws Exception
         */
        private void getPkgFromJar(JarFile jf, MXCipher pkgCipher) throws Exception {

            // If we didnt already have the jar then we have problem
            if (jf == null) {
                throw new MXSystemException("system", "PkgNoResources");
            }
            // Unlike getPkgFromFiles, a jar with no matching entries adds no keys and raises no
            // error.
            Enumeration<JarEntry> jfe = jf.entries();
            while (jfe.hasMoreElements()) {
                Object o = jfe.nextElement();
                String entryName = ((JarEntry) o).toString();

                // If this is one of the license info files contined in the jar
                // then we need to decrypted and use it.
                if (entryName.startsWith("psdi/app/signature/apps/")
                        && (entryName.endsWith(".class") || entryName.endsWith(".key"))) {
                    // The entry is read through the class loader rather than through jf.
                    InputStream is = this.getClass().getClassLoader().getResourceAsStream(entryName);
                    int b;
                    // The TreeMap keyed by position keeps the bytes in read order, so the copy
                    // loop below rebuilds them in sequence; for example, three bytes are stored
                    // under keys 0, 1 and 2.
                    TreeMap<Integer, Byte> inBytesHash = new TreeMap<Integer, Byte>();
                    // collect the bytes in a map since the entry size is not
                    // known in advance
                    int numBytes = 0;
                    while ((b = is.read()) > -1) {
                        byte oneByte = (byte) b;
                        inBytesHash.put(new Integer(numBytes), new Byte(oneByte));
                        numBytes++;
                    }
                    byte[] inbytes = new byte[numBytes];
                    numBytes = 0;
                    // convert the map to byte[]
                    Iterator<Integer> hi = inBytesHash.keySet().iterator();
                    while (hi.hasNext()) {
                        Object key = hi.next();
                        Byte oneByte = inBytesHash.get(key);
                        inbytes[numBytes] = oneByte;
                        numBytes++;
                    }
                    String inString = null;
                    try {
                        inString = pkgCipher.decData(inbytes);
                    } catch (Exception e) {
                        throw new MXSystemException("system", "PkgBadFormat");
                    }
                    StringTokenizer tok = new StringTokenizer(inString, ",");
                    while (tok.hasMoreTokens()) {
                        String temp = tok.nextToken();
                        if (temp.startsWith("PRODUCTKEY=")) {

                            // Keys are stored as decrypted, not uppercased; getString uppercases
                            // them when it copies them into productKeysSet.
                            productKeys.add(temp.substring(11));
                        }
                    }

                }
            }
        }
    }

}// Version end
