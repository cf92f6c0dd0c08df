package com.ibm.tivoli.maximo.skd.model;

/** A reservation of a resource by an activity of a Gantt model. */
public interface IMXReservation
{
}
