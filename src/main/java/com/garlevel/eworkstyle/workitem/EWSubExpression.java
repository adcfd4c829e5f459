/*
 * Holds one comparison plus the logical operator that joins it to the next. The comparison is a
 * parameter, operator, value type and value. All five are written in that order inside an
 * <Expression> element, and empty fields still produce their tags.
 */
package com.garlevel.eworkstyle.workitem;

public class EWSubExpression {
	public String sParameter ="";
	public String sOperator = "";
	public String sValueType = "";
	public String sValue = "";
	public String sLogicalOptr = "";
	public String toString() {
		String sSubExpXml = "";
		sSubExpXml = sSubExpXml + "<Expression><Parameter>";
		sSubExpXml = sSubExpXml + sParameter;
		sSubExpXml = sSubExpXml + "</Parameter><Operator>";
		sSubExpXml = sSubExpXml + sOperator;
		sSubExpXml = sSubExpXml + "</Operator><ValueType>";
		sSubExpXml = sSubExpXml + sValueType;
		sSubExpXml = sSubExpXml + "</ValueType><Value>";
		sSubExpXml = sSubExpXml + sValue;
		sSubExpXml = sSubExpXml + "</Value><LogicalOptr>";
		sSubExpXml = sSubExpXml + sLogicalOptr;
		sSubExpXml = sSubExpXml + "</LogicalOptr></Expression>";
		return sSubExpXml;
	}
}
