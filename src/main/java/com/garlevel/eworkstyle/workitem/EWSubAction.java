/*
 * Holds one action's operation type, parameter, value type and value, and writes them in that
 * fixed order inside an <Action> element; empty fields still produce their open and close tags.
 */
package com.garlevel.eworkstyle.workitem;

public class EWSubAction {
	public String sOperationType = "";
	public String sParameter = "";
	public String sValueType = "";
	public String sValue = "";
	public String toString() {
		String sSubActXml = "";
		sSubActXml = sSubActXml + "<Action><OperationType>";
		sSubActXml = sSubActXml + sOperationType;
		sSubActXml = sSubActXml + "</OperationType><Parameter>";
		sSubActXml = sSubActXml + sParameter;
		sSubActXml = sSubActXml + "</Parameter><ValueType>";
		sSubActXml = sSubActXml + sValueType;
		sSubActXml = sSubActXml + "</ValueType><Value>";
		sSubActXml = sSubActXml + sValue;
		sSubActXml = sSubActXml + "</Value></Action>";
		return sSubActXml;
	}
}
