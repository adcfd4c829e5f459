/*
 * Holds a dotted build version string, "0" by default, and compares it numerically, segment by
 * segment, against another dotted version.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.Serializable;
import java.util.StringTokenizer;

public class CompareBuildVersion  implements Serializable{

    private String buildVersion="0";

    public CompareBuildVersion() {
    }

    public String getBuildVersion()
    {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion)
    {
        this.buildVersion = buildVersion;
    }

/**
 * Returns true when the stored version is greater than or equal to the argument, and a side with
 * fewer segments counts the missing ones as 0. So "1.2" vs "1.2.0" is true, "1.10" vs "1.9" is
 * true because 10 > 9, and "1.2" vs "1.3" is false. A non-numeric segment throws
 * NumberFormatException.
 */
public boolean isGreaterBuildVersion(String buildVersionToCompare)throws NumberFormatException
{
StringTokenizer st = new StringTokenizer(buildVersion,".");
StringTokenizer st1 = new StringTokenizer(buildVersionToCompare,".");
while((st.hasMoreTokens())||(st1.hasMoreTokens()))
{
int i=0;
int j=0;
if(st.hasMoreTokens()){
i=Integer.parseInt(st.nextToken());
}
if(st1.hasMoreTokens()){
j= Integer.parseInt(st1.nextToken());
}
if(i>j)
return true;
else if(i<j)
return false;
}
return true;
}
}
