/*
 * Shared integer and letter codes for the mapdb classes. They cover numbered fields of
 * address-book and calendar records, scope and reminder flags, history and fetch selectors, and
 * invitee status letters. Numbering restarts in each group, so ADDBOOK_CABINETID and
 * CALENDAR_USERINDEX are both 2, and a value only has meaning within its own group.
 */
package com.garlevel.eworkstyle.mapdb;

public class EWConstants
{
	/**
	 * Address-book field codes run from 1 to 17 without gaps.
	 */
	public static final int ADDBOOK_CONTACTID = 1;
	public static final int ADDBOOK_CABINETID = 2;
	public static final int ADDBOOK_USERINDEX = 3;
	public static final int ADDBOOK_FIRSTNAME = 4;
	public static final int ADDBOOK_LASTNAME = 5;
	public static final int ADDBOOK_NICKNAME = 6;
	public static final int ADDBOOK_EMAIL = 7;
	public static final int ADDBOOK_PHONE = 8;
	public static final int ADDBOOK_PAGER = 9;
	public static final int ADDBOOK_WEBPAGE = 10;
	public static final int ADDBOOK_ADDRESS = 11;
	public static final int ADDBOOK_SEX = 12;
	public static final int ADDBOOK_BIRTHDATE = 13;
	public static final int ADDBOOK_ORGANIZATION = 14;
	public static final int ADDBOOK_DESIGNATION = 15;
	public static final int ADDBOOK_MOBILENO = 16;
	public static final int ADDBOOK_FULLNAME = 17;
	

	/**
	 * Calendar field codes run from 1 to 11; CABINETID is 1 here but 2 in the address-book group.
	 */
	public static final int CALENDAR_CABINETID = 1;
	public static final int CALENDAR_USERINDEX = 2;
	public static final int CALENDAR_EVENTNAME = 3;
	public static final int CALENDAR_STARTDATE = 4;
	public static final int CALENDAR_ENDDATE = 5;
	public static final int CALENDAR_TYPE = 6;
	public static final int CALENDAR_DURATION = 7;
	public static final int CALENDAR_DESCRIPTION = 8;
	public static final int CALENDAR_PRIORITY = 9;
	public static final int CALENDAR_EVENTSTATUS = 10;
	public static final int CALENDAR_ORGANIZATIONID = 11;


	
	public static final String REM_TRUE="T";
	public static final String REM_FALSE="F";
	public static final String PUBLIC_SCOPE = "S";
	public static final String PRIVATE_SCOPE = "P";
	
    
	public static final int NOT_IN_HISTORY = 0 ;
	public static final int HISTORY = 1;

	public static final int GET_PUBLIC = 0;
	public static final int GET_PRIVATE = 1;
	public static final int GET_ALL = 2;

	public static final int GET_BLOCKED = 0;
	public static final int GET_UNBLOCKED = 1;
	public static final int GET_BOTH = 2;
	public static final int GET_REJECTED =3;

	/**
	 * Invitee status letters; EWInvitee starts new invitees at "D", and its setStatus resets every
	 * invitee of an event whose status is not "O" back to "D".
	 */
	public static final String INVITEE_DEFAULT = "D";
	public static final String INVITEE_ACCEPT = "A";
	public static final String INVITEE_REJECT = "R";
	public static final String INVITEE_ORGANIZER = "O";
}
