package com.lorbevex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets an auth token for an account that is not on the device, from the account sign-in service,
 * with the account's email and password.
 */
public class GoogleAuthenticator {

	private static final String LOGIN_URL = "https://www.google.com/accounts/ClientLogin";

	private String email;
	private String password;

	public GoogleAuthenticator(String newEmail, String newPassword)
	{
		email = newEmail;
		password = newPassword;
	}

	/**
	 * Returns the "Auth" line of the service's answer for the service type "ah", or null when the
	 * answer holds none or the request fails.
	 */
	public String GetAuthToken()
	{
		try {
			String body = "accountType=HOSTED_OR_GOOGLE&Email=" + URLEncoder.encode(email, "UTF-8")
					+ "&Passwd=" + URLEncoder.encode(password, "UTF-8") + "&service=ah&source=WordWise";
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
			osw.write(body);
			osw.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Auth=")) {
					reader.close();
					return line.substring(5);
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error getting auth token", e);
		}
		return null;
	}
}
