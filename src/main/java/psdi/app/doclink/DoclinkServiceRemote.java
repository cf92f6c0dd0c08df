package psdi.app.doclink;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The document link service (DOCLINK in MAXSERVICE).
 */
public interface DoclinkServiceRemote
{
	/** The default folder of the document type, or null when it names none. */
	String getDefaultFilePath(String doctype, UserInfo userInfo) throws MXException, RemoteException;
}
