package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.HashMap;

public class ViewerType {
	
	public String getViewerType(String docExt,String docType){
		String documentExt = "";
		String viewerList = "";
		String supportedDocExtList = "";
		String viewerType = "";
		String[] viewerListArr = null;
		String[] supportedDocExtArr = null;
		documentExt = docExt;
		HashMap viewerMap = new HashMap();
		viewerList = EWSessionBean.getIniValue("viewer","NEWGENViewer");
		// A list with no comma is treated as one viewer in the else branch, which builds the map
		// the same way.
		if(viewerList.indexOf(",") != -1){
			viewerListArr = viewerList.split(",");
			for(int i=0;i<viewerListArr.length;i++){
				supportedDocExtList = EWSessionBean.getIniValue(viewerListArr[i],"NoSupport");
				if(supportedDocExtList.indexOf(",") != -1){
					supportedDocExtArr = supportedDocExtList.split(",");
					for(int j=0;j<supportedDocExtArr.length;j++){
						// Later viewers overwrite earlier ones for a shared extension: if A lists
						// tif,pdf and B lists pdf, then pdf maps to B.
						viewerMap.put(supportedDocExtArr[j],viewerListArr[i]);
					}
				}else{
					// A lone entry of all, in any case, returns this viewer at once for every
					// extension, so later viewers and the mappings built so far are ignored.
					if(supportedDocExtList.equalsIgnoreCase("all")){
						return viewerListArr[i];
					}else{
						viewerMap.put(supportedDocExtList,viewerListArr[i]);
					}
				}
			}
		}else{
			supportedDocExtList = EWSessionBean.getIniValue(viewerList,"NoSupport");
			if(supportedDocExtList.indexOf(",") != -1){
				supportedDocExtArr = supportedDocExtList.split(",");
				for(int j=0;j<supportedDocExtArr.length;j++){
					viewerMap.put(supportedDocExtArr[j],viewerList);
				}
			}else{
				if(supportedDocExtList.equalsIgnoreCase("all")){
					return viewerList;
				}else{
					viewerMap.put(supportedDocExtList,viewerList);
				}
			}
		}
		viewerType = (String)viewerMap.get(documentExt);
		if(viewerType == null && docType.equalsIgnoreCase("I")){
			viewerType = "docviewapl_main";
		}else if(viewerType == null && docType.equalsIgnoreCase("N")) {
			viewerType = "nonimagedocview_main";
		}
		
		return viewerType;
	}		
}
