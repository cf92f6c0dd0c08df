package com.ibm.tivoli.maximo.skd.model;

/** The Gantt chart part of a view's configuration. */
public interface IGanttConfigInfo
{
}
