-- Database schema of the server: every table the code reads or writes, created at start.
-- Names are quoted so that mixed-case names and reserved words keep their exact form.

-- ===== framework stand-ins: users and permissions (ITOMAAAUtil) =====

-- ===== device inventory =====

-- ===== EOL =====

-- ===== hardware-command database patch =====

-- ===== compliance rules =====

-- ===== compliance flow rules and device configurations =====

-- ===== compliance policies =====
