/*
 * Holds one user's profile summary as a flat record that the rest of the app reads through its
 * fields. It can be built from a User, from a DBUser or from a raw ParseObject row. Each
 * constructor fills only the fields its source offers, and every other field keeps its
 * initializer. Only the ParseObject constructor sets objectId, daysActive, userPassRate and the
 * two timestamps.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.others.User;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

public class DBUserInfo {

	// Object ID
	public String objectId = "";

	// User ID
	public String userId = "";

	// Username
	public String username = "";

	// Biography
	public String biography = "";

	// Number of active days
	public int daysActive = 0;

	// Number of followers
	public int followersCnt = 0;

	// Number of followings
	public int followingCnt = 0;

	// Number of total reach
	public int totalReachCnt = 0;

	// User's pass rate
	public double userPassRate = 0;

	public int influence = 0;

	// User's location
	public String location = "";

	// User's profile photo url
	public String profilePicUrl = "";

	// Flag for pm disabled or not.
	public Boolean pmDisabled = false;

	// Date created at
	public Date createdAt;

	// Date updated at
	public Date updatedAt;

	/**
	 * None of the constructors here sets lastStoryAt, lastPmAt or lastSharedAt, so they stay null
	 * until code elsewhere assigns them.
	 */
	public Date lastStoryAt;

	public Date lastPmAt;

	public Date lastSharedAt;

	/**
	 * Default Constructor
	 */
	public DBUserInfo() {
	}

	/**
	 * Constructor
	 */
	public DBUserInfo(User parseUser) {
		userId = 				parseUser.getId();
		username = 				parseUser.getUsername();
		biography = 		parseUser.getBiography();
		// The (int) casts narrow the counts that User returns so they fit the int fields.
		followersCnt = (int)	parseUser.getFollowers();
		followingCnt = (int)	parseUser.getFollowing();
		totalReachCnt = (int)	parseUser.getTotalReach();
		influence = 	(int)	parseUser.getInfluence();
		location = 				parseUser.getLocation();
		profilePicUrl = 		parseUser.getProfilePhoto();
	}
	
	/**
	 * Constructor
	 */
	public DBUserInfo(DBUser user) {
		// Copies the DBUser fields straight across without casts, mapping followingsCnt,
		// totalReach and avatarUrl to this class's own field names.
		userId = 	 	user.id;
		username = 	 	user.username;
		biography =  	user.biography;
		followersCnt = 	user.followersCnt;
		followingCnt =  user.followingsCnt;
		totalReachCnt = user.totalReach;
		influence =  	user.influence;
		location = 		user.location;
		profilePicUrl = user.avatarUrl;
	}

	/**
	 * Constructor
	 */
	public DBUserInfo(ParseObject parseObject) {
		objectId = parseObject.getObjectId();
		userId = DBUtils.getSafeString(parseObject, "userId");
		username = DBUtils.getSafeString(parseObject, "username");
		biography = DBUtils.getSafeString(parseObject, "biography");
		// ParseObject.getInt and getDouble return 0 when the key is missing, so absent counts and
		// rates read as zero.
		daysActive = parseObject.getInt("daysActive");
		followersCnt = parseObject.getInt("followersCount");
		followingCnt = parseObject.getInt("followingCount");
		totalReachCnt = parseObject.getInt("totalReach");
		userPassRate = parseObject.getDouble("userPassRate");
		influence = parseObject.getInt("influence");
		location = DBUtils.getSafeString(parseObject, "location");

		// When the row has no profilePicture file, profilePicUrl keeps its empty-string default
		// rather than becoming null.
		ParseFile file = parseObject.getParseFile("profilePicture");
		if (file != null) {
			profilePicUrl = file.getUrl();
		}

		createdAt = parseObject.getCreatedAt();
		updatedAt = parseObject.getUpdatedAt();
	}
}
