/*
 * Service implementation that forwards every call unchanged to a single DAO instance, adding no
 * validation, transactions or error handling, so results and exceptions come straight from the
 * DAO.
 */
package com.garlevel.transferpurgecompact.service;

import com.garlevel.transferpurgecompact.dao.AddTransferPurgeCompact;
import com.garlevel.transferpurgecompact.dao.AddTransferPurgeCompactImpl;
import com.garlevel.transferpurgecompact.dao.TransferDocumetProperty;

import java.util.List;

public class TransferPurgeCompactServiveImpl implements TransferPurgeCompactServive {
	/**
	 * Each service instance creates its own AddTransferPurgeCompactImpl when it is constructed
	 * instead of having one injected, so switching the DAO means editing this line.
	 */
	AddTransferPurgeCompact objAddTransferPurgeCompact=new AddTransferPurgeCompactImpl();
	@Override
	public String addToNewVolume(TransferDocumetProperty sTransferDocumetProperty) {
		
		// The DAO's string result is passed back as is, and callers interpret it.
		return objAddTransferPurgeCompact.AddTransferPurgeCompact(sTransferDocumetProperty);
	}
	@Override
	public List<TransferDocumetProperty> getReport(TransferDocumetProperty sTransferDocumetProperty) {
		
		return objAddTransferPurgeCompact.getTransferPurgeCompact(sTransferDocumetProperty);
	}
	@Override
	public int CheckDocumentExits(TransferDocumetProperty stTransferDocumetProperty) {	
		return objAddTransferPurgeCompact.CheckDocumentExits(stTransferDocumetProperty);
	}
	@Override
	public int getVolBlockIndex(TransferDocumetProperty stTransferDocumetProperty) {
		
		return objAddTransferPurgeCompact.getVolBlockIndex(stTransferDocumetProperty);
	}
	@Override
	public int upDateDocumentVersion(TransferDocumetProperty stTransferDocumetProperty) {
		
		return objAddTransferPurgeCompact.upDateDocumentVersion(stTransferDocumetProperty);
	}

}
