// Stand-in for com.seclore.fs.helper.enums.ProtectionType of the Seclore FileSecure helper library:
// only the value the callers use.
package com.seclore.fs.helper.enums;

public enum ProtectionType
{
	PROTECT_WITH_HF
}
