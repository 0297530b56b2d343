/*
 * Mutable bean for a person's id, names, Facebook id, email, password, phone and picture URL.
 * GRegister fills it for createUser, and getPeronsIdViaFbId fills the id, full name and picture
 * from the server. Fields that are never set stay null, and post sends them as empty values.
 */
package dev.tech.util;

/**
 * A GPShare person: what createUser sends and the Facebook id lookup returns.
 */
public class AuthOb {

	private String personId;
	/**
	 * Filled only by the Facebook-id lookup; GRegister builds the full name itself instead.
	 */
	private String firstLastName;
	private String fbId;
	/**
	 * GRegister stores the encrypted email here, and this value is what it later saves to
	 * preferences.
	 */
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String fbImageUrl;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getFirstLastName() {
		return firstLastName;
	}

	public void setFirstLastName(String firstLastName) {
		this.firstLastName = firstLastName;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getFbImageUrl() {
		return fbImageUrl;
	}

	public void setFbImageUrl(String fbImageUrl) {
		this.fbImageUrl = fbImageUrl;
	}
}
