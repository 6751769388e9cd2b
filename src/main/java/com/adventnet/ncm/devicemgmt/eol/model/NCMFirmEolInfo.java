/*
 * Holds one product's end-of-life record as a plain mutable bean: identity and description
 * strings, a set of milestone Timestamps, two display strings for the sale and support dates, and
 * a list of migration entries. Every scalar field is read and written through its own getter and
 * setter with no checks, so any field may be null. clone() builds a copy with a new migration list
 * holding cloned entries, while the strings and Timestamps stay shared with the source. toString()
 * renders the scalar fields for logging.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * This class manages the EOL data of a product.
 * 
 */
public class NCMFirmEolInfo {
	
	/**
	 * Identifier of the record; it is boxed, so it stays null until set, and toString prints it as
	 * 'null' in that case.
	 */
	private Long eolId;
	private String vendor;
	private String model;
	private String productDesc;
	/**
	 * The milestone dates below are held by reference: setters store the caller's Timestamp and
	 * clone() passes the same object on, so changing a Timestamp in place after setting it shows
	 * through every record that holds it.
	 */
	private Timestamp endOfSaleDate;
	private Timestamp lastDateOfSupport;
	private String linkToProductBulletinURL;
	private Timestamp eoxExternalAnnouncementDate;
	private Timestamp endOfSWMaintenanceReleases;
	private Timestamp endOfSecurityVulSupportDate;
	private Timestamp endOfRoutineFailureAnalysisDate;
	private Timestamp endOfServiceContractRenewal;
	private Timestamp endOfSvcAttachDate;
	private Timestamp lastDateForSWBugFixes;
	private Timestamp lastDateFor24x7TACSupport;
	private Timestamp lastDayForHwRMARequests;
	private Timestamp endOfNewFeatureSupport;
	private Timestamp lastDayForAddingNewCloudService;
	private Timestamp lastDayForWarrantyConvert;
	private Timestamp sameDaySupportDiscontinued;
	private Timestamp nextDaySupportDiscontinued;
	/**
	 * Stored as given; it is the last field in toString and is printed without a trailing comma.
	 */
	private String referenceUrl;
	/**
	 * Display forms of the two main dates. They start as "NA" and change only through their
	 * setters; clone() copies them.
	 */
	private String endofSaleDateStr = NCMEolConstants.NA;
	private String lastDateOfSupportStr = NCMEolConstants.NA;
	/**
	 * Starts as an empty list and has no setter, so callers add or remove entries on the list that
	 * getMigrationDetails returns; nothing in this class sets it to null.
	 */
	private ArrayList<NCMEolMigrationData> migrationDetails = new ArrayList<NCMEolMigrationData>();

	/**
	 * Returns the live list, not a copy, so changes the caller makes to it change this record.
	 */
	public ArrayList<NCMEolMigrationData> getMigrationDetails() {
		return migrationDetails;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
		
	public Timestamp getEndOfSaleDate() {
		return endOfSaleDate;
	}

	public void setEndOfSaleDate(Timestamp endOfSaleDate) {
		this.endOfSaleDate = endOfSaleDate;
	}

	public Timestamp getLastDateOfSupport() {
		return lastDateOfSupport;
	}

	public void setLastDateOfSupport(Timestamp lastDateOfSupport) {
		this.lastDateOfSupport = lastDateOfSupport;
	}

	public String getLinkToProductBulletinURL() {
		return linkToProductBulletinURL;
	}

	public void setLinkToProductBulletinURL(String linkToProductBulletinURL) {
		this.linkToProductBulletinURL = linkToProductBulletinURL;
	}
	
	/**
	 * Declares Exception though it only returns the field, so every caller must catch or rethrow
	 * it; the same holds for the four getters that follow.
	 */
	public Timestamp getEoxExternalAnnouncementDate() throws Exception {
		return eoxExternalAnnouncementDate;
	}

	public void setEoxExternalAnnouncementDate(Timestamp eoxExternalAnnouncementDate) {
		this.eoxExternalAnnouncementDate = eoxExternalAnnouncementDate;
	}
	
	public Timestamp getEndOfSWMaintenanceReleases() throws Exception {
		return endOfSWMaintenanceReleases;
	}

	public void setEndOfSWMaintenanceReleases(Timestamp endOfSWMaintenanceReleases) {
		this.endOfSWMaintenanceReleases = endOfSWMaintenanceReleases;
	}
	
	public Timestamp getEndOfSecurityVulSupportDate() throws Exception {
		return endOfSecurityVulSupportDate;
	}

	public void setEndOfSecurityVulSupportDate(Timestamp endOfSecurityVulSupportDate) {
		this.endOfSecurityVulSupportDate = endOfSecurityVulSupportDate;
	}	

	public Timestamp getEndOfRoutineFailureAnalysisDate() throws Exception {
		return endOfRoutineFailureAnalysisDate;
	}

	public void setEndOfRoutineFailureAnalysisDate(Timestamp endOfRoutineFailureAnalysisDate) {
		this.endOfRoutineFailureAnalysisDate = endOfRoutineFailureAnalysisDate;
	}
	
	public Timestamp getEndOfServiceContractRenewal() throws Exception {
		return endOfServiceContractRenewal;
	}

	public void setEndOfServiceContractRenewal(Timestamp endOfServiceContractRenewal) {
		this.endOfServiceContractRenewal = endOfServiceContractRenewal;
	}

	public String getReferenceUrl() {
		return referenceUrl;
	}

	public void setReferenceUrl(String referenceUrl) {
		this.referenceUrl = referenceUrl;
	}
	
	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	
	public Timestamp getEndOfSvcAttachDate() {
		return endOfSvcAttachDate;
	}

	public void setEndOfSvcAttachDate(Timestamp endOfSvcAttachDate) {
		this.endOfSvcAttachDate = endOfSvcAttachDate;
	}

	public Timestamp getLastDateForSWBugFixes() {
		return lastDateForSWBugFixes;
	}

	public void setLastDateForSWBugFixes(Timestamp lastDateForSWBugFixes) {
		this.lastDateForSWBugFixes = lastDateForSWBugFixes;
	}

	public Timestamp getLastDateFor24x7TACSupport() {
		return lastDateFor24x7TACSupport;
	}

	public void setLastDateFor24x7TACSupport(Timestamp lastDateFor24x7TACSupport) {
		this.lastDateFor24x7TACSupport = lastDateFor24x7TACSupport;
	}

	public Timestamp getLastDayForHwRMARequests() {
		return lastDayForHwRMARequests;
	}

	public void setLastDayForHwRMARequests(Timestamp lastDayForHwRMARequests) {
		this.lastDayForHwRMARequests = lastDayForHwRMARequests;
	}

	public Timestamp getEndOfNewFeatureSupport() {
		return endOfNewFeatureSupport;
	}

	public void setEndOfNewFeatureSupport(Timestamp endOfNewFeatureSupport) {
		this.endOfNewFeatureSupport = endOfNewFeatureSupport;
	}

	public Timestamp getLastDayForAddingNewCloudService() {
		return lastDayForAddingNewCloudService;
	}

	public void setLastDayForAddingNewCloudService(
			Timestamp lastDayForAddingNewCloudService) {
		this.lastDayForAddingNewCloudService = lastDayForAddingNewCloudService;
	}

	public Timestamp getLastDayForWarrantyConvert() {
		return lastDayForWarrantyConvert;
	}

	public void setLastDayForWarrantyConvert(Timestamp lastDayForWarrantyConvert) {
		this.lastDayForWarrantyConvert = lastDayForWarrantyConvert;
	}

	public Timestamp getSameDaySupportDiscontinued() {
		return sameDaySupportDiscontinued;
	}

	public void setSameDaySupportDiscontinued(Timestamp sameDaySupportDiscontinued) {
		this.sameDaySupportDiscontinued = sameDaySupportDiscontinued;
	}

	public Timestamp getNextDaySupportDiscontinued() {
		return nextDaySupportDiscontinued;
	}

	public void setNextDaySupportDiscontinued(Timestamp nextDaySupportDiscontinued) {
		this.nextDaySupportDiscontinued = nextDaySupportDiscontinued;
	}

	public Long getEolId() {
		return eolId;
	}

	public void setEolId(Long eolId) {
		this.eolId = eolId;
	}

	public String getEndofSaleDateStr() {
		return endofSaleDateStr;
	}

	/**
	 * Replaces only the display string; it is neither derived from nor kept in step with
	 * endOfSaleDate, so a caller that changes the date must set this too, and the same applies to
	 * lastDateOfSupportStr.
	 */
	public void setEndofSaleDateStr(String endofSaleDateStr) {
		this.endofSaleDateStr = endofSaleDateStr;
	}

	public String getLastDateOfSupportStr() {
		return lastDateOfSupportStr;
	}

	public void setLastDateOfSupportStr(String lastDateOfSupportStr) {
		this.lastDateOfSupportStr = lastDateOfSupportStr;
	}
	
	/**
	 * Builds the copy from a new instance instead of super.clone(), so no
	 * CloneNotSupportedException can arise and the class need not implement Cloneable.
	 */
	@Override
	public NCMFirmEolInfo clone()
	{
		// The fresh instance starts with both display strings at NA and an empty list; the calls
		// below then overwrite them.
		NCMFirmEolInfo cloneData = new NCMFirmEolInfo();
		
		cloneData.setEolId(eolId);
		cloneData.setVendor(vendor);
		cloneData.setModel(model);		
		cloneData.setProductDesc(productDesc);
		// Passes the same Timestamp references, so the copy and the source share their date
		// objects.
		cloneData.setEndOfSaleDate(endOfSaleDate);
		cloneData.setLastDateOfSupport(lastDateOfSupport);
		cloneData.setLinkToProductBulletinURL(linkToProductBulletinURL);
		cloneData.setEoxExternalAnnouncementDate(eoxExternalAnnouncementDate);
		cloneData.setEndOfSWMaintenanceReleases(endOfSWMaintenanceReleases);
		cloneData.setEndOfSecurityVulSupportDate(endOfSecurityVulSupportDate);
		cloneData.setEndOfRoutineFailureAnalysisDate(endOfRoutineFailureAnalysisDate);
		cloneData.setEndOfServiceContractRenewal(endOfServiceContractRenewal);
		cloneData.setEndOfSvcAttachDate(endOfSvcAttachDate);
		cloneData.setLastDateForSWBugFixes(lastDateForSWBugFixes);
		cloneData.setLastDateFor24x7TACSupport(lastDateFor24x7TACSupport);
		cloneData.setLastDayForHwRMARequests(lastDayForHwRMARequests);
		cloneData.setEndOfNewFeatureSupport(endOfNewFeatureSupport);
		cloneData.setLastDayForAddingNewCloudService(lastDayForAddingNewCloudService);
		cloneData.setLastDayForWarrantyConvert(lastDayForWarrantyConvert);
		cloneData.setSameDaySupportDiscontinued(sameDaySupportDiscontinued);
		cloneData.setNextDaySupportDiscontinued(nextDaySupportDiscontinued);
		cloneData.setReferenceUrl(referenceUrl);
		cloneData.setEndofSaleDateStr(endofSaleDateStr);
		cloneData.setLastDateOfSupportStr(lastDateOfSupportStr);
		
		// The list is rebuilt and each entry cloned, so adding, removing or changing entries in
		// the copy leaves the source untouched; a null entry would throw a NullPointerException
		// here.
		ArrayList<NCMEolMigrationData> clonedMigrationDetails = new ArrayList<NCMEolMigrationData>();
		for(NCMEolMigrationData migration : migrationDetails){
			clonedMigrationDetails.add(migration.clone());
		}
		// Assigned directly because the list has no setter.
		cloneData.migrationDetails = clonedMigrationDetails;
		
		return cloneData;
	}

	@Override
	public String toString() {
		// Each field is printed as name='value' followed by a comma and a space; a null field
		// prints as 'null', and a Timestamp prints in its standard yyyy-mm-dd hh:mm:ss.fffffffff
		// form.
		StringBuilder eolData = new StringBuilder();
		
		eolData.append("EolId='")
		.append(eolId)
		.append("', ");
		eolData.append("vendor='")
		.append(vendor)
		.append("', ");
		eolData.append("model='")
		.append(model)
		.append("', ");
		eolData.append("productDesc='")
		.append(productDesc)
		.append("', ");
		eolData.append("endOfSaleDate='")
		.append(endOfSaleDate)
		.append("', ");
		// The label here is endOfSupport, not the field name lastDateOfSupport.
		eolData.append("endOfSupport='")
		.append(lastDateOfSupport)
		.append("', ");
		eolData.append("linkToProductBulletinURL='")
		.append(linkToProductBulletinURL)
		.append("', ");
		eolData.append("eoxExternalAnnouncementDate='")
		.append(eoxExternalAnnouncementDate)
		.append("', ");
		eolData.append("endOfSWMaintenanceReleases='")
		.append(endOfSWMaintenanceReleases)
		.append("', ");
		eolData.append("endOfSecurityVulSupportDate='")
		.append(endOfSecurityVulSupportDate)
		.append("', ");
		eolData.append("endOfRoutineFailureAnalysisDate='")
		.append(endOfRoutineFailureAnalysisDate)
		.append("', ");
		
		eolData.append("endOfServiceContractRenewal='")
		.append(endOfServiceContractRenewal)
		.append("', ");
		
		eolData.append("endOfSvcAttachDate='")
		.append(endOfSvcAttachDate)
		.append("', ");
		
		eolData.append("lastDateForSWBugFixes='")
		.append(lastDateForSWBugFixes)
		.append("', ");
		
		eolData.append("lastDateFor24x7TACSupport='")
		.append(lastDateFor24x7TACSupport)
		.append("', ");
		
		eolData.append("lastDayForHwRMARequests='")
		.append(lastDayForHwRMARequests)
		.append("', ");
		
		eolData.append("endOfNewFeatureSupport='")
		.append(endOfNewFeatureSupport)
		.append("', ");
		
		eolData.append("lastDayForAddingNewCloudService='")
		.append(lastDayForAddingNewCloudService)
		.append("', ");
		
		eolData.append("lastDayForWarrantyConvert='")
		.append(lastDayForWarrantyConvert)
		.append("', ");
		
		eolData.append("sameDaySupportDiscontinued='")
		.append(sameDaySupportDiscontinued)
		.append("', ");
		
		eolData.append("nextDaySupportDiscontinued='")
		.append(nextDaySupportDiscontinued)
		.append("', ");
		
		eolData.append("referenceUrl='")
		.append(referenceUrl)
		.append("'");
		
		// The display strings and the migration list are left out, so a record with only vendor
		// set to X renders as EolId='null', vendor='X', model='null', and so on through
		// referenceUrl='null'.
		return eolData.toString();
	}
}
