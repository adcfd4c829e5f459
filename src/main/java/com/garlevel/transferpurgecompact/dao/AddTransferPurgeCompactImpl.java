package com.garlevel.transferpurgecompact.dao;

import com.garlevel.eworkstyle.mapdb.EWMapCabinet;
import com.garlevel.eworkstyle.mapdb.EWNewConnection;
import com.garlevel.eworkstyle.supportbeans.EWLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of documents moved to a new volume by a transfer, purge or compact run, one row of the table
 * TransferPurgeCompact per TransferDocumetProperty (a cabinet's document), in the mapping database
 * through the mapdb connection pool (schema: db/omnidocs-postgres.sql).
 */
public class AddTransferPurgeCompactImpl implements AddTransferPurgeCompact
{
	private static final String COLUMNS = "CabinetName, DocumentId, CsvName, VolumeId, VolBlockId, DocSize, TransactionStatus, "
		+ "ImageIndex, VersionNumber";

	/** Stores the record; answers "0", or the database's message when it is not stored. */
	public String AddTransferPurgeCompact(TransferDocumetProperty property)
	{
		try
		{
			update("insert into TransferPurgeCompact (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?)", property, "all");
			return "0";
		}
		catch (SQLException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Transfer record not stored", e);
			return e.getMessage();
		}
	}

	/** The records of the property's cabinet, of its CSV file only when it names one, by document. */
	public List<TransferDocumetProperty> getTransferPurgeCompact(TransferDocumetProperty property)
	{
		List<TransferDocumetProperty> list = new ArrayList<TransferDocumetProperty>();
		boolean ofCsv = property.getStrCsvName() != null && property.getStrCsvName().length() > 0;
		EWNewConnection connection = null;
		try
		{
			connection = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("AddTransferPurgeCompactImpl : getTransferPurgeCompact()");
			PreparedStatement statement = connection.conn.prepareStatement("select " + COLUMNS + " from TransferPurgeCompact where CabinetName = ?"
				+ (ofCsv ? " and CsvName = ?" : "") + " order by DocumentId, ImageIndex");
			statement.setString(1, property.getStrCabinetName());
			if (ofCsv)
				statement.setString(2, property.getStrCsvName());
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				TransferDocumetProperty row = new TransferDocumetProperty();
				row.setStrCabinetName(rs.getString(1));
				row.setiDocmentId(rs.getInt(2));
				row.setStrCsvName(rs.getString(3));
				row.setiVolumeId(rs.getInt(4));
				row.setiVolBlockId(rs.getInt(5));
				row.setlDocSize(rs.getLong(6));
				row.setStrtransactionStatus(rs.getString(7));
				row.setiImageIndex(rs.getInt(8));
				row.setStrVersionNumber(rs.getString(9));
				list.add(row);
			}
			statement.close();
		}
		catch (SQLException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Transfer records not read", e);
		}
		finally
		{
			EWMapCabinet.ConnManager.freeNConnection(connection);
		}
		return list;
	}

	/** How many records the document of the property's cabinet has (0: none), or -1 on a database error. */
	public int CheckDocumentExits(TransferDocumetProperty property)
	{
		return selectInt("select count(*) from TransferPurgeCompact where CabinetName = ? and DocumentId = ?", property);
	}

	/** The volume block the document of the property's cabinet was moved to, or -1 when it has no record. */
	public int getVolBlockIndex(TransferDocumetProperty property)
	{
		return selectInt("select VolBlockId from TransferPurgeCompact where CabinetName = ? and DocumentId = ? order by ImageIndex desc",
			property);
	}

	/** Sets the version number of the document's records; answers how many were changed, or -1 on a database error. */
	public int upDateDocumentVersion(TransferDocumetProperty property)
	{
		try
		{
			return update("update TransferPurgeCompact set VersionNumber = ? where CabinetName = ? and DocumentId = ?", property, "version");
		}
		catch (SQLException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Transfer record not changed", e);
			return -1;
		}
	}

	private int update(String sql, TransferDocumetProperty property, String values) throws SQLException
	{
		EWNewConnection connection = null;
		try
		{
			connection = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("AddTransferPurgeCompactImpl : update()");
			PreparedStatement statement = connection.conn.prepareStatement(sql);
			if (values.equals("all"))
			{
				statement.setString(1, property.getStrCabinetName());
				statement.setInt(2, property.getiDocmentId());
				statement.setString(3, property.getStrCsvName());
				statement.setInt(4, property.getiVolumeId());
				statement.setInt(5, property.getiVolBlockId());
				statement.setLong(6, property.getlDocSize());
				statement.setString(7, property.getStrtransactionStatus());
				statement.setInt(8, property.getiImageIndex());
				statement.setString(9, property.getStrVersionNumber());
			}
			else
			{
				statement.setString(1, property.getStrVersionNumber());
				statement.setString(2, property.getStrCabinetName());
				statement.setInt(3, property.getiDocmentId());
			}
			int count = statement.executeUpdate();
			statement.close();
			return count;
		}
		finally
		{
			EWMapCabinet.ConnManager.freeNConnection(connection);
		}
	}

	private int selectInt(String sql, TransferDocumetProperty property)
	{
		EWNewConnection connection = null;
		try
		{
			connection = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("AddTransferPurgeCompactImpl : selectInt()");
			PreparedStatement statement = connection.conn.prepareStatement(sql);
			statement.setString(1, property.getStrCabinetName());
			statement.setInt(2, property.getiDocmentId());
			ResultSet rs = statement.executeQuery();
			int value = rs.next() ? rs.getInt(1) : -1;
			statement.close();
			return value;
		}
		catch (SQLException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Transfer record not read", e);
			return -1;
		}
		finally
		{
			EWMapCabinet.ConnManager.freeNConnection(connection);
		}
	}
}
