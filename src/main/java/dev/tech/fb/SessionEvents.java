/*
 * Static registry of auth and logout listeners. LoginButton calls the on* methods, and each one
 * forwards its event to every listener of its kind in the order they were added. The lists are
 * static, so a listener stays registered until it is removed.
 */
package dev.tech.fb;

import java.util.ArrayList;

/**
 * Tells the registered listeners when a Facebook sign-in succeeds or fails and when a sign-out
 * begins and ends.
 */
public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	/**
	 * These are plain ArrayLists: a listener added twice gets each event twice, and adding or
	 * removing a listener inside a callback during the loop throws
	 * ConcurrentModificationException.
	 */
	private static ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}
}
