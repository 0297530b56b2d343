/*
 * Declares shared string constants, inherited by every implementing class such as DTD.
 */
package dev.tech.gpsharelibs;

public interface IDevTech {

	public static final String PERSON_ID = "personId";

	public static final String PROPERTY_REG_ID = "registration_id";

	public static final String GPSHARE_FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

}
