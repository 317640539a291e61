/*
 * Sends one HTTP request and returns its status and body as a list of strings, and formats the
 * current time with a pattern the caller gives. Both sendHttp overloads open a connection, apply
 * one timeout to connecting and reading, read the body only on status 200, and disconnect in
 * finally. They differ in how body lines are joined and in what they report on failure.
 */
package com.lanrelin.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

	
	   
	/**
	 * On a 200 status the list holds the code and the body with its lines joined; on any other
	 * status, the code and an empty string; after any exception, only "-1".
	 */
	public static List<String> sendHttp(String RequestMethod,
			String Get_URL,
			int timeout,
			int AllResponse
			) {

		List<String> Response = new ArrayList<>();

		HttpURLConnection con = null;
		try {
			URL obj = new URL(Get_URL);

			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod(RequestMethod.toUpperCase());
			con.setRequestProperty("Content-Type", "text/xml");

			// One value in milliseconds bounds both the connect and each read; zero waits without
			// limit.
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setDoOutput(true);

			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Lines are appended with no separator, so a body of "a" and "b" on two lines
				// comes back as "ab".
				try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
					String inputLine;
					StringBuilder response = new StringBuilder();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					};
					Response.add(String.valueOf(responseCode));
					Response.add(response.toString());
				}
				
				
			} else {
				Response.add(String.valueOf(responseCode));
				Response.add("");
				
			}
		} catch (Exception ex) {
			// Clearing drops a status code added before the failure, so the caller gets exactly
			// one element.
			Response.clear();
			Response.add("-1");
		
			return Response;
		} finally {
			// Finally still runs after the catch block returns, so the connection is released on
			// every path.
			if (con != null) {
				con.disconnect();
			}
		}

		return Response;

	}
	
	/**
	 * A new formatter is built per call with the default zone and locale; a bad pattern throws
	 * IllegalArgumentException.
	 */
	public static String getFormattedDateAsString(String format){
        return new SimpleDateFormat(format).format(new Date());
    }
	
	

	/**
	 * Unlike the overload above, this one adds the code first, keeps line breaks, adds the
	 * server's reason phrase on a non-200 status, and on an exception returns "-1" plus the
	 * message.
	 */
	public static List<String> sendHttp(String RequestMethod,
			String Get_URL,
			int timeout
		
			) {

		List<String> Response = new ArrayList<>();

		HttpURLConnection con = null;
		try {
			URL obj = new URL(Get_URL);

			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod(RequestMethod.toUpperCase());
			con.setRequestProperty("Content-Type", "text/xml");

			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setDoOutput(true);

			int responseCode = con.getResponseCode();
			Response.add(String.valueOf(responseCode));
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
					String inputLine;
					StringBuilder response = new StringBuilder();
					int i=0;

					while ((inputLine = in.readLine()) != null) {
						// A newline goes only between lines, so lines "a" and "b" give "a\nb" with
						// no trailing newline.
						if (i != 0) {
							response.append("\n"); 
						}
						response.append(inputLine);
						
						i++;
					};
					
					Response.add(response.toString());
					
				}
				
				
			} else {
				Response.add(con.getResponseMessage());
				
			}
		} catch (Exception ex) {
			Response.clear();
			Response.add("-1");
			// A null message becomes the text "null" rather than a null entry.
			Response.add(String.valueOf(ex.getMessage()));
			return Response;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return Response;

	}

}
