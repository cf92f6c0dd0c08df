package com.ibm.tivoli.maximo.map.mapman.app.maptips;

import psdi.mbo.MboSetRemote;

/** The map tips of a map, one per object shown on it. */
public interface MapTipSetRemote extends MboSetRemote
{
}
