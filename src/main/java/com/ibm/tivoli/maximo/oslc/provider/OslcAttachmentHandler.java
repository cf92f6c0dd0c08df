package com.ibm.tivoli.maximo.oslc.provider;

import java.net.URLConnection;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The REST layer's handling of attachments.
 */
public class OslcAttachmentHandler
{
	/** The MIME type of a document link's attachment, from the extension of its document name (URLNAME); binary when unknown. */
	public static String getContentTypeFrom(MboRemote doclink) throws MXException, RemoteException
	{
		// Guessed from the extension through the JDK's file name map; null when the extension is
		// unknown.
		String type = URLConnection.guessContentTypeFromName(doclink.getString("urlname"));
		return type == null ? "application/octet-stream" : type;
	}
}
