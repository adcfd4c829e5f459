/*
 * Service-layer contract whose five operations mirror the DAO interface one to one, with
 * addToNewVolume and getReport standing for the DAO's add and list calls under different names.
 */
package com.garlevel.transferpurgecompact.service;

import com.garlevel.transferpurgecompact.dao.TransferDocumetProperty;

import java.util.List;

public interface TransferPurgeCompactServive {
public String addToNewVolume(TransferDocumetProperty sTransferDocumetProperty);
public List<TransferDocumetProperty> getReport(TransferDocumetProperty sTransferDocumetProperty);
public int CheckDocumentExits(TransferDocumetProperty stTransferDocumetProperty);
public int getVolBlockIndex(TransferDocumetProperty stTransferDocumetProperty);
public int upDateDocumentVersion(TransferDocumetProperty stTransferDocumetProperty);
}
