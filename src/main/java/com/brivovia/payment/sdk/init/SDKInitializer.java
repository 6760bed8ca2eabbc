/*
 * init needs GlobalData.country. It sends action=init with that country's MCC code through callApi
 * and parses the answer into a Config stored in GlobalData.config. Failures become SDKError codes:
 * 4201 for no country, 4202 for a network or HTTP failure, and 4203 for a body that does not parse
 * as the expected JSON. callApi is also the transport OrderQueryService uses for its status
 * queries.
 */
package com.brivovia.payment.sdk.init;

import com.brivovia.payment.config.PaymentConfig;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;
import com.brivovia.payment.sdk.model.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the chosen country's pay types from the payment server into GlobalData.config.
 */
public class SDKInitializer {
	private static final String TAG = "SDKInitializer";
	/**
	 * Used for both the connect and the read, so a silent server fails a call after about 15 s in
	 * each phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	public static void init() throws SDKError {
		if (GlobalData.country == null)
			throw new SDKError("No country chosen!", 4201);
		try {
			JSONObject answer = callApi("action=init&country=" + GlobalData.country.getCode());
			// config is assigned only after the whole answer parses, so a bad answer leaves the
			// previous config in place.
			GlobalData.config = new Config(answer);
			Logger.info(TAG, GlobalData.config.getPayInfo().getPayTypes().size() + " pay types for "
				+ GlobalData.country.getName());
		} catch (IOException e) {
			throw new SDKError("Payment server did not answer: " + e.getMessage(), 4202);
		} catch (JSONException e) {
			throw new SDKError("Payment server gave a bad answer: " + e.getMessage(), 4203);
		}
	}

	/**
	 * One GET to the payment server, the "api_url" init option or else PaymentConfig's, with the
	 * given query string; its answer is a JSON object.
	 */
	public static JSONObject callApi(String query) throws IOException, JSONException {
		Object apiUrl = GlobalData.initOptions.get("api_url");
		if (apiUrl == null) {
			// The query is appended after a '?', so for example action=init&country=520 is added
			// to whichever endpoint is chosen here.
			apiUrl = PaymentConfig.PAYMENT_API_URL;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + "?" + query).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// Any status other than 200 becomes an IOException, which init reports as 4202.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			// readLine drops the line breaks, which JSON does not need between tokens.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return new JSONObject(body.toString());
		} finally {
			// Runs on success and on every exception path, so the connection is always released.
			connection.disconnect();
		}
	}
}
