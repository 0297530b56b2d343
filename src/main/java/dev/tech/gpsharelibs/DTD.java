/*
 * Keeps a person's id, email address, full name and profile image URL in static fields, so every
 * caller in the process shares one copy and reads whatever the last setter stored.
 */
package dev.tech.gpsharelibs;

public class DTD implements IDevTech {
	private static String personId;
	private static String emailAddress;
	private static String firstLastName;
	private static String imgProfileUrl;
	public static final String AuthPreferences = "AuthPreferences";

	public static String getPersonId() {
		return personId;
	}

	public static void setPersonId(String personId) {
		DTD.personId = personId;
	}

	public static String getEmailAddress() {
		return emailAddress;
	}

	public static void setEmailAddress(String emailAddress) {
		DTD.emailAddress = emailAddress;
	}

	public static String getFirstLastName() {
		return firstLastName;
	}

	public static void setFirstLastName(String firstLastName) {
		DTD.firstLastName = firstLastName;
	}

	/**
	 * Yields the default image address while the field is null, so callers never get null.
	 */
	public static String getImgProfileUrl() {
		return imgProfileUrl != null ? imgProfileUrl
				: "http://www.mapapp.example/map/images/site/geocam_temp_profile_image.png";
	}

	/**
	 * Null is replaced by the same default here, so the stored field matches what the getter would
	 * return.
	 */
	public static void setImgProfileUrl(String imgProfileUrl) {
		if (imgProfileUrl != null) {
			DTD.imgProfileUrl = imgProfileUrl;
		} else {
			// Fall back to the default profile image
			DTD.imgProfileUrl = "http://www.mapapp.example/map/images/site/geocam_temp_profile_image.png";
		}
	}
}
