/* Stand-in for the platform's record set interface. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboSetRemote
{
	String getName() throws RemoteException;

	MboSetInfo getMboSetInfo() throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	String getApp() throws RemoteException;

	void setApp(String app) throws RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	MboRemote getMbo() throws RemoteException;

	int count() throws MXException, RemoteException;

	boolean isEmpty() throws MXException, RemoteException;

	void setWhere(String where) throws RemoteException;

	String getWhere() throws RemoteException;

	void setOrderBy(String orderBy) throws MXException, RemoteException;

	String getOrderBy() throws RemoteException;

	void reset() throws MXException, RemoteException;

	MboRemote add() throws MXException, RemoteException;

	MboRemote addAtIndex(long accessModifier, int index) throws MXException, RemoteException;

	MboRemote getZombie() throws RemoteException;

	String getDefaultValue(String attribute) throws MXException, RemoteException;

	void setDefaultValue(String attribute, String value) throws MXException, RemoteException;

	void canAdd() throws MXException;

	void checkMethodAccess(String methodName) throws MXException;

	void deleteAndRemove(MboRemote mbo, long accessModifier) throws MXException, RemoteException;

	boolean toBeSaved() throws RemoteException;

	void save() throws MXException, RemoteException;

	void setFlag(long flag, boolean state) throws RemoteException;

	boolean isFlagSet(long flag) throws RemoteException;

	void close() throws MXException, RemoteException;

	boolean isClosed() throws RemoteException;

	MboRemote addAtEnd() throws MXException, RemoteException;

	boolean notExist() throws MXException, RemoteException;

	MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

	Vector<MboRemote> getSelection() throws RemoteException;

	MboRemote add(long accessModifier) throws MXException, RemoteException;

	void copy(MboSetRemote target) throws MXException, RemoteException;

	void deleteAll() throws MXException, RemoteException;

	void deleteAll(long accessModifier) throws MXException, RemoteException;

	void undeleteAll() throws MXException, RemoteException;

	void deleteAndRemoveAll() throws MXException, RemoteException;

	String getUserName() throws RemoteException;

	String getUserWhere() throws RemoteException;

	void setUserWhere(String where) throws RemoteException;

	void setUserWhereAfterParse(String where) throws MXException, RemoteException;

	void setQbe(String attribute, String expression) throws MXException, RemoteException;

	void setQbe(String[] attributes, String expression) throws MXException, RemoteException;

	String getQbeWhere() throws MXException, RemoteException;

	void setQbeOperatorOr() throws RemoteException;

	void resetQbe() throws RemoteException;

	void cleanup() throws MXException, RemoteException;

	void remove(MboRemote mbo) throws MXException, RemoteException;

	void save(long accessModifier) throws MXException, RemoteException;

	String getCompleteWhere() throws MXException, RemoteException;
}
