/*
 * Typed Parse subclass for the "Comment" class, linking a message text to its sender user and to
 * the Duby object it belongs to, through plain put and get calls on fixed keys.
 */
package com.evdedor.android.models.others;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Class for Comment Node
 */
@ParseClassName("Comment")
public class Comment extends ParseObject {

	public Comment() {
		super();
	}

	public void setDuby(ParseObject duby) {
		put("duby", duby);
	}

	public ParseObject getDuby() {
		return getParseObject("duby");
	}

	public void setSender(ParseUser sender) {
		put("sender", sender);
	}

	public ParseUser getSender() {
		return getParseUser("sender");
	}

	public void setMessage(String message) {
		put("message", message);
	}

	public String getMessage() {
		return getString("message");
	}
}
