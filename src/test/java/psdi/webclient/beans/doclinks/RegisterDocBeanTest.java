/*
 * Tests RegisterDocBean, the dialog that adds an attachment row to a work order. Most cases go
 * through the example attach and cancel commands, whose output prints the resulting field values.
 * Each test starts with work order W1 holding one attachment, and the default document folder
 * points into a temp folder; @After restores the server properties the tests change. Cases cover
 * opening the dialog, uploads into doctype or default folders or a pluggable storage, refused
 * names and extensions, print-through-link rules, registering a path without upload, web and DMS
 * addresses, and cancel.
 */
package psdi.webclient.beans.doclinks;

import static example.Site.run;
import static example.Site.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

public class RegisterDocBeanTest
{
	/**
	 * Selects the test work order, both for command arguments and for doclinks().
	 */
	private static final String WO = "wonum='W1'";
	private static final MXServer SERVER = MXServer.getMXServer();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File defDir;
	private final String defPath = SERVER.getProperty("mxe.doclink.doctypes.defpath");
	private final String exts = SERVER.getProperty("mxe.doclink.doctypes.allowedFileExtensions");

	@Before
	public void rows() throws Exception
	{
		// The row with id 0 is the existing attachment, so counts in the tests start at 1.
		sql("delete from doclinks", "delete from workorder", "delete from doctypes where doctype = 'Tests'",
				"insert into workorder (workorderid, wonum, siteid) values (901, 'W1', 'S1')",
				"insert into doclinks (doclinksid, ownertable, ownerid, app, urlname) values (0, 'WORKORDER', 901, 'WOTRACK', 'old.pdf')");
		// The folder is not created here; tests check whether an upload created it.
		defDir = new File(tmp.getRoot(), "def");
		SERVER.setProperty("mxe.doclink.doctypes.defpath", defDir.getPath());
	}

	@After
	public void settings()
	{
		SERVER.setProperty("mxe.doclink.doctypes.defpath", defPath);
		SERVER.setProperty("mxe.doclink.doctypes.allowedFileExtensions", exts);
		SERVER.setProperty("mxe.attachmentstorage", null);
		SERVER.setProperty("example.storage.folder", null);
	}

	/**
	 * Prefixes the app, object and selection arguments, then appends field=value pairs.
	 */
	private static String attach(String... fields)
	{
		String[] args = new String[4 + fields.length];
		System.arraycopy(new String[] { "attach", "WOTRACK", "WORKORDER", WO }, 0, args, 0, 4);
		System.arraycopy(fields, 0, args, 4, fields.length);
		return run(args);
	}

	/** A local file chosen for the upload: file=PATH. */
	private String file(String name, String text) throws Exception
	{
		File f = new File(tmp.newFolder(), name);
		Files.writeString(f.toPath(), text);
		return "file=" + f.getPath();
	}

	/**
	 * Returns the DOCLINKS relationship of a freshly fetched W1.
	 */
	private static MboSetRemote doclinks() throws Exception
	{
		MboSetRemote wos = SERVER.getMboSet("WORKORDER", SERVER.getSystemUserInfo());
		wos.setWhere(WO);
		return wos.getMbo(0).getMboSet("DOCLINKS");
	}

	/**
	 * Messages the session shows are printed into shown, tagged with the "open" event. The page is
	 * opened after setup so initialize has a page it can close.
	 */
	private static RegisterDocBean dialog(MboSetRemote doclinks, AppInstance app, ByteArrayOutputStream shown)
	{
		WebClientSession session = new WebClientSession(new MXSession(SERVER.getSystemUserInfo()), new PrintStream(shown, true));
		session.setCurrentEvent("open");
		RegisterDocBean bean = new RegisterDocBean();
		bean.setup(app, session, doclinks);
		app.openPage("registerdoc");
		return bean;
	}

	@Test
	public void openingAddsRowWithAppAndFirstDocType() throws Exception
	{
		MboSetRemote doclinks = doclinks();
		RegisterDocBean bean = dialog(doclinks, new AppInstance("wotrack"), new ByteArrayOutputStream());
		// initialize adds a row, making the count 2. The app is stored in upper case although the
		// instance was named in lower case. The doctype is Attachments, and the owner table and id
		// come from W1.
		bean.initialize();
		assertEquals(2, doclinks.count());
		assertEquals("WOTRACK Attachments WORKORDER 901", bean.getString("app") + " " + bean.getString("doctype") + " "
				+ bean.getString("ownertable") + " " + bean.getString("ownerid"));
	}

	@Test
	public void openingWithoutAddRightsShowsMessageClosesDialogAndAddsNothing() throws Exception
	{
		MboSetRemote doclinks = doclinks();
		// Without add rights, initialize throws, shows the message under the open event, closes
		// the page and adds no row.
		doclinks.setFlag(MboSet.NOADD, true);
		AppInstance app = new AppInstance("WOTRACK");
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		try
		{
			dialog(doclinks, app, shown).initialize();
			fail();
		}
		catch (MXException e)
		{
			assertEquals("system#noadd [DOCLINKS]", e.getMessage());
		}
		assertEquals("open: system#noadd [DOCLINKS]", shown.toString().trim());
		assertNull(app.getCurrentPage());
		assertEquals(1, doclinks.count());
	}

	@Test
	public void uploadWritesFileIntoDocTypeFolderElseIntoPropertyFolder() throws Exception
	{
		File typeDir = new File(tmp.getRoot(), "tests");
		// The Tests doctype names its own folder. The upload is written there, with URLNAME
		// holding the chosen path and NEWURLNAME the absolute stored path.
		sql("insert into doctypes values ('Tests', '" + typeDir + "')");
		String chosen = file("manual.pdf", "pump manual");
		String out = attach("doctype=Tests", chosen);
		File stored = new File(typeDir, "manual.pdf");
		assertTrue(out, out.contains("  URLNAME=" + chosen.substring(5) + "  NEWURLNAME=" + stored.getAbsolutePath() + "  "));
		assertEquals("pump manual", Files.readString(stored.toPath()));
		// Without a doctype the row gets Attachments and the file lands in the default folder.
		assertTrue(attach(file("notes.txt", "x")).contains("DOCTYPE=Attachments"));
		assertTrue(new File(defDir, "notes.txt").isFile());
	}

	@Test
	public void badNamesAndExtensionsAreRefusedAndLeaveNoFile() throws Exception
	{
		// A # in the name and a leading dot are refused. An extension not allowed is refused with
		// the extension followed by the allowed list.
		assertEquals("error: doclink#errorattachdocinvalidchars [#]", attach(file("a#b.pdf", "x")));
		assertEquals("error: doclink#errordoclinkinvalidleadingchars [.]", attach(file(".b.pdf", "x")));
		assertTrue(attach(file("setup.exe", "x")).startsWith("error: doclink#errordoclinkinvalidextension [exe, pdf,"));
		// No refused file is written and no row is added.
		assertEquals(0, defDir.list().length);
		assertEquals(1, doclinks().count());
	}

	@Test
	public void printThroughLinkRefusesNonPrintableTypeUnlessAttachmentsAreOnMainPage() throws Exception
	{
		String zip = file("logs.zip", "x");
		// A zip with print-through-link is refused in WOTRACK but accepted under VIEWSR; a pdf is
		// accepted.
		assertEquals("error: doclink#errorprintthrulink", attach("printthrulink=Y", zip));
		assertTrue(run("attach", "VIEWSR", "WORKORDER", WO, "printthrulink=Y", zip).contains("APP=VIEWSR"));
		assertTrue(attach("printthrulink=Y", file("report.pdf", "x")).contains("PRINTTHRULINK=Y"));
	}

	@Test
	public void registersPathWithoutUpload() throws Exception
	{
		// Without upload, URLNAME gets a capital first letter and NEWURLNAME becomes ./ plus the
		// file name. Extension rules still apply, and no folder is created.
		assertTrue(attach("upload=N", "urlname=share/manuals/pump.PDF").contains("  URLNAME=Share/manuals/pump.PDF  NEWURLNAME=./pump.PDF  "));
		assertEquals("error: doclink#errordoclinkinvalidextension [exe, " + SERVER.getProperty("mxe.doclink.doctypes.allowedFileExtensions") + "]",
				attach("upload=N", "urlname=share/setup.exe"));
		assertFalse(defDir.exists());
	}

	@Test
	public void registersBareNameOrOtherStylePathAndEmptyNameWithoutCrash() throws Exception
	{
		assertTrue(attach("upload=N", "urlname=pump.pdf").contains("  URLNAME=Pump.pdf  NEWURLNAME=./Pump.pdf  "));
		// A backslash path keeps only its last segment.
		assertTrue(attach("upload=N", "urlname=C:\\docs\\pump.pdf").contains("  NEWURLNAME=./pump.pdf  "));
		// With upload left unset, a bare name is registered the same way as with upload=N.
		assertTrue(attach("urlname=pump.pdf").contains("  URLNAME=Pump.pdf  NEWURLNAME=./Pump.pdf  "));
		RegisterDocBean bean = dialog(doclinks(), new AppInstance("WOTRACK"), new ByteArrayOutputStream());
		bean.initialize();
		bean.setValue("upload", "N");
		// An empty name with upload N executes without an exception and returns 1.
		assertEquals(1, bean.execute());
	}

	@Test
	public void failedWriteIsAnErrorAndNoExtensionListAllowsEveryType() throws Exception
	{
		String chosen = file("manual.pdf", "x");
		// The default folder is placed under a regular file, so it cannot be created. The attach
		// fails with system#io and no row is saved.
		SERVER.setProperty("mxe.doclink.doctypes.defpath", chosen.substring(5) + "/sub");
		assertEquals("error: system#io", attach(chosen));
		assertEquals(1, doclinks().count());
		SERVER.setProperty("mxe.doclink.doctypes.defpath", defDir.getPath());
		// With no extension list, every extension, exe included, is accepted.
		SERVER.setProperty("mxe.doclink.doctypes.allowedFileExtensions", null);
		assertTrue(attach(file("setup.exe", "x")).contains("  NEWURLNAME=" + new File(defDir, "setup.exe").getAbsolutePath() + "  "));
	}

	@Test
	public void customStorageRegistersPathWithoutUpload()
	{
		// With a custom storage set, registering without upload leaves its folder uncreated.
		SERVER.setProperty("mxe.attachmentstorage", "example.FolderStorage");
		SERVER.setProperty("example.storage.folder", new File(tmp.getRoot(), "store").getPath());
		assertTrue(attach("upload=N", "urlname=share/pump.pdf").contains("  URLNAME=Share/pump.pdf  NEWURLNAME=./pump.pdf  "));
		assertFalse(new File(tmp.getRoot(), "store").exists());
	}

	@Test
	public void customStorageReceivesTheBytes() throws Exception
	{
		File store = new File(tmp.getRoot(), "store");
		SERVER.setProperty("mxe.attachmentstorage", "example.FolderStorage");
		SERVER.setProperty("example.storage.folder", store.getPath());
		// The storage gets the bytes under a name ending in "-pumpmanual.pdf", with the space
		// removed. Both URL fields hold the stored path, and index.txt records path, type and the
		// 11 bytes of "pump manual".
		String out = attach(file("pump manual.pdf", "pump manual"));
		File[] stored = store.listFiles((dir, name) -> name.endsWith("-pumpmanual.pdf"));
		assertEquals(1, stored.length);
		assertEquals("pump manual", Files.readString(stored[0].toPath()));
		assertTrue(out, out.contains("  URLNAME=" + stored[0].getPath() + "  NEWURLNAME=" + stored[0].getPath() + "  "));
		assertEquals(stored[0].getPath() + " application/pdf 11\n", Files.readString(new File(store, "index.txt").toPath()));
		assertFalse(defDir.exists());
	}

	@Test
	public void webAddressIsStoredSanitizedAndDmsPassesThrough()
	{
		// For WWW the script element is stripped and the query is kept; a DMS address is stored
		// unchanged, markup included.
		String out = attach("urltype=WWW", "urlname=https://example.com/pump<script>alert(1)</script>?a=1");
		assertTrue(out, out.contains("URLTYPE=WWW  URLNAME=https://example.com/pump?a=1  "));
		assertTrue(attach("urltype=DMS", "urlname=DMS:4711/<b>").contains("URLTYPE=DMS  URLNAME=DMS:4711/<b>  "));
	}

	@Test
	public void cancelRemovesEmptyRowAndOwnerKeepsItsAttachments() throws Exception
	{
		// Cancel prints a single line, the existing row, and the attachment count stays 1.
		String out = run("cancel", "WOTRACK", "WORKORDER", WO);
		assertTrue(out, out.startsWith("DOCLINKSID=0  ") && !out.contains("\n"));
		assertEquals(1, doclinks().count());
	}
}
