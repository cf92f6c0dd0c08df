package com.ibm.tivoli.maximo.skd.model;

/** The schedule settings of a schedule view; a model starts with the defaults. */
public class ScheduleConfig
{
}
