/*
 * The example host: plays the platform's part from the command line and starts each job.
 *   call OBJECT WHERE|new METHOD [ARG...]    the public METHOD on the first record of OBJECT that
 *                                             matches WHERE (or on a new record); then saves the set
 *   callset OBJECT WHERE METHOD [ARG...]     the same on the set itself
 *   static CLASS METHOD [ARG...]             a public static method
 * Each ARG is converted to its parameter's type: text, numbers, yes/no, dates yyyy-MM-dd[THH:mm],
 * OBJECT:where for a record or a set, and any word for the current user (UserInfo).
 * A record or a set in the result is printed as its rows.
 */
package example;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;

public class Example
{
	private static final Object VOID = new Object();

	public static void main(String[] args)
	{
		System.exit(run(args, System.out));
	}

	/** Runs one command; answers 0, or 1 after printing the error. */
	public static int run(String[] args, PrintStream out)
	{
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
