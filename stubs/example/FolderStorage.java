/*
 * Stands in for a site's own attachment storage (the class that mxe.attachmentstorage names): it keeps each
 * attachment as the file ID-NAME (the document link's unique id, the file name) in the folder that the setting
 * example.storage.folder names (default data/storage), and adds a line "NAME CONTENTTYPE SIZE" to index.txt there.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.oslc.provider.AttachmentStorage;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class FolderStorage extends AttachmentStorage
{
	private final File folder;

	public FolderStorage()
	{
		String name = MXServer.getMXServer().getProperty("example.storage.folder");
		folder = new File(name == null ? "data/storage" : name);
	}

	public String getAttachmentQualifiedName(MboRemote doclink, String fileName) throws MXException, RemoteException
	{
		return new File(folder, doclink.getUniqueIDValue() + "-" + fileName).getPath();
	}

	public void createAttachment(String qualifiedName, byte[] data, String contentType) throws MXException
	{
		try
		{
			Files.createDirectories(folder.toPath());
			Files.write(new File(qualifiedName).toPath(), data);
			Files.writeString(new File(folder, "index.txt").toPath(), qualifiedName + " " + contentType + " " + data.length + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			throw new MXSystemException("system", "io", e);
		}
	}
}
