-- Schema of the example document server (H2). Tables and columns are the ones the project's own
-- SQL names (admin logic, plugins, util/db). LocalLayer2 runs this file once, when the database
-- holds no UserDef table. Booleans are 1/0 (SQL_BOOLEAN_TRUE/SQL_BOOLEAN_FALSE).
-- Others add tables/columns here with small edits.

CREATE TABLE Env (Var VARCHAR(255) NOT NULL, Val VARCHAR(1000000000));

CREATE TABLE SeqDef (SeqName VARCHAR(255) NOT NULL PRIMARY KEY, LastValue INTEGER, MinValue INTEGER, MaxValue INTEGER, IncrementBy INTEGER);

-- users and groups
CREATE TABLE UserDef (UserKey INTEGER NOT NULL PRIMARY KEY, Enabled INTEGER, LoginName VARCHAR(255), FullName VARCHAR(255), Initials VARCHAR(64));
CREATE TABLE UserData (UserKey INTEGER NOT NULL, DataName VARCHAR(255) NOT NULL, DataValue VARCHAR(1000000000));
CREATE TABLE GroupDef (GroupKey INTEGER NOT NULL PRIMARY KEY, GroupName VARCHAR(255), GroupDescr VARCHAR(1000));
CREATE TABLE GrpUser (GroupKey INTEGER NOT NULL, UserKey INTEGER NOT NULL);
CREATE TABLE GrpEvent (GroupKey INTEGER, TypeKey INTEGER, StatLevel INTEGER, EventKey INTEGER);

-- clients
CREATE TABLE ClntDef (ParentKey INTEGER, ClntKey INTEGER NOT NULL PRIMARY KEY, ClntDescr VARCHAR(255), IPRange VARCHAR(1000), AllowLogin INTEGER);
CREATE TABLE ClntData (ClntKey INTEGER NOT NULL, DataName VARCHAR(255) NOT NULL, DataValue VARCHAR(1000000000));
CREATE TABLE ClntCmdDef (ClntKey INTEGER NOT NULL, CmdKey INTEGER NOT NULL, CmdDescr VARCHAR(255), CmdType VARCHAR(64), Command VARCHAR(2000), Args VARCHAR(2000), Multi INTEGER, Prefix VARCHAR(255));
CREATE TABLE ClntFmtDef (ClntKey INTEGER NOT NULL, FmtKey INTEGER NOT NULL, EditCmdKey INTEGER, ViewCmdKey INTEGER, PlotCmdKey INTEGER, ViewConv VARCHAR(255), PlotConv VARCHAR(255));

-- formats, volumes, locations
CREATE TABLE FmtDef (FmtKey INTEGER NOT NULL PRIMARY KEY, FmtDescr VARCHAR(255), Filter VARCHAR(255));
CREATE TABLE VTypeDef (VTypeKey INTEGER NOT NULL PRIMARY KEY, VTypeDescr VARCHAR(255));
CREATE TABLE VolDef (VolKey INTEGER NOT NULL PRIMARY KEY, VolName VARCHAR(255), VolDescr VARCHAR(1000), VTypeKey INTEGER, VolUserID VARCHAR(255), VolPasswd VARCHAR(255));
CREATE TABLE LocDef (LocKey INTEGER NOT NULL, VolKey INTEGER NOT NULL, LocName VARCHAR(255), LocPath VARCHAR(2000), MaxCount INTEGER, CurCount INTEGER);
CREATE TABLE FmtVol (FmtKey INTEGER NOT NULL, VolKey INTEGER NOT NULL, VolOrder INTEGER);

-- classes
CREATE TABLE ClassDef (ClassKey INTEGER NOT NULL PRIMARY KEY, ClassName VARCHAR(255), ClassDescr VARCHAR(1000), Files INTEGER, Folder INTEGER, Relation INTEGER, LinkToLastRev INTEGER, CopyLinksOnCopy INTEGER, LockParent INTEGER, FileSystemFolder INTEGER);
CREATE TABLE ClassFmt (ClassKey INTEGER NOT NULL, FmtKey INTEGER NOT NULL);
CREATE TABLE ClassRel (ClassKey INTEGER NOT NULL, ParentClassKey INTEGER NOT NULL, ChildClassKey INTEGER NOT NULL);

-- data definitions (custom fields)
CREATE TABLE DataDef (DataKey INTEGER NOT NULL PRIMARY KEY, DataLabel VARCHAR(255), DataType VARCHAR(64), DataFormat VARCHAR(255), DataValues VARCHAR(100000), DataDefault VARCHAR(1000), TBName VARCHAR(255), Visible INTEGER, Searchable INTEGER, Required INTEGER, Restricted INTEGER, ViewGroups VARCHAR(1000), EditGroups VARCHAR(1000), IsPrimary INTEGER, Multiselect INTEGER, Sorted INTEGER);
CREATE TABLE ValueData (DataKey INTEGER NOT NULL, DataValue VARCHAR(1000), DataAdd INTEGER);

-- identifiers
CREATE TABLE IDDef (IDKey INTEGER NOT NULL PRIMARY KEY, IDSequence VARCHAR(255), IDCounter INTEGER, IDMax INTEGER, IDFormat VARCHAR(255));

-- events, plugins, trigger sequences
CREATE TABLE EventDef (EventKey INTEGER NOT NULL PRIMARY KEY, EventName VARCHAR(255), EventDescr VARCHAR(255), EventOrder INTEGER, RightsDefinition INTEGER, AllowTriggers INTEGER, Script VARCHAR(100000), InheritedEvent VARCHAR(255));
CREATE TABLE PluginDef (PluginKey INTEGER NOT NULL PRIMARY KEY, PluginName VARCHAR(255), PluginDescr VARCHAR(1000), PluginType VARCHAR(64), PluginCommand VARCHAR(2000), PluginArgs VARCHAR(4000), PluginParam VARCHAR(4000), EditMetaData INTEGER, CanCancel INTEGER, MultipleDocs INTEGER, NeedFiles INTEGER, InSendTo INTEGER);
CREATE TABLE TrigSeqDef (SeqKey INTEGER NOT NULL PRIMARY KEY, SeqName VARCHAR(255), SeqDescr VARCHAR(1000));
CREATE TABLE TrigSeqPlugin (SeqKey INTEGER NOT NULL, PluginKey INTEGER NOT NULL, ServerTrigger INTEGER, TriggerOrder INTEGER);

-- types
CREATE TABLE TypeDef (ParentKey INTEGER, TypeKey INTEGER NOT NULL PRIMARY KEY, TypeDescr VARCHAR(255), AllowDocs INTEGER);
CREATE TABLE TypeClass (TypeKey INTEGER NOT NULL, ClassKey INTEGER NOT NULL, ClassOrder INTEGER);
CREATE TABLE TypeData (TypeKey INTEGER NOT NULL, DataKey INTEGER NOT NULL, DataOrder INTEGER);
CREATE TABLE TypeDataBasket (TypeKey INTEGER NOT NULL, DataKey INTEGER NOT NULL, BasketNumber INTEGER, DataOrder INTEGER, Mandatory INTEGER);
CREATE TABLE TypeID (TypeKey INTEGER NOT NULL, IDKey INTEGER NOT NULL, IDOrder INTEGER);
CREATE TABLE TypeRev (TypeKey INTEGER NOT NULL, RevKey INTEGER NOT NULL, Priority INTEGER);
CREATE TABLE TypeTrig (TypeKey INTEGER NOT NULL, StatusLevel INTEGER, EventKey INTEGER, PreTrigger INTEGER, SeqKey INTEGER, SeqOrder INTEGER, State INTEGER);

-- statuses and revisions
CREATE TABLE StatDef (TypeKey INTEGER NOT NULL, StatLevel INTEGER NOT NULL, StatName VARCHAR(255), StatDescr VARCHAR(1000), NewRevision INTEGER, OrigRelStat INTEGER, RevRelStat INTEGER, LoginOnly INTEGER, DropLevel INTEGER);
CREATE TABLE RevDef (TypeKey INTEGER NOT NULL, RevLevel INTEGER NOT NULL, FirstBlank INTEGER, IncType INTEGER, AutoRev INTEGER);
CREATE TABLE RevCust (TypeKey INTEGER NOT NULL, RevLevel INTEGER NOT NULL, RevNumber INTEGER, RevStr VARCHAR(64));
CREATE TABLE RevDef2 (RevKey INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(255), FirstBlank INTEGER, AllowExternal INTEGER, IncType INTEGER, NextRevKey INTEGER);
CREATE TABLE RevCust2 (RevKey INTEGER NOT NULL, RevOrder INTEGER, RevString VARCHAR(64));

-- permissions
CREATE TABLE AutoPermDef (AutoPermKey INTEGER NOT NULL, TypeKey INTEGER, StatusName VARCHAR(255), LatestReleased INTEGER, Event INTEGER, FormatKey INTEGER, GroupKey INTEGER, UserKey INTEGER, ExpDate DATE);
CREATE TABLE AutoPermData (AutoPermKey INTEGER NOT NULL, DataKey INTEGER, DataValue VARCHAR(1000));

-- documents, files, relations, custom values
CREATE TABLE Document (DocKey INTEGER NOT NULL PRIMARY KEY, DocID VARCHAR(255), DocRev VARCHAR(64), DocDescr VARCHAR(4000), TypeKey INTEGER, ClassKey INTEGER, DocStat INTEGER, LastRev INTEGER, StatLatestRel INTEGER, AuthorKey INTEGER, RevByKey INTEGER, CheckOutByKey INTEGER, CreDate TIMESTAMP, ChgDate TIMESTAMP, RevDesc VARCHAR(4000), OrigFile VARCHAR(2000), Origin VARCHAR(255), Reference VARCHAR(255), OrigID VARCHAR(255), OrigRev VARCHAR(64), PrevRev VARCHAR(64), ThumbnailKey INTEGER);
CREATE TABLE DocFile (DocKey INTEGER NOT NULL, FmtKey INTEGER NOT NULL, LocKey INTEGER, VolKey INTEGER, FileName VARCHAR(2000), FileSize BIGINT, MD5 VARCHAR(64));
CREATE TABLE DocRel (DocKeyFrom INTEGER NOT NULL, DocKeyRel INTEGER, DocKeyTo INTEGER NOT NULL, Pos VARCHAR(255));
CREATE TABLE Baseline (DocKeyFrom INTEGER, DocKeyRel INTEGER, DocKeyTo INTEGER, DocKeyBaseline INTEGER);
CREATE SCHEMA IF NOT EXISTS Lib;
CREATE ALIAS Lib.deleteBaselineRelations FOR 'com.sytaza.app.dms.layers.layer2.DatabaseLib.deleteBaselineRelations';
CREATE TABLE DocCustomString (DocKey INTEGER NOT NULL, CustomKey INTEGER NOT NULL, StringValue VARCHAR(4000));
CREATE TABLE DocCustomInteger (DocKey INTEGER NOT NULL, CustomKey INTEGER NOT NULL, IntegerValue INTEGER);
CREATE TABLE DocCustomDate (DocKey INTEGER NOT NULL, CustomKey INTEGER NOT NULL, DateValue TIMESTAMP);
CREATE TABLE DocCustomDecimal (DocKey INTEGER NOT NULL, CustomKey INTEGER NOT NULL, DecimalValue DECIMAL(31,8));
-- references the admin tool checks before it deletes a user or a volume (UserKey, FBUserKey, VolKey)
CREATE TABLE DocStatus (DocKey INTEGER NOT NULL, StatLevel INTEGER, UserKey INTEGER, StatDate TIMESTAMP);
-- DocLock: the work file (Jobfile, the client's search field) where a check out put the document's primary file for that user
CREATE TABLE DocLock (DocKey INTEGER NOT NULL, UserKey INTEGER, Jobfile VARCHAR(2000));
CREATE TABLE DocFeedBack (DocKey INTEGER NOT NULL, FBUserKey INTEGER, FBText VARCHAR(4000), FBKey INTEGER, FBDate TIMESTAMP);
CREATE TABLE DocLocation (DocKey INTEGER NOT NULL, FmtKey INTEGER, VolKey INTEGER, LocKey INTEGER);
CREATE TABLE DocSecLocation (DocKey INTEGER NOT NULL, FmtKey INTEGER, VolKey INTEGER, LocKey INTEGER);
-- the thumbnail images the client sends with an operation (DocumentData.thumbnailData), by the key a document holds (Document.ThumbnailKey)
CREATE TABLE Thumbnail (ThumbnailKey INTEGER NOT NULL PRIMARY KEY, ThumbnailData VARBINARY(1000000000));

-- server log (USE_DB_LOG)
CREATE TABLE Log (LogKey INTEGER NOT NULL PRIMARY KEY, LogDate DATE, LogTime TIME, UserKey INTEGER, Action VARCHAR(255), DocKey INTEGER, DocID VARCHAR(255), DocRev VARCHAR(64), DocStatus VARCHAR(255), Message VARCHAR(100000));

-- seed: the admin group (key 0), one client, one admin user (login admin / password admin)
INSERT INTO GroupDef (GroupKey, GroupName, GroupDescr) VALUES (0, 'Admin', 'Administrators');
INSERT INTO GroupDef (GroupKey, GroupName, GroupDescr) VALUES (1, 'Users', 'Users');
INSERT INTO UserDef (UserKey, Enabled, LoginName, FullName, Initials) VALUES (1, 1, 'admin', 'Administrator', 'ADM');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (1, 'password', 'YWRtaW4=');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (1, 'EMail', 'admin@localhost');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (1, 'EditDocs', '1');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (1, 'AllowBOM', '1');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (1, 'UserMayEditOwn', 'true');
INSERT INTO GrpUser (GroupKey, UserKey) VALUES (0, 1);
INSERT INTO GrpUser (GroupKey, UserKey) VALUES (1, 1);
-- a second, plain user (login user / password user)
INSERT INTO UserDef (UserKey, Enabled, LoginName, FullName, Initials) VALUES (2, 1, 'user', 'User', 'USR');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (2, 'password', 'dXNlcg==');
INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (2, 'EditDocs', '1');
INSERT INTO GrpUser (GroupKey, UserKey) VALUES (1, 2);
INSERT INTO ClntDef (ParentKey, ClntKey, ClntDescr, IPRange, AllowLogin) VALUES (0, 1, 'Default', '*', 1);
-- a client command and a client format of client Default (the admin tool's client configuration export lists each client's commands and formats); command key 0 is none, so the format sets no command
INSERT INTO ClntCmdDef (ClntKey, CmdKey, CmdDescr, CmdType, Command, Args, Multi, Prefix) VALUES (1, 1, 'Open', 'exec', 'xdg-open', '', 0, '');
INSERT INTO ClntFmtDef (ClntKey, FmtKey, EditCmdKey, ViewCmdKey, PlotCmdKey) VALUES (1, 3, 0, 0, 0);
-- client property imageurl: the theme images the look and feel loads (relative to the directory the programs start in)
INSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'imageurl', 'file:001_com/src/main/resources/images/');
-- client property SUBTREE_NAME: the custom field a subtree search (shift + expand) matches with the row's key; the tree table reads it on every expansion
INSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'SUBTREE_NAME', 'SubtreeKey');
INSERT INTO VTypeDef (VTypeKey, VTypeDescr) VALUES (1, 'FSrv');
INSERT INTO Env (Var, Val) VALUES ('SchemaCounter', '1');

-- seed (documents): one type with a file class, three formats and two statuses
INSERT INTO FmtDef (FmtKey, FmtDescr, Filter) VALUES (1, 'Text', '*.txt');
INSERT INTO FmtDef (FmtKey, FmtDescr, Filter) VALUES (2, 'PDF', '*.pdf');
INSERT INTO FmtDef (FmtKey, FmtDescr, Filter) VALUES (3, 'Any', '*.*');
INSERT INTO ClassDef (ClassKey, ClassName, ClassDescr, Files, Folder, Relation, LinkToLastRev, CopyLinksOnCopy, LockParent, FileSystemFolder) VALUES (1, 'Document', 'Document with files', 1, 0, 0, 0, 0, 0, 0);
INSERT INTO ClassFmt (ClassKey, FmtKey) VALUES (1, 1);
INSERT INTO ClassFmt (ClassKey, FmtKey) VALUES (1, 2);
INSERT INTO ClassFmt (ClassKey, FmtKey) VALUES (1, 3);
-- a relation class: documents of class Document link to documents of class Document (ClassRel)
INSERT INTO ClassDef (ClassKey, ClassName, ClassDescr, Files, Folder, Relation, LinkToLastRev, CopyLinksOnCopy, LockParent, FileSystemFolder) VALUES (2, 'Structure', 'Relation between documents', 0, 0, 1, 0, 0, 0, 0);
INSERT INTO ClassRel (ClassKey, ParentClassKey, ChildClassKey) VALUES (2, 1, 1);
-- the export plugin of the ribbon's Export entry (GuiAction_Plugin plugin="Export", event 16): each document's data through xml/export.xsl into a file of its own, auric<number>.out, in the client's working directory (parameters, one a line: filename names a folder, uselockchannel=true writes one file a document)
INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (1, 'Export', 'Export to a file', 'Plugin', 'com.sytaza.app.dms.plugins.misc.XSLFilePlugin', 'export', 'filename=.' || CHAR(10) || 'uselockchannel=true', 0, 1, 1, 0, 0);
-- the browser edit of a plugin pass (CommandLineTool webimport ... ShowUrl <search page> <browser>): ShowUrlPlugin opens the server's search page
INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (2, 'ShowUrl', 'Edit the list in a browser', 'Plugin', 'com.sytaza.app.dms.plugins.misc.ShowUrlPlugin', NULL, NULL, 0, 1, 1, 0, 0);
INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, 1, 'Documents', 1);
INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (1, 1, 1);
-- the type of the relation objects (class Structure)
INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, 2, 'Relations', 0);
INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (2, 2, 1);
INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (1, 0, 'Draft', 'Draft', 1, 0, 0, 0, 0);
INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (1, 1, 'Approved', 'Approved', 0, 1, 1, 0, 0);
-- bookmarks (BookmarksMenu): saved searches are documents of class 'Auric Bookmark'; the client's DefaultBookmark names the template document BOOKMARK a new bookmark is made from
INSERT INTO ClassDef (ClassKey, ClassName, ClassDescr, Files, Folder, Relation, LinkToLastRev, CopyLinksOnCopy, LockParent, FileSystemFolder) VALUES (3, 'Auric Bookmark', 'Saved search', 1, 0, 0, 0, 0, 0, 0);
INSERT INTO ClassFmt (ClassKey, FmtKey) VALUES (3, 3);
INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, 3, 'Bookmarks', 1);
INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (3, 3, 1);
INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (3, 0, 'Saved', 'Saved', 0, 0, 0, 0, 0);
INSERT INTO Document (DocKey, DocID, DocRev, DocDescr, TypeKey, ClassKey, DocStat, LastRev, StatLatestRel, AuthorKey, RevByKey, CreDate, ChgDate) VALUES (1, 'BOOKMARK', 'A', 'Bookmark template', 3, 3, 0, 1, 0, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP);
INSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'DefaultBookmark', 'BOOKMARK');
-- the built-in events by the keys the code uses (DMSConstants.EVENT_LABELS, EVENT_DESCRIPTION): the admin tool's triggers and rights name them by EventDescr
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (1, 'search', 'Search', 1, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (2, 'new', 'New document', 2, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (3, 'checkout', 'Check out', 3, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (4, 'checkin', 'Check in', 4, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (5, 'replace', 'Replace', 5, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (6, 'approve', 'Approve', 6, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (7, 'demote', 'Demote', 7, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (8, 'plot', 'Plot', 8, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (9, 'copy', 'Copy', 9, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (10, 'link', 'Link', 10, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (11, 'metareplace', 'Replace data', 11, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (12, 'use', 'Use', 12, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (13, 'unlock', 'Release', 13, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (14, 'view', 'View', 14, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (15, 'delete', 'Delete', 15, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (16, 'export', 'Export', 16, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (17, 'deleteown', 'Delete own', 17, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (18, 'edit', 'Edit', 18, 1, 1);
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers) VALUES (19, 'tmpdocument', 'Temporary document', 19, 1, 1);
-- a user event (keys from 20, after DMSConstants.EVENT_LABELS) with the script the client's GuiAction_Event runs before the event: ribbon entry GuiAction_Event event="Review"
INSERT INTO EventDef (EventKey, EventName, EventDescr, EventOrder, RightsDefinition, AllowTriggers, Script) VALUES (20, 'Review', 'Review the selected objects', 20, 0, 1, 'solrivex.getConsole().log("Review of " + solrivex.getSelected().length + " object(s)");');

-- seed (admin): the key sequences AdminModule.getNextSequenceValue draws (DMSConstants.DB_SEQUENCES and RevDef2); keys up to 100 are left to the seed
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('DocKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('UserKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('TypeKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('GroupKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('StatKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('FmtKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('RevKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('VolKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('LocKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('ClntKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('CmdKeySeq', 100, 1, 2147483647, 1);
-- data keys from 1000000000: lower keys are the basic fields (DMSConstants.SEARCH_GUI_NAME; TypeDataBasketAdmin, TypeDataBasketPanel)
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('DataKeySeq', 999999999, 1000000000, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('IDKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('EventKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('TrigKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('TrigSeqKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('PermKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('LinkKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('ClassKeySeq', 100, 1, 2147483647, 1);
INSERT INTO SeqDef (SeqName, LastValue, MinValue, MaxValue, IncrementBy) VALUES ('RevDef2', 100, 1, 2147483647, 1);

-- folders (ribbon Rib_AddToFolder / Rib_RemoveFromFolder, DocumentModule.changeFolder): a folder class, the relation class 'In folder' from a folder to its documents, and one folder FOLDER
INSERT INTO ClassDef (ClassKey, ClassName, ClassDescr, Files, Folder, Relation, LinkToLastRev, CopyLinksOnCopy, LockParent, FileSystemFolder) VALUES (4, 'Folder', 'Folder of documents', 0, 1, 0, 0, 0, 0, 0);
INSERT INTO ClassDef (ClassKey, ClassName, ClassDescr, Files, Folder, Relation, LinkToLastRev, CopyLinksOnCopy, LockParent, FileSystemFolder) VALUES (5, 'In folder', 'Document in a folder', 0, 0, 1, 0, 0, 0, 0);
INSERT INTO ClassRel (ClassKey, ParentClassKey, ChildClassKey) VALUES (5, 4, 1);
INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (2, 5, 2);
INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, 4, 'Folders', 1);
INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (4, 4, 1);
INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (4, 0, 'Open', 'Open', 0, 0, 0, 0, 0);
INSERT INTO Document (DocKey, DocID, DocRev, DocDescr, TypeKey, ClassKey, DocStat, LastRev, StatLatestRel, AuthorKey, RevByKey, CreDate, ChgDate) VALUES (2, 'FOLDER', 'A', 'Example folder', 4, 4, 0, 1, 0, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP);
