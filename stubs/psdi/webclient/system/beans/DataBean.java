/*
 * Stand-in for the web client's data bean: a dialog or table of an application over a record set. The host
 * wires it (setup) with its application instance, client session and set. The bean keeps its own current
 * record: the one it inserted, else the set's current one; a table bean's refreshTable goes back to the set's.
 * getList(ATTR), the value list of an attribute, is the current record's relationship named ATTR, sorted by
 * ATTR, or null when the object has no such relationship. validate() refuses a current record whose required
 * field (a NOT NULL column) is empty.
 */
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

public class DataBean
{
	protected AppInstance app;
	protected WebClientSession clientSession;
	protected MboSetRemote mboSetRemote;
	private MboRemote current;

	public void setup(AppInstance app, WebClientSession clientSession, MboSetRemote mboSetRemote)
	{
		this.app = app;
		this.clientSession = clientSession;
		this.mboSetRemote = mboSetRemote;
	}

	/** Opens the bean: its set works for the application. */
	public void initialize() throws MXException, RemoteException
	{
		mboSetRemote.setApp(app.getId());
	}

	/** Adds a record to the set and makes it the bean's current one. */
	public void insert() throws MXException, RemoteException
	{
		current = mboSetRemote.add();
	}

	/** OK: the dialog closes (1) when its record is valid. */
	public int execute() throws MXException, RemoteException
	{
		validate();
		return 1;
	}

	/** Cancel: the set drops its unsaved changes and the dialog closes (1). */
	public int cancelDialog() throws MXException, RemoteException
	{
		mboSetRemote.reset();
		return 1;
	}

	public MboSetRemote getMboSet() throws MXException, RemoteException
	{
		return mboSetRemote;
	}

	public MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		return mboSetRemote;
	}

	public MboRemote getMbo() throws RemoteException
	{
		return current != null ? current : mboSetRemote.getMbo();
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		return mboSetRemote.getMbo(index);
	}

	public void setValue(String attribute, String value) throws MXException, RemoteException
	{
		getMbo().setValue(attribute, value);
	}

	public String getString(String attribute) throws MXException, RemoteException
	{
		return getMbo().getString(attribute);
	}

	public boolean getBoolean(String attribute) throws MXException, RemoteException
	{
		return getMbo().getBoolean(attribute);
	}

	public MboSetRemote getList(String attribute) throws MXException, RemoteException
	{
		if (mboSetRemote.getMboSetInfo().getRelationInfo(attribute) == null)
			return null;
		MboSetRemote list = getMbo().getMboSet(attribute);
		list.setOrderBy(attribute);
		return list;
	}

	public void refreshTable()
	{
		current = null;
	}

	public void validate() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo == null)
			return;
		for (MboValueInfo attribute : mboSetRemote.getMboSetInfo().getAttributes())
		{
			if (attribute.isRequired() && mbo.isNull(attribute.getName()))
				throw new MXApplicationException("system", "null", new Object[] { mboSetRemote.getName() + "." + attribute.getName() });
		}
	}
}
