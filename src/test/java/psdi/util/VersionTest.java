/*
 * Tests Version's version report in two ways. Some tests run it as a separate JVM in a prepared
 * folder. Others call its static methods inside the test server. site() writes a properties file
 * pointing at an H2 database, and product() writes product XML files under that folder. One test
 * first clears Version's static caches, since they hold results of earlier calls.
 */
package psdi.util;

import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import psdi.server.DBManager;
import psdi.server.MXServer;

public class VersionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The opening of every report; what follows depends on database variables and product files.
	 */
	private static final String BASE = Version.productName + " " + Version.getProductVersion() + " Build 20220823-0909 DB Build V7613-344";

	/**
	 * Writes an H2 properties file with user sa and an empty password into a fresh folder and
	 * returns that folder.
	 */
	private File site(String url) throws Exception
	{
		File dir = tmp.newFolder();
		Files.writeString(new File(dir, "maximo.properties").toPath(),
				"mxe.db.driver=org.h2.Driver\nmxe.db.url=" + url + "\nmxe.db.user=sa\nmxe.db.password=\n");
		return dir;
	}

	private static void product(File dir, String file, String name, String varName, String extra) throws Exception
	{
		new File(dir, "product").mkdirs();
		Files.writeString(new File(dir, "product/" + file).toPath(), "<product><name>" + name + "</name><major>1</major><minor>2</minor>"
				+ "<modlevel>3</modlevel><patch>4</patch><build>B</build><dbversion>D</dbversion><dbmaxvarname>" + varName
				+ "</dbmaxvarname>" + extra + "</product>");
	}

	/**
	 * Runs Version with the same java binary and class path, with dir as the working directory and
	 * stderr discarded. It returns trimmed stdout, which is read fully before waitFor so the child
	 * cannot block on a full pipe.
	 */
	private static String version(File dir, String... args) throws Exception
	{
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "psdi.util.Version";
		System.arraycopy(args, 0, command, 4, args.length);
		Process p = new ProcessBuilder(command).directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	@Test
	public void commandLineReportHasGates() throws Exception
	{
		// A file-based H2 database under the temp folder lets the child process see the tables
		// this test creates.
		String url = "jdbc:h2:" + tmp.getRoot().getAbsolutePath() + "/db";
		File dir = site(url);
		try (Connection con = DriverManager.getConnection(url, "sa", ""))
		{
			con.createStatement().execute("create table maxvars (varname varchar(18), varvalue varchar(512))");
			con.createStatement().execute("insert into maxvars values ('PLAINDB', '1'), ('MT_MAXUPG', '1')");
		}
		// Plain's variable is in the database, Keyed also asks for a license check, and Absent's
		// variable is not in the database.
		product(dir, "plain.xml", "Plain", "PLAINDB", "");
		product(dir, "keyed.xml", "Keyed", "PLAINDB", "<checklicense>1</checklicense>");
		product(dir, "absent.xml", "Absent", "NOTINDB", "");

		// With the database, the report adds the part tied to MT_MAXUPG and lists Plain only;
		// Keyed and Absent are both left out.
		assertEquals(BASE + " MT DB Build V7613-05 HFDB Build HF7613-67,\nPlain 1.2.3.4 Build B DB Build D", version(dir, "-k" + dir));
		// With -d0 the database part is dropped, and Absent is listed as well. Keyed is still left
		// out.
		String noDb = version(dir, "-k" + dir, "-d0");
		assertTrue(noDb, noDb.startsWith(BASE + " HFDB Build HF7613-67,\n"));
		assertTrue(noDb.contains("Absent 1.2.3.4") && noDb.contains("Plain 1.2.3.4") && !noDb.contains("Keyed"));
	}

	@Test
	public void missingFolderPrintsMessageThenReport() throws Exception
	{
		// A bare -k in a folder with no product files prints the not-found message and then the
		// report.
		String out = version(tmp.getRoot(), "-k");
		assertTrue(out, out.startsWith("BMXAA6941E - Information about the version was not found.\n" + BASE));
	}

	@Test
	public void serverPathReadsClasspathProducts() throws Exception
	{
		sql("delete from maxvars", "insert into maxvars values ('SPATIALDBVERSION', 'V7612-10')");
		// Clears the static caches so getString rebuilds from the class path products and the
		// seeded variable.
		Version.versionStr = null;
		Version.propdir = null;
		Version.allProductInfo.clear();
		Version.allProductInfoWithoutProductKeyCheck.clear();

		assertEquals(BASE + " HFDB Build HF7613-67,\nSpatial 7.6.1.2 Build 20220101-0101 DB Build V7612-10", Version.getString());
		// Licensed appears only in the map built without the product key check.
		assertTrue(Version.getAllProductInfoWithoutProductKeyCheck().containsKey("Licensed"));
		assertFalse(Version.getAllProductInfo().containsKey("Licensed"));
		assertEquals(2, Version.getStringForHelpAboutDialog().length);
	}

	@Test
	public void staticFactsAndConnection() throws Exception
	{
		assertEquals("V7613-344", Version.getLastRelDBBuildString(Version.lastReleaseDBbuilds));
		assertEquals("HF7613-67", Version.getHFDBBuildString(false));
		assertNull(Version.getHFDBBuildString(true));

		// checkMaxVarInDB is true for a variable present in the table and false for one that is
		// not.
		sql("delete from maxvars", "insert into maxvars values ('MT_MAXUPG', '1')");
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		assertTrue(Version.checkMaxVarInDB("MT_MAXUPG", con));
		assertFalse(Version.checkMaxVarInDB("OTHER", con));

		// getConnection reads the properties under propdir, here an in-memory H2 database;
		// try-with-resources closes it.
		Version.propdir = site("jdbc:h2:mem:other").getPath();
		try (Connection own = Version.getConnection())
		{
			assertNotNull(own);
		}
	}
}
