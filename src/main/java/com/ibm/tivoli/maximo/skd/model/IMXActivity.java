package com.ibm.tivoli.maximo.skd.model;

/** An activity (a bar) of a Gantt model. */
public interface IMXActivity
{
}
