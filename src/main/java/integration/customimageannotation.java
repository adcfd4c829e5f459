/*
 * Receives annotation text posted by a client and saves it as image annotations on a document.
 * service parses key=value pairs, separated by '&', from the path info. saveAnnotation then reads
 * the request body and splits it into numbered "[GroupN]" sections. For each group it looks up the
 * access type, wraps the group in an XML fragment, and submits all groups in one set-annotations
 * call. Any exception becomes HTTP 500, and a successful save is followed by a document-property
 * request.
 */
package integration;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet that overrides service, so every HTTP method on this mapping is handled the same way.
 */
public class customimageannotation extends HttpServlet 
{
	
	private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");
	

	public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException,java.io.IOException 
	{
			// Path info must be present. "/CabinetName=c&DocId=5" loses its leading slash and
			// yields two table entries; a null value throws before the try block.
			String pathInfo = request.getPathInfo();
			pathInfo = pathInfo.substring(1);
			Hashtable parameters = new Hashtable();
			getHashtable( parameters, pathInfo, "&" );
			
			try
			{
					// Any exception, including a missing file, is logged at debug level and
					// answered with HTTP 500.
					saveAnnotation( request, response, parameters );
			
			}
			catch( java.io.FileNotFoundException fileNotFound )
			{
				webExceptionLog.debug( "", fileNotFound );
				response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			}
			catch( Exception e )
			{
				webExceptionLog.debug( "", e );
				response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			}
			finally 
			{
				parameters = null;
			}
			
	}
	
	private void saveAnnotation( HttpServletRequest request, HttpServletResponse response, Hashtable parameters ) throws java.io.IOException
	{
		String jtsIp = "";
		String docId = "";
		String pageNo = "";
		String cabinetName = "";
		String userDbId = "";
		String encoding = "";
		boolean isJ2ee = false;
		request.getSession( true );
		// The encoding is fixed to ISO-8859-1 for reading the body and for the response content
		// type.
		encoding = "ISO-8859-1";
		request.setCharacterEncoding( encoding );
		response.setContentType("text/html;charset=" + encoding);
		// Only the host part of the cabinet lookup string is used; the port is fixed below.
		jtsIp = oautility.getODJTSInfoFromIni( ( String )parameters.get( "CabinetName" ) ).split( "#" )[0];
		docId = ( String )parameters.get( "DocId" );
		pageNo = ( String )parameters.get( "PageNo" );
		cabinetName = ( String )parameters.get( "CabinetName" );
		userDbId = ( String )parameters.get( "UserDbId" );

        String iitJ2ee = ( String )parameters.get( "J2EE" );
		// The J2EE key is required in the path info, because a missing value throws here.
		if ( iitJ2ee.equals("1") )
             isJ2ee = true;

        short jtsPort = (short)3333;

		DMSInputXml ipMsg = new DMSInputXml();
        String m_sInputXml = "";
        String m_sOutputXml = "";
        DMSXmlResponse docPropXml = null;

		// The body is read line by line and rejoined with "\n", so the original line endings are
		// lost.
		BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(),encoding));
		StringBuffer outBuffer = new StringBuffer();
		String line = in.readLine();
		while (line != null) 
		 {
			 outBuffer.append( line + "\n" );
			 line = in.readLine();
	  	}
		line = null;
		in.close();
		in = null;
		String wcData = outBuffer.toString();
		outBuffer = null;
		// The group count is the text between "TotalGroups=" and the first "[Group". For example,
		// "TotalGroups=2\n[Group1]" gives "2".
		String toFindStr = "TotalGroups=";
		int fromIndex = wcData.indexOf( toFindStr );
		fromIndex = fromIndex + toFindStr.length();
		toFindStr = "[Group";	
		int toIndex = wcData.indexOf( toFindStr );
		StringBuffer annotData = new StringBuffer();
		// When "[Group" is absent or at position 0, only the page number, a limit count and a
		// version number are sent.
		if( toIndex > 0 )
		{
			String noOfGroupStr = wcData.substring( fromIndex, toIndex );
			int noOfGroup = 0;
			try
			{
				noOfGroup = Integer.parseInt( noOfGroupStr.trim() );
			}
			catch( Exception exc )
			{
				// An unparseable count becomes 0, so no groups are appended and an empty
				// annotation list is sent.
				noOfGroup = 0;
			}	
			// Group i spans from "[Groupi]" to "[Groupi+1]". wcData is cut to start at the next
			// group so the following search finds it, and the last group takes the rest of the
			// text.
			for( int i=1; i<=noOfGroup;i++)
			{
				annotData.append("<AnnotationGroup>" );
				toFindStr = "[Group" + i + "]";
				toIndex = wcData.indexOf( toFindStr );
				toFindStr = "[Group" + (i+1) + "]";
				int grpFromIndex = wcData.indexOf( toFindStr );
				String myWcData = "";
				if( grpFromIndex > 0 )
				{
					myWcData = wcData.substring( toIndex, grpFromIndex );
					wcData = wcData.substring( grpFromIndex );
				}
				else
				{
					myWcData = wcData;
				}
				
				// The group name is the text between "Name=" and "LoginUserRights=".
				toFindStr = "Name=";
				fromIndex = myWcData.indexOf( toFindStr );
				fromIndex = fromIndex + toFindStr.length();
				toIndex = myWcData.indexOf( "LoginUserRights=" );
				String annotGrpName = myWcData.substring( fromIndex, toIndex );
				
				// The group index runs up to the "[<name>AnnotationHeader]" marker. toIndex and
				// toFindStr keep pointing at that marker for the buffer extraction below.
				toFindStr = "AnnotationGroupIndex=";
				fromIndex = myWcData.indexOf( toFindStr );
				fromIndex = fromIndex + toFindStr.length();
				toFindStr = "[" + annotGrpName.trim() + "AnnotationHeader]";
				toIndex = myWcData.indexOf( toFindStr );
				String annotGrpIndex = myWcData.substring( fromIndex, toIndex );
				String annotGrpAccessType = "I";
				// for group index 0 no group properties are fetched and the access type stays "I"
				if( !annotGrpIndex.trim().equals("0") )
				{
					// For a nonzero index, the group's properties are requested and their
					// AccessType replaces the default.
					m_sInputXml = ipMsg.getGetAnnotationGroupPropertyXml( cabinetName, userDbId, null, null, annotGrpIndex.trim() );
					String m_sOutputXml1 = "";
					if( !isJ2ee )
					   m_sOutputXml1 = DMSCallBroker.execute(m_sInputXml, jtsIp, jtsPort,0);
                    else
					   m_sOutputXml1 = DMSCallBroker.execute(m_sInputXml, jtsIp, jtsPort, "",1,true);
					DMSXmlResponse annotXmlResponse = new DMSXmlResponse( m_sOutputXml1 );
					annotGrpAccessType = annotXmlResponse.getVal("AccessType");
				}
				annotData.append("<AccessType>"+annotGrpAccessType+"</AccessType>");
			
			
				// Everything after the header marker is the annotation buffer.
				toIndex = toIndex + toFindStr.length();
				myWcData = myWcData.substring( toIndex );
				// Bare "\n" line endings are converted to "\r\n", but only when the buffer
				// contains no "\r\n" already.
				if( myWcData.indexOf("\r\n") == -1 )
				{
					myWcData = Replace(myWcData,"\n","\r\n");
				}

		
				// The group index, the group name and the buffer are XML-escaped before being
				// embedded in the fragment.
				annotData.append("<AnnotGroupIndex>"+escapeXml(annotGrpIndex.trim())+"</AnnotGroupIndex>");
                annotData.append("<AnnotGroupName>"+escapeXml(annotGrpName.trim())+"</AnnotGroupName>");
                annotData.append("<AnnotationType>A</AnnotationType>");
                annotData.append("<PageNo>"+pageNo+"</PageNo>");
                annotData.append("<SupAutoVersion>Y</SupAutoVersion>");

                annotData.append("<CreationDateTime> </CreationDateTime>");
				annotData.append("<AnnotationBuffer>"+escapeXml(myWcData)+"</AnnotationBuffer>");
				annotData.append("</AnnotationGroup>");
			}
		
		
		}
		else
		{
				annotData.append("<PageNo>"+pageNo+"</PageNo>");
                annotData.append("<LimitCount>100</LimitCount>");
                annotData.append("<VersionNo>0.01</VersionNo>");

			
		}

		// All groups are sent in one set-annotations call, with surrounding whitespace trimmed.
		m_sInputXml = ipMsg.getSetImageAnnotationsXml( cabinetName, userDbId, docId, annotData.toString().trim() );

        if( !isJ2ee )
		   m_sOutputXml = DMSCallBroker.execute(m_sInputXml, jtsIp, jtsPort,0);
		else
		   m_sOutputXml = DMSCallBroker.execute(m_sInputXml, jtsIp, jtsPort, "",1,true);
 		annotData = null;
		 
		docPropXml = new DMSXmlResponse( m_sOutputXml );
		// Status "0" means the save succeeded, and the document's properties are then fetched. Any
		// other status becomes HTTP 500.
		if( docPropXml.getVal("Status").equals("0") )
		{
			m_sInputXml = ipMsg.getGetDocumentPropertyXml( cabinetName, userDbId, null, docId, "N", null );
			String m_sOutputXml1 = "";
			if( !isJ2ee )
			    m_sOutputXml1 = DMSCallBroker.execute(m_sInputXml, jtsIp, jtsPort,0);
            else
			    m_sOutputXml1 = DMSCallBroker.execute(m_sInputXml, jtsIp, jtsPort, "",1,true);
			DMSXmlResponse docPropXml1 = new DMSXmlResponse( m_sOutputXml1 );
			String docName = docPropXml1.getVal("DocumentName");
			docPropXml1 = null;
		}
		else
			response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		docPropXml = null;

		

	}
	

	/**
	 * Escapes '&' first, so the entities added for '<' and '>' are not escaped a second time. For
	 * example, "a<b&c" becomes "a&lt;b&amp;c". A null input is returned unchanged.
	 */
	private String escapeXml( String s )
	{
		if( s == null )
			return s;
		return Replace( Replace( Replace( s, "&", "&amp;" ), "<", "&lt;" ), ">", "&gt;" );
	}

	/**
	 * Each '&'-separated token is split on '='. A token with no value throws
	 * NoSuchElementException, "A=1=2" stores only "1", and a repeated key keeps its last value.
	 */
	private void getHashtable( Hashtable hash, String str, String token )
	{
		StringTokenizer strTok = new StringTokenizer( str, token );
		StringTokenizer strTok2 = null;
		String key = null;

		while( strTok.hasMoreElements() )
		{
			key = strTok.nextToken();
			strTok2 = new StringTokenizer( key, "=" );
			hash.put( strTok2.nextToken(), strTok2.nextToken() );
		}
		strTok = null;
		strTok2 = null;

	}

	
 /**
  * After each replacement, the search resumes past the inserted text, so a replacement that
  * contains old is not matched again. For example, Replace("a\nb", "\n", "\r\n") gives "a\r\nb".
  */
 public String Replace(String str, String old, String rep)
    {
        String begin = "";
        String end = "";
        int pos = 0;
        do
        {
            pos = str.indexOf(old, pos);
            begin = null;
            end = null;
            if(pos != -1)
            {
                begin = str.substring(0, pos);
                end = str.substring(pos + old.length());
                str = begin;
                str = str + rep;
                str = str + end;
                pos += rep.length();
            }
        } while(pos != -1);
        return str;
    }
}
