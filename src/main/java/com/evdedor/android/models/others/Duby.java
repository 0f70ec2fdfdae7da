/*
 * Typed Parse subclass for the "Duby" class that wraps each column in a getter and setter pair.
 * Values are stored only through put and read back through the matching typed ParseObject getter.
 * Reads never return null for the numeric and boolean fields, because getInt returns 0 and
 * getBoolean returns false when a key is absent. Object and string getters can still return null.
 */
package com.evdedor.android.models.others;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Class for Duby Node
 */
@ParseClassName("Duby")
public class Duby extends ParseObject {

	public Duby() {
		super();
	}

	public Integer getCommentCount() {
		return getInt("commentCount");
	}

	public void setCommentCount(Integer commentCount) {
		put("commentCount", commentCount);
	}

	public ParseFile getContent() {
		return getParseFile("content");
	}

	public void setContent(ParseFile content) {
		put("content", content);
	}

	/**
	 * The author is stored under the "createdBy" key, so queries must use that name rather than
	 * "author".
	 */
	public ParseUser getAuthor() {
		return getParseUser("createdBy");
	}

	public void setAuthor(ParseUser author) {
		put("createdBy", author);
	}

	public String getDescription() {
		return getString("description");
	}

	public void setDescription(String description) {
		put("description", description);
	}

	public Boolean getFeatured() {
		return getBoolean("featured");
	}

	public void setFeatured(Boolean featured) {
		put("featured", featured);
	}

	public Boolean getIsVideo() {
		return getBoolean("isVideo");
	}

	public void setIsVideo(Boolean isVideo) {
		put("isVideo", isVideo);
	}

	public String getLocation() {
		return getString("location");
	}

	public void setLocation(String location) {
		put("location", location);
	}

	public Integer getNumUsersSharedTo() {
		return getInt("numUsersSharedTo");
	}

	public void setNumUsersSharedTo(Integer numUsersSharedTo) {
		put("numUsersSharedTo", numUsersSharedTo);
	}

	public Integer getShareCount() {
		return getInt("shareCount");
	}

	public void setShareCount(Integer shareCount) {
		put("shareCount", shareCount);
	}
}
