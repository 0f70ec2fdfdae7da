/*
 * Mutable holder of one user's profile fields with plain accessors and no checks. Strings that are
 * never set stay null, and counts that are never set stay 0.
 */
package com.evdedor.android.models.others;

/**
 * A user read from the JSON of the older search and passers screens.
 */
public class User {

	private String id;
	private String username;
	private String location;
	private String biography;
	private String profilePicture;
	/**
	 * The counts are longs, while boost below is an int.
	 */
	private long influence;
	private long followers;
	private long following;
	/**
	 * No setter writes this field, so it stays 0 unless the field is assigned directly.
	 */
	private long totalReach;
	private int boost;
	/**
	 * Only a reference is stored, so later withLat or withLon calls on the same LocationGeo also
	 * change this user's location.
	 */
	private LocationGeo locationGeo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	/**
	 * The url stored by setProfilePicture.
	 */
	public String getProfilePhoto() {
		return profilePicture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	public long getInfluence() {
		return influence;
	}

	public void setInfluence(long influence) {
		this.influence = influence;
	}

	public long getFollowers() {
		return followers;
	}

	public void setFollowers(long followers) {
		this.followers = followers;
	}

	/**
	 * No setter: 0 for users built from JSON.
	 */
	public long getFollowing() {
		return following;
	}

	public long getTotalReach() {
		return totalReach;
	}

	public int getBoost() {
		return boost;
	}

	public void setBoost(int boost) {
		this.boost = boost;
	}

	public void setLocationGeo(LocationGeo locationGeo) {
		this.locationGeo = locationGeo;
	}
}
