/* Stand-in for the platform's record interface. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Declares only some of the platform's record interface methods, so code written against this stub
 * can call only these.
 */
public interface MboRemote
{
	String getName() throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	MboSetRemote getMboSet(String name) throws MXException, RemoteException;

	MboSetRemote getMboSet(String tempRelName, String objectName, String where) throws MXException, RemoteException;

	String getString(String attribute) throws MXException, RemoteException;

	int getInt(String attribute) throws MXException, RemoteException;

	long getLong(String attribute) throws MXException, RemoteException;

	double getDouble(String attribute) throws MXException, RemoteException;

	boolean getBoolean(String attribute) throws MXException, RemoteException;

	Date getDate(String attribute) throws MXException, RemoteException;

	boolean isNull(String attribute) throws MXException, RemoteException;

	void setValue(String attribute, String value) throws MXException, RemoteException;

	long getUniqueIDValue() throws MXException, RemoteException;

	MboRemote copy(MboSetRemote target) throws MXException, RemoteException;

	MboRemote duplicate() throws MXException, RemoteException;

	void delete() throws MXException, RemoteException;

	boolean toBeAdded() throws RemoteException;

	boolean toBeDeleted() throws RemoteException;

	boolean isModified() throws RemoteException;

	String getString(String attribute, String langCode) throws MXException, RemoteException;

	float getFloat(String attribute) throws MXException, RemoteException;

	void setValue(String attribute, int value) throws MXException, RemoteException;

	void setValue(String attribute, boolean value) throws MXException, RemoteException;

	void setMLValue(String attribute, String langCode, String value, long accessModifier) throws MXException, RemoteException;

	void copyValue(MboRemote source, String[] sourceAttributes, String[] attributes, long accessModifier) throws MXException, RemoteException;

	boolean isNew() throws RemoteException;

	String getUniqueIDName() throws RemoteException;

	MboSetRemote getThisMboSet() throws RemoteException;

	void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, boolean value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, Date value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, int value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, long value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, double value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, Date value) throws MXException, RemoteException;

	void setValue(String attribute, long value) throws MXException, RemoteException;

	void setValueNull(String attribute, long accessModifier) throws MXException, RemoteException;

	void setFieldFlag(String attribute, long flag, boolean state) throws MXException, RemoteException;

	boolean isModified(String attribute) throws MXException, RemoteException;

	void delete(long accessModifier) throws MXException, RemoteException;
}
