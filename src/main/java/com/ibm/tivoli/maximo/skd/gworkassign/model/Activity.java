package com.ibm.tivoli.maximo.skd.gworkassign.model;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;

/** An activity of the work assignment model; the week models use an empty one as their root. */
public class Activity implements IMXActivity
{
}
