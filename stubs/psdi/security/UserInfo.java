/* Stand-in for the platform's signed-in user: name, person, locale, time zone and connection key. */
package psdi.security;

import java.util.Locale;
import java.util.TimeZone;

public class UserInfo
{
	private final String userName;
	private final String personId;
	private final Locale locale;
	private final TimeZone timeZone;
	private final ConnectionKey connectionKey = new ConnectionKey(this);

	public UserInfo(String userName, String personId, Locale locale, TimeZone timeZone)
	{
		this.userName = userName;
		this.personId = personId;
		this.locale = locale;
		this.timeZone = timeZone;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPersonId()
	{
		return personId;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public ConnectionKey getConnectionKey()
	{
		return connectionKey;
	}

	public String getLoginUserName()
	{
		return userName;
	}

	/** The language code of the user's locale, upper case. */
	public String getLangCode()
	{
		return locale.getLanguage().toUpperCase();
	}
}
