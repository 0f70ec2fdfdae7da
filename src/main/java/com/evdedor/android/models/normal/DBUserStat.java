/*
 * Holds one user's statistics row as public fields, copied from a ParseObject in a single
 * constructor. Each int or double field reads its own column, and a missing key yields 0 because
 * ParseObject.getInt and getDouble return 0 in that case. The default constructor leaves every
 * field at its initializer and leaves both timestamps null.
 */
package com.evdedor.android.models.normal;

import com.parse.ParseObject;

import java.util.Date;

public class DBUserStat {

	// Object ID
	public String objectId = "";

	public int autoLocation = 0;
	public int bestDuby = 0;
	public int boost = 0;
	public int daysActive = 0;
	public int influence = 0;
	public int influenceScore = 0;
	public int numComments = 0;
	public int numFollowers = 0;
	public int numFollowings = 0;
	public int numTrending = 0;
	public int profileScore = 0;
	public int totalDubys = 0;
	public int totalReach = 0;
	public double trendRate = 0.0;

	// Date created at
	public Date createdAt;

	// Date updated at
	public Date updatedAt;

	/**
	 * Default Constructor
	 */
	public DBUserStat() {
	}

	/**
	 * Constructor
	 */
	public DBUserStat(ParseObject parseObject) {
		objectId = parseObject.getObjectId();
		autoLocation = parseObject.getInt("autoLocation");
		bestDuby = parseObject.getInt("bestDuby");
		boost = parseObject.getInt("boost");
		daysActive = parseObject.getInt("daysActive");
		influence = parseObject.getInt("influence");
		influenceScore = parseObject.getInt("influenceScore");
		numComments = parseObject.getInt("numComments");
		numFollowers = parseObject.getInt("numFollowers");
		// The column name is singular ("numFollowing"), while the field is plural.
		numFollowings = parseObject.getInt("numFollowing");
		numTrending = parseObject.getInt("numTrending");
		profileScore = parseObject.getInt("profileScore");
		totalDubys = parseObject.getInt("totalDubys");
		totalReach = parseObject.getInt("totalReach");
		trendRate = parseObject.getDouble("trendRate");
		createdAt = parseObject.getCreatedAt();
		updatedAt = parseObject.getUpdatedAt();
	}
}
