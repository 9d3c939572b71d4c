/*
 * Stand-ins for the maker's servers, on this machine (stubs/hosts points the paygate's host here):
 * - the update server under /update/ on 127.0.0.1:80: serves the files of a folder (version file, md5.dat,
 *   md5.dat1..N, pages);
 * - the paygate, HTTPS on 127.0.0.1:443 with the build's key (target/paygate.p12, which the JVM trusts):
 *   channels/upmp/pay.php and pay2.php answer a trade number made from the request (refused
 *   without price_id or user_id), channels/alipay/pay_msp.php answers the order info built from the request.
 */
package com.fenratro.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servers {
	/** the update server's folder */
	public static File updateDir;
	private static HttpServer server;

	public static synchronized void start(File folder) throws Exception {
		updateDir = folder;
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/update/", exchange -> {
			File file = new File(updateDir, exchange.getRequestURI().getPath().substring("/update/".length()));
			answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
		server.start();
		HttpsServer paygate = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		paygate.setHttpsConfigurator(new HttpsConfigurator(tls()));
		paygate.createContext("/channels/upmp/", exchange -> {
			Map<String, String> query = query(exchange);
			String price = query.get("price_id"), user = query.get("user_id");
			boolean refused = price == null || user == null;
			String tn = refused ? "" : query.get("channel_id") + "-" + user + "-" + price;
			answer(exchange, 200, ("{\"result\":\"" + (refused ? 0 : 1) + "\",\"extra1\":\"" + tn + "\",\"extra2\":\"\"}").getBytes());
		});
		paygate.createContext("/channels/alipay/pay_msp.php", exchange -> {
			Map<String, String> query = query(exchange);
			String order = "partner=\"paygate\"&out_trade_no=\"" + query.get("user_id") + "-" + query.get("price_id")
					+ "\"&subject=\"price " + query.get("price_id") + "\"&buyer=\"" + query.get("user_name") + "\"";
			answer(exchange, 200, URLEncoder.encode(order, "UTF-8").getBytes());
		});
		paygate.start();
	}

	/** The paygate's key: the keystore that the JVM trusts (javax.net.ssl.trustStore). */
	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
