-- The schema that the platform stand-in runs once, when the database lacks MAXOBJECT.
-- Each table whose unique id is <table>ID takes its ids from the sequence <table>SEQ.

-- Data dictionary
create table maxobject (objectname varchar(30) primary key, classname varchar(256), entityname varchar(30));
create table maxattribute (objectname varchar(30), attributename varchar(50), maxtype varchar(10), persistent boolean default true,
  defaultvalue varchar(256), primary key (objectname, attributename));
create table maxrelationship (parent varchar(30), name varchar(50), child varchar(30), whereclause varchar(4000), primary key (parent, name));
create table maxservice (servicename varchar(30) primary key, classname varchar(256));
create table synonymdomain (domainid varchar(18), maxvalue varchar(50), value varchar(50), primary key (domainid, value));
create table maxvars (varname varchar(18) primary key, varvalue varchar(512));

-- Workflow
create table wfrevision (wfrevisionid bigint primary key, mainprocess varchar(20), revision integer, processname varchar(20), processrev integer);
create sequence wfrevisionseq;
insert into maxobject values ('WFREVISION', 'psdi.workflow.WFRevisionSet', 'WFREVISION');

-- Work orders; ROWSTAMP takes a new number from ROWSTAMPSEQ on every insert and update
create sequence rowstampseq;
create table workorder (workorderid bigint primary key, wonum varchar(25), siteid varchar(8), parent varchar(25),
  istask boolean default false, taskid integer, description varchar(100), status varchar(20), priority integer, reportdate timestamp,
  rowstamp bigint default next value for rowstampseq on update next value for rowstampseq, orgid varchar(8), schedstart timestamp,
  schedfinish timestamp, changeby varchar(30));
create sequence workorderseq;
insert into maxobject values ('WORKORDER', 'psdi.app.workorder.WO', 'WORKORDER');
insert into maxattribute values ('WORKORDER', 'ISTASK', 'YORN', true, 'N');
insert into maxrelationship values ('WORKORDER', 'CHILDREN', 'WORKORDER', 'parent = :wonum and siteid = :siteid');
insert into maxrelationship values ('WORKORDER', 'WPLABOR', 'WPLABOR', 'wonum = :wonum and siteid = :siteid');
insert into maxservice values ('PARSER', 'psdi.common.parse.ParserService');

-- Planned labor of a work order; TASKDESCRIPTION shows the task's description in the plan list
create table wplabor (wplaborid bigint primary key, wonum varchar(25), siteid varchar(8), taskid integer, craft varchar(30),
  laborhrs decimal(10, 2));
create sequence wplaborseq;
insert into maxobject values ('WPLABOR', null, 'WPLABOR');
insert into maxattribute values ('WPLABOR', 'TASKDESCRIPTION', 'ALN', false, null);

-- Applications (configuration): ORIGINALAPP names the application that one was made from
create table maxapps (app varchar(30) primary key, originalapp varchar(30));
insert into maxobject values ('MAXAPPS', null, 'MAXAPPS');
insert into maxapps values ('WOTRACK', null);
insert into maxapps values ('CREATESR', null);
insert into maxapps values ('VIEWSR', null);

-- Attachments: document types (configuration) with their folders, and the document links of records
create table doctypes (doctype varchar(16) primary key, defaultfilepath varchar(256));
insert into maxobject values ('DOCTYPES', null, 'DOCTYPES');
insert into doctypes values ('Attachments', null);
insert into doctypes values ('Diagrams', null);
insert into doctypes values ('Images', 'data/doclinks/images');
create table doclinks (doclinksid bigint primary key, ownertable varchar(30), ownerid bigint, app varchar(30), doctype varchar(16),
  urltype varchar(10), urlname varchar(256) not null, newurlname varchar(256), printthrulink boolean default false);
create sequence doclinksseq;
insert into maxobject values ('DOCLINKS', null, 'DOCLINKS');
insert into maxattribute values ('DOCLINKS', 'URLTYPE', 'ALN', true, 'FILE');
insert into maxattribute values ('DOCLINKS', 'PRINTTHRULINK', 'YORN', true, 'N');
insert into maxattribute values ('DOCLINKS', 'PRINTTHRULINKDFLT', 'YORN', false, 'N');
insert into maxattribute values ('DOCLINKS', 'UPLOAD', 'YORN', false, 'Y');
insert into maxrelationship values ('DOCLINKS', 'DOCTYPE', 'DOCTYPES', 'doctype is not null');
insert into maxrelationship values ('WORKORDER', 'DOCLINKS', 'DOCLINKS', 'ownertable = ''WORKORDER'' and ownerid = :workorderid');
insert into synonymdomain values ('URLTYPE', 'FILE', 'FILE');
insert into synonymdomain values ('URLTYPE', 'WWW', 'WWW');
insert into synonymdomain values ('URLTYPE', 'DMS', 'DMS');
insert into maxservice values ('DOCLINK', 'psdi.app.doclink.DoclinkService');

-- Scheduler: week resource schedule (GRSchedule): labor and crews with their assignments; the work periods of
-- calendars by shift; the view actions. SKDPROJECT is in the section of the scheduling projects.
create table labor (laborid bigint primary key, laborcode varchar(30), orgid varchar(8));
create sequence laborseq;
insert into maxobject values ('LABOR', null, 'LABOR');
create table amcrew (amcrewid bigint primary key, amcrew varchar(30), orgid varchar(8));
create sequence amcrewseq;
insert into maxobject values ('AMCREW', null, 'AMCREW');
create table assignment (assignmentid bigint primary key, wonum varchar(25), orgid varchar(8), laborcode varchar(30),
  amcrew varchar(30), scheduledate timestamp, finishdate timestamp, laborhrs decimal(10, 2), workorderid bigint, assignedby varchar(30));
create sequence assignmentseq;
insert into maxobject values ('ASSIGNMENT', null, 'ASSIGNMENT');
insert into maxrelationship values ('LABOR', 'ASSIGNMENT', 'ASSIGNMENT', 'laborcode = :laborcode and orgid = :orgid');
insert into maxrelationship values ('AMCREW', 'ASSIGNMENT', 'ASSIGNMENT', 'amcrew = :amcrew and orgid = :orgid');
create table workperiod (workperiodid bigint primary key, calnum varchar(8), orgid varchar(8), shiftnum varchar(8), workdate date,
  starttime time, endtime time);
create sequence workperiodseq;
insert into maxobject values ('WORKPERIOD', null, 'WORKPERIOD');
-- Actions of the schedule views (configuration): the group, the key (TOOLBAR... on the toolbar) and the display order
create table skdaction (skdactionid bigint primary key, actiongroup varchar(30), actionkey varchar(50), displayorder integer);
create sequence skdactionseq;
insert into maxobject values ('SKDACTION', null, 'SKDACTION');
insert into skdaction values (next value for skdactionseq, 'WMASSIGNMENT', 'TOOLBAR_PREVWEEK', 1);
insert into skdaction values (next value for skdactionseq, 'WMASSIGNMENT', 'TOOLBAR_NEXTWEEK', 2);
insert into skdaction values (next value for skdactionseq, 'WMASSIGNMENT', 'TOOLBAR_REFRESH', 3);
insert into skdaction values (next value for skdactionseq, 'WMASSIGNMENT', 'MENU_ASSIGN', 4);
-- Maps: map definitions (MAPMANAGER) with their sites, map tips and menus, linear layers, map and geocode
-- services, offline and preload areas; the defaults that a new map copies (symbology, map tips, menu names,
-- linear layers per application); installed languages. Yes/no columns hold 1 or 0.
create table mapmanager (mapmanagerid bigint primary key, mapname varchar(30) not null unique, description varchar(100),
  active integer default 0, ismobile integer default 0, carbonmap integer default 0,
  mapprovider varchar(20) default 'OPENMAPS', openmapprovider varchar(20) default 'OPENSTREETOMAPS', openmapurl varchar(512),
  spatialgeocode varchar(512), spatialroute varchar(512), spatialdistancematrix varchar(512), gmapsdistancematrix varchar(512),
  bmapsroute varchar(512), bmapsdistancematrix varchar(512), bmapsgeocode varchar(512), gmapslicense varchar(100),
  gmapsclientsecret varchar(100), gmapauthmethod varchar(20), gmapsapikey varchar(100), mapsymbologyconfig varchar(100000),
  mapsymbologyconfiginfo varchar(4000), mapconfiguration varbinary);
create sequence mapmanagerseq;
insert into maxobject values ('MAPMANAGER', 'com.ibm.tivoli.maximo.map.mapman.app.MapManagerSet', 'MAPMANAGER');
insert into maxattribute values ('MAPMANAGER', 'ACTIVE', 'YORN', true, '0');
insert into maxattribute values ('MAPMANAGER', 'ISMOBILE', 'YORN', true, '0');
insert into maxattribute values ('MAPMANAGER', 'CARBONMAP', 'YORN', true, '0');
insert into maxattribute values ('MAPMANAGER', 'MAPPROVIDER', 'ALN', true, 'OPENMAPS');
insert into maxattribute values ('MAPMANAGER', 'OPENMAPPROVIDER', 'ALN', true, 'OPENSTREETOMAPS');
create table mapsites (mapsitesid bigint primary key, mapname varchar(30), siteid varchar(8), zoomlevel decimal(10, 4),
  initialx decimal(20, 8), initialy decimal(20, 8));
create sequence mapsitesseq;
insert into maxobject values ('MAPSITES', null, 'MAPSITES');
create table oslcofflinearea (oslcofflineareaid bigint primary key, mapname varchar(30), siteid varchar(8), areaname varchar(50));
create sequence oslcofflineareaseq;
insert into maxobject values ('OSLCOFFLINEAREA', null, 'OSLCOFFLINEAREA');
create table mafmappreloadcfg (mafmappreloadcfgid bigint primary key, mapname varchar(30), siteid varchar(8), areaname varchar(50),
  xmin decimal(20, 8), ymin decimal(20, 8), xmax decimal(20, 8), ymax decimal(20, 8), initialzoom integer, finalzoom integer,
  spatialreference varchar(20));
create sequence mafmappreloadcfgseq;
insert into maxobject values ('MAFMAPPRELOADCFG', null, 'MAFMAPPRELOADCFG');
create table maptip (maptipid bigint primary key, mapname varchar(30), objectname varchar(30), maptiptemplate varchar(1000),
  maptipsummarytemplate varchar(1000), mouseovertemplate varchar(1000), sigoption varchar(30));
create sequence maptipseq;
insert into maxobject values ('MAPTIP', 'com.ibm.tivoli.maximo.map.mapman.app.maptips.MapTipSet', 'MAPTIP');
create table maptipmenu (maptipmenuid bigint primary key, mapname varchar(30), objectname varchar(30), menuitemname varchar(100),
  dialogid varchar(50), relationship varchar(50));
create sequence maptipmenuseq;
insert into maxobject values ('MAPTIPMENU', null, 'MAPTIPMENU');
create table linearapplayer (linearapplayerid bigint primary key, mapname varchar(30), app varchar(30), description varchar(100));
create sequence linearapplayerseq;
insert into maxobject values ('LINEARAPPLAYER', null, 'LINEARAPPLAYER');
create table linearlayer (linearlayerid bigint primary key, mapname varchar(30), layername varchar(50), objectname varchar(30),
  idlabel varchar(50), infoattributestemplate varchar(1000), startmeasureattribute varchar(50), endmeasureattribute varchar(50),
  relationship varchar(50), app varchar(30), attributeidname varchar(50));
create sequence linearlayerseq;
insert into maxobject values ('LINEARLAYER', null, 'LINEARLAYER');
create table plussmapservice (plussmapserviceid bigint primary key, mapname varchar(30), servicename varchar(50), serviceorder integer,
  webmapdefined integer default 0, url varchar(512), transparency integer, visible integer default 1);
create sequence plussmapserviceseq;
insert into maxobject values ('PLUSSMAPSERVICE', null, 'PLUSSMAPSERVICE');
create table plussgeocodeservice (plussgeocodeserviceid bigint primary key, mapname varchar(30), servicename varchar(50), url varchar(512));
create sequence plussgeocodeserviceseq;
insert into maxobject values ('PLUSSGEOCODESERVICE', null, 'PLUSSGEOCODESERVICE');
insert into maxrelationship values ('MAPMANAGER', 'MAPSITES', 'MAPSITES', 'mapname = :mapname');
insert into maxrelationship values ('MAPMANAGER', 'MAPTIP', 'MAPTIP', 'mapname = :mapname');
insert into maxrelationship values ('MAPMANAGER', 'MAPTIPDEFAULTS', 'MAPTIPDEFAULTS', '1 = 1');
insert into maxrelationship values ('MAPMANAGER', 'LINEARLAYER', 'LINEARLAYER', 'mapname = :mapname');
insert into maxrelationship values ('MAPMANAGER', 'LINEARAPPLAYER', 'LINEARAPPLAYER', 'mapname = :mapname');
insert into maxrelationship values ('MAPMANAGER', 'PLUSSMAPSERVICE', 'PLUSSMAPSERVICE', 'mapname = :mapname');
insert into maxrelationship values ('MAPMANAGER', 'PLUSSGEOCODESERVICE', 'PLUSSGEOCODESERVICE', 'mapname = :mapname');
insert into maxrelationship values ('MAPSITES', 'OSLCOFFLINEAREA', 'OSLCOFFLINEAREA', 'mapname = :mapname and siteid = :siteid');
insert into maxrelationship values ('MAPSITES', 'MAFMAPPRELOADCFG', 'MAFMAPPRELOADCFG', 'mapname = :mapname and siteid = :siteid');
insert into maxrelationship values ('MAPTIP', 'MAPTIPMENU', 'MAPTIPMENU', 'mapname = :mapname and objectname = :objectname');
insert into maxrelationship values ('LINEARAPPLAYER', 'LINEARLAYER', 'LINEARLAYER', 'mapname = :mapname and app = :app');
insert into maxobject values ('MAXVARS', null, 'MAXVARS');
insert into maxobject values ('SYNONYMDOMAIN', null, 'SYNONYMDOMAIN');
create table alndomain (domainid varchar(18), value varchar(254), description varchar(100), primary key (domainid, value));
insert into maxobject values ('ALNDOMAIN', null, 'ALNDOMAIN');
alter table synonymdomain add column description varchar(100);
alter table synonymdomain add column defaults integer default 0;
create table language (maxlangcode varchar(4) primary key);
insert into language values ('EN');
insert into synonymdomain (domainid, maxvalue, value) values ('MAPENGINE', 'SPATIAL', 'SPATIAL'), ('MAPENGINE', 'OPENMAPS', 'OPENMAPS'),
  ('OMAPENGINE', 'ARCGISOMAPS', 'ARCGISOMAPS'), ('OMAPENGINE', 'OPENSTREETOMAPS', 'OPENSTREETOMAPS');
insert into synonymdomain (domainid, maxvalue, value, description, defaults) values
  ('MAPTIPMENUS', 'Drill Down', 'Drill Down', 'Drill Down', 1),
  ('MAPTIPMENUS', 'View Work Details', 'View Work Details', 'View Work Details', 1),
  ('MAPTIPMENUS', 'Asset Details', 'Asset Details', 'Asset Details', 1),
  ('MAPTIPMENUS', 'Federated Details', 'Federated Details', 'Federated Details', 1),
  ('MAPTIPMENUS', 'CI Properties', 'CI Properties', 'CI Properties', 1),
  ('MAPTIPMENUS', 'Address Related Records', 'Address Related Records', 'Address Related Records', 1),
  ('MAPTIPMENUS', 'Assign Work Order', 'Assign Work Order', 'Assign Work Order', 1);
create table mapsymbologydefault (configtemplate varchar(100000), configtemplateinfo varchar(4000));
insert into maxobject values ('MAPSYMBOLOGYDEFAULT', null, 'MAPSYMBOLOGYDEFAULT');
insert into mapsymbologydefault values ('{"layers": [
  {"id": "COMMON", "symbologies": [{"color": "#0F62FE", "size": 12}]},
  {"id": "ASSET", "symbologies": [{"attribute": "STATUS", "color": "#24A148", "size": 12}],
   "clusterConfiguration": {"enabled": true, "radius": 60}, "scaleVisibilityRange": {"minScale": 0, "maxScale": 50000}},
  {"id": "LOCATIONS", "symbologies": [{"attribute": "STATUS", "color": "#8A3FFC", "size": 12}],
   "clusterConfiguration": {"enabled": true, "radius": 60}, "scaleVisibilityRange": {"minScale": 0, "maxScale": 100000}},
  {"id": "WORKORDER", "symbologies": [{"attribute": "STATUS", "color": "#DA1E28", "size": 14}],
   "clusterConfiguration": {"enabled": false}, "scaleVisibilityRange": {"minScale": 0, "maxScale": 50000}}]}',
  'Layers by object: COMMON applies to every layer; symbologies, clusterConfiguration and scaleVisibilityRange per object.');
create table maptipdefaults (objectname varchar(30) primary key, maptiptemplate varchar(1000), maptipsummarytemplate varchar(1000),
  mouseovertemplate varchar(1000), sigoption varchar(30));
insert into maxobject values ('MAPTIPDEFAULTS', null, 'MAPTIPDEFAULTS');
insert into maptipdefaults values ('ASSET', 'ASSETNUM,DESCRIPTION,STATUS,LOCATION', 'ASSETNUM,DESCRIPTION', 'ASSETNUM', 'READ'),
  ('LOCATIONS', 'LOCATION,DESCRIPTION,STATUS', 'LOCATION,DESCRIPTION', 'LOCATION', 'READ'),
  ('WORKORDER', 'WONUM,DESCRIPTION,STATUS,ASSETNUM', 'WONUM,DESCRIPTION', 'WONUM', 'READ'),
  ('SR', 'TICKETID,DESCRIPTION,STATUS', 'TICKETID,DESCRIPTION', 'TICKETID', 'READ');
insert into alndomain values ('LINEARAPP', 'ASSET', 'Assets'), ('LINEARAPP', 'WOTRACK', 'Work Order Tracking');
create table linearattributedefault (app varchar(30), layername varchar(50), objectname varchar(30), idlabel varchar(50),
  infoattributestemplate varchar(1000), startmeasureattribute varchar(50), endmeasureattribute varchar(50), relationship varchar(50),
  attributeidname varchar(50));
insert into maxobject values ('LINEARATTRIBUTEDEFAULT', null, 'LINEARATTRIBUTEDEFAULT');
insert into linearattributedefault values ('ASSET', 'Linear assets', 'ASSET', 'Asset', 'ASSETNUM,DESCRIPTION', 'STARTMEASURE',
  'ENDMEASURE', null, 'ASSETNUM'),
  ('WOTRACK', 'Linear work', 'WORKORDER', 'Work order', 'WONUM,DESCRIPTION', 'STARTMEASURE', 'ENDMEASURE', 'MULTIASSETLOCCI', 'WONUM');
-- REST query layer (OSLC): service requests, object structures
-- (MAXINTOBJECT: main object, the attributes that oslc.searchTerms searches, the attribute that _sp filters,
-- the timeline date), their saved queries and templates, bookmarks, and the geohash index of work orders.
create table sr (srid bigint primary key, ticketid varchar(10), description varchar(100), reportedemail varchar(100));
create sequence srseq;
insert into maxobject values ('SR', null, 'SR');
insert into maxobject values ('WOFILTER', 'psdi.mbo.NonPersistentMboSet', null);
insert into maxattribute values ('WOFILTER', 'STATUS', 'ALN', false, 'APPR');
insert into maxattribute values ('WOFILTER', 'PRIORITY', 'INTEGER', false, null);
create table maxintobject (intobjectname varchar(30) primary key, objectname varchar(30), searchattrs varchar(256), spattr varchar(50),
  timelineattr varchar(50));
insert into maxintobject values ('MXAPIWO', 'WORKORDER', 'wonum,description,priority', 'siteid', 'REPORTDATE');
insert into maxintobject values ('MXAPISR', 'SR', 'ticketid,description', null, null);
insert into maxintobject values ('MXAPIWOFILTER', 'WOFILTER', null, null, null);
create table oslcquery (intobjectname varchar(30), queryname varchar(50), clause varchar(4000), primary key (intobjectname, queryname));
insert into oslcquery values ('MXAPIWO', 'OPENWO', 'status not in (''CLOSE'', ''CAN'', ''COMP'')');
insert into oslcquery values ('MXAPIWO', 'URGENT', 'priority >= 3');
create table ostemplate (intobjectname varchar(30), templatename varchar(50), selectclause varchar(4000), savedquery varchar(50),
  primary key (intobjectname, templatename));
insert into ostemplate values ('MXAPIWO', 'URGENTLIST', 'spi:wonum,spi:description,spi:priority', 'URGENT');
create table bookmark (bookmarkid bigint primary key, app varchar(30), keyvalue bigint, userid varchar(30));
create sequence bookmarkseq;
create table workorder_geohash (objectid bigint, geohash varchar(12));

-- Scheduler (scheduling projects, SKDProject): one SKDPROJECT row per scenario of a project name; the default
-- scenario (DFLTSCENARIO) holds the setup rows (work and resource queries, shifts, user properties).
alter table maxattribute add column title varchar(80);
insert into synonymdomain (domainid, maxvalue, value) values ('WOSTATUS', 'WAPPR', 'WAPPR');
insert into synonymdomain (domainid, maxvalue, value) values ('WOSTATUS', 'APPR', 'APPR');
insert into synonymdomain (domainid, maxvalue, value) values ('WOSTATUS', 'INPRG', 'INPRG');
insert into synonymdomain (domainid, maxvalue, value) values ('WOSTATUS', 'COMP', 'COMP');
insert into synonymdomain (domainid, maxvalue, value) values ('WOSTATUS', 'CLOSE', 'CLOSE');
insert into synonymdomain (domainid, maxvalue, value) values ('WOSTATUS', 'CAN', 'CAN');
create table skdproject (skdprojectid bigint primary key, name varchar(30), scenarioname varchar(30), usewith varchar(30), type varchar(30),
  projecttype varchar(16), description varchar(100), orgid varchar(8), calnum varchar(8), shiftnum varchar(100), systemid varchar(30),
  status varchar(16), statusdate timestamp, snapshot boolean, dfltscenario boolean, scenarioallowed boolean, ispublic boolean,
  shareproject boolean, historyflag boolean, createby varchar(30), createdate timestamp, changeby varchar(30), changedate timestamp,
  saveby varchar(30), savetime timestamp, commitby varchar(30), committime timestamp, commitinprg integer default 0, publishby varchar(30),
  lastpublishdate timestamp, startdate timestamp, enddate timestamp, startdateacm timestamp, enddateacm timestamp, calstartdate timestamp,
  calenddate timestamp, startassigndate timestamp, viewtype boolean, preservedates boolean, preserveskddata boolean, preservestartdate boolean,
  autorefreshgview boolean, daterestrict boolean, sdayoffset integer, edayoffset integer, actstarttime timestamp, prevactstarttime timestamp,
  actendtime timestamp, prevactendtime timestamp, numwo integer, rolling boolean, duration integer, schedule varchar(100),
  rolldateschedule varchar(100), rolloffset integer, skdcompactive boolean, skdcompstart timestamp, skdcompend timestamp,
  skdcomplaststart timestamp, frequency integer, frequnit varchar(16), isautocompliance boolean, incclosewo boolean, inccanwo boolean,
  compstartroll boolean, compfinishrefresh boolean, sddashboard boolean, sddashboardnp boolean, valfreqactive boolean,
  valrefreshbefore boolean, travelthreshold decimal(10, 2), fetchnewwo boolean, ignorerefreshdates boolean, dupeschedule boolean,
  origschedule bigint, alternateavail boolean, baselinememo varchar(256), showlabor boolean, showamcrew boolean);
create sequence skdprojectseq;
insert into maxobject values ('SKDPROJECT', 'com.ibm.tivoli.maximo.skd.app.SKDProjectSet', 'SKDPROJECT');
insert into maxattribute (objectname, attributename, maxtype, persistent, title) values ('SKDPROJECT', 'NAME', 'ALN', true, 'Project');
insert into maxattribute (objectname, attributename, maxtype, persistent, title) values ('SKDPROJECT', 'SCENARIONAME', 'ALN', true, 'Scenario');
insert into maxattribute (objectname, attributename, maxtype, persistent) values ('SKDPROJECT', 'SCENARIOPROJECTSSTRING', 'ALN', false);
insert into maxservice values ('SCHEDULER', 'com.ibm.tivoli.maximo.skd.service.SKDAppService');
insert into synonymdomain (domainid, maxvalue, value) values ('SCHDSTATUS', 'DRAFT', 'DRAFT');
insert into synonymdomain (domainid, maxvalue, value) values ('SCHDSTATUS', 'APPR', 'APPR');
insert into synonymdomain (domainid, maxvalue, value) values ('SCHDSTATUS', 'CLOSE', 'CLOSE');
insert into synonymdomain (domainid, maxvalue, value) values ('PROJECTTYPE', 'ASSETSCHD', 'ASSETSCHD');
insert into synonymdomain (domainid, maxvalue, value) values ('PROJECTTYPE', 'LOCSCHD', 'LOCSCHD');
insert into maxapps values ('SCHEDULER', null), ('SCHEDACM', null), ('SCHEDMAX', null), ('RLASSIGN', null), ('RLCAPACITY', null),
  ('GRPASSIGN', null), ('CGRPASSIGN', null), ('GRESOURCE', null);
-- Scenarios of a project name, and the relationships between them
create table skdprojectscenario (skdprojectscenarioid bigint primary key, projectname varchar(30), scenarioname varchar(30),
  optscenario varchar(50), inputname varchar(50), inputobj varchar(30), inputobjid bigint, usetemplate boolean, model varchar(50),
  modeltype varchar(50), modelversion integer, lastrundate timestamp, runstatus varchar(16), lastrunuser varchar(30), lastruncron boolean,
  schedule varchar(100), async boolean, oncedatetime timestamp);
create sequence skdprojectscenarioseq;
insert into maxobject values ('SKDPROJECTSCENARIO', 'com.ibm.tivoli.maximo.skd.app.SKDProjectScenario', 'SKDPROJECTSCENARIO');
insert into maxrelationship values ('SKDPROJECT', 'PROJECTSCENARIO', 'SKDPROJECTSCENARIO', 'projectname = :name and scenarioname = :scenarioname');
insert into maxrelationship values ('SKDPROJECT', 'PROJECTSCENARIORL', 'SKDPROJECTSCENARIO',
  'projectname = :name and scenarioname = :scenarioname and optscenario = ''RL''');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTSCENARIO', 'SKDPROJECT', 'name = :name');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTRESULT', 'SKDPROJECT', 'name = :name');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECT_SKDPROJECT', 'SKDPROJECT', 'name = :name and dfltscenario = true');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTRESLVLDB', 'SKDPROJECT',
  'name = :name and skdprojectid <> :skdprojectid and sddashboard = true');
-- Setup of a project: work (ACT, ASSETACT, LOCACT), resource (RES) and labor (LABOR) queries, shifts, user properties
create table skdquery (skdqueryid bigint primary key, skdprojectid bigint, querytype varchar(10), objectname varchar(30),
  whereclause varchar(4000), description varchar(100));
create sequence skdqueryseq;
insert into maxobject values ('SKDQUERY', null, 'SKDQUERY');
insert into maxrelationship values ('SKDPROJECT', 'SKDACTQUERY', 'SKDQUERY', 'skdprojectid = :skdprojectid and querytype = ''ACT''');
insert into maxrelationship values ('SKDPROJECT', 'SKDASSETACTQUERY', 'SKDQUERY', 'skdprojectid = :skdprojectid and querytype = ''ASSETACT''');
insert into maxrelationship values ('SKDPROJECT', 'SKDLOCACTQUERY', 'SKDQUERY', 'skdprojectid = :skdprojectid and querytype = ''LOCACT''');
insert into maxrelationship values ('SKDPROJECT', 'SKDRESQUERY', 'SKDQUERY', 'skdprojectid = :skdprojectid and querytype = ''RES''');
insert into maxrelationship values ('SKDPROJECT', 'SKDLABORQUERY', 'SKDQUERY', 'skdprojectid = :skdprojectid and querytype = ''LABOR''');
create table skdprojectshifts (skdprojectshiftsid bigint primary key, skdprojectid bigint, shiftnum varchar(8));
create sequence skdprojectshiftsseq;
insert into maxobject values ('SKDPROJECTSHIFTS', null, 'SKDPROJECTSHIFTS');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTSHIFTS', 'SKDPROJECTSHIFTS', 'skdprojectid = :skdprojectid');
create table skduserprop (skduserpropid bigint primary key, skdprojectid bigint, propname varchar(50), propvalue varchar(256));
create sequence skduserpropseq;
insert into maxobject values ('SKDUSERPROP', null, 'SKDUSERPROP');
insert into maxrelationship values ('SKDPROJECT', 'SKDUSERPROP', 'SKDUSERPROP', 'skdprojectid = :skdprojectid');
insert into maxrelationship values ('SKDPROJECT', 'SKDUSERPROPS', 'SKDUSERPROP', 'skdprojectid = :skdprojectid');
-- Working data of a project (rebuilt from its queries), and the alternate availability of its resources
create table skdactivity (skdactivityid bigint primary key, skdprojectid bigint, objectname varchar(30), objectid bigint,
  refobjname varchar(30), starttime timestamp, endtime timestamp, modified boolean default false);
create sequence skdactivityseq;
insert into maxobject values ('SKDACTIVITY', null, 'SKDACTIVITY');
insert into maxrelationship values ('SKDPROJECT', 'SKDACTIVITY', 'SKDACTIVITY', 'skdprojectid = :skdprojectid');
insert into maxrelationship values ('SKDACTIVITY', 'WORKORDER', 'WORKORDER', 'workorderid = :objectid');
create table skdconstraint (skdconstraintid bigint primary key, skdprojectid bigint, modified boolean default false);
create sequence skdconstraintseq;
insert into maxobject values ('SKDCONSTRAINT', null, 'SKDCONSTRAINT');
insert into maxrelationship values ('SKDPROJECT', 'SKDCONSTRAINT', 'SKDCONSTRAINT', 'skdprojectid = :skdprojectid');
create table skdreservation (skdreservationid bigint primary key, skdprojectid bigint);
create sequence skdreservationseq;
insert into maxobject values ('SKDRESERVATION', null, 'SKDRESERVATION');
create table skdresource (skdresourceid bigint primary key, skdprojectid bigint);
create sequence skdresourceseq;
insert into maxobject values ('SKDRESOURCE', null, 'SKDRESOURCE');
create table skdpmforecast (skdpmforecastid bigint primary key, skdprojectid bigint);
create sequence skdpmforecastseq;
insert into maxobject values ('SKDPMFORECAST', null, 'SKDPMFORECAST');
create table skdpmforecastjp (skdpmforecastjpid bigint primary key, skdprojectid bigint);
create sequence skdpmforecastjpseq;
insert into maxobject values ('SKDPMFORECASTJP', null, 'SKDPMFORECASTJP');
create table skdalternateavail (skdalternateavailid bigint primary key, skdprojectid bigint, laborcode varchar(30),
  startdate timestamp, enddate timestamp);
create sequence skdalternateavailseq;
insert into maxobject values ('SKDALTERNATEAVAIL', null, 'SKDALTERNATEAVAIL');
-- Results, history and runs of a project
create table skdprojectstatus (skdprojectstatusid bigint primary key, skdprojectid bigint, status varchar(16), changedate timestamp,
  changeby varchar(30), memo varchar(256));
create sequence skdprojectstatusseq;
insert into maxobject values ('SKDPROJECTSTATUS', null, 'SKDPROJECTSTATUS');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTSTATUS', 'SKDPROJECTSTATUS', 'skdprojectid = :skdprojectid');
create table skdcompliance (skdcomplianceid bigint primary key, skdprojectid bigint, startdate timestamp, enddate timestamp,
  planstarthrs decimal(12, 2), actualendhrs decimal(12, 2), skdcompactive boolean, numapprwo integer, numwo integer, numcompwo integer,
  compliancefactor decimal(12, 2), wocompliancefactor decimal(12, 2), wocompliancefactorall decimal(12, 2), numbreakoutwo integer,
  numbreakinwo integer, unplanhrs decimal(12, 2), changes boolean, useridstart varchar(30), useridfinish varchar(30));
create sequence skdcomplianceseq;
insert into maxobject values ('SKDCOMPLIANCE', 'com.ibm.tivoli.maximo.skd.app.SKDCompliance', 'SKDCOMPLIANCE');
insert into maxrelationship values ('SKDPROJECT', 'SKDCOMPLIANCE', 'SKDCOMPLIANCE', 'skdprojectid = :skdprojectid');
create table skdcompliancewolist (skdcompliancewolistid bigint primary key, skdprojectid bigint, skdcomplianceid bigint, workorderid bigint,
  woplanstarthrs decimal(12, 2), wonum varchar(25), siteid varchar(8), orgid varchar(8), status varchar(16), schedstart timestamp,
  schedfinish timestamp, useridstart varchar(30), parent varchar(25), woactualendhrs decimal(12, 2), statusend varchar(16),
  schedstartend timestamp, schedfinishend timestamp, useridfinish varchar(30), changes boolean);
create sequence skdcompliancewolistseq;
insert into maxobject values ('SKDCOMPLIANCEWOLIST', 'com.ibm.tivoli.maximo.skd.app.SKDComplianceWOList', 'SKDCOMPLIANCEWOLIST');
insert into maxrelationship values ('SKDPROJECT', 'SKDCOMPLIANCEWOLIST', 'SKDCOMPLIANCEWOLIST', 'skdprojectid = :skdprojectid');
create table skdcost (skdcostid bigint primary key, skdprojectid bigint, cost decimal(12, 2));
create sequence skdcostseq;
insert into maxobject values ('SKDCOST', null, 'SKDCOST');
create table skdprojectstate (skdprojectstateid bigint primary key, skdprojectid bigint, state varchar(4000));
create sequence skdprojectstateseq;
insert into maxobject values ('SKDPROJECTSTATE', null, 'SKDPROJECTSTATE');
insert into maxrelationship values ('SKDPROJECT', 'PROJECTSTATE', 'SKDPROJECTSTATE', 'skdprojectid = :skdprojectid');
create table skdodmerun (skdodmerunid bigint primary key, skdprojectid bigint, personid varchar(30), status varchar(16), running boolean,
  startdate timestamp, enddate timestamp);
create sequence skdodmerunseq;
insert into maxobject values ('SKDODMERUN', null, 'SKDODMERUN');
insert into maxrelationship values ('SKDPROJECT', 'SKDODMERUN', 'SKDODMERUN', 'skdprojectid = :skdprojectid');
create table skdodmemsg (skdodmemsgid bigint primary key, skdprojectid bigint, msgkey varchar(50), message varchar(4000), msgdate timestamp);
create sequence skdodmemsgseq;
insert into maxobject values ('SKDODMEMSG', null, 'SKDODMEMSG');
insert into maxrelationship values ('SKDPROJECT', 'SKDODMEMSG', 'SKDODMEMSG', 'skdprojectid = :skdprojectid');
-- Commit rights: persons and person groups (with their members) who may commit a project
create table person (personid varchar(30) primary key, displayname varchar(62));
insert into maxobject values ('PERSON', null, 'PERSON');
create table persongroup (persongroup varchar(8) primary key, description varchar(100));
insert into maxobject values ('PERSONGROUP', null, 'PERSONGROUP');
create table persongroupteam (persongroupteamid bigint primary key, persongroup varchar(8), respparty varchar(30));
create sequence persongroupteamseq;
insert into maxobject values ('PERSONGROUPTEAM', null, 'PERSONGROUPTEAM');
create table commitperson (commitpersonid bigint primary key, projectname varchar(30), personid varchar(30));
create sequence commitpersonseq;
insert into maxobject values ('COMMITPERSON', null, 'COMMITPERSON');
insert into maxrelationship values ('SKDPROJECT', 'COMMITPERSON', 'COMMITPERSON', 'projectname = :name');
create table commitgroup (commitgroupid bigint primary key, projectname varchar(30), persongroup varchar(8));
create sequence commitgroupseq;
insert into maxobject values ('COMMITGROUP', null, 'COMMITGROUP');
insert into maxrelationship values ('SKDPROJECT', 'COMMITGROUP', 'COMMITGROUP', 'projectname = :name');
-- Cron tasks (definitions are configuration; instances, parameters, history and the task scheduler's rows)
create table crontaskdef (crontaskdefid bigint primary key, crontaskname varchar(50));
insert into maxobject values ('CRONTASKDEF', 'psdi.app.system.CrontaskDefSet', 'CRONTASKDEF');
insert into crontaskdef values (1, 'DYNAMICSCHEDULING'), (2, 'DYNAMICSCHEDULINGT'), (3, 'ROLL'), (4, 'ROLLT'),
  (5, 'PCCallCalculationCronTask'), (6, 'PCCallCalculationCronTaskT'), (7, 'SchedulerDashboardCronTask'),
  (8, 'SchedulerDashboardCronTaskT'), (9, 'SKDComplianceStartCronTask'), (10, 'SKDComplianceEndCronTask');
create table crontaskinstance (crontaskinstanceid bigint primary key, crontaskname varchar(50), instancename varchar(50),
  description varchar(256), runasuserid varchar(30), schedule varchar(100), active boolean);
create sequence crontaskinstanceseq;
insert into maxobject values ('CRONTASKINSTANCE', 'psdi.app.system.CrontaskInstanceSet', 'CRONTASKINSTANCE');
create table crontaskparam (crontaskparamid bigint primary key, crontaskname varchar(50), instancename varchar(50), parameter varchar(50),
  value varchar(256));
create sequence crontaskparamseq;
insert into maxobject values ('CRONTASKPARAM', 'psdi.app.system.CrontaskParamSet', 'CRONTASKPARAM');
insert into maxrelationship values ('CRONTASKINSTANCE', 'PARAMETER', 'CRONTASKPARAM',
  'crontaskname = :crontaskname and instancename = :instancename');
create table crontaskhistory (crontaskhistoryid bigint primary key, crontaskname varchar(50), instancename varchar(50), activity varchar(30));
create sequence crontaskhistoryseq;
insert into maxobject values ('CRONTASKHISTORY', null, 'CRONTASKHISTORY');
insert into maxrelationship values ('CRONTASKINSTANCE', 'CRONTASKHISTORY', 'CRONTASKHISTORY',
  'crontaskname = :crontaskname and instancename = :instancename');
create table taskscheduler (taskschedulerid bigint primary key, taskname varchar(100));
create sequence taskschedulerseq;
insert into maxobject values ('TASKSCHEDULER', null, 'TASKSCHEDULER');
-- Schedule compliance: the work orders of a compliance window, their planned labor (one laborer a plan row
-- here) and actual labor, and the work orders that entered or left the window
insert into maxattribute (objectname, attributename, maxtype, persistent, defaultvalue) values ('WPLABOR', 'QUANTITY', 'INTEGER', false, '1');
create table labtrans (labtransid bigint primary key, wonum varchar(25), siteid varchar(8), laborcode varchar(30), regularhrs decimal(10, 2));
create sequence labtransseq;
insert into maxobject values ('LABTRANS', null, 'LABTRANS');
insert into maxrelationship values ('WORKORDER', 'LABTRANS', 'LABTRANS', 'wonum = :wonum and siteid = :siteid');
insert into maxrelationship values ('SKDCOMPLIANCE', 'SKDCOMPLIANCEWOLISTADT', 'SKDCOMPLIANCEWOLIST', 'skdcomplianceid = :skdcomplianceid');
insert into maxrelationship values ('SKDCOMPLIANCEWOLIST', 'WORKORDER', 'WORKORDER', 'workorderid = :workorderid');
create table skdwobreakinout (skdwobreakinoutid bigint primary key, skdcomplianceid bigint, workorderid bigint, wonum varchar(25),
  siteid varchar(8), orgid varchar(8), breakin boolean, breakout boolean);
create sequence skdwobreakinoutseq;
insert into maxobject values ('SKDWOBREAKINOUT', null, 'SKDWOBREAKINOUT');
insert into maxrelationship values ('SKDCOMPLIANCE', 'SKDWOBREAKINOUT', 'SKDWOBREAKINOUT', 'skdcomplianceid = :skdcomplianceid');
insert into maxrelationship values ('SKDWOBREAKINOUT', 'WORKORDER', 'WORKORDER', 'workorderid = :workorderid');
insert into synonymdomain (domainid, maxvalue, value) values ('FREQUNIT', 'DAYS', 'DAYS');
insert into synonymdomain (domainid, maxvalue, value) values ('FREQUNIT', 'WEEKS', 'WEEKS');
insert into synonymdomain (domainid, maxvalue, value) values ('FREQUNIT', 'MONTHS', 'MONTHS');
insert into synonymdomain (domainid, maxvalue, value) values ('FREQUNIT', 'YEARS', 'YEARS');
-- Optimization: the optimization application of each project type, its model, and the OPTIMIZATION service
create table skdodmapp (skdodmappid bigint primary key, type varchar(30), odmappname varchar(50), description varchar(100));
create sequence skdodmappseq;
insert into maxobject values ('SKDODMAPP', null, 'SKDODMAPP');
insert into maxrelationship values ('SKDPROJECT', 'SKDODMAPP', 'SKDODMAPP', 'type = :type');
create table mxodmapp (mxodmappid bigint primary key, odmappname varchar(50), model varchar(50), modeltype varchar(50), modelversion integer);
create sequence mxodmappseq;
insert into maxobject values ('MXODMAPP', null, 'MXODMAPP');
insert into maxrelationship values ('SKDODMAPP', 'MXODMAPP', 'MXODMAPP', 'odmappname = :odmappname');
insert into maxservice values ('OPTIMIZATION', 'com.ibm.tivoli.maximo.optimization.service.OptimizationService');
insert into synonymdomain (domainid, maxvalue, value) values ('ODMESTATUS', 'PROCESSING', 'PROCESSING');
insert into synonymdomain (domainid, maxvalue, value) values ('ODMESTATUS', 'PROCESSED', 'PROCESSED');
insert into synonymdomain (domainid, maxvalue, value) values ('ODMESTATUS', 'FAILED', 'FAILED');
-- Publish, baselines and scenarios: the baseline dialog (not stored), the publish history, background jobs
insert into maxobject values ('MAXATTRIBUTE', null, 'MAXATTRIBUTE');
insert into maxobject values ('SKDPROJECTBASELINE', 'com.ibm.tivoli.maximo.skd.app.virtual.SKDProjectBaseLineSet', null);
insert into maxattribute (objectname, attributename, maxtype, persistent) values ('SKDPROJECTBASELINE', 'BASELINENAME', 'ALN', false),
  ('SKDPROJECTBASELINE', 'DESCRIPTION', 'ALN', false), ('SKDPROJECTBASELINE', 'BASELINEMEMO', 'ALN', false);
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTBASELINE', 'SKDPROJECTBASELINE', '1 = 1');
create table skdprojectpublish (skdprojectpublishid bigint primary key, skdprojectid bigint, scenarioname varchar(30), changeby varchar(30),
  changedate timestamp, memo varchar(256));
create sequence skdprojectpublishseq;
insert into maxobject values ('SKDPROJECTPUBLISH', null, 'SKDPROJECTPUBLISH');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTPUBLISH', 'SKDPROJECTPUBLISH', 'skdprojectid = :skdprojectid');
create table skdasyncobj (skdasyncobjid bigint primary key, skdprojectid bigint, jobname varchar(30), description varchar(100),
  submitdate timestamp, status varchar(16));
create sequence skdasyncobjseq;
insert into maxobject values ('SKDASYNCOBJ', 'com.ibm.tivoli.maximo.skd.app.SKDAsyncObjSet', 'SKDASYNCOBJ');
insert into maxrelationship values ('SKDPROJECT', 'SKDASYNCOBJ', 'SKDASYNCOBJ', 'skdprojectid = :skdprojectid');
-- Emergency work (dynamic scheduling): a project's emergency work query, the labor and crews suggested for
-- emergency work orders, and the assignments made from them
create table skdprojectemwo (skdprojectemwoid bigint primary key, skdprojectid bigint, whereclause varchar(4000), autoassign boolean,
  schedule varchar(100), async boolean, oncedatetime timestamp);
create sequence skdprojectemwoseq;
insert into maxobject values ('SKDPROJECTEMWO', null, 'SKDPROJECTEMWO');
insert into maxrelationship values ('SKDPROJECT', 'SKDPROJECTEMWO', 'SKDPROJECTEMWO', 'skdprojectid = :skdprojectid');
create table skdemwoavailres (skdemwoavailresid bigint primary key, skdprojectid bigint, workorderid bigint, laborcode varchar(30),
  amcrew varchar(30));
create sequence skdemwoavailresseq;
insert into maxobject values ('SKDEMWOAVAILRES', null, 'SKDEMWOAVAILRES');
insert into maxrelationship values ('SKDEMWOAVAILRES', 'WORKORDER', 'WORKORDER', 'workorderid = :workorderid');
