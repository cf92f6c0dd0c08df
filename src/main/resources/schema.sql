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
