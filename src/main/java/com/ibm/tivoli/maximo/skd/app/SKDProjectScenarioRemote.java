package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboRemote;

/** An optimization or cron scenario of a scheduling project (a row of SKDPROJECTSCENARIO). */
public interface SKDProjectScenarioRemote extends MboRemote
{
}
