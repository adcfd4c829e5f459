-- Schema of the mapping database (mapdb) on PostgreSQL: the tables the mapdb classes and the OA server's
-- eWorkStyleInfo name, and the functions they call. It may be run again on a database that has it.
--   psql -h 127.0.0.1 -U postgres test -f omnidocs-postgres.sql
-- Status codes the functions answer (messages in ewmessages.properties):
--   0 done, -50601 cabinet name already registered, -50602 invitee already on the event, -50603 no such invitee.

-- Cabinets. EWMapCabinet reads 1 CabinetIndex, 2 CabinetName, 3 Site by position; the OA server reads
-- Site as "<jts ip>#<jts port>#<cabinet name>,".
CREATE TABLE IF NOT EXISTS NDCabinet (
	CabinetIndex	smallserial PRIMARY KEY,
	CabinetName	varchar(255) NOT NULL,
	Site		varchar(255) NOT NULL DEFAULT '  '
);

-- Users' personal settings. EWMapPersonalSetting reads the row by position: 26 FolderBatchSize,
-- 27 DocumentBatchSize, 28 DocSearchBatchSize, 29 InitialZoomFactor, 30 ListViewContents, 31 PickListBatchSize,
-- 36 FtsBatchSize, 37 UserListBatchSize, 38 PreferedGroup ("<groupIndex>#<groupName>"), 39 PreferedFilter,
-- 40 NativeAppDocTypes. Nothing reads columns 3-25 and 32-35: they only hold those positions.
-- The defaults are those of a new EWMapPersonalSetting.
CREATE TABLE IF NOT EXISTS NDUser (
	CabinetId		smallint NOT NULL,
	UserIndex		integer NOT NULL,
	Reserved03 varchar(255), Reserved04 varchar(255), Reserved05 varchar(255), Reserved06 varchar(255),
	Reserved07 varchar(255), Reserved08 varchar(255), Reserved09 varchar(255), Reserved10 varchar(255),
	Reserved11 varchar(255), Reserved12 varchar(255), Reserved13 varchar(255), Reserved14 varchar(255),
	Reserved15 varchar(255), Reserved16 varchar(255), Reserved17 varchar(255), Reserved18 varchar(255),
	Reserved19 varchar(255), Reserved20 varchar(255), Reserved21 varchar(255), Reserved22 varchar(255),
	Reserved23 varchar(255), Reserved24 varchar(255), Reserved25 varchar(255),
	FolderBatchSize		smallint NOT NULL DEFAULT 10,
	DocumentBatchSize	smallint NOT NULL DEFAULT 50,
	DocSearchBatchSize	smallint NOT NULL DEFAULT 50,
	InitialZoomFactor	smallint NOT NULL DEFAULT 0,
	ListViewContents	varchar(50) NOT NULL DEFAULT '111010111001111',
	PickListBatchSize	smallint NOT NULL DEFAULT 10,
	Reserved32 varchar(255), Reserved33 varchar(255), Reserved34 varchar(255), Reserved35 varchar(255),
	FtsBatchSize		smallint NOT NULL DEFAULT 50,
	UserListBatchSize	smallint NOT NULL DEFAULT 10,
	PreferedGroup		varchar(255) NOT NULL DEFAULT '0#',
	PreferedFilter		integer NOT NULL DEFAULT 0,
	NativeAppDocTypes	varchar(255) NOT NULL DEFAULT '',
	PRIMARY KEY (CabinetId, UserIndex)
);

-- Fax transactions, read by EWFax by position in this order.
CREATE TABLE IF NOT EXISTS NDFaxTranTable (
	CustomerFaxId	serial PRIMARY KEY,
	UserIndex	integer NOT NULL,
	MainGroupId	integer NOT NULL,
	DocumentIndex	integer NOT NULL,
	FromUser	varchar(255),
	ToName		varchar(255),
	NoOfPages	integer NOT NULL DEFAULT 0,
	Stage		varchar(50),
	Duration	integer NOT NULL DEFAULT 0,
	FaxDate		timestamp,
	Comments	varchar(1000),
	FromNumber	varchar(64),
	ToNumber	varchar(64),
	CabinetId	integer NOT NULL,
	ErrorLog	varchar(1000)
);

-- Invitees of calendar events, read by EWInvitee by position. Status: D default, A accepted, R rejected,
-- O organizer.
CREATE TABLE IF NOT EXISTS NDInvitee (
	InviteeId	serial PRIMARY KEY,
	EventId		integer NOT NULL,
	InviteeName	varchar(255) NOT NULL,
	InviteeStatus	char(1) NOT NULL DEFAULT 'D'
);

-- Groups (companies) of a cabinet, read by the OA server's eWorkStyleInfo.
CREATE TABLE IF NOT EXISTS NDGroup (
	GroupIndex	integer NOT NULL,
	CabinetId	integer NOT NULL,
	GroupName	varchar(255) NOT NULL,
	MainGroupId	integer NOT NULL DEFAULT 0,
	StartFolderId	integer NOT NULL DEFAULT 0,
	UsedSpace	bigint NOT NULL DEFAULT 0,
	PRIMARY KEY (CabinetId, GroupIndex)
);

-- Documents moved to a new volume by a transfer, purge or compact run: one row per document image
-- (com.garlevel.transferpurgecompact.dao.AddTransferPurgeCompactImpl, the fields of TransferDocumetProperty).
CREATE TABLE IF NOT EXISTS TransferPurgeCompact (
	CabinetName		varchar(255) NOT NULL,
	DocumentId		integer NOT NULL,
	CsvName			varchar(255),
	VolumeId		integer NOT NULL DEFAULT 0,
	VolBlockId		integer NOT NULL DEFAULT 0,
	DocSize			bigint NOT NULL DEFAULT 0,
	TransactionStatus	varchar(50),
	ImageIndex		integer NOT NULL DEFAULT 0,
	VersionNumber		varchar(50)
);

-- Registers a cabinet; answers "<status>\xFF<cabinetIndex>\xFF".
CREATE OR REPLACE FUNCTION NDRegisterCabinet(p_name varchar, p_site varchar) RETURNS varchar AS $$
DECLARE
	v_index smallint;
BEGIN
	IF EXISTS (SELECT 1 FROM NDCabinet WHERE UPPER(CabinetName) = UPPER(p_name)) THEN
		RETURN '-50601' || chr(255) || '0' || chr(255);
	END IF;
	INSERT INTO NDCabinet (CabinetName, Site) VALUES (p_name, p_site) RETURNING CabinetIndex INTO v_index;
	RETURN '0' || chr(255) || v_index || chr(255);
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION NDAddNewInvitee(p_eventid integer, p_name varchar, p_status varchar,
	OUT o_status integer, OUT o_inviteeid integer) AS $$
BEGIN
	o_inviteeid := 0;
	IF EXISTS (SELECT 1 FROM NDInvitee i WHERE i.EventId = p_eventid AND UPPER(i.InviteeName) = UPPER(p_name)) THEN
		o_status := -50602;
		RETURN;
	END IF;
	INSERT INTO NDInvitee (EventId, InviteeName, InviteeStatus) VALUES (p_eventid, p_name, COALESCE(p_status, 'D'))
		RETURNING InviteeId INTO o_inviteeid;
	o_status := 0;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION NDEditInvitee(p_inviteeid integer, p_eventid integer, p_name varchar, p_status varchar,
	OUT o_status integer) AS $$
BEGIN
	UPDATE NDInvitee SET EventId = p_eventid, InviteeName = p_name, InviteeStatus = COALESCE(p_status, 'D')
		WHERE InviteeId = p_inviteeid;
	o_status := CASE WHEN FOUND THEN 0 ELSE -50603 END;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION NDDeleteInvitee(p_inviteeid integer, OUT o_status integer) AS $$
BEGIN
	DELETE FROM NDInvitee WHERE InviteeId = p_inviteeid;
	o_status := CASE WHEN FOUND THEN 0 ELSE -50603 END;
END;
$$ LANGUAGE plpgsql;
