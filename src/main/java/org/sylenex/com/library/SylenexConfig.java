package org.sylenex.com.library;

/**
 * The publisher server's addresses. The base comes from the defaultUrl setting, which points at
 * the publisher server; callers post their parameters to these addresses as a form body.
 */
public class SylenexConfig {

	public static String login_Url;
	public static String forgotPass_Url;
	public static String changePass_Url;
	public static String downloadCover_Url;
	public static String downloadPdf_Url;

	public static void setServer(String baseUrl) {
		// No separator is added between the base and these names, so the base must end with its
		// own slash to act as a folder.
		login_Url = baseUrl + "login?";
		forgotPass_Url = baseUrl + "forgot?";
		changePass_Url = baseUrl + "changepass?";
		downloadCover_Url = baseUrl + "covers?";
		downloadPdf_Url = baseUrl + "issue?";
	}
}
