/*
 * Stand-in for the web client's application instance: the application's id, its attributes (such as the file
 * chosen for an upload), its data beans by id, and the pages that the host opened on it, the current one last.
 */
package psdi.webclient.system.controller;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import psdi.webclient.system.beans.DataBean;

public class AppInstance
{
	private final String id;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final Map<String, DataBean> dataBeans = new HashMap<String, DataBean>();
	private final Deque<String> pages = new ArrayDeque<String>();

	public AppInstance(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public Object get(String name)
	{
		return attributes.get(name);
	}

	public void put(String name, Object value)
	{
		attributes.put(name, value);
	}

	public void remove(String name)
	{
		attributes.remove(name);
	}

	public DataBean getDataBean(String beanId)
	{
		return dataBeans.get(beanId);
	}

	public void addDataBean(String beanId, DataBean bean)
	{
		dataBeans.put(beanId, bean);
	}

	public void openPage(String page)
	{
		pages.push(page);
	}

	/** The page on top, or null when none is open. */
	public String getCurrentPage()
	{
		return pages.peek();
	}

	/** Closes the page; the page below it (to be drawn again when redraw is set) becomes the current one. */
	public void popPage(String page, boolean redraw)
	{
		// This stub ignores redraw; the platform's application instance draws the page below again
		// when it is set.
		pages.remove(page);
	}
}
