/*
 * Holds the state behind a weekly or monthly resource Gantt view: project identity, user info,
 * several date ranges, shift calendars, toolbar action info and a list of LABOR and AMCREW
 * resources kept both as a JSONArray and as a map by id. initDates derives the displayed range
 * from a current date and then rebuilds the WeekUtility, and getActualProjectStartEnd calls it
 * lazily with the server date when no range is set. Shift data is computed once from
 * calculatedProjectMinMax and cached, so the dates must be settled before the first call to
 * getShiftData. Resources come in through GRResourceManager in loadWeekData and are refreshed
 * through ResourceBuilder, which is handed the weekUtility, resourceUtility and projectMbo fields.
 * Activity-tree queries of the Gantt model return empty or fixed values or throw
 * UnsupportedOperationException.
 */
package com.ibm.tivoli.maximo.skd.gresource.model;

import com.ibm.icu.util.ULocale;
import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.gresource.service.GRResourceManager;
import com.ibm.tivoli.maximo.skd.gworkassign.model.Activity;
import com.ibm.tivoli.maximo.skd.gworkassign.model.Resource;
import com.ibm.tivoli.maximo.skd.gworkassign.model.ResourceUtility;
import com.ibm.tivoli.maximo.skd.gworkassign.model.WeekUtility;
import com.ibm.tivoli.maximo.skd.model.GanttConfig;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXConstraint;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.model.IWeekGanttModel;
import com.ibm.tivoli.maximo.skd.model.PrintConfig;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionSorter;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDDateInterval;
import com.ibm.tivoli.maximo.skd.model.SKDMultiShiftMerger;
import com.ibm.tivoli.maximo.skd.model.SKDShiftWorkTime;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTime;
import com.ibm.tivoli.maximo.skd.model.ScheduleConfig;
import com.ibm.tivoli.maximo.skd.model.TableConfig;
import com.ibm.tivoli.maximo.skd.model.ToolbarConfig;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceCache;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.IterableDateRange;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.util.StringUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class GRSchedule implements IWeekGanttModel {
	/**
	 * Values for selectedDateRange, which starts as ONE_MONTH; this class only stores and returns
	 * the choice and does not branch on it.
	 */
	public static final int ONE_MONTH = 1;
	public static final int ONE_WEEK = 2;
	UserInfo currentUserInfo;
	UserInfo createdUserInfo;
	/**
	 * Range supplied by the caller; getActualProjectStartEnd can replace it with the same object
	 * as actualProjectStartEnd, after which the two fields share one DateRange.
	 */
	DateRange projectStartEnd = new DateRange();
	/**
	 * Month bounds set by initDates, or the result of GanttModelUtil.calculateProjectMinMax after
	 * normalizeDates; getShiftData reads it for its one-time shift lookup.
	 */
	DateRange calculatedProjectMinMax = new DateRange();
	/**
	 * Range the view shows; initDates fills it, normalizeDates copies projectStartEnd into it only
	 * when it is empty, and getDateRangeSize counts its days.
	 */
	DateRange actualProjectStartEnd = new DateRange();
	/**
	 * getCalendarStartEnd returns this only when both ends are non-null; nothing in this class
	 * sets it, so by default the project range is returned instead.
	 */
	DateRange calendarStartEnd = new DateRange();
	String projectId;
	String projectName;
	String projectDescription;
	String scenarioName;
	boolean defaultScenario;
	String localizedScenarioTitle;
	TableConfig tableConfig = new TableConfig();
	GanttConfig ganttConfig = new GanttConfig();
	ToolbarConfig toolbarConfig = new ToolbarConfig();
	PrintConfig printConfig = new PrintConfig();
	ScheduleConfig scheduleConfig = new ScheduleConfig();
	String useWith;
	String projectType;
	String calendarNum;
	String orgId;
	Date assignStartDate;
	boolean viewType;
	boolean showMaintOperFlag;
	boolean isRollingProject;
	boolean restrictWorkToDates;
	
	private boolean alternateAvail;
	private boolean allowPastLoad = false;
	private String resourceDisplay;
	private String weekDay;
	
	/**
	 * Shift calendars keyed by shift name; setShiftCalendarInfo also builds workingTime and
	 * mergedWorkPeriods from it, while setWorkHourList replaces only this map.
	 */
	private HashMap<String,SKDCalendarInfo> shiftCalendarInfo;

	/**
	 * Cache filled on the first getShiftData call and never reset here, so later changes to dates
	 * or calendars do not refresh it.
	 */
	private HashMap<String, SKDShiftWorkTime> shiftWorkTime;
	
	private SKDWorkTime workingTime;

	/**
	 * Start and end dates from SKDMultiShiftMerger, or whatever setMergedWorkPeriod last stored.
	 */
	private ArrayList<Date> mergedWorkPeriods;

	/**
	 * Applink maps keyed by class name; a second put for the same class name replaces the earlier
	 * map.
	 */
	private HashMap<String, HashMap<String, HashMap<String, String>>> activityApplinkList = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	private int projectStartOffsetDays = 0;
	private int projectEndOffsetDays = 0;
	private HashMap<String, HashMap<String, SKDActionInfo>> actionInfo = null;
	private HashMap<Long, SKDActionInfo> actionUidInfo = null;
	
	/**
	 * Free-form per-key storage; transient, so it is skipped by Java serialization.
	 */
	private transient Map<String, Object> userData = new HashMap<String,Object>();

    private ArrayList<Date> mergedNonWorkPeriodsCache = null;
    /**
     * Calendar break patterns, pattern day counts and the date-to-pattern sequence are only stored
     * and returned for the IWeekGanttModel interface.
     */
    HashMap<String,ArrayList> cbPatternMap = new HashMap<String,ArrayList>();
    HashMap<String,Integer> daysInShiftPattern = new HashMap<String,Integer>();
    TreeMap<Date,String> workPeriodPatternDaySeq = new TreeMap<Date,String>();
	boolean complianceEnabled = false;
	Properties properties;
	
	private MboRemote projectMbo = null;

	private HashMap<String, SKDCalendarInfo> assetMntCalMap;
	private HashMap<String, SKDCalendarInfo> assetOpCalMap;
	private HashMap<String, ArrayList<SKDDateInterval>> assetOverlapCalMap;
	SKDAppServiceCache appCache = null;
	
	
	Range<Date> currentVisibleRange = null;
	//Assignment Repository resource repository for Employees
	private JSONArray resources=new JSONArray();
    private Map<String,Resource> resourcesByID=new HashMap<String,Resource>();
    //Weekly Gantt variables
	private GRResourceManager resourceManager;
	/**
	 * Set by initDates to the first day of the week that holds the first day of the month.
	 */
	private Date selectedFirstDayWeek=null;
	private WeekUtility weekUtility;
	private ResourceUtility resourceUtility;
	/**
	 * First day of the month from the last initDates call; null until then.
	 */
	private Date firstDayMonth = null;
	private int selectedDateRange=ONE_MONTH;
	
	
	public GRSchedule()
	{
		
	}
	/**
	 * The project must be non-null: setProjectMbo calls getString on it and catches only
	 * RemoteException and MXException, so a NullPointerException would escape.
	 */
	public GRSchedule(MboRemote project)
	{
		setProjectMbo(project);
	}
	/**
	 * @return the currentUserInfo
	 */
	public UserInfo getCurrentUserInfo() {
		return currentUserInfo;
	}
	/**
	 * @return the createdUserInfo
	 */
	public UserInfo getCreatedUserInfo() {
		return createdUserInfo;
	}

	/**
	 * @return the tableConfig
	 */
	public TableConfig getTableConfig() {
		return tableConfig;
	}
	/**
	 * @return the ganttConfig
	 */
	public GanttConfig getGanttConfig() {
		return ganttConfig;
	}
	
	/**
	 * @return the toolbarConfig
	 */
	public ToolbarConfig getToolbarConfig() {
		return toolbarConfig;
	}
	
	/**
	 * @return the printConfig
	 */
	public PrintConfig getPrintConfig() {
		return printConfig;
	}
	
	/**
	 * @param currentUserInfo
	 *            the currentUserInfo to set
	 */
	public void setCurrentUserInfo(UserInfo currentUserInfo) {
		this.currentUserInfo = currentUserInfo;
	}
	/**
	 * @param createdUserInfo
	 *            the createdUserInfo to set
	 */
	public void setCreatedUserInfo(UserInfo createdUserInfo) {
		this.createdUserInfo = createdUserInfo;
	}


    @Override
    public DateRange getProjectStartEnd() {
        return projectStartEnd;
    }
    public void setProjectId(String id) {
        projectId = id;
    }
    @Override
    public String getProjectId() {
        return projectId;
    }
    public void setProjectName(String name) {
        projectName = name;
    }
    public void setProjectDescription(String description) {
        projectDescription = description;
    }
    public void setScenarioName(String name) {
        scenarioName = name;
    }
    public void setDefaultScenario(boolean isDefault) {
        defaultScenario = isDefault;
    }
    public void setLocalizedScenarioTitle(String title) {
        localizedScenarioTitle = title;
    }
    public String getProjectName() {
    	return projectName;
    }
    public String getProjectDescription() {
        return projectDescription;
    }
    public String getScenarioName() {
        return scenarioName;
    }
    public boolean isDefaultScenario() {
        return defaultScenario;
    }
    public String getLocalizedScenarioTitle() {
        return localizedScenarioTitle;
    }
    
    public DateRange getCalculatedProjectMinMax() {
        return calculatedProjectMinMax;
    }
    
    /**
     * Falls back to the project range when calendarStartEnd lacks either end.
     */
    public DateRange getCalendarStartEnd() {
    	if (calendarStartEnd!=null && 
    			(calendarStartEnd.getStart()!=null && 
    					calendarStartEnd.getEnd()!=null)) {
    		return calendarStartEnd;
    	}
    	return getProjectStartEnd();
    }

	@Override
	public void setUseWith(String useWith) {
		this.useWith = useWith;
	}

	@Override
	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}
	
	public void setCalendarNum(String calNum) {
		this.calendarNum = calNum;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setAssignStartDate(Date date) {
		assignStartDate = date;
	}

	public void setViewType(boolean viewType) {
		this.viewType = viewType;
	}

	public String getUseWith() {
		return this.useWith;
	}

	public String getProjectType() {
		return this.projectType;
	}
	
	public String getCalendarNum() {
		return this.calendarNum;
	}

	public String getOrgId() {
		return this.orgId;
	}
	
	public Date getAssignStartDate() {
		return this.assignStartDate;
	}
	
	public boolean isViewType() {
		return this.viewType;
	}
	
	@Override
    public void setShowMaintOperFlag(boolean show) {
        showMaintOperFlag = show;
    }
	
	public boolean isShowMaintOperFlag() {
		return this.showMaintOperFlag;
	}

	public boolean isRollingProject() {
		return isRollingProject;
	}

	public void setRollingProject(boolean isRollingProject) {
		this.isRollingProject = isRollingProject;
	}

	public boolean isRestrictWorkToDates() {
		return restrictWorkToDates;
	}

	public void setRestrictWorkToDates(boolean restrictWorkToDates) {
		this.restrictWorkToDates = restrictWorkToDates;
	}

	/**
	 * Recomputes calculatedProjectMinMax from this model's state, overwriting the month bounds
	 * that initDates set.
	 */
	public void normalizeDates() {
		if (actualProjectStartEnd.isEmpty()) 
			actualProjectStartEnd.set(projectStartEnd);
		
		calculatedProjectMinMax.set(GanttModelUtil.calculateProjectMinMax(this));
	}

	/**
	 * Reinitializes only when both ends are null; a range with one end set is returned as it is.
	 */
	public Range<Date> getActualProjectStartEnd() {
		if (actualProjectStartEnd.getStart() == null && actualProjectStartEnd.getEnd() == null) {
			// If the server date cannot be read, initDates is skipped and the empty range is still
			// returned.
			try {
				Date currentDate = MXServer.getMXServer().getDate();
				initDates(currentDate);
			} catch (RemoteException e) {
				// Do nothing
			}
			// Assigns the reference, not the values, so projectStartEnd and actualProjectStartEnd
			// become one object and any later change through either shows in both.
			projectStartEnd=actualProjectStartEnd;
		}
		
		return actualProjectStartEnd;
	}
	
	/**
	 * Initialize the Date Range, and also the Calculated Min/Max. 
	 * @param currentDate
	 */
	public void initDates(Date currentDate) {
		// The normalized date is used for all later steps, so every derived bound comes from the
		// same value.
		currentDate = DateUtility.getDate(currentDate);
		firstDayMonth = DateUtility.getFirstDayMonth(currentDate);
		Date firstWeek = DateUtility.getFirstDayWeek(firstDayMonth);
		setSelectedFirstDayWeek(firstWeek);
		Date endMonth = DateUtility.getLastDayMonth(firstDayMonth);
		// The end is one month after the current date, not the month end, so the shown range
		// usually reaches into the next month.
		Date endDate = DateUtility.addMonths(currentDate, 1);
		actualProjectStartEnd.setStart(firstWeek);
		actualProjectStartEnd.setEnd(endDate);
		calculatedProjectMinMax.setStart(firstDayMonth);
		calculatedProjectMinMax.setEnd(endMonth);
		// The WeekUtility is dropped and rebuilt only after the ranges and the selected week are
		// assigned, so the new instance is initialized against the updated model.
		resetWeekUtility();
		initWeekUtility();
		
	}

	public HashMap<String,SKDCalendarInfo> getShiftCalendarInfo() {
		return shiftCalendarInfo;
	}

	/**
	 * Needs currentUserInfo set first; any Throwable, including a NullPointerException from a
	 * missing user, is logged and swallowed, leaving shiftCalendarInfo assigned but workingTime or
	 * mergedWorkPeriods possibly unchanged.
	 */
	public void setShiftCalendarInfo(
			HashMap<String,SKDCalendarInfo> shiftCalendarInfo) {
		try {
			this.shiftCalendarInfo = shiftCalendarInfo;
			workingTime = new SKDWorkTime(this.getCurrentUserInfo().getLocale(), this.getCurrentUserInfo().getTimeZone());
			workingTime.setSKDCalendarInfo(this.shiftCalendarInfo);
			// The merger is given the JVM default time zone, while workingTime above is given the
			// user's time zone.
			SKDMultiShiftMerger merger = new SKDMultiShiftMerger(
					getCurrentUserInfo().getLocale(), TimeZone
							.getDefault());
			mergedWorkPeriods = merger.mergeShifts(shiftCalendarInfo, true);
		} catch (Throwable t) {
			Log.error("Failed to create Calendar And Shift Info", t);
		}
	}
	
	/**
	 * Computes the shift map once over calculatedProjectMinMax and caches it; on failure an empty
	 * map is cached, so later calls return it without trying again.
	 */
	public Map<String,SKDShiftWorkTime> getShiftData() {
		if (workingTime == null)
			workingTime = new SKDWorkTime(this.getCurrentUserInfo().getLocale(), this.getCurrentUserInfo().getTimeZone());
		
		if (shiftWorkTime == null) {
			try {
				shiftWorkTime = workingTime.getCalendarInfoFromRange(calculatedProjectMinMax.getStart(), calculatedProjectMinMax.getEnd());
			} catch (Exception e) {
				e.printStackTrace();
				shiftWorkTime = new HashMap<String,SKDShiftWorkTime>();
			}
		}
		return shiftWorkTime;
	}

	public ArrayList<Date> getMergedWorkPeriods() {
		return this.mergedWorkPeriods;
	}
	
	/**
	 * Returns a new list of the shift names, so changing it does not touch the cached map.
	 */
	public List<String> getShifts() {
		return new ArrayList<String>(getShiftData().keySet());
	}

	public SKDShiftWorkTime getShiftWorkTime(String shift) {
		return getShiftData().get(shift);
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setSkdActionInfo(HashMap<String, HashMap<String, SKDActionInfo>> info) {
		this.actionInfo = info;
	}
	
	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo() {
		return getSkdActionInfo(null);
	}
	
	/**
	 * The argument is ignored; every call returns the same map set by setSkdActionInfo.
	 */
	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo (String useWith) {
		return actionInfo;
	}
	
	public void setSkdActionUidInfo(HashMap<Long, SKDActionInfo> info) {
		this.actionUidInfo = info;
	}
	
	public HashMap<Long, SKDActionInfo> getSkdActionUidInfo() {
		return this.actionUidInfo;
	}
	
	/**
	 * The cast is unchecked, so a wrong type surfaces as a ClassCastException where the caller
	 * assigns the result.
	 */
	public <T> T getUserData(String key) {
		return (T) userData.get(key);
	}
	public void setUserData(String key, Object data) {
		userData.put(key, data);
	}
	/**
	 * Looks up the SKDPROJECT record by projectId on first use; if the lookup throws, the field
	 * stays null and the next call tries again. Needs currentUserInfo for the MboSet.
	 */
	public MboRemote getProjectMbo() {
		if (projectMbo == null && this.projectId != null)
		{
			try {
				MboSetRemote projectSet = MXServer.getMXServer().getMboSet("SKDPROJECT",this.getCurrentUserInfo());
				projectSet.setQbe("SKDPROJECTID",projectId);
				projectMbo = projectSet.getMbo(0);
			} catch (RemoteException | MXException e) {
				e.printStackTrace();
			}
		}
		return projectMbo;
	}

	/**
	 * Keeps projectId in step with the record; if reading skdprojectid fails, the record is stored
	 * but projectId keeps its old value.
	 */
	public void setProjectMbo(MboRemote projectMbo) {
		this.projectMbo = projectMbo;
		try {
			this.setProjectId(projectMbo.getString("skdprojectid"));
		} catch (RemoteException | MXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the WMASSIGNMENT actions whose key starts with TOOLBAR and sorts them with
	 * SKDActionSorter. Returns an empty list when no action info or no WMASSIGNMENT group exists,
	 * and null if anything throws.
	 */
	public List<SKDActionInfo> getToolbarActions() {
		try {
		List<SKDActionInfo> actions = new ArrayList<SKDActionInfo>();
		if (actionInfo == null)
			return actions;
		Map<String, SKDActionInfo> skdActions = actionInfo.get("WMASSIGNMENT");
		if (skdActions == null)
			return actions;
		for (Map.Entry<String, SKDActionInfo> me: skdActions.entrySet())
			if (me.getKey().startsWith("TOOLBAR"))
				actions.add(me.getValue());
		Collections.sort(actions,SKDActionSorter.INSTANCE);
		return actions;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a flat list of start, end pairs, one pair per working range; two ranges give four
	 * dates. Reads the cached shiftWorkTime field directly, so getShiftData must have run first.
	 */
	public ArrayList<Date> getShiftWorkPeriod(String shift) throws IOException {
		ArrayList<Date> shiftDates = new ArrayList<Date>();
		// Null, empty or unknown shift names give an empty list rather than an error.
		if (shift == null || shift.equals(""))
			return shiftDates;
		SKDShiftWorkTime shiftWorkTime = this.shiftWorkTime.get(shift);
		if (shiftWorkTime == null)
			return shiftDates;
		
		TreeSet<Date> availCalInfo = shiftWorkTime.getWorkingPeriodMap();
		Iterator<Date> availCalInfoIterator = availCalInfo.iterator();
		if (availCalInfoIterator.hasNext())
		{
			IterableDateRange idr = new IterableDateRange(availCalInfoIterator,true);
			for (Range<Date> r: idr) {
				shiftDates.add(r.getStart());
				shiftDates.add(r.getEnd());
			}
		}
		return shiftDates;
	}

	public void setActivityApplinkList(String className,
			HashMap<String, HashMap<String, String>> list) {
		this.activityApplinkList.put(className, list);
	}

	public HashMap<String, HashMap<String, String>> getActivityApplinkList(
			String className) {
		return activityApplinkList.get(className);
	}
	public Range<Date> getActualStartEnd() {
		return getActualProjectStartEnd();
	}


	public Iterator<IMXReservation> reservationIteratorForResource(IMXResource resource) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Scenario name when it is non-empty, otherwise the project name.
	 */
	public String getNonEmptyTitleForProject() {
		return StringUtil.firstNonEmpty(getScenarioName(),getProjectName());
	}

	@Override
	public ArrayList<Date> getMergedNonWorkPeriod() {
		return mergedNonWorkPeriodsCache;
	}

	public IGanttConfigInfo getGanttConfigInfo() {
		return getGanttConfig();
	}

	@Override
	public HashMap getCalendarBreakPatternMap() {
		return cbPatternMap;
	}

	@Override
	public TreeMap<Date, String> getWorkPeriodPatternDaySeq() {
		return workPeriodPatternDaySeq;
	}

	@Override
	public HashMap getCalendarBreakPatternCount() {
		return daysInShiftPattern;
	}
	public String getLocalizedScenarioFieldTitle() {
		return getLocalizedScenarioTitle();
	}

	@Override
	public HashMap<String, SKDCalendarInfo> getWorkHourList() {
		return getShiftCalendarInfo();
	}

	@Override
	public void setAssetLocWorkHourList(
			HashMap<String, SKDCalendarInfo> assetMntCalMap) {
		this.assetMntCalMap = assetMntCalMap;		
	}

	@Override
	public void setAssetLocNonWorkHourList(
			HashMap<String,SKDCalendarInfo> assetOpCalMap) {
		this.assetOpCalMap = assetOpCalMap;
	}

	@Override
	public void setAssetLocOverlapMap(
			HashMap<String,ArrayList<SKDDateInterval>> assetOverlapCalMap) {
		this.assetOverlapCalMap = assetOverlapCalMap;
	}

	@Override
    public void setMergedNonWorkPeriod(ArrayList<Date> mergedNonWorkPeriods)
    {
        this.mergedNonWorkPeriodsCache = mergedNonWorkPeriods;
    }
    @Override
     public void setMergedWorkPeriod(ArrayList<Date> workPeriod)
     {
         this.mergedWorkPeriods = workPeriod;
     }
    @Override
    public void setWorkHourList(HashMap<String, SKDCalendarInfo> shiftCalMap)
    {
        this.shiftCalendarInfo = shiftCalMap;
    }
    @Override
    public void setCalendarBreakPatternMap(HashMap<String, ArrayList> calendarBreaks)
    {
        this.cbPatternMap = calendarBreaks;
    }
    @Override
    public void setCalendarBreakPatternCount(HashMap<String, Integer> daysInShiftPattern)
    {
        this.daysInShiftPattern = daysInShiftPattern;
    }
    @Override
    public void setWorkPeriodPatternDaySeq(TreeMap<Date, String> workPeriodPatternDaySeq)
    {
        this.workPeriodPatternDaySeq = workPeriodPatternDaySeq;
    }

	public SKDAppServiceCache getAppServiceCache() {
		return appCache;
	}

	public void setAppServiceCache(SKDAppServiceCache cache) {
		appCache = cache;
	}
	/* ******************   Weekly Gantt modifications **********************/
	public void setAlternateAvail(boolean useAlternateAvail)
	{
		this.alternateAvail=useAlternateAvail;
	}

	public void setResourceDisplay(String resourceDisplay)
	{
		this.resourceDisplay=resourceDisplay;
		
	}

	public void setWeekday(String weekday) {
		this.weekDay=weekday;
	}
	/**
	 * No duplicate check: adding the same id twice leaves two entries in the array while the map
	 * keeps only the last resource.
	 */
	public void addResource(String id,Resource resource)
	{
		resourcesByID.put(id,resource);
		resources.add(resource);
	}
	public IMXResource getResourceForId(String id) {
		return resourcesByID.get(id);
	}

	
	public JSONArray getResources() {
		return resources;
	}
	/**
	 * The array and the id map are replaced, so getResourceForId finds only the resources of this
	 * array. Every element must be a Resource.
	 */
	public void setResources(JSONArray resources) {
		// The given array is stored as it is, so later changes to it by the caller show here but
		// are not reflected in resourcesByID.
		this.resources=resources;
		resourcesByID.clear();
		for (int i=0;i<resources.size();i++)
		{
			Resource resource=(Resource)resources.get(i);
			resourcesByID.put(resource.getID(),resource);
		}
	}
	
	
	/**
	 * Percent complete is not tracked: the type is NONE, the getter returns 0 and the setter
	 * discards its value.
	 */
	public IMXGanttModel.PercentCompleteType getPercentCompleteType() {
		return IMXGanttModel.PercentCompleteType.NONE;
	}

	public int getProjectPercentComplete(IMXGanttModel.PercentCompleteType pcType) {
		return 0;
	}

	public void setProjectPercentComplete(IMXGanttModel.PercentCompleteType pcType, int val) {
	}

	/**
	 * A single page; its size comes from getDisplayRowCount, which is 0.
	 */
	public boolean isPagingModel() {
		return false;
	}

	public int getPages() {
		return 1;
	}

	public int getPageSize() {
		return getDisplayRowCount();
	}

	public boolean containsActivity(IMXActivity data) {
		throw new UnsupportedOperationException();
	}

	public IMXActivity getParentForActivity(IMXActivity data) {
		throw new UnsupportedOperationException();
	}

	public int getDisplayRowCount() {
		return 0;
	}

	public IMXActivity getActivityForId(String id) {
		throw new UnsupportedOperationException();
	}

	public void setComplianceEnabled(boolean val) {
		complianceEnabled=val;
		
	}

	public boolean isComplianceEnabled() {
		return complianceEnabled;
	}
	/**
	 * These locale and time zone getters need currentUserInfo set, otherwise they throw
	 * NullPointerException.
	 */
	public Locale getUserLocale() {		
		return getCurrentUserInfo().getLocale();
	}

	public ULocale getUserULocale() {
		return getCurrentUserInfo().getICULocale();
	}
	public TimeZone getUserTimezone() {
		return getCurrentUserInfo().getTimeZone();
	}

	public boolean isAlternateAvailEnabled() {
		return alternateAvail;
	}

	public String getResourceDisplay() {
		return resourceDisplay;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public int getProjectStartOffsetDays() {
		return projectStartOffsetDays;
	}

	public int getProjectEndOffsetDays() {
		return projectEndOffsetDays;
	}

	public void setProjectStartEnd(DateRange projectStartEnd) {
		this.projectStartEnd = projectStartEnd;
	}
	public void setProjectStartOffsetDays(int projectStartOffsetDays) {
		this.projectStartOffsetDays = projectStartOffsetDays;
	}
	public void setProjectEndOffsetDays(int projectEndOffsetDays) {
		this.projectEndOffsetDays = projectEndOffsetDays;
	}

	public Iterator<IMXConstraint> iterateConstraintsFromActivity(IMXActivity activity) {
		return Collections.<IMXConstraint>emptyIterator();
	}

	/**
	 * A change is only logged; the new range is stored in every case, including null.
	 */
	public void setCurrentVisibleRange(Range<Date> dateRange) {
    	Log.debug("Setting Current Visible Range {}", dateRange);
		if (currentVisibleRange == null || !currentVisibleRange.equals(dateRange))
		{
			Log.debug("Visible Range Changed, notifying changes {}", dateRange);
		}
		currentVisibleRange = dateRange;
	}

	public Range<Date> getCurrentVisibleRange() {
		return currentVisibleRange;
	}

	public void newConstraintFromActivity(Object projectMbo, IMXActivity wact, ResultSet res) {
		// do nothing.
	}
	/**
	 * No child nodes exist, matching the empty root returned below.
	 */
	public int getChildNodeCount(IMXActivity activity) {return 0;}
	public IMXActivity getChildNode(IMXActivity activity,int index) {return null;}
	
	/**
	 * Each call builds a new Activity, so two calls never return the same object.
	 */
	public IMXActivity getRootNode() {
        return new Activity();
	}
	public boolean isAllowPastLoadEnabled() {
		return this.allowPastLoad;
		
	}
	public void setAllowPastLoad(boolean allowPastLoad) {
		this.allowPastLoad = allowPastLoad;
	}

	      /*******Weekly Model*******/
	public GRResourceManager getResourceManager() {
		return resourceManager;
	}


	public void setResourceManager(GRResourceManager resManager) {
		this.resourceManager=resManager;
	}


	public Date getSelectedFirstDayWeek() {
		return selectedFirstDayWeek;
	}


	public void setSelectedFirstDayWeek(Date selectedFirstDayWeek) {
		this.selectedFirstDayWeek = selectedFirstDayWeek;
	}
	/**
	 * Both collections are cleared first and then filled with LABOR resources followed by AMCREW
	 * resources through addResource. If loading throws, the collections keep what was added before
	 * the failure. Requires a resource manager; a null one throws an uncaught
	 * NullPointerException.
	 */
	public void loadWeekData() {
		try {
			
			resources.clear();
			resourcesByID.clear();
			// This local array holds the loaded list only; addResource writes into the field of
			// the same name.
			JSONArray resources=getResourceManager().loadResources(this,"LABOR");
			for (int i=0;i<resources.size();i++)
			{
				Resource resource=(Resource)resources.get(i);
				addResource(resource.getID(), resource);
			}
			resources=getResourceManager().loadResources(this,"AMCREW");
			for (int i=0;i<resources.size();i++)
			{
				Resource resource=(Resource)resources.get(i);
				addResource(resource.getID(), resource);
			}
		
		} catch (MXException | RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Groups the current resources by object name into maps keyed by _OBJECTID and comma-separated
	 * id lists, then reloads each non-empty group through ResourceBuilder. Resources of any other
	 * object name are left out.
	 */
	public void reloadWeekData() {
		try {
			MXServer mxServer = MXServer.getMXServer();
			// Uses the weekUtility and resourceUtility fields as they are, not the lazy getters,
			// so the builder gets null if they were never created.
			ResourceBuilder resourceBuilder=new ResourceBuilder(mxServer,weekUtility,resourceUtility,true);
			StringBuilder laborIDs = new StringBuilder();
			StringBuilder crewIDs = new StringBuilder();
			Map<Long,IMXResource> labors = new HashMap<Long,IMXResource>();
			Map<Long,IMXResource> crews = new HashMap<Long,IMXResource>();
			for (int i=0;i<resources.size();i++) {
					Resource resource=(Resource)resources.get(i);
					String objectName = resource.getObjectName();
					long objectID = resource.getLong("_OBJECTID");
					if (objectName.equals("LABOR")) {
						laborIDs.append(objectID);
						laborIDs.append(",");
						labors.put(objectID,resource);
					} else if (objectName.equals("AMCREW")) {
						crewIDs.append(objectID);
						crewIDs.append(",");
						crews.put(objectID,resource);
					}
			}
			if (laborIDs.length() > 0) {
				// Drops the trailing comma: ids 12 and 40 build "12,40," and leave "12,40".
				laborIDs = laborIDs.deleteCharAt(laborIDs.length()-1);
				// Passes the projectMbo field directly, without the lazy lookup of getProjectMbo.
				resourceBuilder.loadResources(labors,"LABOR",projectMbo, laborIDs.toString(), this);
			}
			if (crewIDs.length() > 0) {
				crewIDs = crewIDs.deleteCharAt(crewIDs.length()-1);
				resourceBuilder.loadResources(crews,"AMCREW",projectMbo, crewIDs.toString(), this);
			}
		} catch (MXException | RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Created and initialized against this model on first use; resetWeekUtility clears it so the
	 * next call builds it again.
	 */
	public WeekUtility getWeekUtility() {
		if (weekUtility == null) {
			weekUtility = new WeekUtility();
			weekUtility.init(this);
		}
		return weekUtility;
	}

	public ResourceUtility getResourceUtility() {
		if (resourceUtility == null) {
			resourceUtility = new ResourceUtility();
		}
		return resourceUtility;
	}
	
	/**
	 * Unlike getWeekUtility, always replaces any existing instance.
	 */
	public void initWeekUtility() {
		weekUtility = new WeekUtility();
		weekUtility.init(this);
	}
	
	public void resetWeekUtility() {
		weekUtility = null;
	}
	
	/**
	 * The resource must be a Resource, or the cast throws ClassCastException; its object name and
	 * _OBJECTID select what ResourceBuilder reloads.
	 */
	public void loadResource(IMXResource resource) throws SchedulerException, MXException {
		try {
			MXServer mxServer = MXServer.getMXServer();
			ResourceBuilder resourceBuilder=new ResourceBuilder(mxServer,weekUtility,resourceUtility,true);
			String objectName = ((Resource) resource).getObjectName();
			long objectID = ((Resource) resource).getLong("_OBJECTID");
			resourceBuilder.loadResource(resource, objectName, projectMbo, objectID, this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counts both end days: a day difference of 6 between start and end gives 7. Needs both ends
	 * of actualProjectStartEnd set.
	 */
	public int getDateRangeSize() {
		int rangeSize = DateUtility.timeDiffInDays(actualProjectStartEnd.getEnd(), actualProjectStartEnd.getStart());
		rangeSize = rangeSize+1;
		return rangeSize;
	}

	public Date getFirstDayMonth() {
		return firstDayMonth;
	}

	public int getSelectedDateRange() {
		return selectedDateRange;
	}

	public void setSelectedDateRange(int selectedDateRange) {
		this.selectedDateRange = selectedDateRange;
	}
}
