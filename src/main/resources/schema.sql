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

-- Work orders
create table workorder (workorderid bigint primary key, wonum varchar(25), siteid varchar(8), parent varchar(25),
  istask boolean default false, taskid integer, description varchar(100));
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

-- Scheduler: week resource schedule (GRSchedule). SKDPROJECT with the columns the week model reads;
-- labor and crews with their assignments; the work periods of calendars by shift; the view actions.
create table skdproject (skdprojectid bigint primary key, name varchar(30), scenarioname varchar(30), description varchar(100),
  orgid varchar(8), calnum varchar(8));
create sequence skdprojectseq;
insert into maxobject values ('SKDPROJECT', null, 'SKDPROJECT');
create table labor (laborid bigint primary key, laborcode varchar(30), orgid varchar(8));
create sequence laborseq;
insert into maxobject values ('LABOR', null, 'LABOR');
create table amcrew (amcrewid bigint primary key, amcrew varchar(30), orgid varchar(8));
create sequence amcrewseq;
insert into maxobject values ('AMCREW', null, 'AMCREW');
create table assignment (assignmentid bigint primary key, wonum varchar(25), orgid varchar(8), laborcode varchar(30),
  amcrew varchar(30), scheduledate timestamp, finishdate timestamp, laborhrs decimal(10, 2));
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
merge into maxobject key (objectname) values ('MAXVARS', null, 'MAXVARS');
merge into maxobject key (objectname) values ('SYNONYMDOMAIN', null, 'SYNONYMDOMAIN');
create table if not exists alndomain (domainid varchar(18), value varchar(254), description varchar(100), primary key (domainid, value));
merge into maxobject key (objectname) values ('ALNDOMAIN', null, 'ALNDOMAIN');
alter table synonymdomain add column if not exists description varchar(100);
alter table synonymdomain add column if not exists defaults integer default 0;
create table if not exists language (maxlangcode varchar(4) primary key);
merge into language key (maxlangcode) values ('EN');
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
merge into alndomain key (domainid, value) values ('LINEARAPP', 'ASSET', 'Assets'), ('LINEARAPP', 'WOTRACK', 'Work Order Tracking');
create table linearattributedefault (app varchar(30), layername varchar(50), objectname varchar(30), idlabel varchar(50),
  infoattributestemplate varchar(1000), startmeasureattribute varchar(50), endmeasureattribute varchar(50), relationship varchar(50),
  attributeidname varchar(50));
insert into maxobject values ('LINEARATTRIBUTEDEFAULT', null, 'LINEARATTRIBUTEDEFAULT');
insert into linearattributedefault values ('ASSET', 'Linear assets', 'ASSET', 'Asset', 'ASSETNUM,DESCRIPTION', 'STARTMEASURE',
  'ENDMEASURE', null, 'ASSETNUM'),
  ('WOTRACK', 'Linear work', 'WORKORDER', 'Work order', 'WONUM,DESCRIPTION', 'STARTMEASURE', 'ENDMEASURE', 'MULTIASSETLOCCI', 'WONUM');
-- REST query layer (OSLC): work order fields that queries filter on, service requests, object structures
-- (MAXINTOBJECT: main object, the attributes that oslc.searchTerms searches, the attribute that _sp filters,
-- the timeline date), their saved queries and templates, bookmarks, and the geohash index of work orders.
-- ROWSTAMP takes a new number from ROWSTAMPSEQ on every insert and update.
create sequence rowstampseq;
alter table workorder add column if not exists status varchar(20);
alter table workorder add column if not exists priority integer;
alter table workorder add column if not exists reportdate timestamp;
alter table workorder add column if not exists rowstamp bigint default next value for rowstampseq on update next value for rowstampseq;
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
