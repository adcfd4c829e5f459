package com.garlevel.social.parser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reads a social-message document (a JSON object) for getdocstream, which shows it as a page.
 * The message's fields are the members content, socialSite, senderName, postKey, conversationKey and
 * timeInSeconds of the object; a member the message does not have is given as "".
 */
public class SocialJSONParser
{
	private static final String[] KEYS = { "content", "socialSite", "senderName", "postKey", "conversationKey", "timeInSeconds" };

	public HashMap<String, String> socialMsgForJSON(String jsonString)
	{
		JSONObject message = new JSONObject(jsonString);
		HashMap<String, String> fields = new HashMap<String, String>();
		for (String key : KEYS)
			fields.put(key, message.has(key) && !message.isNull(key) ? String.valueOf(message.get(key)) : "");
		return fields;
	}
}
