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
	private String insertSite;
	private String insertOrg;
	private boolean interactive = true;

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

	public com.ibm.icu.util.ULocale getICULocale()
	{
		return com.ibm.icu.util.ULocale.forLocale(locale);
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public ConnectionKey getConnectionKey()
	{
		return connectionKey;
	}

	/** The site where the user's new records go. */
	public String getInsertSite()
	{
		return insertSite;
	}

	public void setInsertSite(String insertSite)
	{
		this.insertSite = insertSite;
	}

	/** The organization of the insert site. */
	public String getInsertOrg()
	{
		return insertOrg;
	}

	public void setInsertOrg(String insertOrg)
	{
		this.insertOrg = insertOrg;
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

	/** False while the user is not at a screen to answer questions. */
	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	/** Whether the user is at a screen to answer questions. */
	public boolean isInteractive()
	{
		return interactive;
	}
}
