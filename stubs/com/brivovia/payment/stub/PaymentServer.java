/*
 * Serves one JSON endpoint on a free loopback port. action=init returns the pay types set for the
 * country code, or an empty list if none were set. action=query counts each lookup and reports
 * status 1 only for orders passed to markPaid, and 0 otherwise. Any other request gets 400.
 */
package com.brivovia.payment.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for the payment (billing) server behind PaymentConfig.PAYMENT_API_URL, which is
 * not rebuilt. It listens on loopback; the SDK's "api_url" init option points at url(). It answers
 * "action=init&amp;country=MCC" with the pay types it was given for that country, and
 * "action=query&amp;trade_id=ID" with the order's status: 0, unpaid, unless markPaid was called
 * for that order, then 1.
 */
public class PaymentServer {
	private static final String PATH = "/sdk/api.htm";

	private final HttpServer server;
	private final Map<String, JSONArray> payTypes = new ConcurrentHashMap<String, JSONArray>();
	private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> queries = new ConcurrentHashMap<String, Integer>();

	private PaymentServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public static PaymentServer start() throws IOException {
		PaymentServer paymentServer = new PaymentServer();
		paymentServer.server.start();
		return paymentServer;
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + PATH;
	}

	public void setPayTypes(int mccCode, JSONArray types) {
		payTypes.put(String.valueOf(mccCode), types);
	}

	public void markPaid(String tradeId) {
		paidOrders.add(tradeId);
	}

	/** How often the order's status was asked for. */
	public int queryCount(String tradeId) {
		Integer count = queries.get(tradeId);
		return (count == null) ? 0 : count;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		int status = 200;
		JSONObject body = new JSONObject();
		try {
			if ("init".equals(params.get("action"))) {
				JSONArray types = payTypes.get(String.valueOf(params.get("country")));
				body.put("pay_info", new JSONObject().put("pay_types", (types == null) ? new JSONArray() : types));
			} else if ("query".equals(params.get("action")) && params.containsKey("trade_id")) {
				String tradeId = params.get("trade_id");
				queries.merge(tradeId, 1, Integer::sum);
				body.put("trade_id", tradeId).put("status", paidOrders.contains(tradeId) ? 1 : 0);
			} else {
				status = 400;
				body.put("error", "unknown request");
			}
		} catch (JSONException e) {
			status = 500;
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
