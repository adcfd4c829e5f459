/*
 * Loads a hook implementation class named in an XML config file and runs it on the caller's XML.
 * readXml reads the whole file and caches the parsed result in a static field shared by every
 * instance. loadHookClass loads that cache on first use and picks the Pre-Hook or Post-Hook
 * section by version. It then instantiates the named class by reflection, wraps the input with
 * appendTag and returns the class's output.
 */
package com.garlevel.omniprocess.main;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omniprocess.implementation.OPAbstractImplementation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class OPLoadImplClass {
    /**
     * Parsed config cache; readXml nulls it first, so a failed read leaves it null.
     */
    private static DMSXmlResponse xmlResp;

    public static void readXml(String configLoc) throws FileNotFoundException, IOException {
        xmlResp = null;
        File config = new File(configLoc);
        StringBuffer sBuffer = new StringBuffer();
        BufferedReader t_reader = null;
        try {
            t_reader = new BufferedReader(new FileReader(config));

            String line = "";
            // Lines are joined with no separator, so line breaks in the file are dropped.
            while((line=t_reader.readLine())!=null) {
                sBuffer.append(line);
            }
            t_reader.close();
        }catch(FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(t_reader != null) {
                try {
                    t_reader.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        DMSXmlResponse xmlRes = new DMSXmlResponse(sBuffer.toString());
        xmlResp = xmlRes;
    }

    //method to call implementation class

    public String loadHookClass(EWSessionBean ewSessionBean, Logger logger, String infoXml, String xmlFile, int version, String stage) throws EWException {
        Object o = null;
        DMSXmlResponse xmlRes = null;
        String className = null;
        try{
            // The file is read only once; while the cache is set, later xmlFile arguments are
            // ignored.
            if(xmlResp==null) {
                OPLoadImplClass.readXml(xmlFile);
            }
            xmlRes = xmlResp;

        }catch(FileNotFoundException e) {

        }catch(IOException e) {

        }
        String OutPutXMl="";
        // Version 1 selects Pre-Hook and 2 selects Post-Hook; any other value keeps the whole
        // config and reads ClassName from its top level.
        if(version==1)
        {
            xmlRes = new DMSXmlResponse(xmlRes.getVal("Pre-Hook"));
        }
        if(version==2)
        {
            xmlRes = new DMSXmlResponse(xmlRes.getVal("Post-Hook"));

        }
        OPAbstractImplementation gwpaClass = null;
        try {
            if(xmlRes!=null)
            {
                className = xmlRes.getVal("ClassName");
            }

            // An empty class name maps to code -8003, an unknown class to -8001, and instantiation
            // or access failure to -8002.
            if("".equalsIgnoreCase(className)) {
                throw new EWException("",-8003);
            }
            o = Class.forName(className).newInstance();
            gwpaClass = (OPAbstractImplementation)o;

        }catch(ClassNotFoundException e) {
            e.printStackTrace();
            EWException b1 = new EWException("",-8001);
            throw b1;
        }catch (InstantiationException e) {

            EWException b1 = new EWException("",-8002);
            throw b1;
        }catch (IllegalAccessException e) {

            EWException b1 = new EWException("",-8002);
            throw b1;
        }

        try {
            // Logger and session are set before executeMethod so the hook can use them while it
            // runs.
            gwpaClass.setLogger(logger);
            gwpaClass.setSessionBean(ewSessionBean);

            infoXml = appendTag(infoXml);

            OutPutXMl = gwpaClass.executeMethod(infoXml,stage);


        }catch(Exception e) {
            e.printStackTrace();
            // EWException is rethrown unchanged; any other exception is wrapped with code -1,
            // keeping its message and cause.
            if(e instanceof EWException) {
                throw (EWException)e;
            }
            throw new EWException(e.getMessage(), -1, e);
        }

        return OutPutXMl;
    }

    //Method for adding tag
    public String appendTag(String infoxml)
    {
        String inputXml="";
        // Input must contain "<NGO", or substring throws; for "<?xml?><NGOX/>" the result is
        // "<?xml?><Hook><InfoXml><NGOX/></InfoXml><Status></Status><Message></Message></Hook>",
        // keeping the prefix outside the wrapper.
        int newTagIndex= infoxml.indexOf("<NGO");
        String FirstNodeTag=infoxml.substring(0, infoxml.indexOf("<NGO"));
        String secondnode=infoxml.substring(newTagIndex);
        inputXml = FirstNodeTag+"<Hook><InfoXml>"+secondnode;
        inputXml = inputXml+"</InfoXml><Status></Status><Message></Message></Hook>";
        return inputXml;
    }
}
