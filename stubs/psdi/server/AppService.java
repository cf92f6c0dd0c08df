/* Stand-in for the platform's application service: a named service of the server that owns business objects. */
package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class AppService implements MboServerInterface
{
	public MXServer getMXServer()
	{
		return MXServer.getMXServer();
	}

	public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException
	{
		return getMXServer().getMboSet(objectName, userInfo);
	}

	public MboSetInfo getMboSetInfo(String objectName) throws MXException
	{
		return getMXServer().getMboSetInfo(objectName);
	}
}
