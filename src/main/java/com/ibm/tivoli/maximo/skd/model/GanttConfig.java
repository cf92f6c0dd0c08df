package com.ibm.tivoli.maximo.skd.model;

/** The gantt settings of a schedule view; a model starts with the defaults. */
public class GanttConfig implements IGanttConfigInfo
{
}
