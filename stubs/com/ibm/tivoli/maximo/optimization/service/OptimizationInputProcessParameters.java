/* Stand-in for the optimization engine's run input: scenario, project, model and parameters. */
package com.ibm.tivoli.maximo.optimization.service;

import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;

public class OptimizationInputProcessParameters
{
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private String scenarioName;
	private long projectId;
	private UserInfo userInfo;
	private String odmappName;
	private String model;
	private String modelType;
	private int modelVersion;
	private boolean immediate;

	public void setScenarioName(String scenarioName)
	{
		this.scenarioName = scenarioName;
	}

	public void setProjectId(long projectId)
	{
		this.projectId = projectId;
	}

	public void setInputProcessParameter(String name, String value)
	{
		parameters.put(name, value);
	}

	public void setInputProcessParameter(String name, long value)
	{
		parameters.put(name, value);
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public void setOdmappName(String odmappName)
	{
		this.odmappName = odmappName;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public void setModelType(String modelType)
	{
		this.modelType = modelType;
	}

	public void setModelVersion(int modelVersion)
	{
		this.modelVersion = modelVersion;
	}

	public void setImmediate(boolean immediate)
	{
		this.immediate = immediate;
	}
}
