/*
 * Runs the mail viewer's JDBC queries over one connection obtained from Register, across the
 * MailMessages, Master, Mail and MessageUidList tables. Most methods first check that a connection
 * exists, then report the outcome as a status string where "1" means success and any other text
 * describes the failure, instead of throwing. calTotalMes stores a user's message count in
 * no_of_messages, and getMessageHeadersInBatches sizes its batches from that count, so calTotalMes
 * must run first for the same user. getMessageHeader looks up document ids by position in vDocs,
 * which is exposed both as a public field and through getAllDocIds.
 */
package com.garlevel.MailViewer.login;

import com.garlevel.MailViewer.register.Register;
import com.garlevel.MailViewer.util.MessageHeaders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one connection plus the count and user name last set by calTotalMes; methods that take a
 * user name use their argument, never the stored name.
 */
public class ValidateLogin
{

    /**
     * Stays null until connectToDB succeeds; each query method checks it and returns "Not
     * connected" (or -4002/-1 for the numeric methods) instead of failing.
     */
    private Connection dbConnect = null;
    /**
     * Each element must be a Long, because getMessageHeader casts it directly and does not catch
     * ClassCastException.
     */
    public Vector vDocs = new Vector();
    /**
     * Written only by calTotalMes, so it stays 0 until that call and limits the batch sizes that
     * getMessageHeadersInBatches computes.
     */
    private int no_of_messages = 0;
    /**
     * Trimmed user name from the latest calTotalMes call.
     */
    private String User = null;

    public int getNoOfMessages()
    {
        return no_of_messages;
    }

    public Vector getAllDocIds()
    {
        return vDocs;
    }

    public Connection getDBConnection()
    {
        return dbConnect;
    }

    /**
     * Any exception from Register propagates, and the field keeps its previous value because the
     * assignment never runs.
     */
    public void connectToDB(String cfgFile) throws Exception
    {
        dbConnect = Register.connectToDB(cfgFile);
    }

    /**
     * Only tests for null; a connection closed later still reports true.
     */
    public boolean connectedToDB()
    {
        if(dbConnect == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns "1" on success, but the count itself is stored in no_of_messages and read through
     * getNoOfMessages; username must be non-null because it is trimmed.
     */
    public String calTotalMes(String username)
    {

        if(dbConnect == null)
        {
            return "Not connected";
        }
        User = username;
        // Trimming means " bob " counts rows for "bob", while getMessageHeadersInBatches binds its
        // user name untrimmed, so the count and the batch query can disagree on padded names.
        User = User.trim();
        String sql = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            sql = "Select COUNT(*) as Total from MailMessages where UserName =?";
            stmt = dbConnect.prepareStatement(sql);
            stmt.setString(1, User);
            rs = stmt.executeQuery();
            // COUNT(*) always yields exactly one row, so the result of next() needs no check.
            rs.next();
            no_of_messages = rs.getInt(1);
            return "1";
        }
        catch(SQLException ex)
        {
           
            return "Database query failed::" + ex.getMessage();
        }
        catch(NumberFormatException ex)
        {
            return "DB:numberformat exception";
        }
        finally
        {
            // Closes the result set before its statement; close failures are only printed and do
            // not change the status already returned.
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
            }
            catch(SQLException sqlex)
            {
                sqlex.printStackTrace();
            }
            
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqlex)
            {
                sqlex.printStackTrace();
            }
           
            
        }
    }

    /**
     * iPos is a zero-based index into vDocs; an index out of range throws
     * ArrayIndexOutOfBoundsException, which is not caught here. Failures come back as a header
     * whose status carries the message and whose other fields are zero or empty.
     */
    public MessageHeaders getMessageHeader(int iPos)
    {
        if(dbConnect == null)
        {
            return new MessageHeaders("Not connected", 0L, "", "", "", 0L, false, false, "");
        }
        String sqlHeader = "";
        boolean found = false;
        MessageHeaders msg = null;
        ResultSet Header = null;
        Statement query = null;
        try
        {
            Long doc_element = (Long)vDocs.elementAt(iPos);
            long docid = doc_element.longValue();
            query = dbConnect.createStatement();
            // docid is a primitive long, so the concatenated text is only digits.
            sqlHeader = "Select * from MailMessages where Docid =" + docid;
            Header = query.executeQuery(sqlHeader);
            // Only the first matching row is used; a missing row yields the "No such record"
            // status.
            if(Header.next())
            {
                String sSender = Header.getString("MsgFrom");
                String sSubject = Header.getString("Subject");
                String sDate = Header.getString("Date_rcvd");
                sDate = getDateString(sDate);
                boolean bRead = Header.getBoolean("Read");
                boolean bAttachments = Header.getBoolean("Attachments");
                long lSize = Header.getLong("Size");
                
                // Status "1" marks a usable header, matching the success strings of the other
                // methods.
                String sStatus = "1";
                msg = new MessageHeaders(sStatus, docid, sSender, sSubject, sDate, lSize, bRead, bAttachments, "");
                found = true;
            }
            if(!found)
            {
                msg = new MessageHeaders("DB:No such record exists", 0L, "", "", "", 0L, false, false, "");
            }
            return msg;
        }
        catch(SQLException e)
        {
            msg = new MessageHeaders("Database query failed", 0L, "", "", "", 0L, false, false, "");
            return msg;
        }
        finally
        {
            try
            {
                if(Header != null)
                {
                    Header.close();
                }
            }
            catch(SQLException ex1)
            {
                ex1.printStackTrace();
            }
            
            try
            {
                if(query!=null)
                {
                    query.close();
                }
            }
            catch(SQLException ex1)
            {
                ex1.printStackTrace();
            }
            
           
        }
    }

    /**
     * start_rec is a one-based position in the user's sorted message list. If the query returns
     * fewer rows than no_of_messages promised, the trailing array slots stay null.
     */
    public MessageHeaders[] getMessageHeadersInBatches(String sUserName, int start_rec, int iBatchSize, String sSortOn, String sSortOrder)
    {
        if(dbConnect == null)
        {
            MessageHeaders[] returnMsg = new MessageHeaders[1];
            returnMsg[0] = new MessageHeaders("Not connected", 0L, "", "", "", 0L, false, false, "");
            return returnMsg;
        }
        String sqlHeader = "";
        MessageHeaders msg[] = null;
        ResultSet Header = null;
        PreparedStatement query = null;
        int recNo = 0;
        int entryNo = 0;
        int iNoOfRecs = 0;
        // Clips the batch at the end of the list: with 23 messages, start 21 and batch 10,
        // 21+10-1=30 exceeds 23, so 23-21+1=3 records are returned.
        if((start_rec + iBatchSize) - 1 > no_of_messages)
        {
            iNoOfRecs = (no_of_messages - start_rec) + 1;
        }
        else
        {
            iNoOfRecs = iBatchSize;
        }
        // A start past the last message gives an empty array without running any query.
        if(iNoOfRecs <= 0)
        {
            return new MessageHeaders[0];
        }
        msg = new MessageHeaders[iNoOfRecs];
        try
        {
            // An invalid sort column or order throws SQLException from getOrderByClause, which
            // ends in the one-entry failure array below.
            sqlHeader = "Select * from MailMessages where UserName =?" + getOrderByClause(sSortOn, sSortOrder);
            query = dbConnect.prepareStatement(sqlHeader);
            query.setString(1, sUserName);
            Header = query.executeQuery();
            while(Header.next()) 
            {
                // Rows before start_rec are skipped by counting on the client; with start 21 the
                // first 20 rows are read and discarded.
                if(++recNo < start_rec)
                {
                    continue;
                }
                long docid = Header.getLong("Docid");
                String sSender = Header.getString("MsgFrom");
                String sSubject = Header.getString("Subject");
                String sDate = Header.getString("Date_rcvd");
                sDate = getDateString(sDate);
                boolean bRead = Header.getBoolean("Read");
                boolean bAttachments = Header.getBoolean("Attachments");
                long lSize = Header.getLong("Size");
                String sStatus = "1";
                msg[entryNo] = new MessageHeaders(sStatus, docid, sSender, sSubject, sDate,lSize, bRead, bAttachments, "");
                // Stops once the array is full, so the rest of the result set is never read.
                if(++entryNo == iNoOfRecs)
                {
                    break;
                }
            }
            return msg;
        }
        catch(SQLException e)
        {
            // The failure result is an array of length 1 whose status field holds the message, so
            // callers must check the status and not just the length.
            msg = null;
            msg = new MessageHeaders[1];
            msg[0] = new MessageHeaders("Database query failed", 0L, "", "", "",0L, false, false, "");
            return msg;
        }
        finally
        {
            try
            {
                if(Header != null)
                {
                    Header.close();
                }
            }
            catch(SQLException ex1)
            {
            }
            
            try
            {
                if(query!=null)
                {
                    query.close();
                }
            }
            catch(SQLException ex1)
            {
            }
          
            
        }
    }

    /**
     * The column and order are concatenated into SQL rather than bound, so the column must be an
     * identifier (a letter or underscore followed by letters, digits or underscores) and the order
     * must be empty, ASC or DESC in any case. A null or blank column fails the pattern, so a sort
     * column is always required. Example: ("Size", "desc") gives " Order By Size desc", and an
     * empty order leaves the database's default direction.
     */
    private String getOrderByClause(String sSortOn, String sSortOrder) throws SQLException
    {
        String sColumn = sSortOn == null ? "" : sSortOn.trim();
        String sOrder = sSortOrder == null ? "" : sSortOrder.trim();
        if(!sColumn.matches("[A-Za-z_][A-Za-z0-9_]*"))
        {
            throw new SQLException("Invalid sort column");
        }
        if(!(sOrder.length() == 0 || sOrder.equalsIgnoreCase("ASC") || sOrder.equalsIgnoreCase("DESC")))
        {
            throw new SQLException("Invalid sort order");
        }
        return " Order By " + sColumn + " " + sOrder;
    }

    /**
     * Splits on spaces and hyphens and expects at least four tokens in the form YYYY-MM-DD
     * hh:mm:ss, producing "DD Mon YYYY hh:mm"; fewer tokens throw NoSuchElementException, and a
     * non-numeric month throws NumberFormatException.
     */
    private String getDateString(String sDate)
    {
        String returnStr;
        StringTokenizer st = new StringTokenizer(sDate, " -");
        String sYear = st.nextToken();
        String sMonth = st.nextToken();
        String sDay = st.nextToken();
        String sTime = st.nextToken();
        // Keeps only hh:mm, dropping seconds and any fractional part.
        if(sTime.length() > 5)
        {
            sTime = sTime.substring(0, 5);
        }
        returnStr = sDay + " " + getMonth(Integer.parseInt(sMonth)) + " " + sYear + " " + sTime;
        return returnStr;
    }

    /**
     * Maps 1 to 12 onto three-letter English month names.
     */
    private String getMonth(int iMonth)
    {
        switch(iMonth)
        {
            case 1:
                return "Jan";

            case 2:
                return "Feb";

            case 3:
                return "Mar";

            case 4:
                return "Apr";

            case 5:
                return "May";

            case 6:
                return "Jun";

            case 7:
                return "Jul";

            case 8:
                return "Aug";

            case 9:
                return "Sep";

            case 10:
                return "Oct";

            case 11:
                return "Nov";

            case 12:
                return "Dec";
        }
        // Any value outside 1..12 falls back to "Jan".
        return "Jan";
    }

    /**
     * msgNo is the one-based position in the user's list under the given sort. Returns the
     * matching docId, -1 when there is no such position or a query fails (including an invalid
     * sort), and -4002 when not connected.
     */
    public long getDocIdForMessage(int msgNo , String sUserName , String orderBy , String sortOrder)
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return -4002L;
        }
        try
        {
            sQuery = "Select docId from MailMessages where UserName=?" + getOrderByClause(orderBy, sortOrder); 
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sUserName);
            rs = stmt.executeQuery();
            int next = 0;
            long lDocId = -1L;
            while(rs.next())
            {
                // Every row is read, and only the row whose count equals msgNo is kept; msgNo 3
                // takes the third row, and msgNo of 0 or less never matches, so -1 is returned.
                if(++next == msgNo)
                {
                    lDocId = rs.getLong("docId");
                }
            }
            return lDocId;
        }
        catch(SQLException ex1)
        {
            return -1L;
        }
        finally
        {
            try
            {
                if(rs!=null)
                {
                    rs.close();
                }
                
            }
            catch(SQLException ex1)
            {
            }
            
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
           
        }
    }

    /**
     * On success appends "emailId#SortOn#SortOrder" to the caller's buffer and returns "1"; a null
     * column appends the text "null".
     */
    public String getUserSettings(String sUserName, StringBuffer sUserSettings)
    {
        PreparedStatement stmt = null;
        String sQuery = "";
        ResultSet rs = null;
        if(dbConnect == null)
        {
            return "Not connected";
        }
        try
        {
            sQuery = "Select emailId,SortOn,SortOrder from Master where UserName=?";
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sUserName.trim());
            rs = stmt.executeQuery();
            // When no Master row exists, next() returns false and the following getString throws
            // SQLException, which becomes the failure string.
            rs.next();
            sUserSettings.append(rs.getString("emailId"));
            sUserSettings.append("#");
            sUserSettings.append(rs.getString("SortOn"));
            sUserSettings.append("#");
            sUserSettings.append(rs.getString("SortOrder"));
            return "1";
        }
        catch(SQLException ex1)
        {
            return "Database query failed:" + ex1.getMessage();
        }
        finally
        {
            try
            {
                if(rs!=null)
                {
                    rs.close();
                }
            }
            catch(SQLException ex1)
            {
            }
            
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
            
           
        }
    }

    /**
     * The values are stored without validation; getOrderByClause checks them only when they are
     * later used for sorting. All three arguments must be non-null because they are trimmed.
     */
    public String setSortOptionForUser(String sUserName, String sSortOn, String sSortOrder)
    {
        PreparedStatement stmt = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return "Not connected";
        }
        try
        {
            sQuery = "Update Master set SortOn=?,SortOrder=?" + " Where UserName=?";
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sSortOn.trim());
            stmt.setString(2, sSortOrder.trim());
            stmt.setString(3, sUserName.trim());
            // The update count is ignored, so "1" is returned even when no Master row matched.
            stmt.executeUpdate();
            return "1";
        }
        catch(SQLException ex1)
        {
            return "Database query failed:" + ex1.getMessage();
        }
        finally
        {
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
            
        }
    }

    /**
     * Deletes only a row that matches both the user and the document; "1" is returned even if
     * nothing was deleted.
     */
    public String deleteRec(String sUserName, long lDocId)
    {
        PreparedStatement stmt = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return "Not connected";
        }
        try
        {
            sQuery = "Delete from MailMessages where username=? and docid=" + lDocId;
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sUserName);
            stmt.executeUpdate();
            return "1";
        }
        catch(SQLException ex)
        {
            return "Database query failed:" + ex.getMessage();
        }
         finally
        {
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
        }
    }

    /**
     * Inserts a new unread message row and returns "1". An empty user name, sender, subject or
     * date is rejected before the database is touched; the date is stored as given, and
     * getDateString can read it back only if it has the YYYY-MM-DD hh:mm form.
     */
    public String updateDatabase(String sUserName, int iDocId, MessageHeaders msgHeaders)
    {
        PreparedStatement stmt = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return "Not connected";
        }
        String sFrom = msgHeaders.getFromFieldValue();
        String sSubject = msgHeaders.getSubjectFieldValue();
        String sDate = msgHeaders.getDateFieldValue();
        long lSize = msgHeaders.getSizeFieldValue();
        boolean bAttachments = msgHeaders.getAttachmentFieldValue();
        if("".equals(sUserName) || "".equals(sFrom) || "".equals(sSubject) || "".equals(sDate))
        {
            return "DB:null parameter encountered";
        }
        try
        {
            // The numeric and boolean values are written as literals (a boolean prints as true or
            // false), while the four text values are bound as parameters.
            sQuery = "INSERT INTO MailMessages (UserName,DocId,Date_Rcvd,Subject,MsgFrom,Read,Attachments,Size) values (?,"+iDocId+",?,?,?,"+"false,"+ bAttachments + "," + lSize + ")";
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sUserName);
            stmt.setString(2, sDate);
            stmt.setString(3, sSubject);
            stmt.setString(4, sFrom);
            stmt.executeUpdate();
            return "1";
        }
        catch(SQLException ex)
        {
            return "Database query failed:" + ex.getMessage();
        }
         finally
        {
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
        }
    }

    /**
     * Links a server number and message uid to a document id in MessageUidList; returns "1" or the
     * failure text.
     */
    public String updateDbForMsgList(long lServerNo, int iMainDocId, String uid)
    {
        PreparedStatement stmt = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return "Not connected";
        }
        try
        {
            sQuery = "INSERT INTO MessageUidList (ServerNo,DocId,MsgUid) values (" + lServerNo + "," + iMainDocId +",?)";
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, uid);
            stmt.executeUpdate();
            return "1";
        }
        catch(SQLException ex)
        {
            return "Database query failed:" + ex.getMessage();
        }
        
         finally
        {
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
        }
    }

    /**
     * Removes every uid row recorded for the document, whichever server it came from.
     */
    public String deleteMsgIdFromDb(long lDocId)
    {
        Statement stmt = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return "Not connected";
        }
        try
        {
            stmt = dbConnect.createStatement();
            sQuery = "Delete From MessageUidList Where DocId=" + lDocId;
            stmt.executeUpdate(sQuery);
            return "1";
        }
        catch(SQLException ex)
        {
            return "Database query failed:" + ex.getMessage();
        }
        
        finally
        {
            
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
            
        }
    }

    /**
     * Matches on the document id alone, without checking which user owns it.
     */
    public String markAsRead(long lDocId)
    {
        Statement stmt = null;
        String sQuery = "";
        if(dbConnect == null)
        {
            return "Not connected";
        }
        try
        {
            stmt = dbConnect.createStatement();
            sQuery = "Update MailMessages set Read=true where DocId=" + lDocId;
            stmt.executeUpdate(sQuery);
            return "1";
        }
        catch(SQLException ex)
        {
            return "Database query failed:" + ex.getMessage();
        }
        finally
        {
           
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
            
        }
    }

    /**
     * Counts the user's rows in Mail and returns the count as a short; both a missing connection
     * and any exception give -1.
     */
    public short getNoOfServersForUser(String sUserName)
    {
        PreparedStatement stmt = null;
        String sQuery = "";
        ResultSet rs = null;
        if(dbConnect == null)
        {
            return -1;
        }
        short totalSrv = 0;
    
        try
        {

            sQuery = "SELECT COUNT(*) FROM Mail WHERE UserName =?";
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sUserName);
            rs = stmt.executeQuery();
            // COUNT(*) always returns one row, so next() is not checked.
            rs.next();
            totalSrv = rs.getShort(1);
            
            return totalSrv;
        }
        catch(Exception ex)
        {
            
            // Both branches return -1, so callers cannot tell an SQL failure from any other
            // failure.
            if(ex instanceof SQLException)
            {
                return -1;
            }
          
        return -1;
        } finally
        {
             try
            {
                if(rs!=null)
                {
                    rs.close();
                }
            }
            catch(SQLException ex1)
            {
                
            }
            
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
       
        }
    }

    /**
     * Appends one "ServerNo##ServerIp##MailId##DeleteMsgs##NewMsgOnly" string per Mail row to
     * servInfo, keeping the elements already there. Returns "1" even when no rows exist, a
     * database failure text for SQLException, and "0:" plus the message for any other exception.
     */
    public String getPOPServerInfoForUser(String sUserName, Vector servInfo)
    {
        
        PreparedStatement stmt = null;
        String sQuery = "";
        ResultSet rs = null;
        if(dbConnect == null)
        {
            return "Not connected";
        }
        if(servInfo == null)
        {
            return "DB:null parameter encountered";
        }
        
        try
        {
            sQuery= "SELECT * FROM Mail WHERE UserName =?";
            stmt = dbConnect.prepareStatement(sQuery);
            stmt.setString(1, sUserName);
            rs = stmt.executeQuery();
            // sQuery is reused from here on to build each row's string.
            sQuery = "";
           
            while(rs.next())
            {
                sQuery = rs.getString("ServerNo") + "##" + rs.getString("ServerIp") + "##" + rs.getString("MailId") + "##"
		    + rs.getString("DeleteMsgs") + "##" + rs.getString("NewMsgOnly");
                servInfo.addElement(sQuery);
            }
             return "1";
        }catch(Exception ex)
        {
            
            if(ex instanceof SQLException)
            {
               return "Database query failed:" + ex.getMessage();
             }
          return "0:"+ex.getMessage();
        }
        finally
        {
            try
            {
                if(rs!=null)
                {
                    
                    rs.close();
                }
            }
            catch(SQLException ex1)
            {
                
            }
            
            try
            {
                if(stmt!=null)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex1)
            {
            }
           
        }
    }
    
}
