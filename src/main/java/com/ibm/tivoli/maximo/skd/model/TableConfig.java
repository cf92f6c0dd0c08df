package com.ibm.tivoli.maximo.skd.model;

/** The table settings of a schedule view; a model starts with the defaults. */
public class TableConfig
{
}
