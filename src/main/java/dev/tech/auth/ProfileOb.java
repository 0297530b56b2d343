/*
 * Holds one person id in a static field shared across the whole process.
 */
package dev.tech.auth;

public class ProfileOb {

	private static String personId;
	public static String getPersonId() {
		return personId;
	}
	public static void setPersonId(String personId) {
		ProfileOb.personId = personId;
	}
}
