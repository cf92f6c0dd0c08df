package com.ibm.tivoli.maximo.skd.model;

/** A constraint between two activities of a Gantt model. */
public interface IMXConstraint
{
}
