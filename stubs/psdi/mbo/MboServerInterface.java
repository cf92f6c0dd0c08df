/* Stand-in for the platform's server interface as the business objects see it. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboServerInterface
{
	MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

	MboSetInfo getMboSetInfo(String objectName) throws MXException;
}
