/* Stand-in for the platform's database connection key: names whose connection it is. */
package psdi.security;

public class ConnectionKey
{
	private final UserInfo userInfo;

	public ConnectionKey(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}
}
