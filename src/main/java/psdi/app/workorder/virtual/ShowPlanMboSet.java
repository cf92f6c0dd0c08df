package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import psdi.app.ipc.IpcBomSetRemote;
import psdi.app.ipc.virtual.IpcSelectedPartsSetRemote;
import psdi.app.workorder.WO;
import psdi.app.workorder.WORemote;
import psdi.common.parse.ParserServiceRemote;
import psdi.iface.mic.IntegrationContext;
import psdi.mbo.DBShortcut;
import psdi.mbo.FauxMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetListenable;
import psdi.mbo.MboSetListener;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueListener;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class ShowPlanMboSet extends FauxMboSet implements ShowPlanMboSetRemote, MboSetListener {

    /** This is the name of the set.  */
    protected String name = null;

    /** This is the name of the relationship used to reach the plan sets.  */
    protected String relationship = null;

    /** This tells the fetchMbos method whether or not it needs to
     sort the combined set of Mbos. Once fetchMbos is executed after the
     reset method sets this variable to true then it is set to false.
     This allows the fetchMbos Method to be called multiple times but only
     sort the first time.
    */
    protected boolean compareOrderBy = true;

    protected OrderBy orderby = null;

    /** This is a reference to the current work order. It is set
     together with the owner but could be different.
    */
    protected WO currentWO = null;
    protected ChildrenSet currentChildren = null;
    protected int currentChildPos = -1;

    /**
     * Constructor
     * Constructor to setup the object.
     * @param ms is used to find the owner.
     * @param name this is the name of the set.
     * @param relationship this is the relationship name.
     * @exception RemoteException.
     */
    public ShowPlanMboSet(MboRemote ms, String name, String relationship) throws RemoteException {
        super(ms);
        this.name = name;
        this.relationship = relationship;
        orderby = new OrderBy();
    }

    /**
     * Get Mbo Name
     * Gets the name of this set.
     * @exception RemoteException
     */
    @Override
    public String getName() throws RemoteException {
        return name;
    }

    /**
     * Set owner
     * Sets the owner of the this set to a mbo. Normally this set is owned
     * by a set but since a single mbo is selected then a set is retruned
     * that only contains that mbo.
     * @param o is the owner.
     * @exception MXException
     * @exception RemoteException
     */
    @Override
    public final void setOwner(MboRemote o) throws MXException, RemoteException {
        super.setOwner(o);

        // copy the mboSetInfo from the relationship
        // this must be done after we have an ownerMbo
        setMboSetInfo(getOwner().getMboSet(relationship).getMboSetInfo());

        setCurrentWorkOrder(o);

    }
    /**
     * Set work order
     * Sets the current work order being handled by this set.
     * @exception MXException
     * @exception RemoteException
     */
    public void setCurrentWorkOrder(MboRemote o) throws MXException, RemoteException {

        // if there is a current children set then remove this set as listener,
        // also from the plan sets of the old work order and of its children.
        if (currentChildren != null) {
            currentChildren.removeListener(this);
            ((MboSetListenable) currentWO.getMboSet(relationship)).removeListener(this);
            for (int i = 0; i < currentChildren.getSize(); i++) {
                ((MboSetListenable) currentChildren.getMbo(i).getMboSet(relationship)).removeListener(this);
            }
        }

        currentWO = (WO) o;
        currentChildren = (ChildrenSet)
                          currentWO.getMboSet("CHILDREN");

        // there are no children loaded
        currentChildPos = -1;
        lastLoaded = 0;

        // the reset method will load the top work order.
        reset();

        // setup listener for work pieces.
        MboSetRemote topPlanSet = currentWO.getMboSet(relationship);
        ((MboSetListenable) topPlanSet).addListener
        (this);

        // setup listener for children work order removal actions
        currentChildren.addListener(this);

        // add listeners to the children sets.
        installChildSetListeners();

    }

    /** Go through the children sets that are already loaded and
     add a listener to them so that as they remove or add
     work pieces then this set can keep track of the changes.
     */
    private int lastLoaded = 0;
    private void installChildSetListeners() throws MXException, RemoteException {
        int numLoaded = currentChildren.getSize();
        while (lastLoaded < numLoaded) {
            // setup listener for children workpieces
            MboRemote childWO = currentChildren.getMbo(lastLoaded);
            MboSetRemote childPlanSet = childWO.getMboSet
                                        (relationship);
            ((MboSetListenable) childPlanSet).addListener
            (this);
            lastLoaded++;
        }

    }

    /**
     * Fetches MBOs
     * Fetches the necessary records for the topPlanSet set and its
     * relationships.
     * @param toRecord whhich record to fetch until.
     * @exception MXException
     * @exception RemoteException
     */
    public void fetchMbos(int toRecord) throws MXException, RemoteException {
        // do we need to sort this set? If this was just reset
        // then compareOrderBy will be true and we need to order.
        if (compareOrderBy && !orderby.isEmpty()) {
            // The 9999 bound loads essentially every row so the sort sees the whole combined list;
            // sorting only what was fetched so far would give an order that changes as more rows
            // arrive.
            fetchMbosOriginal(9999);
            mboVec = (Vector)orderby.orderMboList(mboVec);
        } else {
            fetchMbosOriginal(toRecord);
        }

        // Cleared after any fetch so later calls append in fetch order; only reset sets it back to
        // true and forces a fresh sort.
        compareOrderBy = false; // only order the first time.

    }

    /**
     * Reset set
     * Resets the curentChildren so tha everything gets fetched from
     * the start.
     * @exception MXException
     * @exception RemoteException
     */
    public void reset() throws MXException, RemoteException {
        super.reset();
        compareOrderBy = true;
        currentChildPos = -1;

    }

    private List<String> childrenWithData = null;

    private void fetchMbosOriginal(int toRecord) throws MXException, RemoteException {

        if (isClosed()) {
            System.out.println(name + ".fetchMbos - set closed, returning null");
            return;
        }

        // A position of -1 means nothing is loaded yet: the top work order's own rows go in first,
        // then children are read from position 0 onward.
        if (currentChildPos == -1) {
            //Since we start with 0 we need to get the top WO

            loadMbos(currentWO.getMboSet(relationship));
            currentChildPos++;  //Now we can have a normal looping

            // Now we will fetch the children from WO that have data.
            childrenWithData = new LinkedList<>();

            DBShortcut dbShortcut = new DBShortcut();

            // The table name comes from the relationship name, so the relationship must share its
            // name with a table that has WONUM and SITEID columns. SITEID is bound twice because
            // it appears in both the outer and inner query.
            String querySubRecords = "select distinct wonum from " + relationship.toLowerCase() + " " + "where siteid = :1 and wonum in (select distinct wonum from workorder " + "where parent = :2 and siteid = :3) ";

            try {
                SqlFormat sqlFmt = new SqlFormat(getUserInfo(), querySubRecords);
                sqlFmt.setObject(1, "WORKORDER", "SITEID", currentWO.getString("siteid"));
                sqlFmt.setObject(2, "WORKORDER", "WONUM", currentWO.getString("wonum"));
                sqlFmt.setObject(3, "WORKORDER", "SITEID", currentWO.getString("siteid"));

                dbShortcut.connect(this.getUserInfo().getConnectionKey());

                // The list holds only child work orders that have at least one row in that table,
                // so children without rows can be skipped without loading their sets.
                java.sql.ResultSet rs = dbShortcut.executeQuery(sqlFmt.format());
                while (rs.next()) {
                    childrenWithData.add(rs.getString(1));
                }

            } catch (java.sql.SQLException e) {
                Object[] params = {Integer.valueOf(e.getErrorCode()).toString()};
                currentWO.getMboLogger().error(e);
                // The SQL error code is passed on as text in the message parameters; the full
                // exception goes only to the log.
                throw new MXSystemException("system", "sql", params);
            } finally {
                // Runs on success and on failure so the connection taken above is always released.
                dbShortcut.close();
            }
        }

        MboSetRemote children = currentWO.getMboSet("CHILDREN");

        // loop through the children until the requested mbo exists
        // or we have run out of children.
        while (mboVec.size() <= toRecord) {

            // get the child, if it is null then we have looped through all of them
            MboRemote childWO = children.getMbo(currentChildPos);
            // Advanced before the null check, so a finished pass leaves the position one past the
            // end and later calls return at once until reset.
            currentChildPos++;
            if (childWO == null) {
                return;
            }

            //If there are no plans for this task then skip it
            // skip this children with no data, unless it's a duplicate of a WO that has content (even if not loaded itself)
            if (childWO.getBoolean("ISTASK") && (childrenWithData.contains(childWO.getString("wonum"))  || ((WO) childWO).getDuplicated())) {
                loadMbos(childWO.getMboSet(relationship));
            }
        }

    }

    void loadMbos(MboSetRemote wplSet) throws MXException, RemoteException {

        // Set the where clause on the workPiece lookup set so
        // only the needed work pieces are loaded.
        if (!wplSet.toBeSaved()) {
            wplSet.setWhere(getWhere());
            wplSet.reset();
        }

        // loop through the workpieces and add each mbo to mboArr
        int x = 0;
        Mbo wpl = (Mbo) wplSet.getMbo(x);
        while (wpl != null) {

            // verify that the mbo is not marked for deletion.
            // if it is do not add it to mbovec.
            if (!wpl.toBeDeleted()
                    && getFilter().satisfy(wpl)
                    && useAppWhere(wpl)
                    && !mboVec.contains(wpl)) {
                mboVec.addElement(wpl);
            }

            MboValue taskIDattr = wpl.getMboValue("TASKID");
            // A new listener is added on every pass, so loading the same set more than once
            // attaches more than one FldShowWPTaskID to a row.
            taskIDattr.addMboValueListener(new FldShowWPTaskID(taskIDattr));

            // get the next mbo
            x++;
            wpl = (Mbo) wplSet.getMbo(x);
        }

    }

    // parser setup for app where clause
    private boolean useAppWhere(Mbo wpl) throws RemoteException,
                MXException {
        // With no application where clause set, every row passes this test.
        if (applicationClause == null) {
            return true;
        }

        ParserServiceRemote psr = (ParserServiceRemote)
                                  MXServer.getMXServer().lookup("PARSER");

        return psr.getBoolean(applicationClause, wpl);
    }

    /** This method will remove work pieces.
     @param set the set contains the work pieces to be removed.
     */
    void unloadMbos(MboSetRemote set) throws MXException, RemoteException {
        int x = 0;

        Mbo wpl = (Mbo) set.getMbo(x);
        while (wpl != null){
            removeFromVector(wpl);
            x++;
            wpl = (Mbo) set.getMbo(x);
        }

        ((MboSetListenable) set).removeListener(this);
    }

    /**
     * Sets the orderby claus for the table.
     * @param orderby is the clause used to order the results.
     * @exception MXException, RemoteException.
     */
    public void setOrderBy(String orderby) throws MXException,
            RemoteException {
        this.orderby.setOrderBy(orderby);
    }

    /**
     * Returns the orderby claus for the table.
     * @exception RemoteException.
     */

    public String getOrderBy() throws RemoteException {
        return this.orderby.getOrderBy();
    }

    protected final int DEFAULT_ADD_POSITION = 0;
    protected int addPosition = DEFAULT_ADD_POSITION;

    public MboRemote addAtIndex(long ubitFlags, int index) throws MXException, RemoteException {

        // make sure the index is valid
        // index cannot be greater than the size of the set
        // or less than zero.
        if (index == -1 || index > mboVec.size()) {
            // An index of -1 or one past the end both mean append. A negative index other than -1
            // falls back to position 0.
            addPosition = mboVec.size();
        } else if (index < 0) {
            addPosition = DEFAULT_ADD_POSITION;
        } else {
            addPosition = index;
        }

        // in order to override the defaults I have to cast the set as a regular
        // mbx.
        MboSet realSet = (MboSet) currentWO.getMboSet(relationship);
        // New rows are always created in the current work order's own plan set; addedMbo then puts
        // them into this set at addPosition.
        return addForFauxSet(realSet);
    }

    protected Mbo addForFauxSet(MboSet realSet) throws RemoteException, MXException {

        // save a reference to the default values from the owner's planSet
        HashMap<String, String> defaultsMap = (HashMap<String, String>) realSet.getJspDefaultValueHash().clone();
        realSet.getJspDefaultValueHash().clear();

        // override the defaults with any values from this set.
        HashMap overrideSet = getJspDefaultValueHash();

        Iterator iterator = overrideSet.entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry<String, String> entry = (java.util.Map.Entry<String, String>) iterator.next();
            realSet.setDefaultValues(entry.getKey(), entry.getValue());
        }

        // create the new Mbo
        Mbo mbo = null;
        try {
            mbo = (Mbo) realSet.add();
        } finally {
            // now return the defaults to the owner's planSet, also when the add fails
            realSet.getJspDefaultValueHash().clear();
            Iterator defaultsIterator = defaultsMap.entrySet().iterator();
            while (defaultsIterator.hasNext()) {
                java.util.Map.Entry<String, String> entry = (java.util.Map.Entry<String, String>) defaultsIterator.next();
                realSet.setDefaultValues(entry.getKey(), entry.getValue());
            }
        }

        return mbo;
    }

    /**
     * Returns a zombie
     * Sets less than null or empty object to be returned when
     * the user selects a front end control to select a record from this set.
     * Because this set is vrtual the main zombie has to be constructed.
     * @exception RemoteException
     */
    public MboRemote getZombie() throws RemoteException {

        // quickly handle the null case
        //
        if (currentWO == null) {
            return null;
        }

        try {
            MboRemote zombie = currentWO.getMboSet(relationship).getZombie();

            // Mbo has a listener for TASK up and down. These handle the
            // the lookup of the description when the taskid is selected
            // however these also need to be added when working with the
            // zombie otherwise the description will never appear.
            // to facilitate this I need to find if one of these special
            // listeners is setup.
            MboValue taskIDattr = ((Mbo) zombie).getMboValue("TASKID");
            Vector<MboValueListener> listeners = taskIDattr.getListeners();
            boolean taskLookupAttached = false;
            if (listeners != null) {
                for (MboValueListener listener : listeners) {
                    if (listener instanceof FldShowWPTaskID) {
                        taskLookupAttached = true;
                        break;
                    }
                }
            }
            // The check keeps repeated calls from stacking several lookups on the shared zombie.
            if (!taskLookupAttached) {
                taskIDattr.addMboValueListener(new FldShowWPTaskID(taskIDattr));
            }

            return zombie;

        } catch (MXException mxe) {
            return null;
        }

    }

    public void canAdd() throws psdi.util.MXException {
        try {
            MboSet realSet = (MboSet) currentWO.getMboSet(relationship);
            realSet.canAdd();
        } catch (RemoteException e) {
        }
    }

    public void checkMethodAccess(String methodName)
            throws MXException {
        try {
            MboSet realSet = (MboSet) currentWO.getMboSet(relationship);
            realSet.checkMethodAccess(methodName);
        } catch (RemoteException e) {
        }
    }

    /**
     * Does nothing here. modifiedMbo calls it after the copy and before the delete, so a subclass
     * can carry extra data from the old row to the new one.
     */
    protected void finishPlanMove(MboRemote oldMbo, MboRemote newMbo) throws MXException, RemoteException {
    }

    public String getDefaultValue(String attributeName) throws MXException,
            RemoteException {
        if (currentWO != null) {
            return currentWO.getMboSet(relationship).getDefaultValue(attributeName);
        } else {
            return null;
        }
    }

    /**
     * Set the default value
     *
     * @exception MXException
     * @args attribute name,attribute value
     */
    public void setDefaultValue(String attributeName,
                                 String value) throws MXException, RemoteException {
        if (currentWO != null) {
            currentWO.getMboSet(relationship).setDefaultValue(attributeName, value);
        }
    }

    /** This is the method called whenever a new record gets added.
     This can be a child wo or a new relationship record.
     */
    public void addedMbo(MboRemote m, int state) throws MXException, RemoteException {

        // Work orders come from the CHILDREN listener; any other record comes from a plan set
        // listener.
        if (m instanceof WORemote) {
            // was a new work order added?
            if (m.getBoolean("ISTASK")) {
                MboSetRemote addedOwnerPlanSet =
                    m.getMboSet(relationship);
                loadMbos(addedOwnerPlanSet);

                // setup listener for work pieces.
                ((MboSetListenable) addedOwnerPlanSet).addListener(this);
            }

        } else {
            // when a new work piece is added it should be added to the vector
            // because it is new, it does not get added to the
            // addToCopyList

            // the position depends on if this is from adding a task button
            // or an insert action from inbox or within work piece
            if (addPosition == -1) {
                mboVec.add(m);
                moveTo(mboVec.size() - 1);
            } else {
                mboVec.add(addPosition, m);
                moveTo(addPosition);
            }
            // Set back to the default so the next add that does not go through addAtIndex is
            // placed at the top.
            addPosition = DEFAULT_ADD_POSITION;

            // MBO has a listener for TASK field. This handle the lookup
            // of the descripiont when the taskid is changed however
            // that does not get installed on virtuals until the addition to the
            // plan.
            MboValue taskIDattr = ((Mbo) m).getMboValue("TASKID");
            taskIDattr.addMboValueListener(new FldShowWPTaskID(taskIDattr));

        }

    }

    /** this method is called when a child work order gets deleted
     or when the user deletes a work piece record.
     Removes the record from this set.
     * @param m
     * @param state
    */
    public void removedMbo(MboRemote m, int state) throws MXException, RemoteException {
        removeFromVector(m);
    }

    /**
     * This method will move a work piece from one workorder to another.
     * The workpiece that has been changed is the one that gets copied
     * after the copy
     */
    public void modifiedMbo(MboRemote m) throws MXException, RemoteException {

        // modified can be a child work order or a relationship record
        if (m instanceof WORemote) {
            MboSetRemote modifiedOwnerPlanSet =
                m.getMboSet(relationship);
            if (m.getBoolean("ISTASK")) {
                loadMbos(modifiedOwnerPlanSet);

                // setup listener for work pieces.
                ((MboSetListenable) modifiedOwnerPlanSet).addListener(this);

            } else {
                // the work order is no longer a task
                unloadMbos(modifiedOwnerPlanSet);
                ((MboSetListenable) modifiedOwnerPlanSet).removeListener(this);
            }
        } else {
            // the workorder has been changed from within the workpiece
            // set. Move the work piece record to the new work order.
            installChildSetListeners();
            String targetWonum = m.getString("WONUM");
            MboRemote targetWO = currentWO.getWOforWonum(targetWonum);
            // The copy is added at the old row's index, so a moved row keeps its place in the list
            // instead of jumping to the top.
            addPosition = mboVec.indexOf(m);
            MboRemote newWpl = m.copy(targetWO.getMboSet(relationship));
            if (IntegrationContext.getCurrentContext() != null) {
                // Under integration, the new copy is recorded under the old row's unique id so
                // later steps can find the moved record.
                IntegrationContext.getCurrentContext().setProperty("" + m.getUniqueIDValue(), newWpl);
            }
            finishPlanMove(m, newWpl);
            // The row is deleted only after the copy exists, then dropped from this set's list.
            m.delete();
            removeFromVector(m);

        }

    }

    public void returnIPCParts(IpcSelectedPartsSetRemote partset) throws MXException, RemoteException {
        partset.returnWorkOrderPlans(this);  // pass the whole set since it it is being worked with
    }

    public void preValidateIpcBom(IpcBomSetRemote bomset) throws MXException, RemoteException {

        bomset.prevalidateAllowNoItem 
        (!isFlagSet(NOADD));
    }

    protected String applicationClause = null;

    public void setAppWhere(String appWhere) throws MXException, RemoteException {
        applicationClause = appWhere;
    }

    public String getAppWhere() throws MXException, RemoteException {
        return applicationClause;
    }
}
