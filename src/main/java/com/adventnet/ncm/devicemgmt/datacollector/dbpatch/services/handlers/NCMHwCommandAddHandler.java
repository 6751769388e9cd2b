/*
 * Turns a HARDWARE_COMMAND_ADD patch operation into a list of insert actions for a new CLI
 * hardware command. It reads five string fields from the operation and resolves the device
 * personality from the template name through NCMHwDbPatchDao. It then asks whether a record
 * already exists for that personality and show command. If that record exists, or the personality
 * is empty, it logs and returns no actions. Otherwise it builds five inserts in this order:
 * Record, CLIInputRecord, CLICommand, then RecordInformation once for CLI and once for SSH.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.handlers;

import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.dao.NCMHwDbPatchDao;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchAction;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchOperation;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler for HARDWARE_COMMAND_ADD patch operation.
 * 
 * <p>
 * Inserts into: Record, CLIInputRecord, CLICommand, RecordInformation (CLI), RecordInformation (SSH).
 * 
 * <p>
 * Required data fields:
 * <ul>
 *   <li>deviceTemplateName (String): Device template name</li>
 *   <li>recordId (String): Record ID</li>
 *   <li>messageSuffix (String): CLI message suffix</li>
 *   <li>parserCommandName (String): CLI parser command name</li>
 *   <li>showCommand (String): CLI show command string</li>
 * </ul>
 */
public class NCMHwCommandAddHandler extends NCMHwDbPatchOperationHandler {

	private static final Logger LOGGER = Logger.getLogger(NCMHwCommandAddHandler.class.getName());
	public static final String FIELD_DEVICE_TEMPLATE_NAME = "deviceTemplateName";
	public static final String FIELD_RECORD_ID = "recordId";
	public static final String FIELD_MESSAGE_SUFFIX = "messageSuffix";
	public static final String FIELD_PARSER_COMMAND_NAME = "parserCommandName";
	public static final String FIELD_SHOW_COMMAND = "showCommand";
	/**
	 * Returns a new list on each call, so a caller that changes it does not affect later calls;
	 * the order matches the field constants above.
	 */
	@Override
	public List<String> getRequiredFields() {
		List<String> required = new ArrayList<>();
		required.add(FIELD_DEVICE_TEMPLATE_NAME);
		required.add(FIELD_RECORD_ID);
		required.add(FIELD_MESSAGE_SUFFIX);
		required.add(FIELD_PARSER_COMMAND_NAME);
		required.add(FIELD_SHOW_COMMAND);
		return required;
	}

	/**
	 * Returns an empty list, not an exception, when the command already exists or the template has
	 * no personality; DAO failures are raised as RuntimeException.
	 */
	@Override
	public List<NCMHwDbPatchAction> buildActions(NCMHwDbPatchOperation operation) {
		// Get all required fields
		String deviceTemplateName = operation.getStringField(FIELD_DEVICE_TEMPLATE_NAME);
		String recordId = operation.getStringField(FIELD_RECORD_ID);
		String messageSuffix = operation.getStringField(FIELD_MESSAGE_SUFFIX);
		String parserCommandName = operation.getStringField(FIELD_PARSER_COMMAND_NAME);
		String showCommand = operation.getStringField(FIELD_SHOW_COMMAND);
		String personalityName;
		try {
			// Both DAO calls share one try block, so an exception from either the personality
			// lookup or the duplicate check is rethrown as a RuntimeException that keeps the
			// original as its cause.
			personalityName = NCMHwDbPatchDao.getInstance().getPersonalityNameByTemplateName(deviceTemplateName);
			String existingRecordId = NCMHwDbPatchDao.getInstance().getHardwareCommandRecordId(personalityName,showCommand);
			// A non-empty record id means this personality already has the show command, so
			// nothing is inserted; the handler logs this and does not throw.
			if(NCMCommonUtil.isNotNullOrEmpty(existingRecordId)){
				LOGGER.log(Level.SEVERE, "Hardware command record id already exists.");
				return Collections.emptyList();
			}
		} catch (Exception e) {
			throw new RuntimeException("HARDWARE_COMMAND_ADD failed: unable to resolve personality for template '" + deviceTemplateName + "': " + e.getMessage(), e);
		}
		// Reached only when both DAO calls returned normally; an empty or null personality yields
		// no actions.
		if (NCMCommonUtil.isNullOrEmpty(personalityName)) {
			LOGGER.log(Level.SEVERE, "HARDWARE_COMMAND_ADD: no personality found for template '" + deviceTemplateName + "'. Cannot proceed.");
			return Collections.emptyList();
		}
		LOGGER.log(Level.SEVERE, "HARDWARE_COMMAND_ADD: resolved personalityName='" + personalityName + "' for template '" + deviceTemplateName + "'.");

		// Each insert pairs a full column map with a smaller map of RecordID, Command or RecordID
		// plus PROTOCOL columns; all rows share the same recordId.
		List<NCMHwDbPatchAction> actions = new ArrayList<>();
		
		// Insert into Record table
		actions.add(buildInsertAction(
				"Record",
				createFieldMap(
						"Protocol", "CLI",
						"RecordID", recordId,
						"Type", "CLI"
				),
				createFieldMap("RecordID", recordId)
		));
		
		// Insert into CLIInputRecord table
		actions.add(buildInsertAction(
				"CLIInputRecord",
				createFieldMap(
						"InputSourceType", 1, 
						"MessageSuffix", messageSuffix,
						"ParserCommandName", parserCommandName,
						"RecordID", recordId
				),
				createFieldMap("RecordID", recordId)
		));
		
		// Insert into CLICommand table
		actions.add(buildInsertAction(
				"CLICommand",
				createFieldMap(
						"Command", showCommand,
						"RecordID", recordId
				),
				createFieldMap("Command", showCommand)
		));
		
		// Insert into RecordInformation table (CLI)
		actions.add(buildInsertAction(
				"RecordInformation",
				createFieldMap(
						"PERSONALITYNAME", personalityName,
						"OPERATIONNAME", "GET_HARDWARE",
						"PROTOCOL", "CLI",
						"RECORDID", recordId
				),
				createFieldMap("RECORDID", recordId,"PROTOCOL", "CLI")
		));
		
		// Insert into RecordInformation table (SSH)
		actions.add(buildInsertAction(
				"RecordInformation",
				createFieldMap(
						"PERSONALITYNAME", personalityName,
						"OPERATIONNAME", "GET_HARDWARE",
						"PROTOCOL", "SSH",
						"RECORDID", recordId
				),
				createFieldMap("RECORDID", recordId, "PROTOCOL", "SSH")
		));
		
		// Always five actions on this path; the two RecordInformation rows differ only in
		// PROTOCOL, which is why their smaller maps include PROTOCOL beside RECORDID.
		return actions;
	}
	
	
}
