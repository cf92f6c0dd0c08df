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
