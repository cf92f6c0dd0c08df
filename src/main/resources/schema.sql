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
