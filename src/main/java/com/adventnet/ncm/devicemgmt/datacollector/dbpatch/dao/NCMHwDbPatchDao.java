/*
 * Serves the hardware database patch with two lookups and one guarded insert, all through the
 * persistence from NCMLookupUtil. The lookups chain: a device template's display name gives its
 * personality name, and that name plus a show command gives the GET_HARDWARE record id. insert
 * writes an NCMHwDbPatchAction's row only when no row matches its key columns, so running the same
 * patch again adds nothing.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch.dao;

import java.util.Map;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchAction;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

/**
 * Database reads and inserts of the hardware database patch.
 */
public class NCMHwDbPatchDao {
    private static final Logger LOGGER = Logger.getLogger(NCMHwDbPatchDao.class.getName());
    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls still make only
     * one instance.
     */
    private static NCMHwDbPatchDao instance;

    public static synchronized NCMHwDbPatchDao getInstance() {
        if (instance == null) {
            instance = new NCMHwDbPatchDao();
        }
        return instance;
    }

    /** Device template (by its name) to NCMDevicePersonality to NCMPersonality; null when it has none. */
    public String getPersonalityNameByTemplateName(String deviceTemplateName) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
        sq.addSelectColumn(new Column("NCMPersonality", "PERSONALITYNAME"));
        // The template reaches the personality through NCMDevicePersonality, matched on
        // DEVICETEMPLATEID and then on PERSONALITYID.
        sq.addJoin(new Join("NCMDeviceTemplate", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"}, 2));
        sq.setCriteria(new Criteria(new Column("NCMDeviceTemplate", "DISPLAYNAME"), deviceTemplateName, 0));
        DataObject found = NCMLookupUtil.getInstance().getPersistence().get(sq);
        // When several personalities match, the first row read is returned, so the result depends
        // on row order.
        return found.isEmpty() ? null : (String) found.getFirstRow("NCMPersonality").get("PERSONALITYNAME");
    }

    /** The record id of the personality's GET_HARDWARE record with this show command; null when there is none. */
    public String getHardwareCommandRecordId(String personalityName, String showCommand) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("RecordInformation"));
        sq.addSelectColumn(new Column("RecordInformation", "RECORDID"));
        sq.addJoin(new Join("RecordInformation", "CLICommand", new String[]{"RECORDID"}, new String[]{"RecordID"}, 2));
        // All three conditions must hold: the personality, the GET_HARDWARE operation, and the
        // exact command text on the joined CLICommand row.
        sq.setCriteria(new Criteria(new Column("RecordInformation", "PERSONALITYNAME"), personalityName, 0)
                .and(new Criteria(new Column("RecordInformation", "OPERATIONNAME"), "GET_HARDWARE", 0))
                .and(new Criteria(new Column("CLICommand", "Command"), showCommand, 0)));
        DataObject found = NCMLookupUtil.getInstance().getPersistence().get(sq);
        // The value is cast to String, so RECORDID must come back as a String or the cast throws.
        return found.isEmpty() ? null : (String) found.getFirstRow("RecordInformation").get("RECORDID");
    }

    /** Adds the action's row unless a row with its identifying columns exists; true when added. */
    public boolean insert(NCMHwDbPatchAction action) throws Exception {
        String table = action.getTableName();
        Criteria cri = null;
        for (Map.Entry<String, Object> keyColumn : action.getKeyColumns().entrySet()) {
            // Each key column adds an equality criterion joined by AND to those built so far; key
            // columns {A=1, B=2} give A=1 and B=2.
            cri = NCMDataUtil.cri(table, keyColumn.getKey(), keyColumn.getValue(), 0).and(cri);
        }
        // Any existing row matching all key columns blocks the insert, whatever its other values,
        // and that row is not updated.
        if (!NCMLookupUtil.getInstance().getPersistence().get(NCMDataUtil.query(table, cri, "*")).isEmpty()) {
            LOGGER.info("Row of " + table + " with " + action.getKeyColumns() + " exists; not added.");
            return false;
        }
        Row row = new Row(table);
        for (Map.Entry<String, Object> column : action.getRowValues().entrySet()) {
            // The row is built only from getRowValues; the key columns map is used only for the
            // existence check, so the key values must also be listed among the row values.
            row.set(column.getKey(), column.getValue());
        }
        DataObject dobj = new WritableDataObject();
        dobj.addRow(row);
        // Errors from the add reach the caller, so false is returned only when a matching row
        // already exists.
        NCMLookupUtil.getInstance().getPersistence().add(dobj);
        return true;
    }
}
