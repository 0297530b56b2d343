/*
 * Immutable value with a user's id, full name and picture URL, as read from one element of the
 * login answer; it is set once in the constructor and has no setters.
 */
package dev.tech.util;

/**
 * A GPShare user as the login answer gives it.
 */
public class aUser {

	private String personId;
	private String firstLastName;
	private String profilePicUrl;

	public aUser(String personId, String firstLastName, String profilePicUrl) {
		this.personId = personId;
		this.firstLastName = firstLastName;
		this.profilePicUrl = profilePicUrl;
	}

	public String getPersonId() {
		return personId;
	}

	public String getFirstLastName() {
		return firstLastName;
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}
}
