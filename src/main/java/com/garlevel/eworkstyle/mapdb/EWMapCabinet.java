/*
 * Maps cabinet records between Java objects and the NDCabinet table: it registers new cabinets
 * through the NDRegisterCabinet database routine and reads existing rows back. All database work
 * goes through one static connection manager, built from ini settings when the class loads. Each
 * data-access method takes a connection, runs one statement, and hands the statement and
 * connection back in a finally block. registerCabinet picks a Postgres path, which parses a
 * delimited string result, or a general path, which reads output parameters; both pad the site and
 * store the returned id in this instance.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

public class EWMapCabinet {
    
    /**
     * Stays 0 from the no-argument constructor until registration succeeds; loaded instances take
     * it from the first column of the row.
     */
    public short m_CabinetId;
    public String m_CabinetName;
    public String m_CabinetSite;
	
    /**
     * Created once when the class initializes. Integer.parseInt throws if NoOfConn or TimeOut is
     * missing or not numeric, which makes the class fail to initialize; only Debug has a default,
     * "0".
     */
    public static EWConnectionManager ConnManager = new EWConnectionManager( EWSessionBean.getIniValue("Driver"),
                                                                             EWSessionBean.getIniValue("DriverUrl"),
                                                                             Integer.parseInt(EWSessionBean.getIniValue("NoOfConn")),
                                                                             Integer.parseInt(EWSessionBean.getIniValue("TimeOut")),
                                                                             EWSessionBean.getIniValue("UserName"),
                                                                             EWSessionBean.getIniValue("Password"),
                                                                             EWSessionBean.getIniValue("DatabaseName"),
                                                                             Integer.parseInt(EWSessionBean.getIniValue("Debug","0")),
                                                                             EWSessionBean.getIniValue("DatabaseType"));
	
    /**
     * Used by the static readers below. A null name or site becomes "" and other values are
     * trimmed, so a stored site of "Main  " becomes "Main".
     */
    EWMapCabinet( short cabinetId, String cabinetName, String cabinetSite )
    {
        m_CabinetId = cabinetId;
        m_CabinetName = (cabinetName == null) ? "" : cabinetName.trim();
        m_CabinetSite = (cabinetSite == null) ? "" : cabinetSite.trim();
    }
    public EWMapCabinet()
    {
        m_CabinetId = 0;
        m_CabinetName = "";
        m_CabinetSite = "";
    }
    /**
     * The match on "POSTGRES" ignores case. Any other value, or a missing DatabaseType setting,
     * falls through to the general callable-statement path.
     */
    public void registerCabinet() throws EWException
    {
        String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
	if(strDataBaseType != null)
	{
            if("POSTGRES".equalsIgnoreCase(strDataBaseType))
            {
                registerCabinetPostGres();
                return;
            }
            registerCabinetGeneral();
            return;
        }
        registerCabinetGeneral();
    }
    
    /**
     * Expects m_CabinetName to be set. On success it overwrites m_CabinetId, and it may pad
     * m_CabinetSite in place.
     */
    public void registerCabinetPostGres() throws EWException
    {
        EWNewConnection userConn = null;
        PreparedStatement pstmt  = null;
        String strTemp = "";
        try
        {
            try
            {
                userConn = (EWNewConnection) ConnManager.getNConnection("EWMapCabinet : registerCabinetPostGres()");
                pstmt = userConn.conn.prepareStatement("select NDRegisterCabinet(?,?)");
                pstmt.setString(1, m_CabinetName);
                // Pads the site to at least two characters: "" becomes two spaces, "A" becomes "A
                // ", and "AB" or longer is sent unchanged.
                if(m_CabinetSite == null || m_CabinetSite.length() == 0)
                {
                    m_CabinetSite = "  " ;
	        }
                else if(m_CabinetSite.length() == 1)
                {
                    m_CabinetSite = m_CabinetSite + " ";
                }
                pstmt.setString(2, m_CabinetSite);
                pstmt.execute();
                ResultSet rs = pstmt.getResultSet();
                if(rs != null)
                {
                    if(rs.next())
                        strTemp = rs.getString(1);
                }
                // The single result column holds fields separated by char 255: a status code, then
                // the new id. For the text 0, char 255, 7, char 255, status parses to 0 and
                // m_CabinetId becomes 7.
                int pos = strTemp.indexOf((char)255);
                int status = Integer.parseInt(strTemp.substring(0,pos));
                // A nonzero status is turned into user-facing text through the session message
                // table, and the id is not read.
                if(status != 0)
                    throw new EWException( EWSessionBean.getMessage(status) );
                strTemp = strTemp.substring(pos+1);
                pos = strTemp.indexOf((char)255);
                // The id field must fit a short, or the NumberFormatException below is rethrown as
                // an EWException.
                m_CabinetId = Short.parseShort(strTemp.substring(0,pos));
            }
            catch (SQLException sqle)
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
            catch (NumberFormatException nfe)
            {
                nfe.printStackTrace();
                throw new EWException( nfe.getMessage() );
            }
        }
        finally
        {
            // Runs on both success and failure. The statement is closed before the connection goes
            // back to the manager.
            try 
            {
                if(pstmt != null)
                {
                    pstmt.close();
                }
                ConnManager.freeNConnection(userConn);
                userConn = null;
            } 
            catch (SQLException sqle) 
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
    }
    
    /**
     * Parameters 1 and 2 carry name and site. Output 3 returns a status, where 0 means success,
     * and output 4 returns the new cabinet id.
     */
    public void registerCabinetGeneral() throws EWException
    {
        EWNewConnection userConn = null;
        CallableStatement cstmt  = null;
        try
        {
            try
            {
                userConn = (EWNewConnection) ConnManager.getNConnection("EWMapCabinet : registerCabinet()");
                cstmt = userConn.conn.prepareCall("{call NDRegisterCabinet(?,?,?,?)}");
                // This check comes after a connection is taken, so the finally block still returns
                // that connection when it fails.
                if( (m_CabinetName == null) || (m_CabinetSite == null) )
                    throw new EWException( "Invalid Parameters." );

                EWUtility.setJdbc20String( cstmt, 1, m_CabinetName );

                // Same two-character padding as the Postgres path, and it also updates the
                // instance field.
                if(m_CabinetSite.length() == 0)
                    m_CabinetSite = "  ";
                else if(m_CabinetSite.length() == 1)
                    m_CabinetSite = m_CabinetSite + " ";

                cstmt.setString(2,m_CabinetSite);
                cstmt.registerOutParameter(3, Types.INTEGER);
                cstmt.registerOutParameter(4, Types.INTEGER);
                cstmt.execute();
                // Any nonzero status becomes an EWException carrying the mapped message, and
                // m_CabinetId keeps its previous value.
                int x = cstmt.getInt(3);
                if(x != 0)
                    throw new EWException( EWSessionBean.getMessage(x) );
                // The id was registered as an INTEGER output but is read as a short, matching the
                // field type.
                m_CabinetId = cstmt.getShort(4);
            }
            catch (SQLException sqle)
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
        finally
        {
            try 
            {
                if(cstmt != null)
                {
                    cstmt.close();
                }
                ConnManager.freeNConnection(userConn);
                userConn = null;
            } 
            catch (SQLException sqle) 
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
    }
	
    /**
     * Returns a Vector of EWMapCabinet objects, one per row in result order. An empty table yields
     * an empty Vector, never null.
     */
    public static Vector getCabinetList() throws EWException
    {
        EWNewConnection userConn = null;
        Vector cabinets			 = new Vector();
        String queryStr			 = null;
        Statement stmt			 = null;
       
        try
        {
            try
            {
                userConn = (EWNewConnection) ConnManager.getNConnection("EWMapCabinet : getCabinetList()");
                // Columns are read by position, so the table's first three columns must be id,
                // name and site in that order.
                queryStr = "select * from NDCabinet";
                stmt     = userConn.conn.createStatement();
                ResultSet rs = stmt.executeQuery( queryStr );
                while( rs.next() ) 
                {
                    short tempCabinetId  	= rs.getShort(1);
                    String tempCabinetName 	= rs.getString(2);
                    String tempCabinetSite  = rs.getString(3);
                    
                    // The package-private constructor trims the name and site and replaces nulls
                    // with "", so callers never see null fields.
                    EWMapCabinet ew = new EWMapCabinet(tempCabinetId, tempCabinetName, tempCabinetSite);	
                    cabinets.addElement(ew);
                }        
            }
            catch (SQLException sqle)
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
        finally
        {
            try 
            {
                if(stmt != null)
                {
                    stmt.close();
                }
                ConnManager.freeNConnection(userConn);
                userConn = null;
            } 
            catch (SQLException sqle) 
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
        return cabinets;
    }
    
    /**
     * Returns null when no row has this index. If several rows match, each replaces the last, so
     * the final row wins.
     */
    public static EWMapCabinet getCabinetProperty(short nCabinetId) throws EWException 
    {
        EWNewConnection userConn 	= null;
        EWMapCabinet mapCabinet  	= null;
        String queryStr 		 	= null;
        Statement stmt			 	= null;
        
        try
        {
            try
            {
                userConn = (EWNewConnection) ConnManager.getNConnection("EWMapCabinet : getCabinetProperty()");
                // The id is concatenated as a number, so the query text for id 5 is select * from
                // NDCabinet WHERE CabinetIndex = 5.
                queryStr = "select * from NDCabinet WHERE CabinetIndex = " + nCabinetId;
                stmt     = userConn.conn.createStatement();
                ResultSet rs = stmt.executeQuery( queryStr );
                while( rs.next() ) 
                {
                    short tempCabinetId  	= rs.getShort(1);
                    String tempCabinetName 	= rs.getString(2);
                    String tempCabinetSite	= rs.getString(3);
                    mapCabinet 	= new EWMapCabinet(tempCabinetId, tempCabinetName, tempCabinetSite);	
                }        
            }
            catch (SQLException sqle)
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
        finally
        {
            // Same cleanup order as the other readers: close the statement, then free the
            // connection.
            try 
            {
                if(stmt != null)
                {
                    stmt.close();
                }
                ConnManager.freeNConnection(userConn);
                userConn = null;
            } 
            catch (SQLException sqle) 
            {
                sqle.printStackTrace();
                throw new EWException( sqle.getMessage() );
            }
        }
        return mapCabinet;
    }
}
