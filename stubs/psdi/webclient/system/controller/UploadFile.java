/*
 * Stand-in for the web client's uploaded file. The host makes it from the chosen file's name, as the browser
 * hands it in (with or without the client's folder), and its bytes. writeToDisk writes the bytes into the folder
 * set by setDirectoryName as NAME.part; save() puts that in place as NAME (replacing a file of that name);
 * deleteFileOnDisk removes what was written.
 */
package psdi.webclient.system.controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadFile
{
	private final String fullFileName;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private File directory;
	private File written;

	public UploadFile(String fullFileName, byte[] data)
	{
		this.fullFileName = fullFileName;
		bytes.writeBytes(data);
	}

	/** The name as handed in. */
	public String getFullFileName()
	{
		return fullFileName;
	}

	/** The name without the client's folder. */
	public String getFileName()
	{
		return fullFileName.substring(Math.max(fullFileName.lastIndexOf('/'), fullFileName.lastIndexOf('\\')) + 1);
	}

	public void setDirectoryName(String directoryName)
	{
		directory = new File(directoryName);
	}

	public void writeToDisk() throws IOException
	{
		Files.createDirectories(directory.toPath());
		File part = new File(directory, getFileName() + ".part");
		Files.write(part.toPath(), bytes.toByteArray());
		written = part;
	}

	/** Where the file is stored on the server, once written; else empty. */
	public String getAbsoluteFileName()
	{
		return written == null ? "" : new File(directory, getFileName()).getAbsolutePath();
	}

	public void save() throws IOException
	{
		File target = new File(directory, getFileName());
		Files.move(written.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		written = target;
	}

	public void deleteFileOnDisk()
	{
		if (written != null)
			written.delete();
	}

	public ByteArrayOutputStream getFileOutputStream()
	{
		return bytes;
	}
}
