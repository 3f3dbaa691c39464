/*
 * Stand-in for the public stock-quote service that QuoteRetriever asks over HTTP, which cannot
 * be reached here; not part of the product. The client reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 */
package quotes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers GET .../quotes.csv?s=SYMBOL with one CSV line, "SYMBOL";"name";last price, from the
 * data file (one "SYMBOL;name;price" line per quote, read again on every request). A symbol
 * that the file lacks gets 404.
 */
public class QuoteServer {

	public static HttpServer start(int port, Path data) throws Exception {
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		srv.createContext("/", ex -> answer(ex, data));
		srv.start();
		return srv;
	}

	private static void answer(HttpExchange ex, Path data) {
		try (ex) {
			String symbol = null;
			String query = ex.getRequestURI().getRawQuery();
			for (String p : query == null ? new String[0] : query.split("&"))
				if (p.startsWith("s="))
					symbol = URLDecoder.decode(p.substring(2), StandardCharsets.UTF_8);
			String line = null;
			for (String l : Files.readAllLines(data)) {
				String[] v = l.split(";");
				if (v.length >= 3 && v[0].trim().equalsIgnoreCase(symbol))
					line = "\"" + v[0].trim() + "\";\"" + v[1].trim() + "\";" + v[2].trim() + "\r\n";
			}
			if (line == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = line.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/csv");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Arguments: port, data file.
	 */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Quote service stand-in on 127.0.0.1:" + args[0]);
	}
}
