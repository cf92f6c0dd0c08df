/*
 * Stand-in for the platform's question to the user: an application error that a dialog (named by its id)
 * asks as yes, no or cancel. No user interface answers here, so it ends the call like any error.
 */
package psdi.util;

public class MXApplicationYesNoCancelException extends MXApplicationException
{
	public MXApplicationYesNoCancelException(String id, String group, String key, Object[] params)
	{
		super(group, key, params);
	}
}
