-- Schema of the mail viewer's database on PostgreSQL: the tables ValidateLogin and EWMail name (the mail
-- viewer kept them in an MS Access database). It may be run again on a database that has it.
--   psql -h 127.0.0.1 -U postgres test -f mailviewer-postgres.sql
-- ini/MailViewer.cfg [DBDriver] Url points at the database; its DateStyle DMY reads the "d/M/yyyy H:m:s"
-- dates that NewMessageParserRecurs gives for Date_Rcvd.

-- Headers of the mails stored as DMS documents (DocId: the main message document).
CREATE TABLE IF NOT EXISTS MailMessages (
	UserName	varchar(255) NOT NULL,
	DocId		integer NOT NULL,
	Date_Rcvd	timestamp NOT NULL,
	Subject		varchar(1000) NOT NULL,
	MsgFrom		varchar(1000) NOT NULL,
	Read		boolean NOT NULL DEFAULT false,
	Attachments	boolean NOT NULL DEFAULT false,
	Size		bigint NOT NULL DEFAULT 0,
	PRIMARY KEY (UserName, DocId)
);

-- The mail viewer's users (EWMail.addUser): cabinet, mail attachment folder and group, and the list settings.
CREATE TABLE IF NOT EXISTS Master (
	UserName	varchar(255) PRIMARY KEY,
	CabinetId	smallint NOT NULL,
	AttachFolderId	integer NOT NULL,
	GroupIndex	bigint NOT NULL,
	emailId		varchar(255) NOT NULL DEFAULT '',
	SortOn		varchar(64) NOT NULL DEFAULT 'Date_Rcvd',
	SortOrder	varchar(4) NOT NULL DEFAULT 'DESC'
);

-- The users' POP3 accounts.
CREATE TABLE IF NOT EXISTS Mail (
	UserName	varchar(255) NOT NULL,
	ServerNo	integer NOT NULL,
	ServerIp	varchar(255) NOT NULL,
	MailId		varchar(255) NOT NULL,
	DeleteMsgs	boolean NOT NULL DEFAULT false,
	NewMsgOnly	boolean NOT NULL DEFAULT true,
	PRIMARY KEY (UserName, ServerNo)
);

-- The POP3 unique ids (UIDL) of the mails already fetched from a server, with their main message document.
CREATE TABLE IF NOT EXISTS MessageUidList (
	ServerNo	integer NOT NULL,
	DocId		integer NOT NULL,
	MsgUid		varchar(255) NOT NULL
);
