/*
 * Read-only access to fax transaction rows. getFaxInfo selects every NDFaxTranTable row for one
 * cabinet and main group, builds an EWFax from each row by column position, and returns them in a
 * Vector. It borrows one connection from EWMapCabinet.ConnManager and hands it back in a finally
 * block, so each call stands alone.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class EWFax
{
	/**
	 * The public fields mirror the row's columns and are filled only by the full constructor; with
	 * the no-argument constructor, FromUser, ToName and Stage stay empty strings and the rest stay
	 * null or zero.
	 */
	public int CustomerFaxId;
	public int CabinetId;
	public int UserIndex;
	public int MainGroupID;
	public int DocumentIndex;

	public String FromUser = "";
	public String ToName = "";
	public int NoOfPages;
	public String Stage = "";
	public int Duration;
	public String FaxDate;
	public String Comments;
	public String FromNumber;
	public String ToNumber;

	public String ErrorLog;

	EWFax()
	{
	}

	/**
	This constructor is used to get the information of any Fax
	present in Manager.
	*/

	public EWFax(int CustomerFaxId, int CabinetId, int UserIndex, int MainGroupID, int DocumentIndex, String FromUser, String ToName, int NoOfPages, String Stage, int Duration, String FaxDate, String Comments, String FromNumber, String ToNumber, String ErrorLog)
	{
		this.CustomerFaxId = CustomerFaxId;
		this.UserIndex = UserIndex;
		this.MainGroupID = MainGroupID;
		this.DocumentIndex = DocumentIndex;
		this.FromUser = FromUser;
		this.ToName = ToName;
		this.NoOfPages = NoOfPages;
		this.Stage = Stage;
		this.Duration = Duration;
		this.FaxDate = FaxDate;
		this.Comments = Comments;
		this.FromNumber = FromNumber;
		this.ToNumber = ToNumber;
		this.CabinetId = CabinetId;

		this.ErrorLog = ErrorLog;

	}

	/**
	This function is used to get the information of the Faxes present in
	Manager for the given MainGroupId and CabinetId.
	*/

	public static Vector getFaxInfo(int MainGroupId, int CabinetId) throws EWException
	{
		EWNewConnection userConn = null;

		Vector faxInfo = new Vector();

		int tempCustomerFaxId = 0;
		int tempUserIndex = 0;
		int tempMainGroupID = 0;
		int tempDocumentIndex = 0;
		String tempFromUser = "";
		String tempToName = "";
		int tempNoOfPages = 0;
		String tempStage = "";
		int tempDuration = 0;
		String tempFaxDate = "";
		String tempComments = "";
		String tempFromNumber = "";
		String tempToNumber = "";
		int tempCabinetId = 0;
		String tempErrorLog = "";

		ResultSet rs;

		String queryStr = null;
		Statement stmt = null;
		try
		{
			// The two ids are joined into the query text; for CabinetId 3 and MainGroupId 7 the
			// query ends "CabinetId = 3 AND NDFaxTranTable.MainGroupId = 7".
			queryStr = "select * from NDFaxTranTable" +
				" where NDFaxTranTable.CabinetId = " + CabinetId + " AND" +
				" NDFaxTranTable.MainGroupId = " + MainGroupId;


			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWFax : getFaxInfo()");
		try
		{
			stmt = userConn.conn.createStatement();
			rs = stmt.executeQuery(queryStr);

			// Columns are read by position, so the table's columns must come in this order: fax
			// id, user index, main group, document index, from user, to name, pages, stage,
			// duration, date, comments, from number, to number, cabinet id, error log. Cabinet id
			// is read fourteenth but passed second to the constructor. No matching rows gives an
			// empty Vector.
			while (rs.next())
			{
				tempCustomerFaxId = rs.getInt(1);
				tempUserIndex = rs.getInt(2);
				tempMainGroupID = rs.getInt(3);
				tempDocumentIndex = rs.getInt(4);
				tempFromUser = rs.getString(5);
				tempToName = rs.getString(6);
				tempNoOfPages = rs.getInt(7);
				tempStage = rs.getString(8);
				tempDuration = rs.getInt(9);
				tempFaxDate = rs.getString(10);
				tempComments = rs.getString(11);
				tempFromNumber = rs.getString(12);
				tempToNumber = rs.getString(13);
				tempCabinetId = rs.getInt(14);
				tempErrorLog = rs.getString(15);
				faxInfo.addElement(new EWFax(tempCustomerFaxId, tempCabinetId, tempUserIndex, tempMainGroupID, tempDocumentIndex, tempFromUser, tempToName, tempNoOfPages, tempStage, tempDuration, tempFaxDate, tempComments, tempFromNumber, tempToNumber, tempErrorLog));
			}
		
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			// The statement is closed before the connection goes back to the pool; an SQLException
			// thrown here replaces any exception already on its way out.
			try
			{
				if (stmt!= null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
		
		return faxInfo;
	}
}
