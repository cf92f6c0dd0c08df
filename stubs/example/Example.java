/*
 * The example host: plays the platform's part from the command line and starts each job.
 *   call OBJECT WHERE|new METHOD [ARG...]    the public METHOD on the first record of OBJECT that
 *                                             matches WHERE (or on a new record); then saves the set
 *                                             and those of the record and set arguments
 *   callset OBJECT WHERE METHOD [ARG...]     the same on the set itself
 *   static CLASS METHOD [ARG...]             a public static method
 *   attach APP OBJECT WHERE NAME=VALUE...    the add-attachment dialog of application APP on the first record
 *                                             of OBJECT that matches WHERE: opens it, types each field (file=PATH
 *                                             hands in that local file as the upload, with its name), presses OK
 *   cancel APP OBJECT WHERE                  the same dialog, opened and cancelled
 *   gantt PROJECTWHERE [yyyy-MM-dd]          the week resource schedule of the first SKDPROJECT that matches
 *                                             (the week of the date, else of today): its labor and crews with their
 *                                             assignments, the work periods of its calendar's shifts (WORKPERIOD) and
 *                                             the toolbar actions (SKDACTION)
 *   oslc STRUCTURE NAME=VALUE...             a REST query on the object structure's main object with those
 *                                             parameters (app=APP sets the set's application; the setting
 *                                             example.guestid is the e-mail of a guest user): prints the
 *                                             response headers, a template's select (template=NAME), the
 *                                             set's where, user where, QBE and order by,
 *                                             the query as JSON, then the rows
 * Then the record's set is saved and the new attachment (attach) or the record's attachments (cancel) printed.
 * Each ARG is converted to its parameter's type: text, numbers, yes/no, dates yyyy-MM-dd[THH:mm],
 * OBJECT:where for a record or a set (all its records chosen), and any word but yes/no for the current user (UserInfo).
 * A record or a set in the result is printed as its rows. Work that the job started in the background
 * finishes before the host stops, as it would on a running server.
 */
package example;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.ibm.tivoli.maximo.skd.gresource.model.GRSchedule;
import com.ibm.tivoli.maximo.skd.gresource.service.GRResourceManager;
import com.ibm.tivoli.maximo.skd.gworkassign.model.WeekUtility;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDDateInterval;

import psdi.app.common.DateUtility;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletResponse;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.provider.OSTemplateCache;
import com.ibm.tivoli.maximo.oslc.provider.OSTemplateInfo;
import com.ibm.tivoli.maximo.oslc.provider.OslcQueryHandler;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.beans.doclinks.RegisterDocBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.UploadFile;
import psdi.webclient.system.session.WebClientSession;

public class Example
{
	private static final Object VOID = new Object();
	/** The sets opened for OBJECT:where arguments; call saves them with the record's set. */
	private static final java.util.List<MboSetRemote> argumentSets = new java.util.ArrayList<MboSetRemote>();

	public static void main(String[] args)
	{
		int status = run(args, System.out);
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread != Thread.currentThread() && !thread.isDaemon())
			{
				try
				{
					thread.join();
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
		System.exit(status);
	}

	/** Runs one command; answers 0, or 1 after printing the error. */
	public static int run(String[] args, PrintStream out)
	{
		argumentSets.clear();
		try
		{
			String[] rest = Arrays.copyOfRange(args, Math.min(args.length, args[0].equals("static") ? 3 : 4), args.length);
			switch (args[0])
			{
				case "call":
				{
					MboSetRemote set = open(args[1], args[2]);
					MboRemote mbo = args[2].equals("new") ? set.add() : set.getMbo(0);
					if (mbo == null)
						throw new IllegalArgumentException("no " + args[1] + " where " + args[2]);
					Object result = invoke(mbo, mbo.getClass(), args[3], rest);
					set.save();
					for (MboSetRemote argumentSet : argumentSets)
						argumentSet.save();
					print(result, out);
					return 0;
				}
				case "callset":
				{
					MboSetRemote set = open(args[1], args[2]);
					Object result = invoke(set, set.getClass(), args[3], rest);
					set.save();
					print(result, out);
					return 0;
				}
				case "attach":
				case "cancel":
				{
					MboSetRemote set = open(args[2], args[3]);
					MboRemote owner = set.getMbo(0);
					if (owner == null)
						throw new IllegalArgumentException("no " + args[2] + " where " + args[3]);
					MboSetRemote doclinks = owner.getMboSet("DOCLINKS");
					AppInstance app = new AppInstance(args[1].toUpperCase());
					WebClientSession session = new WebClientSession(new MXSession(user()), out);
					session.setCurrentEvent(args[0]);
					DataBean table = new DataBean();
					table.setup(app, session, doclinks);
					app.addDataBean("attachments", table);
					RegisterDocBean dialog = new RegisterDocBean();
					dialog.setup(app, session, doclinks);
					app.openPage("registerdoc");
					dialog.initialize();
					for (String field : rest)
					{
						String[] nameValue = field.split("=", 2);
						if (nameValue[0].equalsIgnoreCase("file"))
						{
							app.put("doclinkfile", new UploadFile(nameValue[1], Files.readAllBytes(Paths.get(nameValue[1]))));
							dialog.setValue("urlname", nameValue[1]);
						}
						else
							dialog.setValue(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
					}
					if (args[0].equals("attach"))
						dialog.execute();
					else
						dialog.cancelDialog();
					set.save();
					print(args[0].equals("attach") ? dialog.getMbo() : doclinks, out);
					return 0;
				}
				case "gantt":
					gantt(args, out);
					return 0;
				case "oslc":
				{
					Map<String, String[]> params = new LinkedHashMap<String, String[]>();
					for (String param : Arrays.copyOfRange(args, 2, args.length))
					{
						String[] nameValue = param.split("=", 2);
						String[] values = params.getOrDefault(nameValue[0], new String[0]);
						values = Arrays.copyOf(values, values.length + 1);
						values[values.length - 1] = nameValue.length > 1 ? nameValue[1] : "";
						params.put(nameValue[0], values);
					}
					HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(Example.class.getClassLoader(),
							new Class<?>[] { HttpServletResponse.class }, (proxy, method, a) -> {
								if (method.getName().equals("addHeader"))
									out.println("header " + a[0] + ": " + a[1]);
								return null;
							});
					MboSetRemote set = MXServer.getMXServer().getMboSet(ObjectStructureCache.getInstance().getMosInfo(args[1]).getObjectName(), user());
					if (params.containsKey("app"))
						set.setApp(params.get("app")[0].toUpperCase());
					OslcRequest request = new OslcRequest(user(), params, response, null, MXServer.getMXServer().getProperty("example.guestid"));
					OslcQueryHandler handler = new OslcQueryHandler(new JSONObject());
					IntegrationContext.setCurrentContext(new IntegrationContext());
					try
					{
						handler.handleQueryClause(args[1], set, request, null);
					}
					finally
					{
						IntegrationContext.setCurrentContext(null);
					}
					if (request.getTemplate() != null)
					{
						OSTemplateInfo template = OSTemplateCache.getInstance().getTemplateInfo(args[1], request.getTemplate());
						out.println("select: " + handler.getOslcQueryForTemplate(template).getQueryParam("oslc.select")[0]);
					}
					out.println("where: " + set.getWhere());
					out.println("userwhere: " + set.getUserWhere());
					out.println("qbe: " + handler.getQbeWhere());
					out.println("orderby: " + set.getOrderBy());
					out.println("query: " + handler.queryAsJSONString());
					print(set, out);
					return 0;
				}
				case "static":
					print(invoke(null, Class.forName(args[1]), args[2], rest), out);
					return 0;
				default:
					throw new IllegalArgumentException("unknown command " + args[0]);
			}
		}
		catch (Exception e)
		{
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			out.println("error: " + cause.getMessage());
			return 1;
		}
	}

	/** Builds the week model on the project the way the scheduler's web client does, loads the week and prints it. */
	private static void gantt(String[] args, PrintStream out) throws Exception
	{
		MboRemote project = open("SKDPROJECT", args[1]).getMbo(0);
		if (project == null)
			throw new IllegalArgumentException("no SKDPROJECT where " + args[1]);
		GRSchedule model = new GRSchedule(project);
		model.setCurrentUserInfo(user());
		model.setProjectName(project.getString("name"));
		model.setScenarioName(project.getString("scenarioname"));
		model.setProjectDescription(project.getString("description"));
		model.setOrgId(project.getString("orgid"));
		model.setCalendarNum(project.getString("calnum"));
		Date date = args.length > 2 ? (Date) convert(args[2], Date.class) : MXServer.getMXServer().getDate();
		model.initDates(date);
		model.setSelectedFirstDayWeek(DateUtility.getFirstDayWeek(date));
		model.initWeekUtility();

		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		MboSetRemote periods = open("WORKPERIOD", "");
		periods.setQbe("calnum", "=" + model.getCalendarNum());
		periods.setQbe("orgid", "=" + model.getOrgId());
		MboRemote period;
		for (int i = 0; (period = periods.getMbo(i)) != null; i++)
		{
			Date start = DateUtility.combineDate(period.getDate("workdate"), period.getDate("starttime"));
			Date end = DateUtility.combineDate(period.getDate("workdate"), period.getDate("endtime"));
			shifts.computeIfAbsent(period.getString("shiftnum"), shift -> new SKDCalendarInfo()).getWorkPeriods()
					.add(new SKDDateInterval(start, end.after(start) ? end : DateUtility.addDays(end, 1)));
		}
		model.setShiftCalendarInfo(shifts);

		HashMap<String, HashMap<String, SKDActionInfo>> actions = new HashMap<String, HashMap<String, SKDActionInfo>>();
		MboSetRemote rows = open("SKDACTION", "");
		MboRemote row;
		for (int i = 0; (row = rows.getMbo(i)) != null; i++)
			actions.computeIfAbsent(row.getString("actiongroup"), group -> new HashMap<String, SKDActionInfo>())
					.put(row.getString("actionkey"), new SKDActionInfo(row.getString("actionkey"), row.getInt("displayorder")));
		model.setSkdActionInfo(actions);

		model.setResourceManager(new GRResourceManager());
		model.loadWeekData();

		WeekUtility week = model.getWeekUtility();
		out.println("project " + model.getProjectId() + " " + model.getNonEmptyTitleForProject() + ": week of " + week.format(week.getStart())
				+ ", month " + week.format(model.getCalculatedProjectMinMax().getStart()) + " to "
				+ week.format(model.getCalculatedProjectMinMax().getEnd()));
		for (Object resource : model.getResources())
			out.println(resource);
		List<String> names = model.getShifts();
		Collections.sort(names);
		for (String shift : names)
			out.println("shift " + shift + ": " + periods(model.getShiftWorkPeriod(shift), week));
		out.println("merged work periods: " + periods(model.getMergedWorkPeriods(), week));
		StringBuilder toolbar = new StringBuilder("toolbar:");
		for (SKDActionInfo action : model.getToolbarActions())
			toolbar.append(' ').append(action.getKey());
		out.println(toolbar);
	}

	/** A flat list of period bounds [s1, e1, s2, e2, ...] as "s1 to e1, s2 to e2, ...". */
	private static String periods(List<Date> bounds, WeekUtility week)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 1 < bounds.size(); i += 2)
			text.append(i == 0 ? "" : ", ").append(week.format(bounds.get(i))).append(" to ").append(week.format(bounds.get(i + 1)));
		return text.toString();
	}

	private static UserInfo user()
	{
		return MXServer.getMXServer().getSystemUserInfo();
	}

	private static MboSetRemote open(String objectName, String where) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, user());
		if (!where.equals("new"))
			set.setWhere(where);
		return set;
	}

	private static Object invoke(Object target, Class<?> cls, String name, String[] args) throws Exception
	{
		Method[] methods = cls.getMethods();
		// an OBJECT:where argument tries the overloads that take a record or a set before one that takes it as text
		Arrays.sort(methods, Comparator.comparing((Method m) -> IntStream.range(0, Math.min(args.length, m.getParameterCount()))
				.anyMatch(i -> m.getParameterTypes()[i] == String.class && args[i].matches("[A-Za-z]\\w*:.+"))));
		for (Method method : methods)
		{
			if (!method.getName().equals(name) || method.getParameterCount() != args.length
					|| (target == null) != Modifier.isStatic(method.getModifiers()))
				continue;
			Object[] values = new Object[args.length];
			try
			{
				for (int i = 0; i < args.length; i++)
					values[i] = convert(args[i], method.getParameterTypes()[i]);
			}
			catch (IllegalArgumentException e)
			{
				continue;
			}
			Object result = method.invoke(target, values);
			return method.getReturnType() == void.class ? VOID : result;
		}
		throw new IllegalArgumentException("no method " + name + " for these arguments");
	}

	private static Object convert(String arg, Class<?> type) throws Exception
	{
		if (type == String.class)
			return arg;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(arg);
		if (type == long.class || type == Long.class)
			return Long.valueOf(arg);
		if (type == double.class || type == Double.class)
			return Double.valueOf(arg);
		if (type == boolean.class || type == Boolean.class)
		{
			if (!arg.matches("(?i)y|yes|true|1|n|no|false|0"))
				throw new IllegalArgumentException(arg);
			return arg.matches("(?i)y|yes|true|1");
		}
		if (type == Date.class)
			return arg.length() <= 10 ? java.sql.Date.valueOf(arg) : java.sql.Timestamp.valueOf(arg.replace('T', ' ') + ":00");
		if (type == UserInfo.class && !arg.matches("(?i)y|yes|true|1|n|no|false|0"))
			return user();
		int colon = arg.indexOf(':');
		if (colon > 0 && (type.isAssignableFrom(MboSetRemote.class) || MboSetRemote.class.isAssignableFrom(type)
				|| MboRemote.class.isAssignableFrom(type)))
		{
			MboSetRemote set = open(arg.substring(0, colon), arg.substring(colon + 1));
			Object value = MboSetRemote.class.isAssignableFrom(type) ? set : set.getMbo(0);
			argumentSets.add(set);
			if (value == set)
				((MboSet) set).selectAll();
			if (type.isInstance(value))
				return value;
		}
		throw new IllegalArgumentException(arg);
	}

	private static void print(Object result, PrintStream out) throws Exception
	{
		if (result instanceof MboSetRemote)
		{
			MboRemote mbo;
			for (int i = 0; (mbo = ((MboSetRemote) result).getMbo(i)) != null; i++)
				print(mbo, out);
		}
		else if (result instanceof Mbo)
		{
			Mbo mbo = (Mbo) result;
			StringBuilder row = new StringBuilder();
			for (MboValueInfo attribute : mbo.getThisMboSet().getMboSetInfo().getAttributes())
				row.append(row.length() == 0 ? "" : "  ").append(attribute.getName()).append('=').append(mbo.getString(attribute.getName()));
			out.println(row);
		}
		else if (result != VOID)
			out.println(result);
	}
}
