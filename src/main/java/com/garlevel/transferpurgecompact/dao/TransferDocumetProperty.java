/*
 * Mutable bean carrying one document's cabinet, identifiers, volume placement, size, transaction
 * status, image index and version between the service and DAO layers; each field is a plain getter
 * and setter pair with no validation.
 */
package com.garlevel.transferpurgecompact.dao;

public class TransferDocumetProperty {

	private String strCabinetName;// cabinet name
	/**
	 * Like the other int fields, this defaults to 0 until set, while the string fields default to
	 * null.
	 */
	private int iDocmentId;
	private String strCsvName;
	private int iVolumeId;
	private int iVolBlockId;
	/**
	 * A long holds sizes beyond the int limit of about 2 GB.
	 */
	private long lDocSize;
	private String strtransactionStatus;
	private int iImageIndex;
	/**
	 * The version is kept as a string, not a number, so its format is whatever the caller
	 * supplies.
	 */
	private String strVersionNumber;
	
	public String getStrVersionNumber() {
		return strVersionNumber;
	}
	public void setStrVersionNumber(String strVersionNumber) {
		this.strVersionNumber = strVersionNumber;
	}
	public int getiImageIndex() {
		return iImageIndex;
	}
	public void setiImageIndex(int iImageIndex) {
		this.iImageIndex = iImageIndex;
	}
	public int getiDocmentId() {
		return iDocmentId;
	}
	public void setiDocmentId(int iDocmentId) {
		this.iDocmentId = iDocmentId;
	}
	public String getStrCsvName() {
		return strCsvName;
	}
	public void setStrCsvName(String strCsvName) {
		this.strCsvName = strCsvName;
	}
	
	public int getiVolumeId() {
		return iVolumeId;
	}
	public void setiVolumeId(int iVolumeId) {
		this.iVolumeId = iVolumeId;
	}
	public int getiVolBlockId() {
		return iVolBlockId;
	}
	public void setiVolBlockId(int iVolBlockId) {
		this.iVolBlockId = iVolBlockId;
	}
	public long getlDocSize() {
		return lDocSize;
	}
	public void setlDocSize(long lDocSize) {
		this.lDocSize = lDocSize;
	}
	public String getStrtransactionStatus() {
		return strtransactionStatus;
	}
	public void setStrtransactionStatus(String strtransactionStatus) {
		this.strtransactionStatus = strtransactionStatus;
	}
	public String getStrCabinetName() {
		return strCabinetName;
	}
	public void setStrCabinetName(String strCabinetName) {
		this.strCabinetName = strCabinetName;
	}

	
}
