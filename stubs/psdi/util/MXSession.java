/* Stand-in for the platform's client session of a signed-in user: the user, the locale and the server it reaches. */
package psdi.util;

import java.util.Locale;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;

public class MXSession
{
	private final UserInfo userInfo;

	public MXSession(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public Locale getLocale()
	{
		return userInfo.getLocale();
	}

	public MXServerRemote getMXServerRemote()
	{
		return MXServer.getMXServer();
	}
}
