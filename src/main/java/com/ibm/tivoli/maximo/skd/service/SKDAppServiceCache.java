package com.ibm.tivoli.maximo.skd.service;

/** What the scheduler service keeps for one schedule view between requests; the model only holds it. */
public class SKDAppServiceCache
{
}
