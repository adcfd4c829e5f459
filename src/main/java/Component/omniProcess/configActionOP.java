/*
 * Turns the pipe-separated action list in request parameter DDestinationFolderPath into a JSON
 * array with one object per action. initializeObject must run first to capture that parameter, and
 * generateOutputParameterlist builds its result from it alone. generateInputXml separately
 * resolves the System_Criteria folder's index with an immediate service call and leaves a
 * folder-list request in the inherited inputXml.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class configActionOP extends ComponentBase{

	/**
	 * Holds the raw parameter value, which must be present and non-empty: a null value fails at
	 * split, and an empty one yields a single entry without '#'.
	 */
	String DDestinationFolderPath = "";
	
	/**
	 * Holds the entry being parsed and, after the loop, the last entry.
	 */
	String final_DDestinationFolderPath = "";
	
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),"F", "System_Criteria", "0");
		// This call is executed at once because the folder-list request needs the ObjectIndex from
		// its response.
		String FolderIndex = sessionBean.execute(inputXml);
		
		DMSXmlResponse FolderId = new DMSXmlResponse(FolderIndex);
		String FoldIndex = FolderId.getVal("ObjectIndex");
		
		inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),sessionBean.getCurrentDateTime(),FoldIndex, "", "", "100", "2", "Y", "N", "A", null, "W");
	}
	
	public String generateOutputParameterlist() throws Exception {		
		JSONArray jsonArray1 = new JSONArray();
		JSONObject jsonConfigObject = new JSONObject();
		String Action_Type="";
		String Action_Name="";
		String Dataclass_Name="";
		String DCField_Name="";
		String DCField_Value="";
		String DestinationPath="";
		String FileName="";
		String FileName_id="";
		String FileName_type="";
		String FilePartName="";
		String FilePartName_id="";
		String FilePartName_type="";
		String PhysicalCopyOption="";
		
		// The pipe is escaped because split takes a regular expression.
		String []pathList = DDestinationFolderPath.split("\\|");
		for (int i = 0; i < pathList.length; i++)
		{
			// A fresh object per entry keeps each branch's keys apart, even though the local
			// strings carry over between iterations.
			jsonConfigObject = new JSONObject();
			final_DDestinationFolderPath =pathList[i];
			// An entry containing AssignToFilePlan anywhere needs at least nine &-separated parts:
			// parts 0 to 7 are cut before their first '#', and part 8 is kept whole.
			if (final_DDestinationFolderPath.contains("AssignToFilePlan")) 
			{
				String []res = final_DDestinationFolderPath.split("&");
				Action_Name=res[0] ;
				// A part without '#' gives indexOf -1, and substring then throws, which fails the
				// whole request.
				Action_Name=Action_Name.substring(0, Action_Name.indexOf("#"));
				FileName=res[1];
				FileName=FileName.substring(0, FileName.indexOf("#"));
				FileName_id=res[2];
				FileName_id=FileName_id.substring(0, FileName_id.indexOf("#"));
				FileName_type=res[3] ;
				FileName_type=FileName_type.substring(0, FileName_type.indexOf("#"));
				FilePartName=res[4] ;
				FilePartName=FilePartName.substring(0, FilePartName.indexOf("#"));
				FilePartName_id=res[5] ;
				FilePartName_id=FilePartName_id.substring(0, FilePartName_id.indexOf("#"));
				FilePartName_type=res[6] ;
				FilePartName_type=FilePartName_type.substring(0, FilePartName_type.indexOf("#"));
				PhysicalCopyOption=res[7] ;
				PhysicalCopyOption=PhysicalCopyOption.substring(0, PhysicalCopyOption.indexOf("#"));
				Action_Type=res[8] ;
				jsonConfigObject.put("Action_Name", Action_Name);
				jsonConfigObject.put("FileName", FileName);
				jsonConfigObject.put("FileName_id", FileName_id);
				jsonConfigObject.put("FileName_type", FileName_type);
				jsonConfigObject.put("FilePartName", FilePartName);
				jsonConfigObject.put("FilePartName_id", FilePartName_id);
				jsonConfigObject.put("FilePartName_type", FilePartName_type);
				jsonConfigObject.put("PhysicalCopyOption", PhysicalCopyOption);
				jsonConfigObject.put("Action_Type", Action_Type);
				jsonArray1.put(jsonConfigObject);
			}
			else 
			{
				// Other entries need at least six parts; parts 3 (DCField_Value) and 5
				// (DestinationPath) are kept whole and the rest are cut at '#'. For example,
				// Move#a&DC#b&F#c&V&Copy#d&/x/y gives Move, DC, F, V, Copy and /x/y.
				String []res = final_DDestinationFolderPath.split("&");
				Action_Name=res[0] ;
				Action_Name=Action_Name.substring(0, Action_Name.indexOf("#"));
				Dataclass_Name=res[1];
				Dataclass_Name=Dataclass_Name.substring(0, Dataclass_Name.indexOf("#"));
				DCField_Name=res[2];
				DCField_Name=DCField_Name.substring(0, DCField_Name.indexOf("#"));
				DCField_Value=res[3] ;
				Action_Type=res[4] ;
				Action_Type=Action_Type.substring(0, Action_Type.indexOf("#"));
				DestinationPath=res[5];
				jsonConfigObject.put("Action_Name", Action_Name);
				jsonConfigObject.put("Dataclass_Name", Dataclass_Name);
				jsonConfigObject.put("DCField_Name", DCField_Name);
				jsonConfigObject.put("DCField_Value", DCField_Value);
				jsonConfigObject.put("Action_Type", Action_Type);
				jsonConfigObject.put("DestinationPath", DestinationPath);
				jsonArray1.put(jsonConfigObject);
			}	
		}
		return jsonArray1.toString();
	}
	
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		DDestinationFolderPath = request.getParameter("DDestinationFolderPath");
	}
}
