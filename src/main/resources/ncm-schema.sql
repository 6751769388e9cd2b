-- Database schema of the server: every table the code reads or writes, created at start.
-- Names are quoted so that mixed-case names and reserved words keep their exact form.

-- ===== framework stand-ins: users and permissions (ITOMAAAUtil) =====

-- ===== device inventory =====

-- ===== EOL =====

-- ===== hardware-command database patch =====
-- Hardware-command records, written by the patch handler NCMHwCommandAddHandler (NCMHwDbPatchService at start).
-- RecordID is text: the patch gives it as a string and NCMHwDbPatchDao returns it as one.
CREATE TABLE IF NOT EXISTS "Record" ("RecordID" VARCHAR(255) PRIMARY KEY, "Protocol" VARCHAR(50), "Type" VARCHAR(50));
CREATE TABLE IF NOT EXISTS "CLIInputRecord" ("RecordID" VARCHAR(255) PRIMARY KEY, "InputSourceType" INTEGER,
    "MessageSuffix" VARCHAR(255), "ParserCommandName" VARCHAR(255));
CREATE TABLE IF NOT EXISTS "CLICommand" ("RecordID" VARCHAR(255), "Command" VARCHAR(1000));
CREATE TABLE IF NOT EXISTS "RecordInformation" ("RECORDID" VARCHAR(255), "PROTOCOL" VARCHAR(50),
    "PERSONALITYNAME" VARCHAR(255), "OPERATIONNAME" VARCHAR(100), PRIMARY KEY ("RECORDID", "PROTOCOL"));

-- ===== compliance rules =====

-- ===== compliance flow rules and device configurations =====

-- ===== compliance policies =====
