package com.ibm.tivoli.maximo.skd.model;

/** The print settings of a schedule view; a model starts with the defaults. */
public class PrintConfig
{
}
