/*
 * Stand-in for the web client's session of one user: the platform session, the event being handled (named by
 * the host), and the message boxes shown, written as "EVENT: MESSAGE" lines to the host's output.
 */
package psdi.webclient.system.session;

import java.io.PrintStream;

import psdi.util.MXException;
import psdi.util.MXSession;

public class WebClientSession
{
	private final MXSession mxSession;
	private final PrintStream out;
	private String currentEvent;

	public WebClientSession(MXSession mxSession, PrintStream out)
	{
		this.mxSession = mxSession;
		this.out = out;
	}

	public MXSession getMXSession()
	{
		return mxSession;
	}

	public String getCurrentEvent()
	{
		return currentEvent;
	}

	public void setCurrentEvent(String event)
	{
		currentEvent = event;
	}

	public void showMessageBox(String event, MXException e)
	{
		out.println(event + ": " + e.getMessage());
	}
}
