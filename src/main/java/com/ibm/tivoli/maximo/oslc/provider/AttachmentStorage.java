package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Where attachments are kept. A site names its own storage, a subclass with a public no-argument constructor,
 * in mxe.attachmentstorage; it names each attachment and stores its bytes.
 * <p>
 * The allowed file extensions (lower case) are set once for all storages; no set (the setting absent) allows
 * every extension. The printable types are those a browser shows and prints as they are: PDF, plain text,
 * HTML, rich text and the common image formats.
 */
public abstract class AttachmentStorage
{
	private static final Set<String> PRINTABLE = Set.of("pdf", "txt", "htm", "html", "rtf", "gif", "jpg", "jpeg", "png", "bmp", "tif", "tiff");

	/**
	 * Shared by all storages: null allows every extension.
	 */
	private static Set<String> allowedExts;

	public static void setAllowedExtsSet(Set<String> exts)
	{
		allowedExts = exts;
	}

	public static boolean isAllowedType(String ext)
	{
		// The extension is lower-cased first, so the set must hold lower-case entries.
		return allowedExts == null || allowedExts.contains(ext.toLowerCase());
	}

	public static boolean isPrintable(String ext)
	{
		// Compared in lower case against a fixed, unmodifiable set.
		return PRINTABLE.contains(ext.toLowerCase());
	}

	/** The name under which this storage keeps the attachment of the document link with that file name. */
	public abstract String getAttachmentQualifiedName(MboRemote doclink, String fileName) throws MXException, RemoteException;

	/** Stores the attachment's bytes under its qualified name. */
	public abstract void createAttachment(String qualifiedName, byte[] data, String contentType) throws MXException, RemoteException;
}
