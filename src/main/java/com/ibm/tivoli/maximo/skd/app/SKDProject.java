/*
 * Business object for a scheduling project or one of its scenarios, built on StatefulMbo. The
 * init, add, modify, appValidate, save and delete overrides set defaults, field access and cleanup
 * over the record's life. The other methods do scheduler work by calling the SCHEDULER and
 * OPTIMIZATION services: rebuilding schedule data, publishing and committing, making baselines and
 * scenarios, running the optimizer inline or on a background thread, and keeping cron task
 * instances for the project. Schedule compliance is a two-step cycle: startScheduleCompliance
 * stores planned labor hours per work order in a new SKDCOMPLIANCE row, and endScheduleCompliance
 * later measures actual hours and changes against that row. Per-object flags such as publishFlag,
 * scenarioFlag and baseLineFlag carry state between publish, createBaseLine and duplicate, so the
 * order of those calls matters.
 */
package com.ibm.tivoli.maximo.skd.app;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationService;
import com.ibm.tivoli.maximo.optimization.service.OptimizationServiceRemote;
import com.ibm.tivoli.maximo.skd.app.virtual.SKDProjectBaseLine;
import com.ibm.tivoli.maximo.skd.app.virtual.SKDProjectBaseLineSet;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAsyncJobSubmitter;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import psdi.app.common.DateUtility;
import psdi.app.system.CrontaskDef;
import psdi.app.system.CrontaskDefSet;
import psdi.app.system.CrontaskInstance;
import psdi.app.system.CrontaskInstanceSet;
import psdi.app.system.CrontaskParam;
import psdi.app.system.CrontaskParamSet;
import psdi.app.workorder.WORemote;
import psdi.common.dateselector.DateSelectorUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXMath;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class SKDProject extends StatefulMbo
        implements SKDProjectRemote {
    /**
     * Run record id returned by the last startSKDODMERUN call made through runOptimization on this
     * object. The background optimization worker reads it only when it finishes, so it closes
     * whichever run id the field holds at that moment. setCurrentSkdODMERunId can replace it.
     */
    private long currentSkdODMERunID = 0;
    /**
     * Set through setFromAsync. While true, modify leaves a COMMITINPRG value above 1 in place
     * instead of resetting it to 0.
     */
    boolean fromAsync = false;
    /**
     * publish(...) sets this to true. createBaseLine reads it to decide whether to stamp the
     * publish date and user and add a SKDPROJECTPUBLISH history row.
     */
    boolean publishFlag = false;
    /**
     * Set by createBaseLine just before it calls duplicate. While true, duplicate copies only the
     * project fields and skips the child query, property and shift sets.
     */
    boolean baseLineFlag = false;
    /**
     * Starts true, so createBaseLine makes an approved, editable scenario. publish(...) sets it to
     * false, so a baseline made afterwards on the same object becomes a snapshot instead.
     */
    boolean scenarioFlag = true;
    boolean canDelete = false;
    /**
     * Read and written only through setScenarioType(int) and getScenarioType. The string form set
     * by setScenarioType(String) is kept apart in scenarioTypeStr.
     */
    int scenarioType = 0;
    boolean resourceLevelScenarioExists = false;
    String scenarioTypeStr = "";

    /**
     * Set by init when it moves startdate and enddate forward to today. Callers read it through
     * hasDatesBeenUpdated.
     */
    boolean datesUpdated = false;
    /**
     * Saved quick-query QBE values, keyed by query id. The EWO map below is keyed by project id.
     * The getters hand out these live maps, so anything a caller puts into a returned map is
     * stored on this object.
     */
    HashMap<Long, Hashtable<String, String>> quickQueryQbe = new HashMap();
    HashMap<Long, Hashtable<String, String>> quickEWOQueryQbe = new HashMap();
    /**
     * Logger used by deleteData for the delete statements, their timings and row counts.
     */
    MXLogger sqlLogger = MXLoggerFactory.getLogger("maximo.scheduler.sql");

    public SKDProject(MboSet ms) throws RemoteException {
        super(ms);
    }

    /**
     * Where clauses kept per project name for the asset and location views. Asking
     * getAssetLocWhere for a name that was never stored dereferences a null value and throws a
     * NullPointerException.
     */
    HashMap<String, String> whereCond = new HashMap();

    public void setAssetLocWhere(String prjName, String where)
            throws MXException, RemoteException {
        this.whereCond.put(prjName, where);
    }

    public String getAssetLocWhere(String prjName) throws MXException, RemoteException {
        return this.whereCond.get(prjName).toString();
    }

    /**
     * Sets field access for the current user and app before the record is used, and moves a window
     * whose dates are not preserved so that it starts today. The steps run in a fixed order, and
     * later setFieldFlag calls override earlier ones, so the final read-only state of the project
     * attributes comes from the whole sequence. A RemoteException stops the remaining steps and is
     * only printed; super.init still runs afterwards.
     */
    public void init() throws MXException {
        String[] skdProjectAttrs = { "description", "calnum", "orgid", "ispublic", "preserveskddata", "autorefreshgview", "preservestartdate", "status", "snapshot", "dfltscenario", "publishby", "lastpublishdate", "scenarioallowed", "dfltscenario" };

        String[] skdComplianceAttrs = { "skdcompstart", "skdcompend", "schedule", "frequency", "frequnit" };

        try {
            String[] startEndDate = { "startdateacm", "enddateacm" };

            // On an existing rolling project, the acm window comes from setRollDates, so its two
            // dates are not edited by hand.
            if (!toBeAdded()) {
                setFieldFlag(startEndDate, READONLY, getBoolean("rolling"));
            }

            String appname = getThisMboSet().getApp();
            String origappname = null;

            if (appname != null) {
                // Resolves the current app to the app it was cloned from, so a cloned RLASSIGN,
                // GRPASSIGN, SCHEDACM or SCHEDMAX app gets the same required fields as the
                // original.
                origappname = originalAppName(appname);

                if ((origappname.equalsIgnoreCase("RLASSIGN")) || (origappname.equalsIgnoreCase("GRPASSIGN")) || (origappname.equalsIgnoreCase("CGRPASSIGN")))
                {
                    setFieldFlag("calnum", REQUIRED, true);
                    setFieldFlag("shiftnum", REQUIRED, true);
                }

                if (origappname.equalsIgnoreCase("SCHEDACM")) {
                    setFieldFlag("projecttype", REQUIRED, true);
                }

                if (origappname.equalsIgnoreCase("SCHEDMAX")) {
                    setFieldFlag("projecttype", REQUIRED, true);
                }
                // SDDASHBOARDNP records whether resource-level dashboard rows exist. SDDASHBOARD
                // stays editable only when resource-level scenarios exist.
                if (getMboSet("SKDPROJECTRESLVLDB").isEmpty()) {
                    setValue("SDDASHBOARDNP", false, 11L);
                } else
                    setValue("SDDASHBOARDNP", true, 11L);
                if (getMboSet("PROJECTSCENARIORL").isEmpty()) {
                    setFieldFlag("SDDASHBOARD", READONLY, true);
                }
                else
                    setFieldFlag("SDDASHBOARD", READONLY, false);

            }

            String userName = getUserInfo().getUserName();

            // For an existing project opened by someone other than its creator, the query looks
            // for the default scenario with this name and usewith that the user may commit: as
            // creator, commit person or member of a commit group (see getUsersWhere). When none is
            // found, the project attributes turn read-only and only startdate stays editable.
            if ((!toBeAdded()) && (!getString("CREATEBY").equals(userName))) {
                SqlFormat sqf = null;
                sqf = new SqlFormat("(" + getUsersWhere(getUserInfo().getUserName(), getUserInfo().getPersonId()) + ") and name=:1 and usewith=:2 and dfltscenario=:YES");

                sqf.setObject(1, "SKDPROJECT", "NAME", getString("name"));
                sqf.setObject(2, "SKDPROJECT", "USEWITH", getString("usewith"));
                MboSetRemote projectSet = getMboSet("$projects", "SKDPROJECT", sqf.format());

                if (projectSet.notExist()) {
                    setFieldFlag(skdProjectAttrs, READONLY, true);
                    setFieldFlag("startdate", READONLY, false);
                }

                projectSet.close();
            }

            // A COMMITINPRG of 1 locks the attributes and startdate. This step runs after the user
            // check, so it overrides what that check allowed.
            if (getInt("COMMITINPRG") == 1) {
                setFieldFlag(skdProjectAttrs, READONLY, true);
                setFieldFlag("startdate", READONLY, true);
            }

            // The creator gets edit access back when no commit is in progress. A COMMITINPRG above
            // 1 leaves whatever the earlier steps set.
            if ((getString("CREATEBY").equals(userName)) && (getInt("COMMITINPRG") == 0))
            {
                setFieldFlag(skdProjectAttrs, READONLY, false);
                setFieldFlag("startdate", READONLY, false);
            }

            // Once a calendar is chosen, the organization is fixed, since the calendar belongs to
            // it.
            if (!isNull("calnum")) {
                setFieldFlag("orgid", READONLY, true);
            }

            MboSetRemote skdProjectShiftsSet = null;
            skdProjectShiftsSet = getMboSet("SKDPROJECTSHIFTS");

            // Rebuilds shiftnum as a comma list of the project's shift rows in set order. Example:
            // rows DAY and NIGHT give "DAY,NIGHT". setProjectAssignDate splits this value on
            // commas again.
            if (!skdProjectShiftsSet.isEmpty()) {
                String shifts = "";
                int count = skdProjectShiftsSet.count();
                for (int x = 0; x < count; x++) {

                    if (!shifts.equals(""))
                        shifts = shifts + ",";
                    shifts = shifts + skdProjectShiftsSet.getMbo(x).getString("shiftnum");
                }

                setValue("shiftnum", shifts, 11L);
            }

            // A new project starts with dates preserved and compliance inactive, so both inclusion
            // flags are editable. On an existing project those two flags are read-only while a
            // compliance run is active.
            if (toBeAdded()) {
                setValue("preservedates", true, 11L);

                setValue("skdcompactive", false, 11L);
                setFieldFlag("incclosewo", READONLY, false);
                setFieldFlag("inccanwo", READONLY, false);
            } else {
                setFieldFlag("incclosewo", READONLY, getBoolean("skdcompactive"));
                setFieldFlag("inccanwo", READONLY, getBoolean("skdcompactive"));

                boolean preserveDates = getBoolean("preservedates");

                // When dates are not preserved, the window keeps its length but is moved to start
                // today. Example: start 1 March 08:00, end 5 March 17:00, now 10 March 10:00.
                // startdate becomes 10 March 08:00. The end instant is now plus the 4 days 9 hours
                // span, 14 March 19:00, and setNewDate keeps the old end time of day, giving 14
                // March 17:00.
                if (!preserveDates) {
                    Date startDate = getDate("startdate");
                    Date enddate = getDate("enddate");
                    if ((startDate != null) && (enddate != null)) {
                        Locale lc = getUserInfo().getLocale();
                        TimeZone tz = getUserInfo().getTimeZone();
                        Date currentDate = MXServer.getMXServer().getDate(lc, tz);

                        // Difference in milliseconds between the midnights of the two dates in the
                        // user's zone, so only the calendar day counts: any time on the same day
                        // gives 0.
                        double dateDiff = compareDatesOnly(startDate, currentDate, lc, tz);

                        // A start date that is already today is left as it is; the remaining flag
                        // setup and super.init() still run.
                        if (MXMath.compareTo(dateDiff, 0.0D) != 0) {
                            setNewDate(currentDate, "startdate", tz, lc);

                            Double originalDelta = MXMath.subtract(enddate.getTime(), startDate.getTime());
                            GregorianCalendar diffCalendar = new GregorianCalendar(tz, lc);
                            diffCalendar.setTimeInMillis((long) MXMath.add(originalDelta, currentDate.getTime()));
                            setNewDate(diffCalendar.getTime(), "enddate", tz, lc);

                            this.datesUpdated = true;
                        }
                    }
                }
            }

            // While a compliance run is active, its window, schedule and frequency cannot change
            // under it.
            if (getBoolean("skdcompactive")) {
                setFieldFlag(skdComplianceAttrs, READONLY, true);
            }

            // status, snapshot and dfltscenario are set read-only without any condition. They
            // change through status handling, createBaseLine and setDefaultScenario, not by direct
            // editing.
            setFieldFlag("status", READONLY, true);
            setFieldFlag("snapshot", READONLY, true);
            setFieldFlag("dfltscenario", READONLY, true);

            if (!toBeAdded()) {
                String internalStatus = getTranslator().toInternalString("SCHDSTATUS", getString("status"));

                // A closed project or a snapshot is locked, including its activity query and
                // startdate. A snapshot also locks the labor and resource queries but keeps
                // description editable; a closed project that is not a snapshot keeps those two
                // queries editable.
                if ((internalStatus.equalsIgnoreCase("CLOSE")) || (getBoolean("snapshot")))
                {
                    setFieldFlag(skdProjectAttrs, READONLY, true);
                    setFieldFlag(skdComplianceAttrs, READONLY, true);
                    getMboSet("SKDACTQUERY").setFlag(READONLY, true);
                    setFieldFlag("startdate", READONLY, true);

                    if (getBoolean("snapshot")) {
                        setFieldFlag("description", READONLY, false);
                        getMboSet("SKDLABORQUERY").setFlag(READONLY, true);
                        getMboSet("SKDRESQUERY").setFlag(READONLY, true);
                    } else {
                        getMboSet("SKDLABORQUERY").setFlag(READONLY, false);
                        getMboSet("SKDRESQUERY").setFlag(READONLY, false);
                    }
                }
            }
            // A null in either flag is stored as false, so later getBoolean checks see a definite
            // value.
            if (isNull("VALFREQACTIVE")) {
                setValue("VALFREQACTIVE", false, NOACCESSCHECK);
            }

            if (isNull("VALREFRESHBEFORE")) {
                setValue("VALREFRESHBEFORE", false, NOACCESSCHECK);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        super.init();
    }

    /**
     * Asks the SCHEDULER service to rebuild this project's schedule data from its queries, passing
     * the unique id as a string. A snapshot is a frozen copy, so nothing is rebuilt for it.
     */
    public void updateProjectData()
            throws MXException, RemoteException {
        if (!getBoolean("snapshot")) {
            MXServer mxServer = MXServer.getMXServer();
            SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

            skdAppService.populateProjectData(getUserInfo(), "" + getUniqueIDValue());
        }
    }

    /**
     * Runs the base save and then post-save steps in order. It stamps saveby and savetime while
     * the record still counts as to be saved, has the service remove a deleted project's data,
     * copies data from origschedule when dupeschedule is set, and then recomputes the activity
     * summary dates.
     */
    public void save()
            throws MXException, RemoteException {
        super.save();

        if (toBeSaved()) {
            setValue("savetime", MXServer.getMXServer().getDate(), 11L);
            setValue("saveby", getUserInfo().getUserName(), 11L);
        }

        if (toBeDeleted()) {
            MXServer mxServer = MXServer.getMXServer();
            SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

            skdAppService.deleteProjectData(getUserInfo(), this);
        }

        // createBaseLine sets dupeschedule and origschedule on the copy, so it is the copy's save
        // that pulls the source project's schedule data across. The flag is cleared afterwards so
        // a later save does not copy again. With no origschedule value the source id passed is
        // "0".
        if (getBoolean("dupeschedule")) {
            MboValueData mvd = getMboValueData("origschedule");

            long projectid = 0L;

            if (mvd != null) {
                projectid = mvd.getDataAsLong();
            }

            String originalProjectID = new Long(projectid).toString();

            MXServer mxServer = MXServer.getMXServer();
            SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

            skdAppService.duplicateProjectData(getUserInfo(), originalProjectID, this);

            // Alternate availability rows are copied only when the project uses them.
            if (getBoolean("ALTERNATEAVAIL")) {
                skdAppService.duplicateSKDAlternateAvail(getUserInfo(), originalProjectID, this);
            }
            setValue("dupeschedule", false, 11L);
        }

        updateActivityDates();
    }

    /**
     * Fills defaults for a new project: the status date and acm window start are now, duration is
     * 14, the daily schedule is set and rolling is off, status is DRAFT in its external form, the
     * creator and changer stamps are set, and the record is the default scenario. usewith is the
     * original app behind the current app, or SCHEDULER when the set has no app.
     */
    public void add()
            throws MXException, RemoteException {
        super.add();

        Date statusDate = ((AppService) getMboServer()).getMXServer().getDate();
        setValue("statusdate", statusDate, 11L);

        setValue("TRAVELTHRESHOLD", 0.5D, 11L);

        setValue("startdateacm", statusDate, 11L);
        setValue("duration", 14, 11L);
        setValue("rolling", false, 11L);
        setValue("schedule", "1d,0,0,0,*,*,*,*,*,*", 11L);
        setValue("rolldateschedule", "1d,0,0,0,*,*,*,*,*,*", 11L);
        // Computes the acm window from rolldateschedule at once. It overwrites startdateacm with
        // the first previewed date plus rolloffset days, and enddateacm with that date plus
        // duration days.
        setRollDates(false);
        setFieldFlag("startdateacm", READONLY, false);
        setFieldFlag("enddateacm", READONLY, false);

        setValue("status", getTranslator().toExternalDefaultValue("schdstatus", "DRAFT", this), 11L);
        setValue("createdate", MXServer.getMXServer().getDate(), 11L);
        setValue("createby", getUserInfo().getUserName(), 11L);
        setValue("changedate", MXServer.getMXServer().getDate(), 11L);

        setValue("changeby", getUserInfo().getUserName(), 11L);
        setValue("dfltscenario", true, 11L);
        setValue("SDDASHBOARD", false, 11L);

        setValue("fetchnewwo", false, 11L);
        setValue("ignorerefreshdates", false, 11L);

        String appname = getThisMboSet().getApp();
        String origappname = null;

        if (appname != null) {
            origappname = originalAppName(appname);
            setValue("usewith", origappname, 11L);
        } else {
            setValue("usewith", "SCHEDULER", 11L);
        }

        setValue("shareproject", true, 11L);

        setValue("skdcompactive", false, 11L);
        setFieldFlag("incclosewo", READONLY, false);
        setFieldFlag("inccanwo", READONLY, false);

        // Group assignment projects start at today's date with no time. GRPASSIGN also gets an end
        // date seven days later. Example: start 3 June 00:00 gives end 10 June 00:00.
        if ((appname != null) && ((appname.equals("GRPASSIGN")) || (appname.equals("CGRPASSIGN")))) {
            Date currentDate = MXServer.getMXServer().getDate(getUserInfo().getLocale(), getUserInfo().getTimeZone());
            setValue("STARTDATE", MXFormat.getDateOnly(currentDate), 11L);

            if (appname.equals("GRPASSIGN")) {
                GregorianCalendar tempCal = new GregorianCalendar();

                tempCal.setTime(getDate("STARTDATE"));
                // GRPASSIGN projects span seven days from the start date.
                tempCal.add(Calendar.DATE, 7);
                setValue("ENDDATE", tempCal.getTime(), 11L);
            }
        }

        // Resource-level assignment and capacity projects start with a start and end day offset of
        // 2.
        if ((appname != null) && ((appname.equals("RLASSIGN")) || (appname.equals("RLCAPACITY"))))
        {
            setValue("SDAYOFFSET", 2, 11L);
            setValue("EDAYOFFSET", 2, 11L);
        }

        // Only projects used with SCHEDULER get calendar window dates. Every other usewith returns
        // here.
        String useWith = getString("USEWITH");

        if ((useWith == null) || (!useWith.equals("SCHEDULER")))
            return;
        setCalendarDates();
    }

    /**
     * Fills only empty calendar dates, so values already on the record stay. calstartdate is
     * filled first because calenddate is derived from it.
     */
    public void setCalendarDates()
            throws MXException, RemoteException {
        Date currentDate = MXServer.getMXServer().getDate();

        if (getDate("calstartdate") == null) {
            Date startdate = MXFormat.getDateOnly(currentDate);
            setValue("calstartdate", startdate, NOACCESSCHECK);
        }

        GregorianCalendar tempCal = new GregorianCalendar();
        if (getDate("calenddate") == null) {
            Date enddate = MXFormat.getDateOnly(getDate("calstartdate"));
            tempCal.setTime(enddate);
            // The default calendar window is six months from the start.
            // Example: 15 January gives 15 July.
            tempCal.add(Calendar.MONTH, 6);
            enddate = tempCal.getTime();
            setValue("calenddate", enddate, NOACCESSCHECK);
        }
    }

    /**
     * Follows the originalapp chain in MAXAPPS. While the app's record names an original app, the
     * lookup repeats with that name, and the last name reached is returned. An app with no MAXAPPS
     * record, or with an empty originalapp, is returned as given. Each lookup's set is closed
     * before returning or recursing.
     */
    public String originalAppName(String appName)
            throws MXException, RemoteException {
        MboSetRemote maxAppsSet = null;
        maxAppsSet = MXServer.getMXServer().getMboSet("MAXAPPS", getUserInfo());

        maxAppsSet.resetQbe();
        maxAppsSet.setQbe("app", "=" + appName);
        maxAppsSet.reset();

        if ((maxAppsSet.getMbo(0) != null) && ((maxAppsSet.getMbo(0).getString("originalapp") == null) || (maxAppsSet.getMbo(0).getString("originalapp").length() != 0)))
        {
            String originalApp = maxAppsSet.getMbo(0).getString("originalapp");
            maxAppsSet.close();
            return originalAppName(originalApp);
        }

        maxAppsSet.close();
        return appName;
    }

    /**
     * Copies settings, the start date, and the query and shift rows from selectedproject into this
     * record. For GRPASSIGN the end date is recomputed as start plus seven days instead of copied.
     * SCHEDMAX projects of asset or location type copy the matching asset or location query set;
     * all others copy the activity query set.
     */
    public void dupSchedulerProject(MboRemote selectedproject)
            throws MXException, RemoteException {
        setValue("orgid", selectedproject.getString("orgid"), 11L);
        setValue("CALNUM", selectedproject.getString("CALNUM"), 11L);

        setValue("shiftnum", selectedproject.getString("shiftnum"), 11L);
        setValue("rolling", selectedproject.getBoolean("rolling"), 11L);

        setValue("duration", selectedproject.getInt("duration"), 11L);
        setValue("schedule", selectedproject.getString("schedule"), 11L);

        setValue("daterestrict", selectedproject.getBoolean("daterestrict"), 11L);

        setValue("startdateacm", selectedproject.getDate("startdateacm"), 11L);
        setValue("enddateacm", selectedproject.getDate("enddateacm"), 11L);

        setValue("description", selectedproject.getString("description"), 11L);

        if (!selectedproject.isNull("STARTDATE")) {
            setValue("STARTDATE", selectedproject.getString("STARTDATE"), 11L);

            if (getString("useWith").equals("GRPASSIGN")) {
                GregorianCalendar tempCal = new GregorianCalendar();

                tempCal.setTime(getDate("STARTDATE"));
                tempCal.add(Calendar.DATE, 7);
                setValue("ENDDATE", tempCal.getTime(), 11L);
            }
        }

        String projecttype = getTranslator().toInternalString("PROJECTTYPE", selectedproject.getString("projecttype"));

        if ((getString("useWith").equals("SCHEDMAX")) && ((projecttype.equalsIgnoreCase("ASSETSCHD")) || (projecttype.equalsIgnoreCase("LOCSCHD"))))

        {
            setValue("projecttype", selectedproject.getString("projecttype"), 11L);
            if (projecttype.equalsIgnoreCase("ASSETSCHD")) {
                MboSetRemote skdActQuerySet = selectedproject.getMboSet("SKDASSETACTQUERY");
                skdActQuerySet.copy(getMboSet("SKDASSETACTQUERY"));
            } else {
                setValue("systemid", selectedproject.getString("systemid"), 11L);
                MboSetRemote skdActQuerySet = selectedproject.getMboSet("SKDLOCACTQUERY");
                skdActQuerySet.copy(getMboSet("SKDLOCACTQUERY"));
            }

        }
        else {
            MboSetRemote skdActQuerySet = selectedproject.getMboSet("SKDACTQUERY");
            skdActQuerySet.copy(getMboSet("SKDACTQUERY"));
        }

        // Removes PM and ASSET rows from this project's activity queries, reading each row by
        // index until getMbo returns null.
        int x = 0;
        MboRemote workquery = getMboSet("SKDACTQUERY").getMbo(x);
        while (workquery != null) {
            if (("PM".equals(workquery.getString("objectname"))) || ("ASSET".equals(workquery.getString("objectname"))))
            {
                workquery.delete(NOACCESSCHECK);
            }
            x++;
            workquery = getMboSet("SKDACTQUERY").getMbo(x);
        }

        MboSetRemote skdResQuerySet = selectedproject.getMboSet("SKDRESQUERY");
        skdResQuerySet.copy(getMboSet("SKDRESQUERY"));

        MboSetRemote skdLaborResQuerySet = selectedproject.getMboSet("SKDLABORQUERY");
        skdLaborResQuerySet.copy(getMboSet("SKDLABORQUERY"));

        MboSetRemote skdUserProp = selectedproject.getMboSet("SKDUSERPROP");
        skdUserProp.copy(getMboSet("SKDUSERPROP"));

        MboSetRemote skdProjectShifts = selectedproject.getMboSet("SKDPROJECTSHIFTS");
        skdProjectShifts.copy(getMboSet("SKDPROJECTSHIFTS"));
    }

    /**
     * Read in duplicate without the lock. It is volatile, so a true value seen there also means
     * the fully built set is visible.
     */
    private static volatile boolean isHashSetLoaded = false;
    /**
     * Fields that a copy made through copy() leaves out: the name, audit stamps, commit state,
     * compliance settings, status and scenario identity. A duplicate therefore starts with its own
     * values for these fields.
     */
    private static HashSet<String> skipFieldCopy = new HashSet();

    private static synchronized void loadSkipFieldCopyHashSet()
            throws MXException, RemoteException {
        // The flag and the set are static and shared by every instance. The flag is set once the
        // set is full, so no copy reads a part of it.
        skipFieldCopy.add("NAME");
        skipFieldCopy.add("CHANGEDATE");
        skipFieldCopy.add("HISTORYFLAG");
        skipFieldCopy.add("CHANGEBY");
        skipFieldCopy.add("CREATEDATE");
        skipFieldCopy.add("CREATEBY");
        skipFieldCopy.add("SAVEBY");
        skipFieldCopy.add("SAVETIME");
        skipFieldCopy.add("COMMITBY");
        skipFieldCopy.add("COMMITTIME");
        skipFieldCopy.add("COMMITINPRG");
        skipFieldCopy.add("LASTPUBLISHDATE");
        skipFieldCopy.add("SKDCOMPSTART");
        skipFieldCopy.add("SKDCOMPEND");
        skipFieldCopy.add("SKDCOMPACTIVE");
        skipFieldCopy.add("FREQUENCY");
        skipFieldCopy.add("FREQUNIT");
        skipFieldCopy.add("SCHEDULE");
        skipFieldCopy.add("SKDCOMPLASTSTART");
        skipFieldCopy.add("ISAUTOCOMPLIANCE");
        skipFieldCopy.add("STATUS");
        skipFieldCopy.add("SCENARIONAME");
        skipFieldCopy.add("DFLTSCENARIO");
        skipFieldCopy.add("SCENARIOALLOWED");
        skipFieldCopy.add("TYPE");
        skipFieldCopy.add("SDDASHBOARD");
        isHashSetLoaded = true;
    }

    /**
     * Returns true for any field name in skipFieldCopy, such as NAME or STATUS, and false for all
     * others.
     */
    protected boolean skipCopyField(MboValueInfo mvi)
            throws RemoteException, MXException {
        if (skipFieldCopy.contains(mvi.getName())) {
            return true;
        }

        return false;
    }

    /**
     * Copies this project through copy(), which leaves out the fields in skipFieldCopy. For
     * RLASSIGN it brings the schedule across even though SCHEDULE is on that list. Unless a
     * baseline is being made, the query, property and shift rows are copied into the new record.
     * The skip set is loaded first, so the copy never runs with an empty list.
     */
    public MboRemote duplicate()
            throws MXException, RemoteException {
        if (!isHashSetLoaded) {
            loadSkipFieldCopyHashSet();
        }

        SKDProjectRemote newSKDProjectRemote = (SKDProjectRemote) copy();

        // The schedule is copied explicitly for RLASSIGN. A rolling project with a schedule then
        // has its new acm window computed on the copy.
        if (getString("usewith").equalsIgnoreCase("RLASSIGN")) {
            String schedule = getString("schedule");

            newSKDProjectRemote.setValue("schedule", schedule, 11L);
            if ((schedule.length() > 0) && (getBoolean("rolling"))) {
                ((SKDProject) newSKDProjectRemote).setRollDates(false);
            }

        }

        // The activity query set copied depends on usewith and project type: SCHEDACM projects of
        // asset or location type copy the asset or location query set, and all others copy the
        // general activity query set.
        if (!this.baseLineFlag) {
            String projecttype = getTranslator().toInternalString("PROJECTTYPE", getString("projecttype"));

            if ((getString("usewith").equalsIgnoreCase("SCHEDACM")) && ((projecttype.equalsIgnoreCase("ASSETSCHD")) || (projecttype.equalsIgnoreCase("LOCSCHD"))))

            {
                if (projecttype.equalsIgnoreCase("ASSETSCHD")) {
                    MboSetRemote skdActQuerySet = getMboSet("SKDASSETACTQUERY");
                    skdActQuerySet.copy(newSKDProjectRemote.getMboSet("SKDASSETACTQUERY"));
                } else {
                    MboSetRemote skdActQuerySet = getMboSet("SKDLOCACTQUERY");
                    skdActQuerySet.copy(newSKDProjectRemote.getMboSet("SKDLOCACTQUERY"));
                }

            }
            else {
                MboSetRemote skdActQuerySet = getMboSet("SKDACTQUERY");
                skdActQuerySet.copy(newSKDProjectRemote.getMboSet("SKDACTQUERY"));
            }

            MboSetRemote skdResQuerySet = getMboSet("SKDRESQUERY");
            skdResQuerySet.copy(newSKDProjectRemote.getMboSet("SKDRESQUERY"));

            MboSetRemote skdLaborResQuerySet = getMboSet("SKDLABORQUERY");
            skdLaborResQuerySet.copy(newSKDProjectRemote.getMboSet("SKDLABORQUERY"));

            MboSetRemote skdUserProp = getMboSet("SKDUSERPROPS");
            skdUserProp.copy(newSKDProjectRemote.getMboSet("SKDUSERPROPS"));

            MboSetRemote skdProjectShifts = getMboSet("SKDPROJECTSHIFTS");
            skdProjectShifts.copy(newSKDProjectRemote.getMboSet("SKDPROJECTSHIFTS"));
        }

        return newSKDProjectRemote;
    }

    /**
     * Marks the project deleted and then removes its dependents. Query, property, shift and result
     * rows are deleted only when this record is the default scenario. Compliance, cost and
     * scenario rows, the cron instances for each task kind in both recurring and one-time form,
     * the compliance cron instances, and the project state, ODME message and run rows are deleted
     * in every case.
     */
    public void delete(long accessModifier)
            throws MXException, RemoteException {
        super.delete(accessModifier);
        if (getBoolean("dfltscenario")) {
            getMboSet("SKDACTQUERY").deleteAll(NOACCESSCHECK);
            getMboSet("SKDRESQUERY").deleteAll(NOACCESSCHECK);
            getMboSet("SKDLABORQUERY").deleteAll(NOACCESSCHECK);
            getMboSet("SKDUSERPROP").deleteAll(NOACCESSCHECK);
            getMboSet("SKDPROJECTSHIFTS").deleteAll(NOACCESSCHECK);
            getMboSet("SKDPROJECTRESULT").deleteAll(NOACCESSCHECK);
        }
        getMboSet("SKDCOMPLIANCE").deleteAll(NOACCESSCHECK);
        getMboSet("SKDCOMPLIANCEWOLIST").deleteAll(NOACCESSCHECK);

        SqlFormat sqf = new SqlFormat("skdprojectid=:1");
        sqf.setLong(1, getLong("SKDPROJECTID"));
        MboSetRemote skdCostSet = getMboSet("$skdcost", "SKDCOST", sqf.format());

        skdCostSet.deleteAll();

        getMboSet("PROJECTSCENARIO").deleteAll(NOACCESSCHECK);
        // Each task kind is removed twice: false targets the recurring instance, true the one-time
        // instance whose task name ends in T.
        removeCronTaskInstance(true, null);
        removeCronTaskInstance(false, null);
        removeCronTaskInstance(true, "DYNAMICSCHEDULING");
        removeCronTaskInstance(false, "DYNAMICSCHEDULING");
        removeCronTaskInstance(true, "ROLL");
        removeCronTaskInstance(false, "ROLL");
        removeCronTaskInstance(true, "PCCallCalculationCronTask");
        removeCronTaskInstance(false, "PCCallCalculationCronTask");
        removeCronTaskInstance(true, "SchedulerDashboardCronTask");
        removeCronTaskInstance(false, "SchedulerDashboardCronTask");

        // Compliance cron instances are matched by an instance name equal to the project id,
        // either as shown or with every character other than a digit or dot removed. Example:
        // "1,234" also matches "1234". Each instance is deactivated before deletion, and this set
        // is saved here on its own, so these deletions do not wait for the project's save.
        CrontaskInstanceSet crontaskInstanceSet = (CrontaskInstanceSet) MXServer.getMXServer().getMboSet("CRONTASKINSTANCE", getUserInfo());

        SqlFormat sqlf = new SqlFormat("crontaskname in ('SKDComplianceStartCronTask','SKDComplianceEndCronTask') and (instancename = :1 or instancename = :2)");

        sqlf.setObject(1, "CRONTASKINSTANCE", "instancename", getString("skdprojectid").replaceAll("[^\\d.]", ""));
        sqlf.setObject(2, "CRONTASKINSTANCE", "instancename", getString("skdprojectid"));

        crontaskInstanceSet.setWhere(sqlf.format());

        if (!crontaskInstanceSet.isEmpty()) {
            MboRemote crontaskInstanceMbo = null;
            for (int i = 0; i < crontaskInstanceSet.count(); i++) {
                crontaskInstanceMbo = crontaskInstanceSet.getMbo(i);
                crontaskInstanceMbo.setValue("active", false);
            }

            crontaskInstanceSet.deleteAll();
            crontaskInstanceSet.save();
        }

        getMboSet("PROJECTSTATE").deleteAll(NOACCESSCHECK);
        getMboSet("SKDODMEMSG").deleteAll(NOACCESSCHECK);
        getMboSet("SKDODMERUN").deleteAll(NOACCESSCHECK);
    }

    /**
     * Only the project's creator may delete it. Other users get scheduler_cannotdelete, which
     * names the creator; when bidi is on, the name is wrapped for display first.
     */
    public void canDelete()
            throws MXException, RemoteException {
        super.canDelete();

        String userName = getUserInfo().getUserName();

        if (!getString("createby").equals(userName)) {
            Object[] param = { getString("createby") };
            if (BidiUtils.isBidiEnabled()) {
                param[0] = BidiUtils.buildAndPush(getName(), "createby", (String) param[0], getUserInfo().getLangCode());
            }

            throw new MXApplicationException("scheduler", "scheduler_cannotdelete", param);
        }
    }

    /**
     * Limits the change stamps to the first modify call on this object.
     */
    boolean isModified = false;

    /**
     * Stamps changedate and changeby once per object, keeping any value a caller already set. On
     * each call, a COMMITINPRG above 1 is reset to 0 unless the change comes from the async commit
     * path.
     */
    public void modify()
            throws MXException, RemoteException {
        if (!this.isModified) {
            this.isModified = true;
            if (!getMboValue("changedate").isModified()) {
                setValue("changedate", ((AppService) getMboServer()).getMXServer().getDate(), NOACCESSCHECK);
            }

            if (!getMboValue("changeby").isModified()) {
                setValue("changeby", getUserInfo().getUserName(), NOACCESSCHECK);
            }
        }

        // isModified is true by this point, so the reset depends only on COMMITINPRG and the async
        // flag.
        if ((getInt("COMMITINPRG") > 1) && (this.isModified) && (!getFromAsync())) {
            setValue("COMMITINPRG", 0);
        }

    }

    public void setFromAsync(boolean flag)
    {
        this.fromAsync = flag;
    }

    public boolean getFromAsync() {
        return this.fromAsync;
    }

    /**
     * Tells whether the project's schedule data needs rebuilding. A new record always does. An
     * existing record does when any of six core attributes changed, or when an activity, resource
     * or labor query row was added, deleted or had its where clause changed.
     */
    public boolean isProjectDataModified()
            throws MXException, RemoteException {
        if (toBeAdded())
            return true;
        if (!toBeAdded()) {
            if (isModified()) {
                String[] project = { "calnum", "orgid", "startdate", "preserveskddata", "preservestartdate", "autorefreshgview" };

                String projectAttr = "";
                for (int j = 0; j < project.length; j++) {
                    projectAttr = project[j];

                    if (isModified(projectAttr)) {
                        return true;
                    }
                }
            }

            String[] skdQueryRel = { "SKDACTQUERY", "SKDRESQUERY", "SKDLABORQUERY" };

            String skdQueryRelName = "";
            for (int j = 0; j < skdQueryRel.length; j++) {
                skdQueryRelName = skdQueryRel[j];

                MboSetRemote skdProjectQuerySet = getMboSet(skdQueryRelName);

                MboRemote skdQueryMbo = null;
                // Walks each query set by index until getMbo returns null; i is advanced at the
                // end of the body.
                for (int i = 0; (skdQueryMbo = skdProjectQuerySet.getMbo(i)) != null; skdQueryMbo = skdProjectQuerySet.getMbo(i))
                {
                    if ((!skdQueryMbo.toBeAdded()) && (skdQueryMbo.isModified("whereclause"))) {
                        return true;
                    }

                    if ((skdQueryMbo.toBeAdded()) || (skdQueryMbo.toBeDeleted())) {
                        return true;
                    }

                    i++;
                }

            }

        }

        return false;
    }

    /**
     * After the base checks, rejects GRPASSIGN without shifts, an end date without a start date or
     * before it, a rolling RLCAPACITY or RLASSIGN project without a roll schedule, and a GRESOURCE
     * project that shows neither labor nor crews.
     */
    public void appValidate()
            throws MXException, RemoteException {
        super.appValidate();

        if ((getString("usewith").equals("GRPASSIGN")) && (isNull("shiftnum"))) {
            // The shift column title replaces the default label in the required-field message when
            // the value object exists.
            Object[] title = { "shift", getName() };
            if (getMboValue("shiftnum") != null) {
                title[0] = getMboValue("shiftnum").getColumnTitle();
            }
            throw new MXApplicationException("system", "null", title);
        }

        if (!isNull("ENDDATE")) {
            if (isNull("STARTDATE")) {
                throw new MXApplicationException("scheduler", "startdaterequired");
            }
            if (getDate("ENDDATE").compareTo(getDate("STARTDATE")) < 0) {
                throw new MXApplicationException("calendar", "startenddate");
            }
        }
        if (((getString("usewith").equals("RLCAPACITY")) || (getString("usewith").equals("RLASSIGN"))) && (getBoolean("rolling")) && (isNull("schedule")))
        {
            throw new MXApplicationException("scheduler", "rlstartdatenotset");
        }

        if ((getString("usewith").equals("GRESOURCE")) && (!getBoolean("showlabor")) && (!getBoolean("showamcrew")))
        {
            throw new MXApplicationException("scheduler", "needlabororcrew");
        }
    }

    /**
     * Checks the project's scenarios for dashboard readiness. More than one ready scenario is
     * rejected; otherwise the ready scenario found for this scenario name is returned, which may
     * be null.
     */
    public MboRemote validateReadyForDashBoard()
            throws MXException, RemoteException {
        SKDProjectSet thisSet = (SKDProjectSet) getMboSet("SKDPROJECTSCENARIO");

        MboRemote defaultFoundFromThisSet = thisSet.readyForDashBoardFound(getString("scenarioname"), this);

        int numReadyForDashBoardFromThisSet = thisSet.countReadyForDashboard(this);

        if (numReadyForDashBoardFromThisSet > 1) {
            throw new MXApplicationException("item", "multipleDefaultVendors");
        }

        return defaultFoundFromThisSet;
    }

    /**
     * Static, so all instances share it. endScheduleCompliance clears it at its end;
     * startScheduleCompliance declares a local list of the same name and does not use this one.
     */
    static Vector<String> WOIDVector = new Vector();
    /**
     * The scenario strings below use this same character as their field separator, written inline.
     */
    protected static final String SEPARATOR_TOKEN = "§";

    /**
     * Starts a compliance run for this project. A rolling project that rolls at compliance start
     * has its window moved first, and the schedule data is rebuilt, so the activities read reflect
     * the current window. The activities chosen are those whose start time falls within
     * skdcompstart to skdcompend, inclusive at both ends.
     */
    public void startScheduleCompliance()
            throws MXException, RemoteException {
        if ((getBoolean("rolling")) && (getBoolean("compstartroll"))) {
            roll(false);
        }

        updateProjectData();

        Date compstart = getDate("skdcompstart");
        Date compend = getDate("skdcompend");

        SqlFormat sqf = new SqlFormat(" ((starttime >= :1) and (starttime <= :2))");
        sqf.setTimestamp(1, compstart);
        sqf.setTimestamp(2, compend);

        MboSetRemote skdActivitySet = getMboSet("$skdactivity", "SKDACTIVITY", sqf.format());

        skdActivitySet.setWhere("skdprojectid = " + new Long(getUniqueIDValue()).toString());
        skdActivitySet.reset();

        startScheduleCompliance(skdActivitySet, this, compstart, compend);
    }

    /**
     * Opens a compliance run on skdProject. It locks the window and inclusion flags, adds one
     * SKDCOMPLIANCE row, and for each activity that has a work order adds one SKDCOMPLIANCEWOLIST
     * row holding that work order's status, dates, user and planned labor hours. The totals go on
     * the compliance row. endScheduleCompliance later finds this row because its actual hours are
     * still null. A null activity set does nothing.
     */
    public void startScheduleCompliance(MboSetRemote skdActivitySet, SKDProjectRemote skdProject, Date compstart, Date compend)
            throws MXException, RemoteException
    {
        if (skdActivitySet == null) {
            return;
        }

        skdProject.setFieldFlag("skdcompstart", READONLY, true);
        skdProject.setFieldFlag("skdcompend", READONLY, true);
        skdProject.setValue("skdcompactive", true, 11L);

        skdProject.setFieldFlag("incclosewo", READONLY, true);
        skdProject.setFieldFlag("inccanwo", READONLY, true);
        // With no schedule on the record, automatic compliance is turned off and its schedule
        // locked, so the run can only be ended by hand.
        if (isNull("schedule")) {
            skdProject.setValue("isautocompliance", false, 11L);
            skdProject.setFieldFlag("isautocompliance", READONLY, true);
            skdProject.setFieldFlag("schedule", READONLY, true);
        }

        MboSetRemote skdComplianceSet = skdProject.getMboSet("SKDCOMPLIANCE");

        SKDCompliance skdCompliance = (SKDCompliance) skdComplianceSet.add(NOACCESSCHECK);

        skdCompliance.setValue("skdprojectid", skdProject.getUniqueIDValue(), NOACCESSCHECK);

        double planstarthours = 0.0D;
        double woplanstarthours = 0.0D;
        long woApprCount = 0L;
        long woCount = 0L;
        Vector<String> WOIDVector = new Vector();

        MboRemote skdActivity;
        // Activities without a work order are skipped and count toward nothing.
        for (int i = 0; (skdActivity = skdActivitySet.getMbo(i)) != null; i++) {
            MboSetRemote woSet = skdActivity.getMboSet("WORKORDER");

            if (!woSet.isEmpty()) {
                MboRemote wo = woSet.getMbo(0);
                // An approved work order counts toward NUMAPPRWO; every work order found counts
                // toward NUMWO.
                if (((WORemote) wo).isApproved()) {
                    woApprCount += 1L;
                }
                woCount += 1L;
                woplanstarthours = 0.0D;

                MboSetRemote wpLabSet = wo.getMboSet("WPLABOR");

                if (!wpLabSet.isEmpty()) {
                    MboRemote wplabor;
                    for (int j = 0; (wplabor = wpLabSet.getMbo(j)) != null; j++) {
                        // Planned hours for a labor line are its hours times its quantity.
                        // Example: lines of 3 hours times 2 and 1.5 hours times 1 give 7.5 hours
                        // for the work order, and the same 7.5 is added to the project total.
                        double laborhrs = wplabor.getDouble("LABORHRS") * wplabor.getInt("QUANTITY");

                        planstarthours = MXMath.add(planstarthours, laborhrs);
                        woplanstarthours = MXMath.add(woplanstarthours, laborhrs);

                        // WOIDVector is this run's own list. When a workorder/labor pair is seen
                        // again in it, the remaining labor lines of that work order are skipped.
                        // The hours of the repeated line have already been added by then.
                        if ((WOIDVector == null) || (!WOIDVector.contains(wo.getString("workorderid") + "/" + wplabor.getString("wplaborid"))))
                        {
                            WOIDVector.addElement(wo.getString("workorderid") + "/" + wplabor.getString("wplaborid"));
                        }
                        else {
                            break;
                        }
                    }

                }

                // Each work order gets its own list row, even when its labor loop stopped early,
                // so the start-of-run snapshot covers every scheduled work order.
                MboSetRemote skdComplianceWOListSet = skdCompliance.getMboSet("SKDCOMPLIANCEWOLISTADT");

                SKDComplianceWOList skdComplianceWOList = (SKDComplianceWOList) skdComplianceWOListSet.add(NOACCESSCHECK);

                skdComplianceWOList.setValue("skdprojectid", skdActivity.getString("skdprojectid"), NOACCESSCHECK);

                skdComplianceWOList.setValue("skdcomplianceid", skdCompliance.getLong("skdcomplianceid"), NOACCESSCHECK);

                skdComplianceWOList.setValue("workorderid", wo.getString("workorderid"), NOACCESSCHECK);

                skdComplianceWOList.setValue("WOPLANSTARTHRS", woplanstarthours, NOACCESSCHECK);

                skdComplianceWOList.setValue("WONUM", wo.getString("wonum"), NOACCESSCHECK);

                skdComplianceWOList.setValue("SITEID", wo.getString("SITEID"), NOACCESSCHECK);
                skdComplianceWOList.setValue("ORGID", wo.getString("ORGID"), NOACCESSCHECK);

                skdComplianceWOList.setValue("STATUS", wo.getString("status"), NOACCESSCHECK);
                skdComplianceWOList.setValue("SCHEDSTART", wo.getString("SCHEDSTART"), NOACCESSCHECK);
                skdComplianceWOList.setValue("SCHEDFINISH", wo.getString("SCHEDFINISH"), NOACCESSCHECK);

                skdComplianceWOList.setValue("USERIDSTART", wo.getString("CHANGEBY"), NOACCESSCHECK);

                // For an activity built from a work order activity, the parent work order is kept
                // as well.
                if (skdActivity.getString("REFOBJNAME").equalsIgnoreCase("WOACTIVITY")) {
                    skdComplianceWOList.setValue("parent", wo.getString("parent"), NOACCESSCHECK);
                }

            }

        }

        // The compliance row takes the window, the total planned hours, the active flag and the
        // two work order counts. NUMAPPRWO and NUMWO are the divisors later used by
        // endScheduleCompliance.
        skdCompliance.setValue("STARTDATE", compstart, NOACCESSCHECK);

        skdCompliance.setValue("ENDDATE", compend, NOACCESSCHECK);

        skdCompliance.setValue("PLANSTARTHRS", planstarthours, NOACCESSCHECK);

        skdCompliance.setValue("SKDCOMPACTIVE", skdProject.getBoolean("skdcompactive"), NOACCESSCHECK);

        skdCompliance.setValue("NUMAPPRWO", woApprCount, NOACCESSCHECK);

        skdCompliance.setValue("NUMWO", woCount, NOACCESSCHECK);

        skdCompliance.setValue("USERIDSTART", getUserInfo().getUserName(), NOACCESSCHECK);
    }

    /**
     * Closes the open compliance run of skdProject. It compares the work orders scheduled now with
     * those saved at start, adds up actual labor hours, records per work order whether status,
     * dates or user changed, writes break-in and break-out rows, and sets the compliance factors
     * on each active compliance row. When compfinishrefresh is set, the schedule data is rebuilt
     * first so the comparison uses current activities.
     */
    public void endScheduleCompliance(SKDProjectRemote skdProject, Date compend, boolean fromCron)
            throws MXException, RemoteException {
        if (skdProject.getBoolean("compfinishrefresh")) {
            skdProject.updateProjectData();
        }
        MboSetRemote complianceSet = skdProject.getMboSet("SKDCOMPLIANCE");
        // The open run is the compliance row that has planned hours but no actual hours yet; with
        // none, the run was never started and an error is raised.
        complianceSet.setWhere("planstarthrs is not null and actualendhrs is null");

        complianceSet.reset();

        if (complianceSet.isEmpty()) {
            throw new MXApplicationException("scheduler", "complianceisnotstarted");
        }

        // When more than one open row exists, the first is used for the work order list, the id
        // and the break rows.
        MboSetRemote skdComplianceWOListSet = complianceSet.getMbo(0).getMboSet("SKDCOMPLIANCEWOLISTADT");

        long complianceId = complianceSet.getMbo(0).getLong("skdcomplianceid");

        MboSetRemote skdWOBreakInOutSet = complianceSet.getMbo(0).getMboSet("SKDWOBREAKINOUT");

        int numBreakIn = 0;
        int numBreakOut = 0;
        Date compstart = skdProject.getDate("skdcompstart");
        SqlFormat sqf = new SqlFormat("(starttime >= :1 and starttime <= :2) ");

        sqf.setTimestamp(1, compstart);
        sqf.setTimestamp(2, compend);
        MboSetRemote skdActivitySet = skdProject.getMboSet("$skdactivity", "SKDACTIVITY", sqf.format());

        skdActivitySet.setWhere("skdprojectid = " + new Long(skdProject.getUniqueIDValue()).toString());
        skdActivitySet.reset();

        // ts starts as the work orders among the activities now in the window; each activity's
        // objectid is compared with workorderid below. tsBreakOut collects work orders that were
        // listed at start but are no longer scheduled.
        TreeSet<Long> ts = new TreeSet();
        TreeSet<Long> tsBreakOut = new TreeSet();

        MboRemote skdActivity = null;
        for (int k = 0; (skdActivity = skdActivitySet.getMbo(k)) != null; k++)
        {
            ts.add(Long.valueOf(skdActivity.getLong("objectid")));
        }

        skdProject.setFieldFlag("skdcompstart", READONLY, false);

        // A cron-driven end keeps skdcompstart and skdcompend; a manual end clears them.
        if (!fromCron) {
            skdProject.setValueNull("skdcompstart", 11L);
        }

        skdProject.setFieldFlag("skdcompend", READONLY, false);

        if (!fromCron) {
            skdProject.setValueNull("skdcompend", 11L);
        }

        skdProject.setValue("skdcompactive", false, 11L);

        skdProject.setFieldFlag("incclosewo", READONLY, false);
        skdProject.setFieldFlag("inccanwo", READONLY, false);

        skdProject.setFieldFlag("isautocompliance", READONLY, false);
        skdProject.setFieldFlag("schedule", READONLY, false);
        skdProject.setFieldFlag("frequency", READONLY, false);
        skdProject.setFieldFlag("frequnit", READONLY, false);

        double planstarthours = 0.0D;
        double actualendhours = 0.0D;
        double compfactor = 0.0D;
        double wocompfactor = 0.0D;
        double wocompfactorAll = 0.0D;
        long woCompCount = 0L;
        // numBreakIn starts at the number of work orders now scheduled and drops by one for each
        // one also listed at start.
        numBreakIn = ts.size();
        boolean changes = false;

        MboRemote skdComplianceWOList;
        for (int i = 0; (skdComplianceWOList = skdComplianceWOListSet.getMbo(i)) != null; i++)
        {
            double woactualendhours = 0.0D;

            MboSetRemote woSet = skdComplianceWOList.getMboSet("WORKORDER");

            if (!woSet.isEmpty()) {
                MboRemote woMbo = woSet.getMbo(0);
                // Example: work orders A, B and C at start and B, C and D now. A becomes a
                // break-out; B and C are removed from ts, leaving D as the one break-in, and
                // numBreakIn goes from 3 to 1.
                if (!ts.contains(Long.valueOf(woMbo.getLong("workorderid")))) {
                    numBreakOut++;
                    tsBreakOut.add(Long.valueOf(woMbo.getLong("workorderid")));
                } else {
                    numBreakIn--;

                    ts.remove(Long.valueOf(woMbo.getLong("workorderid")));
                }
                // A completed work order always counts as done; a closed one counts only when
                // incclosewo is set, and a cancelled one only when inccanwo is set. These two
                // flags are read from this record.
                if (((WORemote) woMbo).getInternalStatus().equalsIgnoreCase("COMP")) {
                    woCompCount += 1L;
                }
                if ((getBoolean("incclosewo")) && (((WORemote) woMbo).getInternalStatus().equalsIgnoreCase("CLOSE"))) {
                    woCompCount += 1L;
                }

                if ((getBoolean("inccanwo")) && (((WORemote) woMbo).getInternalStatus().equalsIgnoreCase("CAN"))) {
                    woCompCount += 1L;
                }

                // Actual hours are the regular hours of every labor transaction, added to both the
                // work order total and the run total.
                MboSetRemote labTransSet = woMbo.getMboSet("LABTRANS");

                if (!labTransSet.isEmpty()) {
                    MboRemote laborTrans;
                    for (int j = 0; (laborTrans = labTransSet.getMbo(j)) != null; j++)
                    {
                        double regularhrs = laborTrans.getDouble("REGULARHRS");

                        actualendhours = MXMath.add(actualendhours, regularhrs);
                        woactualendhours = MXMath.add(woactualendhours, regularhrs);
                    }

                }

                skdComplianceWOList.setValue("WOACTUALENDHRS", woactualendhours, NOACCESSCHECK);
                skdComplianceWOList.setValue("STATUSEND", woMbo.getString("status"), NOACCESSCHECK);
                skdComplianceWOList.setValue("SCHEDSTARTEND", woMbo.getString("SCHEDSTART"), NOACCESSCHECK);
                skdComplianceWOList.setValue("SCHEDFINISHEND", woMbo.getString("SCHEDFINISH"), NOACCESSCHECK);
                skdComplianceWOList.setValue("USERIDFINISH", woMbo.getString("CHANGEBY"), NOACCESSCHECK);
                // A list row is flagged as changed when the end status, scheduled start or finish,
                // or the last changing user differs from the values saved at start; any such row
                // also flags the whole run.
                if ((!skdComplianceWOList.getString("STATUSEND").equalsIgnoreCase(skdComplianceWOList.getString("STATUS"))) || (!skdComplianceWOList.getString("SCHEDSTART").equalsIgnoreCase(skdComplianceWOList.getString("SCHEDSTARTEND"))) || (!skdComplianceWOList.getString("SCHEDFINISH").equalsIgnoreCase(skdComplianceWOList.getString("SCHEDFINISHEND"))) || (!skdComplianceWOList.getString("USERIDSTART").equalsIgnoreCase(skdComplianceWOList.getString("USERIDFINISH"))))
                {
                    changes = true;
                    skdComplianceWOList.setValue("CHANGES", true, NOACCESSCHECK);
                } else {
                    skdComplianceWOList.setValue("CHANGES", false, NOACCESSCHECK);
                }
            }

        }

        MboRemote skdWOBreakInOut = null;

        // Work orders scheduled now that were not listed at start become break-in rows, and the
        // rest of each row comes from its work order through the workorder relationship.
        for (Long l : ts) {
            long value = l.longValue();
            skdWOBreakInOut = skdWOBreakInOutSet.add();
            skdWOBreakInOut.setValue("SKDCOMPLIANCEID", complianceId, NOACCESSCHECK);
            skdWOBreakInOut.setValue("workorderid", value, NOACCESSCHECK);
            skdWOBreakInOut.setValue("wonum", skdWOBreakInOut.getString("workorder.wonum"), NOACCESSCHECK);
            skdWOBreakInOut.setValue("siteid", skdWOBreakInOut.getString("workorder.siteid"), NOACCESSCHECK);
            skdWOBreakInOut.setValue("orgid", skdWOBreakInOut.getString("workorder.orgid"), NOACCESSCHECK);
            skdWOBreakInOut.setValue("BREAKIN", true, NOACCESSCHECK);
            skdWOBreakInOut.setValue("BREAKOUT", false, NOACCESSCHECK);
        }

        // Work orders listed at start but no longer scheduled become break-out rows.
        for (Long l : tsBreakOut) {
            long value = l.longValue();
            skdWOBreakInOut = skdWOBreakInOutSet.add();
            skdWOBreakInOut.setValue("SKDCOMPLIANCEID", complianceId, NOACCESSCHECK);
            skdWOBreakInOut.setValue("workorderid", value, NOACCESSCHECK);
            skdWOBreakInOut.setValue("wonum", skdWOBreakInOut.getString("workorder.wonum"), NOACCESSCHECK);
            skdWOBreakInOut.setValue("siteid", skdWOBreakInOut.getString("workorder.siteid"), NOACCESSCHECK);
            skdWOBreakInOut.setValue("orgid", skdWOBreakInOut.getString("workorder.orgid"), NOACCESSCHECK);
            skdWOBreakInOut.setValue("BREAKIN", false, NOACCESSCHECK);
            skdWOBreakInOut.setValue("BREAKOUT", true, NOACCESSCHECK);
        }

        // Closes each active compliance row. The compliance factor is actual over planned hours as
        // a percentage, and is set only when both are above zero. Example: 30 actual against 40
        // planned gives 75.
        MboSetRemote skdComplianceSet = skdProject.getMboSet("SKDCOMPLIANCE");
        if (!skdComplianceSet.isEmpty())
            for (int x = 0; x < skdComplianceSet.count(); x++) {
                MboRemote skdCompliance = skdComplianceSet.getMbo(x);
                if (skdCompliance.getBoolean("skdcompactive")) {
                    planstarthours = skdCompliance.getDouble("planstarthrs");

                    if ((planstarthours > 0.0D) && (actualendhours > 0.0D)) {
                        compfactor = MXMath.divide(actualendhours, planstarthours);
                        compfactor = MXMath.multiply(compfactor, 100.0D);
                    }

                    skdCompliance.setValue("SKDCOMPACTIVE", 0, NOACCESSCHECK);
                    skdCompliance.setValue("skdprojectid", skdProject.getUniqueIDValue(), NOACCESSCHECK);
                    skdCompliance.setValue("ACTUALENDHRS", actualendhours, NOACCESSCHECK);
                    skdCompliance.setValue("COMPLIANCEFACTOR", compfactor, NOACCESSCHECK);

                    planstarthours = skdCompliance.getDouble("planstarthrs");

                    // NUMCOMPWO is set first, so the factors below read the new count. Example: 8
                    // complete with 10 approved gives 80, and with 16 in all gives 50. A zero
                    // divisor leaves that factor at 0.
                    skdCompliance.setValue("NUMCOMPWO", woCompCount, NOACCESSCHECK);
                    if (skdCompliance.getInt("numapprwo") > 0) {
                        wocompfactor = MXMath.divide(skdCompliance.getInt("numcompwo"), skdCompliance.getInt("numapprwo"));

                        wocompfactor = MXMath.multiply(wocompfactor, 100.0D);
                    }

                    if (skdCompliance.getInt("numwo") > 0) {
                        wocompfactorAll = MXMath.divide(skdCompliance.getInt("numcompwo"), skdCompliance.getInt("numwo"));

                        wocompfactorAll = MXMath.multiply(wocompfactorAll, 100.0D);
                    }

                    skdCompliance.setValue("WOCOMPLIANCEFACTOR", wocompfactor, NOACCESSCHECK);
                    skdCompliance.setValue("WOCOMPLIANCEFACTORALL", wocompfactorAll, NOACCESSCHECK);

                    skdCompliance.setValue("numbreakoutwo", numBreakOut, NOACCESSCHECK);
                    skdCompliance.setValue("numbreakinwo", numBreakIn, NOACCESSCHECK);

                    // Unplanned hours are the planned hours not used, never below zero. Example:
                    // 40 planned and 30 actual give 10; 40 planned and 45 actual give 0.
                    double unplanhrs = 0.0D;
                    if (planstarthours > actualendhours) {
                        unplanhrs = planstarthours - actualendhours;
                    }

                    skdCompliance.setValue("unplanhrs", unplanhrs, NOACCESSCHECK);
                    skdCompliance.setValue("changes", changes, NOACCESSCHECK);

                    skdCompliance.setValue("USERIDFINISH", getUserInfo().getUserName(), NOACCESSCHECK);
                }

            }

        // Clears the shared static list.
        WOIDVector.clear();
    }

    /**
     * Moves skdcompend one frequency step past the last compliance start; see getNextDate.
     */
    public void setNextDueDate()
            throws MXException, RemoteException {
        updateTimeBasedNextDueDate();
    }

    /**
     * Moves the compliance window one frequency step. The new start is one step after
     * skdcomplaststart, or after skdcompstart when no last start is stored, and the end is one
     * step after the new start. Example: last start 1 March with a 1-week frequency gives start 8
     * March and end 15 March. With no frequency, the start fields are set to null and the end is
     * left alone.
     */
    public void updateNextStartAndEndDate()
            throws MXException, RemoteException {
        Date nextStartDate = null;
        Date nextCompStartDate = getNextDate(nextStartDate);

        setValue("skdcompstart", nextCompStartDate, NOACCESSCHECK);
        setValue("skdcomplaststart", nextCompStartDate, NOACCESSCHECK);

        if (nextCompStartDate != null) {
            nextStartDate = nextCompStartDate;
            Date nextCompEndDate = getNextDate(nextStartDate);

            setValue("skdcompend", nextCompEndDate, NOACCESSCHECK);
        }
    }

    /**
     * Sets skdcompend one frequency step after skdcomplaststart, or after skdcompstart when no
     * last start is stored; with no frequency it becomes null.
     */
    public void updateTimeBasedNextDueDate()
            throws MXException, RemoteException {
        Date nextStartDate = null;
        Date nextDate = getNextDate(nextStartDate);

        setValue("skdcompend", nextDate, NOACCESSCHECK);
    }

    /**
     * Adds one frequency step to a base date. The base is the given date, then skdcomplaststart,
     * then skdcompstart. A missing or zero frequency, or no base date, gives null.
     */
    private Date getNextDate(Date nextStartDate)
            throws MXException, RemoteException {
        if ((isNull("frequency")) || (getInt("frequency") == 0)) {
            return null;
        }
        int frequency = getInt("frequency");
        String freqUnit = getTranslator().toInternalString("FREQUNIT", getString("frequnit"));

        Date countFrom = null;

        if (nextStartDate != null) {
            countFrom = nextStartDate;
        } else if (!isNull("skdcomplaststart")) {
            countFrom = getDate("skdcomplaststart");
        } else {
            countFrom = getDate("skdcompstart");
        }

        Date retDate = null;

        if (countFrom == null) {
            return retDate;
        }

        // DAYS and WEEKS add days, with a week counted as 7; for example 2 weeks from 1 March
        // gives 15 March. MONTHS and YEARS use the helpers below, and any other unit gives null.
        if (freqUnit.equals("DAYS")) {
            Calendar c = Calendar.getInstance();
            c.setTime(countFrom);
            c.add(Calendar.DATE, frequency);
            retDate = c.getTime();
        } else if (freqUnit.equals("WEEKS")) {
            Calendar c = Calendar.getInstance();
            c.setTime(countFrom);
            c.add(Calendar.DATE, frequency * 7);
            retDate = c.getTime();
        } else if (freqUnit.equals("MONTHS")) {
            retDate = addMonths(frequency, countFrom);
        } else if (freqUnit.equals("YEARS")) {
            retDate = addYears(frequency, countFrom);
        }
        return retDate;
    }

    /**
     * Adds months and keeps the day of the month, clamped to the target month's last day. It moves
     * to the first of the month, adds the months, notes the target month, then adds back the
     * original day minus one. Example: 31 January plus 1 month goes to 1 February, then 30 days on
     * to 3 March in a non-leap year, and steps back to 28 February.
     */
    protected Date addMonths(int addMonths, Date fromDate)
            throws MXException, RemoteException
    {
        GregorianCalendar cm = new GregorianCalendar();

        cm.setTime(fromDate);
        int fromDay = cm.get(Calendar.DAY_OF_MONTH);

        cm.set(Calendar.DAY_OF_MONTH, 1);
        cm.add(Calendar.MONTH, addMonths);

        int resultingMonth = cm.get(Calendar.MONTH);

        cm.add(Calendar.DATE, fromDay - 1);

        // step back into the target month when its last day is earlier than the original day
        while (cm.get(Calendar.MONTH) != resultingMonth) {
            cm.add(Calendar.DATE, -1);
        }

        return cm.getTime();
    }

    /**
     * Adds whole years through GregorianCalendar. Example: 15 May 2024 plus 2 gives 15 May 2026.
     */
    protected Date addYears(int addYears, Date fromDate)
    {
        GregorianCalendar cy = new GregorianCalendar();
        cy.setTime(fromDate);
        boolean fromLeapYearDay = false;

        if (cy.get(Calendar.DAY_OF_MONTH) == 29) {
            if (cy.get(Calendar.MONTH) == Calendar.MARCH) {
                fromLeapYearDay = true;
            }

        }

        // The add keeps month and day where they exist in the target year.
        cy.add(Calendar.YEAR, addYears);
        if ((fromLeapYearDay) && (cy.get(Calendar.DAY_OF_MONTH) != 29)) {
            cy.add(Calendar.DATE, -1);
        }

        return cy.getTime();
    }

    /**
     * Status changes go through SKDProjectStatusHandler, with history kept in SKDPROJECTSTATUS and
     * values from the SCHDSTATUS list.
     */
    protected StatusHandler getStatusHandler()
    {
        return new SKDProjectStatusHandler(this);
    }

    protected MboSetRemote getStatusHistory()
            throws MXException, RemoteException {
        return getMboSet("SKDPROJECTSTATUS");
    }

    public String getStatusListName()
    {
        return "SCHDSTATUS";
    }

    /**
     * Publishes from the cron path, so the baseline gets a generated name, copies the returned
     * publisher and date onto this record, and saves the set.
     */
    public void publish()
            throws MXException, RemoteException
    {
        HashMap<String, Date> map = publish(true, "", "", "");
        for (String key : map.keySet()) {
            setValue("publishby", key);
            setValue("LASTPUBLISHDATE", map.get(key));
        }
        getThisMboSet().save();
    }

    /**
     * Publishes the project. It records a baseline row, saves pending model and config changes,
     * saves and rebuilds the data, then commits either through an async job or directly by
     * usewith. After that it clears the uncommitted data and rebuilds again, doing the same for
     * the default scenario when this is another scenario. It returns a map from publisher to last
     * publish date and leaves COMMITINPRG at 0. Clearing scenarioFlag here makes a later
     * createBaseLine on this object make a snapshot.
     */
    public HashMap<String, Date> publish(boolean fromCron, String baseLineName, String baseLineDescription, String baseLineMemo)
            throws MXException, RemoteException
    {
        setPublishFlag(true);
        setScenarioFlag(false);

        Date currentDate = ((AppService) getMboServer()).getMXServer().getDate();
        setValue("lastpublishdate", currentDate, 11L);

        // A baseline row is added through SKDPROJECTBASELINE and carried out by execute on that
        // set, whose work is done by the virtual baseline set.
        SKDProjectBaseLineSet baseLineSet = (SKDProjectBaseLineSet) getMboSet("SKDPROJECTBASELINE");
        SKDProjectBaseLine baseLineMbo = (SKDProjectBaseLine) baseLineSet.add();

        if (fromCron) {
            // The year, then each date part padded to two digits (the month is zero-based), so
            // names from different moments differ. Example: 3 July 2026 at 09:05:07 gives
            // "CRON20260603090507".
            baseLineName = String.format("CRON%d%02d%02d%02d%02d%02d", currentDate.getYear() + 1900, currentDate.getMonth(), currentDate.getDate(), currentDate.getHours(), currentDate.getMinutes(), currentDate.getSeconds());

            baseLineDescription = currentDate + "";
            baseLineMemo = "Created by crontask";
        }
        baseLineMbo.setValue("baselinename", baseLineName, 11L);
        baseLineMbo.setValue("description", baseLineDescription, 11L);
        baseLineMbo.setValue("baselinememo", baseLineMemo, 11L);

        baseLineSet.execute();

        SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote) MXServer.getMXServer().lookup("SCHEDULER");

        SKDAppServiceBeanRemote skdAppServiceBeanRemote = skdAppServiceRemote.getSKDAppServiceBean(getUserInfo());

        // Pending edits held by the service bean are saved before the commit, so the commit reads
        // them.
        skdAppServiceBeanRemote.saveConfigChanges();

        skdAppServiceBeanRemote.saveModelChanges();

        save();

        String useWith = getString("USEWITH");

        // Data is rebuilt for every project except non-default RLASSIGN scenarios.
        if ((!useWith.equalsIgnoreCase("RLASSIGN")) || (getBoolean("DFLTSCENARIO"))) {
            updateProjectData();
        }

        // When the service asks for an async commit, a SKDCOMMITJOB is submitted on this project's
        // SKDASYNCOBJ rows and no direct commit runs here.
        boolean asyncNeeded = skdAppServiceRemote.asyncCommitNeeded(this);

        if (asyncNeeded) {
            MboSetRemote skdAsyncObjSet = null;

            skdAsyncObjSet = getMboSet("SKDASYNCOBJ");

            skdAsyncObjSet.setWhere("skdprojectid = " + new Long(getUniqueIDValue()).toString());

            SKDAsyncJobSubmitter skdAsyncJobSubmitter = (SKDAsyncJobSubmitter) skdAsyncObjSet;

            skdAsyncJobSubmitter.setDescription("Scheduler commit job");
            skdAsyncJobSubmitter.setJobName("SKDCOMMITJOB");
            skdAsyncJobSubmitter.execute();
        }
        else {
            String projectId = getUniqueIDValue() + "";

            boolean isdefault = getBoolean("DFLTSCENARIO");

            // Direct commit: group and resource-level assignment commit only non-default
            // scenarios, SCHEDMAX commits the max schedule, and all others commit the modified
            // model changes.
            if ((useWith != null) && ((useWith.equals("GRPASSIGN")) || (useWith.equals("RLASSIGN")) || (useWith.equals("RLCAPACITY"))))
            {
                if (!isdefault) {
                    skdAppServiceRemote.commitScenario(getUserInfo(), projectId);
                }
            }
            else if ((useWith != null) && (useWith.equals("SCHEDMAX")))
                skdAppServiceRemote.commitMaxSchedule(getUserInfo(), projectId, false);
            else {
                skdAppServiceRemote.commitModifiedModelChanges(getUserInfo(), projectId);
            }

        }

        getThisMboSet().save();
        getThisMboSet().getMbo(0).setValue("lastpublishdate", currentDate, 11L);
        getThisMboSet().getMbo(0).setValue("publishby", getString("publishby"), 11L);

        // The bean's pending changes are cleared and the uncommitted rows deleted before the data
        // is rebuilt, so the rebuilt data reflects the committed state.
        skdAppServiceBeanRemote.clearModelChanges();
        deleteUncommitData();
        setModified(true);
        skdAppServiceBeanRemote.saveModelChanges();
        skdAppServiceBeanRemote.saveConfigChanges();
        updateProjectData();
        getThisMboSet().save();
        getMboSet("SKDACTIVITY").save();

        // Looks up the default scenario of this project name. When it is not this record, its
        // uncommitted rows are cleared and its data rebuilt too, so the default reflects the
        // commit.
        long uid = getDefaultScenarioUniqueId(getString("name"));
        MboSetRemote skdProjectSet = getMboSet("SKDPROJECTRESULT");
        SKDProjectRemote skdProjectMain = (SKDProjectRemote) skdProjectSet.getMboForUniqueId(uid);
        if (uid != getUniqueIDValue()) {
            skdAppServiceBeanRemote.clearModelChanges();

            skdProjectMain.deleteUncommitData();
            skdProjectMain.setModified(true);

            skdAppServiceBeanRemote.saveModelChanges();
            skdAppServiceBeanRemote.saveConfigChanges();
            skdProjectMain.updateProjectData();
            skdProjectSet.save();
        }

        // The map carries the publisher and date back to publish(), which copies them onto the
        // record.
        HashMap<String, Date> map = new HashMap();
        map.put(getString("publishby"), getDate("LASTPUBLISHDATE"));
        setValue("COMMITINPRG", 0);
        getThisMboSet().save();
        skdProjectMain.getThisMboSet().save();
        return map;
    }

    /**
     * Creates a baseline copy of this project under the given scenario name and returns it. A name
     * already used by this project raises duplicatekey, and an empty name raises
     * baselinenamerequired, in that order. The copy is made with baseLineFlag set, then marked
     * with dupeschedule and origschedule so that its save copies this project's data. Its id is
     * stored on the set for getBaseLineUniqueId.
     */
    public MboRemote createBaseLine(String baseLineName, String baseLineDescription, String baseLineMemo, String inputName, String scenarioType)
            throws MXException, RemoteException
    {
        String projectName = getString("name");

        SqlFormat sqf = new SqlFormat("name=:1 and scenarioname=:2");
        sqf.setObject(1, "SKDPROJECT", "name", projectName);
        sqf.setObject(2, "SKDPROJECT", "scenarioname", baseLineName);

        MboSetRemote sameNameSet = getMboSet("$skdproject", "SKDPROJECT", sqf.format());

        if (!sameNameSet.isEmpty()) {
            SqlFormat attributeSqf = new SqlFormat("objectname='SKDPROJECT' and (attributename=:1 or attributename=:2)");

            String[] keys = { "NAME", "SCENARIONAME" };
            attributeSqf.setObject(1, "MAXATTRIBUTE", "attributename", keys[0]);
            attributeSqf.setObject(2, "MAXATTRIBUTE", "attributename", keys[1]);

            MboSetRemote attributeSet = getMboSet("$maxattribute", "MAXATTRIBUTE", attributeSqf.format());

            // The duplicate-key message shows each key as title=value, using the column titles of
            // NAME and SCENARIONAME, for example "Name=P1" and "Scenario=B1".
            Object[] params = { attributeSet.getMbo(0).getString("title") + "=" + getString("name"), attributeSet.getMbo(1).getString("title") + "=" + baseLineName };

            throw new MXApplicationException("system", "duplicatekey", params);
        }

        if ((baseLineName == null) || (baseLineName.isEmpty()))
            throw new MXApplicationException("scheduler", "baselinenamerequired");
        boolean publish = this.publishFlag;
        boolean scenario = this.scenarioFlag;

        this.baseLineFlag = true;
        MboRemote baseLineMbo = duplicate();
        baseLineMbo.setValue("type", scenarioType, 11L);
        baseLineMbo.setValue("origschedule", getUniqueIDValue());
        baseLineMbo.setValue("dupeschedule", "true");
        baseLineMbo.setValue("name", getString("name"), 11L);
        baseLineMbo.setValue("scenarioname", baseLineName, 11L);
        baseLineMbo.setValue("description", baseLineDescription, 11L);
        baseLineMbo.setValue("baselinememo", baseLineMemo, 11L);
        baseLineMbo.setValue("dfltscenario", false, 11L);

        // With scenarioFlag set, both this project and the copy end up approved and the copy may
        // hold scenarios; otherwise the copy is a read-only snapshot.
        if (scenario == true) {
            if (!getTranslator().toInternalString("schdstatus", getString("status")).equalsIgnoreCase("APPR")) {
                String status = getTranslator().toExternalDefaultValue("schdstatus", "APPR", this);

                changeStatus(status, MXServer.getMXServer().getDate(), "");
            }

            baseLineMbo.setValue("snapshot", false, 11L);
            baseLineMbo.setValue("status", getTranslator().toExternalDefaultValue("schdstatus", "APPR", this), 11L);

            baseLineMbo.setValue("scenarioallowed", true, 11L);
        } else {
            baseLineMbo.setValue("snapshot", true, 11L);
        }

        // With publishFlag set, this project is stamped as published now by the current user, and
        // a publish history row records the baseline name and memo.
        if (publish == true) {
            String userName = getUserInfo().getUserName();
            Date currentDate = ((AppService) getMboServer()).getMXServer().getDate();
            setValue("lastpublishdate", currentDate, 11L);

            setValue("publishby", userName, 11L);

            MboRemote publishHistoryMbo = getMboSet("SKDPROJECTPUBLISH").add();

            publishHistoryMbo.setValue("scenarioname", baseLineName, 11L);
            publishHistoryMbo.setValue("changeby", userName, 11L);
            publishHistoryMbo.setValue("changedate", MXServer.getMXServer().getDate(), 11L);
            publishHistoryMbo.setValue("memo", baseLineMemo, 11L);
        }

        ((SKDProjectSet) getThisMboSet()).setBaseLineUniqueId(baseLineMbo.getLong("skdprojectid"));
        return baseLineMbo;
    }

    /**
     * Returns the id that createBaseLine stored on this record's set.
     */
    public long getBaseLineUniqueId()
            throws RemoteException, MXException
    {
        SKDProjectSet projectSet = (SKDProjectSet) getThisMboSet();
        return projectSet.getBaseLineUniqueId();
    }

    /**
     * Id of the default scenario record with the given project name. The first matching record is
     * used.
     */
    public long getDefaultScenarioUniqueId(String projectName)
            throws RemoteException, MXException
    {
        SqlFormat sqf = new SqlFormat("name=:1 and dfltscenario=:yes");
        sqf.setObject(1, "SKDPROJECT", "name", projectName);

        return getMboSet("$skdproject", "SKDPROJECT", sqf.format()).getMbo(0).getLong("skdprojectid");
    }

    /**
     * Makes defaultProject the default scenario: it is flagged, and every row of SKDPROJECTRESULT
     * is set to true or false by comparing its unique id with defaultProject's.
     */
    public void setDefaultScenario(SKDProjectRemote defaultProject)
            throws MXException, RemoteException
    {
        defaultProject.setValue("dfltscenario", true, 11L);
        MboSetRemote scenarioSet = getMboSet("SKDPROJECTRESULT");
        // All result scenarios but the new default are cleared of the default flag. The new
        // default keeps it, also when it is a record of that set.
        if (!scenarioSet.isEmpty()) {
            int count = scenarioSet.count();
            for (int i = 0; i < count; i++)
                scenarioSet.getMbo(i).setValue("dfltscenario", scenarioSet.getMbo(i).getUniqueIDValue() == defaultProject.getUniqueIDValue(), 11L);
        }
    }

    /**
     * Publishing requires the project to be approved (internal status APPR).
     */
    public void canPublish()
            throws MXException, RemoteException
    {
        if (!getTranslator().toInternalString("SCHDSTATUS", getString("status")).equalsIgnoreCase("APPR"))
        {
            throw new MXApplicationException("scheduler", "cannotpublish");
        }
    }

    /**
     * A SCHEDULER project needs approved status and scenarioallowed to create a scenario; a
     * GRPASSIGN project can create one only from its default scenario. Every other usewith passes.
     */
    public void canCreateScenario()
            throws MXException, RemoteException
    {
        if (((getString("usewith").equals("SCHEDULER")) && ((!getTranslator().toInternalString("SCHDSTATUS", getString("status")).equalsIgnoreCase("APPR")) || (!getBoolean("scenarioallowed")))) || ((getString("usewith").equals("GRPASSIGN")) && (!getBoolean("DFLTSCENARIO"))))
        {
            throw new MXApplicationException("scheduler", "cannotcreatescenario");
        }
    }

    /**
     * No check: a snapshot may be created in any state.
     */
    public void canCreateSnapShot()
            throws MXException, RemoteException
    {
    }

    public void setPublishFlag(boolean publish)
            throws MXException, RemoteException
    {
        this.publishFlag = publish;
    }

    public boolean getPublishFlag()
            throws MXException, RemoteException
    {
        return this.publishFlag;
    }

    public void setScenarioFlag(boolean scenario)
            throws MXException, RemoteException
    {
        this.scenarioFlag = scenario;
    }

    public boolean getScenarioFlag()
            throws MXException, RemoteException
    {
        return this.scenarioFlag;
    }

    /**
     * Builds the scenario string only when the field is empty: unique id, scenario name, snapshot
     * flag and default flag, joined by the separator. Example: id 42, scenario S1, not a snapshot,
     * default gives "42§S1§0§1".
     */
    public void setScenarioProjectString(MboRemote skdProject)
            throws MXException, RemoteException
    {
        if (skdProject.isNull("SCENARIOPROJECTSSTRING")) {
            String scenarioProject = new Long(skdProject.getUniqueIDValue()).toString();
            String snapshot = "0";

            if (skdProject.getBoolean("snapshot")) {
                snapshot = "1";
            }
            String defaultscenario = "0";
            if (skdProject.getBoolean("dfltscenario")) {
                defaultscenario = "1";
            }
            String scenarioProjectidandname = scenarioProject + "§" + skdProject.getString("SCENARIONAME") + "§" + snapshot + "§" + defaultscenario;

            skdProject.setValue("SCENARIOPROJECTSSTRING", scenarioProjectidandname);
        }
    }

    /**
     * Same layout as the stored string but without the id. Example: a snapshot S2 that is not the
     * default gives "S2§1§0".
     */
    public String getScenarioString(MboRemote skdProject)
            throws MXException, RemoteException {
        String snapshot = "0";

        if (skdProject.getBoolean("snapshot")) {
            snapshot = "1";
        }
        String defaultscenario = "0";
        if (skdProject.getBoolean("dfltscenario")) {
            defaultscenario = "1";
        }
        return skdProject.getString("SCENARIONAME") + "§" + snapshot + "§" + defaultscenario;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Long, Hashtable<String, String>> getQuickQueryQbe() throws MXException, RemoteException
    {
        return this.quickQueryQbe;
    }

    public void putQuickQueryQbe(long skdqueryid, Hashtable<String, String> savedQbeAttributesQuickQuery) throws MXException, RemoteException
    {
        this.quickQueryQbe.put(new Long(skdqueryid), savedQbeAttributesQuickQuery);
    }

    public HashMap<Long, Hashtable<String, String>> getEWOQuickQueryQbe() throws MXException, RemoteException
    {
        return this.quickEWOQueryQbe;
    }

    public void putEWOQuickQueryQbe(long skdprojectid, Hashtable<String, String> savedQbeAttributesQuickQuery) throws MXException, RemoteException
    {
        this.quickEWOQueryQbe.put(new Long(skdprojectid), savedQbeAttributesQuickQuery);
    }

    /**
     * Looks up records with this project and scenario name. A match whose type differs from
     * scenarioType raises duplicatekey; otherwise the set is returned, holding the matching record
     * of the same type or nothing.
     */
    public MboSetRemote validateScenario(String projectName, String scenarioName, String scenarioType)
            throws RemoteException, MXException {
        MboRemote scenario = null;

        SqlFormat sqf = new SqlFormat("name=:1 and scenarioname=:2");
        sqf.setObject(1, "SKDPROJECT", "name", projectName);
        sqf.setObject(2, "SKDPROJECT", "scenarioname", scenarioName);

        MboSetRemote sameNameSet = getMboSet("$skdproject", "SKDPROJECT", sqf.format());

        if (!sameNameSet.isEmpty()) {
            if (!sameNameSet.getMbo(0).getString("type").equals(scenarioType)) {
                SqlFormat attributeSqf = new SqlFormat("objectname='SKDPROJECT' and (attributename=:1 or attributename=:2)");

                String[] keys = { "NAME", "SCENARIONAME" };
                attributeSqf.setObject(1, "MAXATTRIBUTE", "attributename", keys[0]);
                attributeSqf.setObject(2, "MAXATTRIBUTE", "attributename", keys[1]);

                MboSetRemote attributeSet = getMboSet("$maxattribute", "MAXATTRIBUTE", attributeSqf.format());

                Object[] params = { attributeSet.getMbo(0).getString("title") + "=" + getString("name"), attributeSet.getMbo(1).getString("title") + "=" + scenarioName };

                throw new MXApplicationException("system", "duplicatekey", params);
            }

            scenario = sameNameSet.getMbo(0);
        }

        return sameNameSet;
    }

    public void setScenarioType(int type) throws MXException, RemoteException {
        this.scenarioType = type;
    }

    public int getScenarioType() throws RemoteException, MXException {
        return this.scenarioType;
    }

    public void setScenarioType(String type)
            throws MXException, RemoteException
    {
        this.scenarioTypeStr = type;
    }

    public String getScenarioTypeStr() throws RemoteException, MXException {
        return this.scenarioTypeStr;
    }

    /**
     * Replaces the SKDPROJECTSCENARIO row for this project, scenario name and optimization app.
     * Existing matches are deleted and a new row is added with the input object details and
     * usetemplate on.
     */
    public void addSKDProjectScenario(String inputObj, String ODMAppName, String scenarioName, String inputName, long inputObjId)
            throws MXException, RemoteException
    {
        String projectName = getString("name");

        SqlFormat sqf = new SqlFormat("projectname=:1 and scenarioname=:2 and optscenario=:3");
        sqf.setObject(1, "SKDPROJECT", "name", projectName);
        sqf.setObject(2, "SKDPROJECT", "scenarioname", scenarioName);
        sqf.setObject(3, "SKDPROJECTSCENARIO", "optscenario", ODMAppName);

        MboSetRemote projectScenarioSet = getMboSet("$skdprojectscenario", "SKDPROJECTSCENARIO", sqf.format());

        if (!projectScenarioSet.isEmpty()) {
            projectScenarioSet.deleteAll();
        }
        MboRemote projectScenarioMbo = projectScenarioSet.add(11L);

        projectScenarioMbo.setValue("scenarioname", scenarioName, 11L);
        projectScenarioMbo.setValue("optscenario", ODMAppName, 11L);
        projectScenarioMbo.setValue("inputname", inputName, 11L);
        projectScenarioMbo.setValue("inputobj", inputObj, 11L);
        projectScenarioMbo.setValue("inputobjid", inputObjId, 11L);
        projectScenarioMbo.setValue("usetemplate", true, 11L);
    }

    /**
     * Deletes this project's activity, reservation, resource, constraint and PM forecast rows
     * straight through a JDBC connection from the user's connection key, committing table by
     * table, and then frees the connection.
     */
    public void deleteUncommitData()
            throws MXException, RemoteException
    {
        long projectId = getLong("skdprojectid");

        UserInfo userInfo = getUserInfo();

        DBManager dbManager = ((AppService) getMboServer()).getMXServer().getDBManager();

        Connection conn = dbManager.getConnection(userInfo.getConnectionKey());

        deleteData(conn, "skdactivity", "actdelete", projectId);
        deleteData(conn, "skdreservation", "resvdelete", projectId);
        deleteData(conn, "skdresource", "resdelete", projectId);
        deleteData(conn, "skdconstraint", "condelete", projectId);
        deleteData(conn, "skdpmforecast", "deleteskdpmforecast", projectId);

        deleteData(conn, "skdpmforecastjp", "deleteskdpmjpforecast", projectId);

        dbManager.freeConnection(userInfo.getConnectionKey());
    }

    /**
     * Runs one delete of objectName's rows for the project, logs the statement, its time and row
     * count, and commits. A failure is rolled back and printed, not thrown, so the caller goes on
     * to the next table.
     */
    public void deleteData(Connection conn, String objectName, String msgStr, long projectId)
            throws MXException, RemoteException {
        UserInfo userInfo = getUserInfo();

        Statement stmt = null;
        StringBuffer qryStmt = null;
        long startTime = 0L;
        long endTime = 0L;
        long timeTaken = 0L;
        int noOfRecordsDeleted = 0;
        try
        {
            qryStmt = new StringBuffer();

            qryStmt.append("delete from " + objectName + " where skdprojectid = " + projectId);

            stmt = conn.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(qryStmt.toString());
            }

            startTime = System.currentTimeMillis();

            noOfRecordsDeleted = stmt.executeUpdate(qryStmt.toString());

            endTime = System.currentTimeMillis();

            timeTaken = endTime - startTime;

            if (sqlLogger.isInfoEnabled()) {
                Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(conn), Long.valueOf(projectId), Long.valueOf(timeTaken), Integer.valueOf(noOfRecordsDeleted) };
                SKDAppService.logDebugStatementForInfo(sqlLogger, msgStr, params);
            }

            // The timing log is written whether or not info logging is on.
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, conn, String.valueOf(projectId), timeTaken, qryStmt.toString());

            stmt.close();
            stmt = null;
            conn.commit();
        }
        catch (Exception ex) {
            try {
                if (conn != null)
                    conn.rollback();
            } catch (Exception rollbackException) {
            }
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception closeException) {
            }
        }
    }

    /**
     * Returns the millisecond difference between the two days' midnights in tz. Example: 3 March
     * 18:00 against 3 March 07:00 gives 0, and 4 March 01:00 against 3 March 23:00 gives
     * 86,400,000.
     */
    private double compareDatesOnly(Date date1, Date date2, Locale lc, TimeZone tz)
            throws RemoteException
    {
        Date date1Day = getDateOnly(date1, tz, lc);
        Date date2Day = getDateOnly(date2, tz, lc);

        return MXMath.subtract(date1Day.getTime(), date2Day.getTime());
    }

    /**
     * Returns midnight of the date's day in tz, so two instants on the same local day map to the
     * same value.
     */
    private Date getDateOnly(Date date, TimeZone tz, Locale lc)
    {
        GregorianCalendar dateCal = new GregorianCalendar(tz, lc);
        dateCal.setTime(date);

        // Clearing the time of day gives midnight in the given zone.
        dateCal.set(Calendar.HOUR_OF_DAY, 0);
        dateCal.set(Calendar.MINUTE, 0);
        dateCal.set(Calendar.SECOND, 0);
        dateCal.set(Calendar.MILLISECOND, 0);

        return dateCal.getTime();
    }

    /**
     * Writes to the field the day of date combined with the field's current time of day. Example:
     * date 10 March 10:00 and a field at 1 March 08:00 give 10 March 08:00. The field must already
     * hold a date, since its time is read.
     */
    private void setNewDate(Date date, String fieldname, TimeZone tz, Locale lc)
            throws RemoteException, MXException
    {
        MboRemote mbo = getMboValue(fieldname).getMbo();

        Date fieldDate = getMboValue(fieldname).getDate();

        GregorianCalendar fieldCal = new GregorianCalendar(tz, lc);
        fieldCal.setTime(fieldDate);

        GregorianCalendar dateCal = new GregorianCalendar(tz, lc);
        dateCal.setTime(date);

        dateCal.set(Calendar.HOUR_OF_DAY, fieldCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, fieldCal.get(Calendar.MINUTE));
        dateCal.set(Calendar.SECOND, fieldCal.get(Calendar.SECOND));
        dateCal.set(Calendar.MILLISECOND, fieldCal.get(Calendar.MILLISECOND));

        mbo.setValue(fieldname, dateCal.getTime(), 11L);
    }

    /**
     * True once init has moved the dates on this object.
     */
    public boolean hasDatesBeenUpdated()
    {
        return this.datesUpdated;
    }

    /**
     * Runs the optimizer immediately for the current user. The server property
     * skd.optimization.service equal to "2" selects the background thread; any other value or no
     * value runs it inline.
     */
    public boolean runOptimization()
            throws MXException, RemoteException
    {
        String optService = MXServer.getMXServer().getProperty("skd.optimization.service");

        boolean async = false;
        if ((optService != null) && (optService.equals("2"))) {
            async = true;
        } else {
            async = false;
        }
        return runOptimization(getUserInfo(), 0L, async, true);
    }

    public boolean runOptimization(UserInfo userInfo, boolean async, boolean immediately)
            throws MXException, RemoteException
    {
        return runOptimization(userInfo, 0L, async, immediately);
    }

    /**
     * Runs the optimization model for this project and records the run. It opens a run record,
     * optionally builds the origin-destination matrix for SPATIAL projects, resolves the model,
     * builds the input and output parameters, and then solves inline or on a new thread. It
     * returns true only for a successful inline run, since an async start returns false. The
     * project scenario row always gets the run date, status, user and cron flag.
     */
    public boolean runOptimization(UserInfo userInfo, long skdOdmeRunIdIn, boolean async, boolean immediately)
            throws MXException, RemoteException
    {
        MXServer.getMXServer().getProperty("skd.optimization.service");

        String appname = getThisMboSet().getApp();
        String origappname = null;

        if (appname != null) {
            origappname = originalAppName(appname);
            // For RLASSIGN, any activity or constraint marked as modified means the uncommitted
            // data is cleared and rebuilt before solving; the constraints are checked only when no
            // activity is marked.
            if (origappname.equalsIgnoreCase("RLASSIGN")) {
                MboSetRemote activitySet = getMboSet("SKDACTIVITY");

                activitySet.setQbe("MODIFIED", "1");
                activitySet.setFlag(32L, true);
                activitySet.reset();
                int count = activitySet.count();
                if (count <= 0) {
                    MboSetRemote constraintSet = getMboSet("SKDCONSTRAINT");

                    constraintSet.setQbe("MODIFIED", "1");
                    constraintSet.setFlag(32L, true);
                    constraintSet.reset();

                    count += constraintSet.count();
                }

                if (count > 0) {
                    deleteUncommitData();

                    updateProjectData();
                }

            }

        }

        boolean success = false;

        MXServer mxServer = MXServer.getMXServer();
        OptimizationServiceRemote optmzservice = (OptimizationServiceRemote) mxServer.lookup("OPTIMIZATION");

        long skdProjectId = getUniqueIDValue();

        String runStatus = "";
        String runUser = userInfo.getPersonId();

        // The run record is opened as PROCESSING, and its id goes to the field the async worker
        // reads.
        long skdOdmeRunId = ((OptimizationService) optmzservice).startSKDODMERUN(skdProjectId, runUser, "PROCESSING", skdOdmeRunIdIn);

        this.currentSkdODMERunID = skdOdmeRunId;

        optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "startoptimization", true);

        OptimizationInputProcessParameters inputProcessParameters = null;
        OptimizationOutputProcessParameters outputProcessParameters = null;
        try
        {
            // A SPATIAL project needs the origin-destination matrix; if building it fails, the run
            // fails with destmatrixfailed.
            if (getString("type").equalsIgnoreCase("SPATIAL")) {
                optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "destmatrixstart", true);

                if (!populateOriginDestMatrix()) {
                    optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "odmefailed", true);

                    runStatus = "FAILED";

                    Object[] params = { getString("name") };

                    throw new MXApplicationException("scheduler", "destmatrixfailed", params);
                }

                optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "destmatrixfinish", true);
            }

            // The project must have an optimization app; its MXODMAPP row gives the default model,
            // type and version.
            MboSetRemote odmappset = getMboSet("SKDODMAPP");
            MboRemote odmapp = odmappset.getMbo(0);
            if (odmapp == null) {
                throw new MXApplicationException("scheduler", "noodmapptorun");
            }
            String odmApplicationName = odmapp.getString("ODMAPPNAME");
            MboRemote mxodmapp = odmapp.getMboSet("MXODMAPP").getMbo(0);
            MboRemote projectScenario = getMboSet("PROJECTSCENARIO").getMbo(0);
            String odmModel = mxodmapp.getString("MODEL");
            String odmModelType = mxodmapp.getString("MODELTYPE");
            int odmModelVersion = mxodmapp.getInt("MODELVERSION");

            // scenario-level model settings override the application defaults
            if (projectScenario != null) {
                if ((!projectScenario.isNull("MODEL")) && (projectScenario.getString("MODEL").length() > 0)) {
                    odmModel = projectScenario.getString("MODEL");
                }
                if ((!projectScenario.isNull("MODELTYPE")) && (projectScenario.getString("MODELTYPE").length() > 0)) {
                    odmModelType = projectScenario.getString("MODELTYPE");
                }
                if ((!projectScenario.isNull("MODELVERSION")) && (projectScenario.getString("MODELVERSION").length() > 0)) {
                    odmModelVersion = projectScenario.getInt("MODELVERSION");
                }
            }

            inputProcessParameters = new OptimizationInputProcessParameters();

            // The scenario name is unique per call. Example: project P1, scenario S1, type SPATIAL
            // gives "P1-S1-SPATIAL-" followed by the current milliseconds.
            inputProcessParameters.setScenarioName(getString("name") + "-" + getString("scenarioname") + "-" + getString("type") + "-" + System.currentTimeMillis());

            String projectid = new Long(getUniqueIDValue()).toString();
            inputProcessParameters.setProjectId(getUniqueIDValue());
            optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "procparamstart", true);

            inputProcessParameters.setInputProcessParameter("PROJECTID", projectid);
            inputProcessParameters.setInputProcessParameter("SKDODMERUNID", skdOdmeRunId);

            inputProcessParameters.setUserInfo(userInfo);
            inputProcessParameters.setOdmappName(odmApplicationName);
            inputProcessParameters.setModel(odmModel);
            inputProcessParameters.setModelType(odmModelType);
            inputProcessParameters.setModelVersion(odmModelVersion);

            inputProcessParameters.setImmediate(immediately);

            outputProcessParameters = new OptimizationOutputProcessParameters();

            outputProcessParameters.setOutputProcessParameter("PROJECTID", projectid);

            outputProcessParameters.setOutputProcessParameter("SKDODMERUNID", String.valueOf(skdOdmeRunId));
            optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "procparamfinish", true);
            optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "odmestart", true);

            outputProcessParameters.setOutputProcessUserInfo(userInfo);
            // Async: the solve runs on a new thread and the scenario is marked PROCESSING here;
            // the thread later closes the run record. Inline: a failed solve throws, and success
            // closes the run as PROCESSED and updates the project's activity dates.
            if (async) {
                Runnable r = new AsyncProcessRunOptimization(userInfo, this, optmzservice, odmApplicationName, inputProcessParameters, outputProcessParameters);

                new Thread(r).start();
                runStatus = "PROCESSING";
            } else {
                boolean result = optmzservice.runOptimization(userInfo, odmApplicationName, inputProcessParameters, outputProcessParameters);

                if (!result) {
                    throw new MXApplicationException("scheduler", "failtosolveoptmzmodel");
                }

                optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "odmeend", true);
                optmzservice.finishSKDODMERUN(skdProjectId, "PROCESSED", skdOdmeRunId);
                runStatus = "PROCESSED";

                success = true;

                updateActivityDates();
            }
        }
        catch (Exception e)
        {
            // Each failure is added to the run messages, using the translated text for an
            // MXException. The run is closed as FAILED. An MXApplicationException is rethrown as
            // is; every other error becomes failedaccessoptmzservices.
            if ((e instanceof MXException)) {
                MXException mxe = (MXException) e;
                optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, getTaggedMessage(userInfo, mxe), false);
            } else {
                optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, e.getMessage(), false);
            }

            optmzservice.ODMEaddRunMsg(skdProjectId, userInfo, "odmefailed", true);

            optmzservice.finishSKDODMERUN(skdProjectId, "FAILED", skdOdmeRunId);
            runStatus = "FAILED";
            success = false;

            if ((e instanceof MXApplicationException)) {
                throw ((MXApplicationException) e);
            }

            throw new MXApplicationException("scheduler", "failedaccessoptmzservices");
        }
        finally
        {
            // Runs on success and failure alike, after the catch has set the final status. The
            // status is stored in its external ODMESTATUS form, and LASTRUNCRON is true when the
            // run was not immediate.
            MboRemote projectScenario = getMboSet("PROJECTSCENARIO").getMbo(0);

            if (projectScenario != null) {
                projectScenario.setValue("lastrundate", mxServer.getDate(), 11L);
                projectScenario.setValue("runstatus", getTranslator().toExternalDefaultValue("ODMESTATUS", runStatus, this), 11L);

                projectScenario.setValue("lastrunuser", runUser, 11L);
                projectScenario.setValue("LASTRUNCRON", !immediately, 11L);
                getMboSet("PROJECTSCENARIO").save(11L);
            }
        }

        return success;
    }

    /**
     * Looks up the translated text for the exception's group and key for this user. Any lookup
     * error or a missing cache gives "ODME message not found for msgkey - " followed by the key.
     */
    String getTaggedMessage(UserInfo userInfo, MXException ex)
            throws RemoteException
    {
        String msgKey = ex.getErrorKey();
        String msgGroup = ex.getErrorGroup();
        String msg_from_maxmessages = null;
        try
        {
            if (MXServer.getMXServer().getMaxMessageCache() != null) {
                Object[] params = { "" };

                msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage(msgGroup, msgKey, userInfo).getMessage(params);
            }

        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (msg_from_maxmessages == null) {
                msg_from_maxmessages = "ODME message not found for msgkey - " + msgKey;
            }

        }

        return msg_from_maxmessages;
    }

    /**
     * Asks the SCHEDULER service to build the origin-destination matrix for this project and
     * returns whether it succeeded.
     */
    public boolean populateOriginDestMatrix() throws MXException, RemoteException {
        MXServer mxServer = MXServer.getMXServer();
        SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

        return skdAppService.PopulateSKDOrigiDestMatrix(this);
    }

    /**
     * For CGRPASSIGN, fills startassigndate from startdate and defaults viewtype to true. It
     * returns true, after deleting the uncommitted data, when an existing record being saved
     * changed startdate, startassigndate or viewtype. A startdate change also moves
     * startassigndate to it. Other usewith values return false.
     */
    public boolean needRefreshProject()
            throws MXException, RemoteException
    {
        boolean refreshall = false;

        if (getString("USEWITH").equalsIgnoreCase("CGRPASSIGN")) {
            if ((isNull("startassigndate")) && (!isNull("startdate"))) {
                setValue("startassigndate", getDate("startdate"));
            }
            if (isNull("viewtype")) {
                setValue("viewtype", Boolean.valueOf(true));
            }
            if ((!toBeAdded()) && (toBeSaved()) && ((isModified("startdate")) || (isModified("startassigndate")) || (isModified("viewtype"))))
            {
                if (isModified("startdate")) {
                    setValue("startassigndate", getDate("startdate"));
                }
                deleteUncommitData();
                refreshall = true;
            }

        }

        return refreshall;
    }

    /**
     * Returns the first work period on workdate, filtered by calendar, shift and org when each is
     * given. An empty or null filter is left out of the where clause. Any error gives null.
     */
    public MboRemote ShiftWorkperiod(Date workdate, String Orgid, String Calnum, String shiftnum)
    {
        MboRemote workperiod = null;
        try {
            MboSetRemote workperiodSet = null;
            workperiodSet = MXServer.getMXServer().getMboSet("WORKPERIOD", MXServer.getMXServer().getSystemUserInfo());

            String sql = "WORKDATE=:1 ";
            if ((Calnum != null) && (!Calnum.equals("")))
                sql = sql + " AND CALNUM=:2";
            if ((shiftnum != null) && (!shiftnum.equals(""))) {
                sql = sql + " AND SHIFTNUM=:3";
            }
            if ((Orgid != null) && (!Orgid.equals(""))) {
                sql = sql + " AND ORGID=:4";
            }
            SqlFormat sqf = new SqlFormat(sql);
            sqf.setDate(1, workdate);
            sqf.setObject(2, "WORKPERIOD", "CALNUM", Calnum);
            sqf.setObject(3, "WORKPERIOD", "SHIFTNUM", shiftnum);
            sqf.setObject(4, "WORKPERIOD", "ORGID", Orgid);

            workperiodSet.setWhere(sqf.format());
            workperiodSet.setOrderBy("WORKDATE ASC");
            workperiodSet.reset();

            workperiod = workperiodSet.getMbo(0);
            workperiodSet.close();
        }
        catch (Exception ignored)
        {
        }

        return workperiod;
    }

    /**
     * True when the shift has a work period on that date.
     */
    public boolean ShiftWorkingTime(Date workdate, String Orgid, String Calnum, String shiftnum)
    {
        MboRemote workperiod = ShiftWorkperiod(workdate, Orgid, Calnum, shiftnum);
        return workperiod != null;
    }

    /**
     * Moves the assignment view date forward or back. The base date is startassigndate, then
     * startdate, then now. In day view it moves to the next day on which any project shift works,
     * trying up to 366 days and staying put if none is found. In week view it moves seven days;
     * for example 15 March goes back to 8 March.
     */
    public void setProjectAssignDate(boolean next)
            throws MXException, RemoteException
    {
        Date showdate = getDate("startassigndate");
        if (showdate == null) {
            showdate = getDate("startdate");
        }
        if (showdate == null) {
            Date currentDate = MXServer.getMXServer().getDate(getUserInfo().getLocale(), getUserInfo().getTimeZone());

            showdate = currentDate;
        }
        if (getBoolean("viewtype")) {
            boolean nextshowday = true;
            Date fromdate = showdate;
            int days = 0;

            // move day by day until a day on which one of the project's shifts works is found; with
            // none within a year the date stays where it was
            while (nextshowday) {
                if (next) {
                    showdate = DateUtility.addDays(showdate, 1);
                } else {
                    showdate = DateUtility.addDays(showdate, -1);
                }
                boolean working = false;
                // A day counts as working if any shift in the comma list has a work period then.
                for (String shift : getString("shiftnum").split(","))
                    working = working || ShiftWorkingTime(showdate, getString("Orgid"), getString("Calnum"), shift);
                if (working)
                    break;
                nextshowday = ++days < 366;
            }
            if (!nextshowday)
                showdate = fromdate;
        } else if (next) {
            showdate = DateUtility.addDays(showdate, 7);
        } else {
            showdate = DateUtility.addDays(showdate, -7);
        }

        // A backward move never lands before now: a date in the past is combined with the current
        // date through DateUtility.combineDate.
        if (!next) {
            Date currentDate = MXServer.getMXServer().getDate();

            if (showdate.before(currentDate)) {
                showdate = DateUtility.combineDate(currentDate, showdate);
            }

        }

        setValue("startassigndate", showdate);
    }

    /**
     * Jumps the view to a day given as yyyy-MM-dd, for example "2024-05-20", keeping the current
     * startassigndate's time through combineDate and switching to day view. An unparsable string
     * raises invaliddatetime.
     */
    public void gotoAssignDate(String gotoday)
            throws MXException, RemoteException
    {
        Date startassigndate = getDate("startassigndate");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date showdate = null;
        try
        {
            showdate = df.parse(gotoday);
        } catch (ParseException e) {
            throw new MXApplicationException("system", "invaliddatetime", e);
        }

        Date showdatetime = DateUtility.combineDate(showdate, startassigndate);

        if (!getBoolean("viewtype"))
            setValue("viewtype", Boolean.valueOf(true));
        setValue("startassigndate", showdatetime);
    }

    /**
     * ODME prefixes the task name of optimization cron tasks. DELAYINSECS is the 60-second delay
     * added to one-time run times.
     */
    String ODME = "ODME";
    int DELAYINMINS = 2;

    int DELAYINSECS = 60;

    public void createCronTaskInstance(boolean oneTimeCron) throws MXException, RemoteException, ParseException
    {
        createCronTaskInstance(oneTimeCron, null);
    }

    /**
     * Creates or updates the cron task instance that runs this project's task. It is found by task
     * name and a parameter value naming the project, or added when there is none. It is named by
     * the project id, activated and saved. No cron definition with that task name means nothing is
     * done.
     */
    public void createCronTaskInstance(boolean oneTimeCron, String cronTaskName)
            throws MXException, RemoteException, ParseException
    {
        MboRemote projectScenario = null;
        Object cronProjectScenario = null;
        String ODMEDescription = "";
        String suffix = "";
        if (oneTimeCron)
            suffix = "T";
        String paramValue = getString("name") + ":" + getString("scenarioname");

        // With no task name, the name is ODME plus the project type, for example "ODMESPATIAL", or
        // "ODMESPATIALT" for a one-time run. ROLL, PCCallCalculationCronTask and
        // SchedulerDashboardCronTask take their schedule from the matching scenario row, and any
        // other name takes it from the first SKDPROJECTEMWO row. The last two identify the project
        // by id rather than by name:scenarioname.
        if (cronTaskName == null) {
            cronTaskName = this.ODME + getString("type") + suffix;
            ODMEDescription = getString("name") + "/" + getString("scenarioname") + " " + getMboSet("skdodmapp").getMbo(0).getString("description");

            if (this.cronTaskScenario == null)
                cronProjectScenario = getProjectScenario(getString("type"));
            else
                cronProjectScenario = this.cronTaskScenario;
        }
        else if (cronTaskName.equalsIgnoreCase("ROLL")) {
            cronTaskName = cronTaskName + suffix;
            cronProjectScenario = getProjectScenario("ROLL");
        } else if (cronTaskName.equalsIgnoreCase("PCCallCalculationCronTask")) {
            cronTaskName = cronTaskName + suffix;
            cronProjectScenario = getProjectScenario("PCCallCalculationCronTask");
            paramValue = getString("skdprojectid");
        } else if (cronTaskName.equalsIgnoreCase("SchedulerDashboardCronTask")) {
            cronTaskName = cronTaskName + suffix;
            cronProjectScenario = getProjectScenario("SchedulerDashboardCronTask");
            paramValue = getString("skdprojectid");
        } else {
            cronTaskName = cronTaskName + suffix;
            cronProjectScenario = getMboSet("SKDPROJECTEMWO").getMbo(0);
        }

        SqlFormat sqf = new SqlFormat("crontaskname=:1 and exists (select 1 from crontaskparam where value=:2 and crontaskparam.instancename=crontaskinstance.instancename)");

        sqf.setObject(1, "CRONTASKPARAM", "crontaskname", cronTaskName);
        sqf.setObject(2, "CRONTASKPARAM", "value", paramValue);

        CrontaskDefSet cronDefSet = (CrontaskDefSet) MXServer.getMXServer().getMboSet("CRONTASKDEF", getUserInfo());
        cronDefSet.resetQbe();
        cronDefSet.setQbe("crontaskname", "=" + cronTaskName);

        cronDefSet.reset();
        CrontaskDef cronDefMbo = (CrontaskDef) cronDefSet.getMbo(0);
        if (cronDefMbo == null) {
            return;
        }
        CrontaskInstanceSet cronInstanceSet = (CrontaskInstanceSet) cronDefMbo.getMboSet("$croninstance", "CRONTASKINSTANCE", sqf.format());

        CrontaskInstance cronInstanceMbo = null;

        if (!cronInstanceSet.isEmpty()) {
            cronInstanceMbo = (CrontaskInstance) cronInstanceSet.getMbo(0);
        } else {
            cronInstanceMbo = (CrontaskInstance) cronInstanceSet.add(NOACCESSCHECK);
        }

        cronInstanceSet.setFlag(READONLY, false);

        // The instance name is the project id, and the run-as user is the current user.
        cronInstanceMbo.setValue("instancename", getLong("skdprojectid") + "", 11L);
        cronInstanceMbo.setValue("description", ODMEDescription, 11L);
        cronInstanceMbo.setValue("runasuserid", getUserInfo().getUserName());

        CrontaskParamSet cronParamSet = (CrontaskParamSet) cronInstanceMbo.getMboSet("parameter");
        CrontaskParam cronParamMbo = null;

        if (!cronParamSet.isEmpty()) {
            cronParamMbo = (CrontaskParam) cronParamSet.getMbo(0);
        } else {
            cronParamMbo = (CrontaskParam) cronParamSet.add(NOACCESSCHECK);
        }

        // The two project-id task kinds store the parameter skdprojectid; all others store
        // name:scenarioname, the same value used to find the instance.
        if ((cronTaskName.equals("PCCallCalculationCronTask")) || (cronTaskName.equals("PCCallCalculationCronTaskT")) || (cronTaskName.equals("SchedulerDashboardCronTask")) || (cronTaskName.equals("SchedulerDashboardCronTaskT"))) {
            cronParamMbo.setValue("parameter", "skdprojectid", 11L);
            cronParamMbo.setValue("value", getString("skdprojectid"), 11L);
        } else {
            cronParamMbo.setValue("parameter", "name:scenarioname", 11L);
            cronParamMbo.setValue("value", getString("name") + ":" + getString("scenarioname"), 11L);
        }

        // A recurring instance copies the schedule of its scenario row, if there is one. A
        // one-time instance runs 60 seconds after now when there is no scenario row or the row is
        // async; otherwise it runs 60 seconds after the row's oncedatetime.
        if (!oneTimeCron) {
            if (cronProjectScenario != null) {
                String schedule = ((MboRemote) cronProjectScenario).getString("schedule");

                cronInstanceMbo.setValue("schedule", schedule, 11L);
            }
        } else {
            Date runAtDate = null;

            if ((cronProjectScenario == null) || (((MboRemote) cronProjectScenario).getBoolean("async"))) {
                runAtDate = DateUtility.addSeconds(MXServer.getMXServer().getDate(), this.DELAYINSECS);
            } else {
                runAtDate = DateUtility.addSeconds(((MboRemote) cronProjectScenario).getDate("oncedatetime"), this.DELAYINSECS);
            }
            Calendar timecal = Calendar.getInstance();

            timecal.setTime(runAtDate);

            String dom = "*";
            String dow = "*";
            String firstlast = "*";
            String month = "*";
            String monthLastDay = "*";
            String hour = "*";
            String minute = "*";
            String second = "*";

            // one-time schedule string: once a year at the computed second, minute, hour, day and month
            StringBuffer strBuf = new StringBuffer();

            second = timecal.get(Calendar.SECOND) + "";

            minute = timecal.get(Calendar.MINUTE) + "";

            hour = timecal.get(Calendar.HOUR_OF_DAY) + "";

            dom = timecal.get(Calendar.DAY_OF_MONTH) + "";

            // The month is Calendar's zero-based value. Example: 9 March at 14:05:30 gives
            // "1y,30,5,14,9,2,*,*,*,*".
            month = timecal.get(Calendar.MONTH) + "";

            strBuf.append(1);

            strBuf.append("y,");
            strBuf.append(second);
            strBuf.append(",");
            strBuf.append(minute);
            strBuf.append(",");
            strBuf.append(hour);
            strBuf.append(",");
            strBuf.append(dom);
            strBuf.append(",");
            strBuf.append(month);
            strBuf.append(",");
            strBuf.append("*");
            strBuf.append(",");
            strBuf.append(dow);
            strBuf.append(",");
            strBuf.append(firstlast);
            strBuf.append(",");
            strBuf.append(monthLastDay);

            cronInstanceMbo.setValue("schedule", strBuf.toString(), 11L);
        }

        // The instance is activated and marked for reload, the set is made read-only again, and
        // parameters and instance are saved.
        cronInstanceMbo.setValue("active", true, NOACCESSCHECK);

        cronInstanceMbo.requestReload();

        cronInstanceSet.setFlag(READONLY, true);

        cronParamSet.save();
        cronInstanceSet.save();
    }

    /**
     * Finds the scenario row for this project and scenario name whose optscenario is cronTaskName
     * in upper case. It does this by replacing the where of this record's PROJECTSCENARIO set, so
     * later getMboSet("PROJECTSCENARIO") calls on this record see the same filtered set. Returns
     * null when there is no match.
     */
    public SKDProjectScenarioRemote getProjectScenario(String cronTaskName)
            throws MXException, RemoteException {
        MboSetRemote projectScenarioSet = getMboSet("PROJECTSCENARIO");

        String prjName = getString("name");
        String prjScenarioName = getString("scenarioname");

        SqlFormat sqf = new SqlFormat("projectname=:1 and scenarioname=:2 and optscenario=:3");
        sqf.setObject(1, "SKDPROJECT", "name", prjName);
        sqf.setObject(2, "SKDPROJECT", "scenarioname", prjScenarioName);
        sqf.setObject(3, "SKDPROJECTSCENARIO", "optscenario", cronTaskName.toUpperCase());
        projectScenarioSet.setWhere(sqf.format());
        projectScenarioSet.reset();

        return (SKDProjectScenarioRemote) projectScenarioSet.getMbo(0);
    }

    public void removeCronTaskInstance(boolean oneTimeCron) throws MXException, RemoteException {
        removeCronTaskInstance(oneTimeCron, null);
    }

    /**
     * Deletes the cron instance for this project, task kind and one-time or recurring form,
     * together with its history, its parameters and its TASKSCHEDULER rows. The task name and
     * parameter value are built as in createCronTaskInstance. An ODME task is handled only when
     * the project has a type; the four named kinds are handled in every case.
     */
    public void removeCronTaskInstance(boolean oneTimeCron, String cronTaskName) throws MXException, RemoteException {
        if (((getString("type") != null) && (getString("type") != "")) || ((cronTaskName != null) && (cronTaskName.equals("DYNAMICSCHEDULING"))) || ((cronTaskName != null) && (cronTaskName.equals("ROLL"))) || ((cronTaskName != null) && (cronTaskName.equals("PCCallCalculationCronTask"))) || ((cronTaskName != null) && (cronTaskName.equals("SchedulerDashboardCronTask"))))
        {
            String suffix = "";
            if (oneTimeCron) {
                suffix = "T";
            }

            if (cronTaskName == null)
                cronTaskName = this.ODME + getString("type") + suffix;
            else {
                cronTaskName = cronTaskName + suffix;
            }
            String paramValue = null;
            if ((cronTaskName.equals("PCCallCalculationCronTask")) || (cronTaskName.equals("PCCallCalculationCronTaskT")) || (cronTaskName.equals("SchedulerDashboardCronTask")) || (cronTaskName.equals("SchedulerDashboardCronTaskT")))
            {
                paramValue = getString("skdprojectid");
            } else {
                paramValue = getString("name") + ":" + getString("scenarioname");
            }

            CrontaskDefSet cronDefSet = (CrontaskDefSet) MXServer.getMXServer().getMboSet("CRONTASKDEF", getUserInfo());
            cronDefSet.resetQbe();
            cronDefSet.setQbe("crontaskname", "=" + cronTaskName);
            cronDefSet.reset();
            CrontaskDef cronDefMbo = (CrontaskDef) cronDefSet.getMbo(0);
            if (cronDefMbo != null) {
                SqlFormat sqf = new SqlFormat("crontaskname=:1 and exists (select 1 from crontaskparam where value=:2 and crontaskparam.instancename=crontaskinstance.instancename)");

                sqf.setObject(1, "CRONTASKPARAM", "crontaskname", cronTaskName);
                sqf.setObject(2, "CRONTASKPARAM", "value", paramValue);

                CrontaskInstanceSet cronInstanceSet = (CrontaskInstanceSet) cronDefMbo.getMboSet("$croninstance", "CRONTASKINSTANCE", sqf.format());

                cronInstanceSet.setFlag(READONLY, false);

                CrontaskInstance cronInstanceMbo = null;

                if (!cronInstanceSet.isEmpty()) {
                    cronInstanceMbo = (CrontaskInstance) cronInstanceSet.getMbo(0);
                    cronInstanceMbo.delete(NOACCESSCHECK);
                    cronInstanceMbo.getMboSet("CRONTASKHISTORY").deleteAll(NOACCESSCHECK);
                    cronInstanceMbo.getMboSet("PARAMETER").deleteAll(NOACCESSCHECK);

                    // Task scheduler rows are named task name, a dot, and the project id. Example:
                    // "ROLLT.57" for the one-time roll task of project 57.
                    MboSetRemote taskSchedulerSet = cronInstanceMbo.getMboSet("$TASKSCHEDULER", "TASKSCHEDULER", "taskname = '" + cronTaskName + "." + getLong("skdprojectid") + "'");

                    taskSchedulerSet.reset();
                    if (!taskSchedulerSet.isEmpty()) {
                        taskSchedulerSet.deleteAll(NOACCESSCHECK);
                    }
                }
                cronInstanceSet.setFlag(READONLY, true);

                cronInstanceSet.save();
            }
        }
    }

    /**
     * Runs dynamic scheduling using the where clause and auto-assign flag of the first
     * SKDPROJECTEMWO row. The origin-destination matrix is built first, and its result is ignored.
     * The service's count is returned.
     */
    public int dynamicScheduling()
            throws MXException, RemoteException
    {
        String emQuery = getMboSet("skdprojectemwo").getMbo(0).getString("whereclause");
        boolean autoassign = getMboSet("skdprojectemwo").getMbo(0).getBoolean("AUTOASSIGN");
        populateOriginDestMatrix();
        MXServer mxServer = MXServer.getMXServer();
        SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

        return skdAppService.dynamicScheduling(getUserInfo(), getUniqueIDValue(), emQuery, autoassign);
    }

    /**
     * Passes the selected available resources to the SCHEDULER service, which assigns them using
     * the current server date.
     */
    public void assignLaborCrewFromSuggestSet(MboSetRemote emWOAvailResSet)
            throws MXException, RemoteException
    {
        MXServer mxServer = MXServer.getMXServer();
        SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

        skdAppService.assignLaborCrewFromSuggestSet(emWOAvailResSet, getUserInfo(), MXServer.getMXServer().getDate());
    }

    /**
     * Sets numwo to the number of work order activities, and actstarttime and actendtime to the
     * earliest start and latest end among them. When either time changes, the old value is kept in
     * prevactstarttime or prevactendtime. With no activities only numwo changes, to 0.
     */
    public void updateActivityDates()
            throws MXException, RemoteException
    {
        MboSetRemote skdActivitySetRemote = getMboSet("SKDACTIVITY");
        skdActivitySetRemote.setWhere("objectname = 'WORKORDER'");
        skdActivitySetRemote.setOrderBy("starttime asc");
        skdActivitySetRemote.reset();
        setValue("numwo", skdActivitySetRemote.count(), NOACCESSCHECK);
        MboRemote skdActivity = skdActivitySetRemote.getMbo(0);

        if (skdActivity != null) {
            Date minStartTime = skdActivity.getDate("starttime");

            if ((minStartTime != null) && (!minStartTime.equals(""))) {
                if ((getDate("actstarttime") == null) || (getDate("actstarttime").equals(""))) {
                    setValue("actstarttime", minStartTime, NOACCESSCHECK);
                } else if (getDate("actstarttime").compareTo(minStartTime) != 0) {
                    setValue("prevactstarttime", getDate("actstarttime"), NOACCESSCHECK);
                    setValue("actstarttime", minStartTime, NOACCESSCHECK);
                }
            }

        }

        skdActivitySetRemote = getMboSet("SKDACTIVITY");
        skdActivitySetRemote.setWhere("objectname = 'WORKORDER'");
        skdActivitySetRemote.setOrderBy("endtime desc");
        skdActivitySetRemote.reset();
        skdActivity = skdActivitySetRemote.getMbo(0);

        if (skdActivity != null) {
            Date maxEndTime = skdActivity.getDate("endtime");

            if ((maxEndTime != null) && (!maxEndTime.equals(""))) {
                if (getDate("actendtime") == null) {
                    setValue("actendtime", maxEndTime, NOACCESSCHECK);
                } else if (getDate("actendtime").compareTo(maxEndTime) != 0) {
                    setValue("prevactendtime", getDate("actendtime"), NOACCESSCHECK);
                    setValue("actendtime", maxEndTime, NOACCESSCHECK);
                }
            }
        }
    }

    /**
     * Points resultSet at the default scenarios of this usewith that the user may commit or that
     * are public, further narrowed by this set's full where clause when there is one, and resets
     * it.
     */
    public MboSetRemote getProjectsList(MboSetRemote resultSet, String userName)
            throws MXException, RemoteException {
        SqlFormat sqf = null;
        sqf = new SqlFormat("(" + getUsersWhere(userName, getUserInfo().getPersonId()) + " or (ispublic=:YES)) and usewith=:1 and dfltscenario=:YES");

        sqf.setObject(1, "SKDPROJECT", "USEWITH", getString("usewith"));

        String completewhere = getThisMboSet().getCompleteWhere();

        resultSet.setApp(getString("usewith"));

        if ((completewhere != null) && (completewhere.length() > 0))
            resultSet.setWhere(sqf.format() + " and " + completewhere);
        else {
            resultSet.setWhere(sqf.format());
        }
        resultSet.reset();

        return resultSet;
    }

    /**
     * Raises scheduler_cannotcommit, naming the project's creator, when personId has no commit
     * right to this project's default scenario through createby, COMMITPERSON or COMMITGROUP.
     */
    public void canCommit(String personId)
            throws MXException, RemoteException
    {
        SqlFormat sqf = null;
        sqf = new SqlFormat("(" + getUsersWhere(getUserInfo().getUserName(), personId) + ") and name=:1 and usewith=:2 and dfltscenario=:YES");

        sqf.setObject(1, "SKDPROJECT", "NAME", getString("name"));
        sqf.setObject(2, "SKDPROJECT", "USEWITH", getString("usewith"));
        MboSetRemote projectSet = getMboSet("$projects", "SKDPROJECT", sqf.format());
        projectSet.reset();
        if (projectSet.notExist()) {
            Object[] param = { getMboSet("SKDPROJECT_SKDPROJECT").getMbo(0).getString("createby") };
            if (BidiUtils.isBidiEnabled()) {
                param[0] = BidiUtils.buildAndPush(getName(), "createby", (String) param[0], getUserInfo().getLangCode());
            }

            throw new MXApplicationException("scheduler", "scheduler_cannotcommit", param);
        }
    }

    /**
     * Builds the where clause giving commit rights: the user created the project, the person is a
     * commit person for it, or the person is the responsible party of a group that is a commit
     * group for it. Both values are bound in upper case, and the person id fills both :2 markers.
     */
    private String getUsersWhere(String userName, String personId) throws RemoteException, MXException {
        SqlFormat sqf = null;

        sqf = new SqlFormat("createby=:1 or (name in (select projectname from commitperson where personid=:2)) or (name in (select projectname from commitgroup where persongroup in (select persongroup from persongroupteam where respparty=:2)))");

        sqf.setObject(1, "UPPER", userName);
        sqf.setObject(2, "UPPER", personId);

        return sqf.format();
    }

    /**
     * Adds one COMMITPERSON row per selected person. If setting a person fails, the new row is
     * removed and the error is thrown, ending the loop; earlier rows stay.
     */
    public void copyPersonsToCommPerson(MboSetRemote personSet)
            throws MXException, RemoteException
    {
        Vector selectedPersons = personSet.getSelection();

        MboSetRemote commitPersonSet = getMboSet("COMMITPERSON");

        for (int i = 0; i < selectedPersons.size();)
        {
            MboRemote selectedPerson = (MboRemote) selectedPersons.elementAt(i);

            MboRemote commitPerson = commitPersonSet.add();
            try {
                commitPerson.setValue("personid", selectedPerson.getString("personid"), NOACCESSCHECK);
                i++;
            } catch (MXApplicationException t) {
                commitPersonSet.remove(commitPerson);
                throw t;
            }
        }
    }

    /**
     * Same as copyPersonsToCommPerson, for COMMITGROUP rows and person groups.
     */
    public void copyGroupsToCommGroup(MboSetRemote groupSet)
            throws MXException, RemoteException
    {
        Vector selectedGroups = groupSet.getSelection();

        MboSetRemote commitGroupSet = getMboSet("COMMITGROUP");

        for (int i = 0; i < selectedGroups.size();)
        {
            MboRemote selectedGroup = (MboRemote) selectedGroups.elementAt(i);

            MboRemote commitGroup = commitGroupSet.add();
            try {
                commitGroup.setValue("persongroup", selectedGroup.getString("persongroup"), NOACCESSCHECK);
                i++;
            } catch (MXApplicationException t) {
                commitGroupSet.remove(commitGroup);
                throw t;
            }
        }
    }

    /**
     * Moves the acm window to the next roll date. Only when it moved (code 1) is the data cleared
     * and rebuilt and the run noted on the first scenario row. Returns 0 when the window was
     * already in place.
     */
    public int roll(boolean immediately)
            throws MXException, RemoteException
    {
        int returnCode = setRollDates(immediately);
        if (returnCode == 1) {
            deleteUncommitData();
            updateProjectData();
            MboRemote projectScenario = getMboSet("PROJECTSCENARIO").getMbo(0);
            projectScenario.setValue("lastrundate", MXServer.getMXServer().getDate(), 11L);
            projectScenario.setValue("lastrunuser", getUserInfo().getPersonId(), 11L);
            projectScenario.setValue("LASTRUNCRON", !immediately);

        }

        return returnCode;
    }

    /**
     * Takes the first date previewed from rolldateschedule after now, adds rolloffset days, and
     * compares it to startdateacm to the second. When it differs, the window starts there and ends
     * duration days later. Example: previewed 10 June with offset 2 gives 12 June, and a duration
     * of 14 gives 26 June.
     */
    public int setRollDates(boolean immediately)
            throws MXException, RemoteException
    {
        int returnCode = 0;

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(MXServer.getMXServer().getDate());

        Vector v = DateSelectorUtil.getPreviewDatesInServerTimeZone(c.getTime(), null, getString("rolldateschedule"));

        c.setTime((Date) v.get(0));

        c.add(Calendar.DATE, getInt("rolloffset"));
        Date startDate = c.getTime();
        if ((getDate("startdateacm").getTime() - startDate.getTime()) / 1000L == 0L) {
            returnCode = 0;
        } else {
            setValue("startdateacm", startDate, 11L);

            c.setTime(startDate);
            c.add(Calendar.DATE, getInt("duration"));

            Date endDate = c.getTime();
            setValue("enddateacm", endDate, 11L);

            returnCode = 1;
        }

        return returnCode;
    }

    /**
     * True while any run record of this project is marked running.
     */
    public boolean isOptimizationInprogress()
            throws MXException, RemoteException
    {
        MboSetRemote skdODMERunSet = getMboSet("$SKDODME_RUNNING", "SKDODMERUN", "skdprojectid=:skdprojectid and running=1");

        skdODMERunSet.reset();

        return !skdODMERunSet.isEmpty();
    }

    public long getCurrentSkdODMERunId()
            throws RemoteException
    {
        return this.currentSkdODMERunID;
    }

    public long setCurrentSkdODMERunId(long skdODMERunID)
            throws RemoteException
    {
        this.currentSkdODMERunID = skdODMERunID;

        return skdODMERunID;
    }

    public String getPopulateDataObjectsWhere() throws RemoteException, MXException
    {
        MXServer mxServer = MXServer.getMXServer();
        SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");

        return skdAppService.getPopulateDataObjectsWhere(this);
    }

    /**
     * Returns the next-value expression for the table's sequence, in the syntax that matches the
     * database platform code. Example: table skdactivity on platform 1 gives
     * "skdactivityseq.nextval". Any other code gives an empty string.
     */
    public String getMaxSequenceName(String tbname)
            throws RemoteException, MXException
    {
        int dbPlatform = MXServer.getMXServer().getMaximoDD().getDBPlatform();
        String seqName = "";

        switch (dbPlatform) {
            case 1:
                seqName = tbname + "seq.nextval";
                break;
            case 2:
                seqName = "next value for " + tbname + "seq";
                break;
            case 3:
                seqName = "nextval for " + tbname + "seq";
        }

        return seqName;
    }

    /**
     * When set, createCronTaskInstance takes an ODME task's schedule from this row instead of
     * looking one up.
     */
    MboRemote cronTaskScenario = null;

    public MboRemote getCronTaskScenario() throws RemoteException
    {
        return this.cronTaskScenario;
    }

    public void setCronTaskScenario(MboRemote scenario) throws RemoteException
    {
        this.cronTaskScenario = scenario;
    }

    /**
     * Dashboard setting held on this object for callers; nothing in this class reads it besides
     * its getter.
     */
    boolean byPassYesNo = false;

    public void setDashboardByPassYesNo(boolean byPassYesNo) throws MXException, RemoteException
    {
        this.byPassYesNo = byPassYesNo;
    }

    public boolean getDashboardByPassYesNo() throws MXException, RemoteException
    {
        return this.byPassYesNo;
    }

    int rolloffset = 0;

    /**
     * Writes the value to the rolloffset attribute, which setRollDates reads.
     */
    public void setRollOffset(int rolloffset) throws MXException, RemoteException
    {
        setValue("rolloffset", rolloffset);
    }

    public int getRollOffset() throws MXException, RemoteException
    {
        return getInt("rolloffset");
    }

    /**
     * Copies this project's duration, roll offset and roll schedule onto every record of its
     * SKDPROJECTSCENARIO set.
     */
    public void updateRollScheduleData() throws MXException, RemoteException {
        MboSetRemote skdProjectSet = getMboSet("SKDPROJECTSCENARIO");
        int i = 0;
        for (MboRemote skdProject = skdProjectSet.getMbo(i); skdProject != null; skdProject = skdProjectSet.getMbo(i))
        {
            skdProject.setValue("duration", getDouble("duration"), NOACCESSCHECK);
            skdProject.setValue("rolloffset", getInt("rolloffset"), NOACCESSCHECK);
            skdProject.setValue("rolldateschedule", getString("rolldateschedule"), NOACCESSCHECK);

            i++;
        }
    }

    /**
     * Runs one optimization on a separate thread and closes its run record when done. It holds
     * everything runOptimization built for the call.
     */
    class AsyncProcessRunOptimization implements Runnable {
        private UserInfo userInfo = null;
        private SKDProject project = null;
        private OptimizationServiceRemote optimizationService = null;
        private String odmApplicationName = null;
        private OptimizationInputProcessParameters inputProcessParameters = null;
        private OptimizationOutputProcessParameters outputProcessParameters = null;

        public AsyncProcessRunOptimization(UserInfo userInfo, SKDProject project, OptimizationServiceRemote optimizationService, String odmApplicationName, OptimizationInputProcessParameters inputProcessParameters, OptimizationOutputProcessParameters outputProcessParameters)
        {
            this.userInfo = userInfo;
            this.project = project;
            this.optimizationService = optimizationService;
            this.odmApplicationName = odmApplicationName;
            this.inputProcessParameters = inputProcessParameters;
            this.outputProcessParameters = outputProcessParameters;
        }

        /**
         * Solves the model. Success adds the odmeend message and closes the run as PROCESSED. A
         * false result closes it as FAILED and throws, so the catch below records the failure too.
         * The run id is read from the project when the work finishes.
         */
        public void run() {
            try {
                boolean result = this.optimizationService.runOptimization(this.userInfo, this.odmApplicationName, this.inputProcessParameters, this.outputProcessParameters);

                if (!result) {
                    this.optimizationService.finishSKDODMERUN(this.project.getUniqueIDValue(), "FAILED", this.project.getCurrentSkdODMERunId());
                    throw new MXApplicationException("scheduler", "failtosolveoptmzmodel");
                }

                this.optimizationService.ODMEaddRunMsg(this.project.getUniqueIDValue(), this.userInfo, "odmeend", true);

                this.optimizationService.finishSKDODMERUN(this.project.getUniqueIDValue(), "PROCESSED", this.project.getCurrentSkdODMERunId());
            }
            catch (Exception ex)
            {
                // Closes the run as FAILED and adds the message, cause and stack text as run
                // messages. Any error while recording is ignored, and the exception is printed in
                // either case.
                try {
                    this.optimizationService.finishSKDODMERUN(this.project.getUniqueIDValue(), "FAILED", this.project.getCurrentSkdODMERunId());
                    this.optimizationService.ODMEaddRunMsg(this.project.getUniqueIDValue(), this.userInfo, ex.getMessage(), false);

                    this.optimizationService.ODMEaddRunMsg(this.project.getUniqueIDValue(), this.userInfo, ex.getCause().toString(), false);

                    this.optimizationService.ODMEaddRunMsg(this.project.getUniqueIDValue(), this.userInfo, ex.getStackTrace().toString(), false);
                }
                catch (Exception x)
                {
                }

                ex.printStackTrace();
            }
        }
    }
}
