/*
 * Tests applying a JSON patch file of HARDWARE_COMMAND_ADD operations, which add a show command
 * and its records for a device template. Before each test the tables are cleared and template
 * "Cisco IOS" is linked to personality 7, CISCO_IOS. apply writes a one-operation patch to a
 * temporary file and returns what applyPatchFile reports, and rows counts the rows the operation
 * writes. A fresh apply must add five rows, an unknown template or a rerun must add none, and an
 * operation missing showCommand must throw before writing anything.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch;

import static org.junit.Assert.*;

import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchOperation;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.NCMHwDbPatchService;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.handlers.NCMHwCommandAddHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class NCMHwDbPatchServiceTest {

    /**
     * Order matters: rows counts only the first four tables, which the operation writes, while the
     * last three hold the template lookup seeded per test.
     */
    private static final String[] TABLES = {"Record", "CLIInputRecord", "CLICommand", "RecordInformation", "NCMDeviceTemplate", "NCMDevicePersonality", "NCMPersonality"};

    @Before
    public void templateWithPersonality() {
        for (String table : TABLES) {
            NCMTestDatabase.exec("DELETE FROM \"" + table + "\"");
        }
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceTemplate\" VALUES (1, 'Cisco IOS')");
        NCMTestDatabase.exec("INSERT INTO \"NCMPersonality\" VALUES (7, 'Cisco IOS', 'CISCO_IOS')");
        NCMTestDatabase.exec("INSERT INTO \"NCMDevicePersonality\" VALUES (1, 7)");
    }

    /**
     * Returns the number applyPatchFile reports, which the tests expect to equal the rows added.
     */
    private static int apply(String template) throws Exception {
        File file = File.createTempFile("hwdbpatch", ".json");
        file.deleteOnExit();
        // The data carries all five fields; missingRequiredFieldIsRefused builds the same
        // operation without showCommand.
        Files.writeString(file.toPath(), "[{\"operation\": \"HARDWARE_COMMAND_ADD\", \"data\": {\"deviceTemplateName\": \"" + template
                + "\", \"recordId\": \"9001\", \"messageSuffix\": \"#\", \"parserCommandName\": \"ShowInventory\", \"showCommand\": \"show inventory\"}}]");
        return NCMHwDbPatchService.getInstance().applyPatchFile(file);
    }

    private static long rows() {
        long count = 0;
        for (int i = 0; i < 4; i++) {
            count += ((Number) NCMTestDatabase.value("SELECT COUNT(*) FROM \"" + TABLES[i] + "\"")).longValue();
        }
        return count;
    }

    @Test
    public void patchFileAddsTheHardwareCommandRecords() throws Exception {
        // Five rows come from one each in Record, CLIInputRecord and CLICommand, plus two
        // RecordInformation rows for the CLI and SSH protocols (1 + 1 + 1 + 2).
        assertEquals(5, apply("Cisco IOS"));
        assertEquals(5, rows());
        assertEquals("CLI", NCMTestDatabase.value("SELECT \"Type\" FROM \"Record\" WHERE \"RecordID\" = '9001'"));
        assertEquals("ShowInventory", NCMTestDatabase.value("SELECT \"ParserCommandName\" FROM \"CLIInputRecord\" WHERE \"InputSourceType\" = 1"));
        assertEquals("9001", NCMTestDatabase.value("SELECT \"RecordID\" FROM \"CLICommand\" WHERE \"Command\" = 'show inventory'"));
        assertEquals(2L, ((Number) NCMTestDatabase.value("SELECT COUNT(*) FROM \"RecordInformation\" WHERE \"PERSONALITYNAME\" = 'CISCO_IOS'"
                + " AND \"OPERATIONNAME\" = 'GET_HARDWARE' AND \"RECORDID\" = '9001' AND \"PROTOCOL\" IN ('CLI', 'SSH')")).longValue());
    }

    @Test
    public void rerunAndUnknownTemplateAddNothing() throws Exception {
        // A template name with no match adds nothing and reports 0 rather than failing.
        assertEquals(0, apply("No Such Template"));
        assertEquals(0, rows());
        apply("Cisco IOS");
        // The second apply of the same record reports 0 and the count stays at 5, so existing
        // records are not duplicated.
        assertEquals(0, apply("Cisco IOS"));
        assertEquals(5, rows());
    }

    @Test
    public void missingRequiredFieldIsRefused() {
        Map<String, Object> data = new HashMap<>();
        data.put("deviceTemplateName", "Cisco IOS");
        data.put("recordId", "9001");
        data.put("messageSuffix", "#");
        data.put("parserCommandName", "ShowInventory");
        NCMHwDbPatchOperation operation = new NCMHwDbPatchOperation("HARDWARE_COMMAND_ADD", data);
        // The handler is called directly, skipping the file, and the missing showCommand must be
        // refused before any table is touched.
        assertThrows(IllegalArgumentException.class, () -> new NCMHwCommandAddHandler().execute(operation));
        assertEquals(0, rows());
    }
}
