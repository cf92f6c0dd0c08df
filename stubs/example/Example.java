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
 * Then the record's set is saved and the new attachment (attach) or the record's attachments (cancel) printed.
 * Each ARG is converted to its parameter's type: text, numbers, yes/no, dates yyyy-MM-dd[THH:mm],
 * OBJECT:where for a record or a set (with all its records selected), and any word for the current user (UserInfo).
 * A record or a set in the result is printed as its rows. Work that the job started in the background
 * finishes before the host stops, as it would on a running server.
 */
package example;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;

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
		for (Method method : cls.getMethods())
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
		if (type == UserInfo.class)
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
