/*
 * Data-access contract for transfer, purge and compact records, where each call takes one
 * TransferDocumetProperty as its filter or payload.
 */
package com.garlevel.transferpurgecompact.dao;

import java.util.List;

public interface AddTransferPurgeCompact {
	public String  AddTransferPurgeCompact(TransferDocumetProperty stTransferDocumetProperty);
	public List<TransferDocumetProperty> getTransferPurgeCompact(TransferDocumetProperty sTransferDocumetProperty);
	public int CheckDocumentExits(TransferDocumetProperty stTransferDocumetProperty);
	public int getVolBlockIndex(TransferDocumetProperty stTransferDocumetProperty);	
	public int upDateDocumentVersion(TransferDocumetProperty stTransferDocumetProperty);

}
