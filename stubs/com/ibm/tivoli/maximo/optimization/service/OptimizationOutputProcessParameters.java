/* Stand-in for the optimization engine's run output settings: parameters and the user. */
package com.ibm.tivoli.maximo.optimization.service;

import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;

public class OptimizationOutputProcessParameters
{
	private final Map<String, String> parameters = new HashMap<String, String>();
	private UserInfo userInfo;

	public void setOutputProcessParameter(String name, String value)
	{
		parameters.put(name, value);
	}

	public void setOutputProcessUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}
}
