// Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver) answering the calls the app makes.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

	public interface Api {
		String handle(Map<String, String> p) throws Exception;
	}

	public final Data data = new Data();
	private final Map<String, Api> apis = new ConcurrentHashMap<String, Api>();
	private final Map<String, Api> pages = new ConcurrentHashMap<String, Api>();
	private HttpServer http;

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.data.base = s.base();
		Accounts.register(s);
		Runs.register(s);
		Feed.register(s);
		Friends.register(s);
		Im.register(s);
		Places.register(s);
		Pages.register(s);
		Shop.register(s);
		s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				s.serve(x);
			}
		});
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void api(String path, Api h) {
		apis.put(path, h);
	}

	public void page(String path, Api h) {
		pages.put(path, h);
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = read(x.getRequestBody());
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p);
			else
				form(new String(body, "UTF-8"), p);
			Api h = null;
			if (path.startsWith("/api/"))
				h = apis.get(path.substring(5));
			else if (path.startsWith("/web/")) {
				h = pages.get(path.substring(5).replaceAll("^/+", ""));
				type = "text/html; charset=utf-8";
			}
			if (h != null) {
				synchronized (data) {
					out = h.handle(p).getBytes("UTF-8");
				}
			} else if (path.startsWith("/files/") && (out = data.file(path.substring(7))) != null) {
				type = "image/jpeg";
			} else {
				code = 404;
				out = Data.fail("no such call: " + path).getBytes("UTF-8");
			}
		} catch (Exception e) {
			if (e.getClass() != Exception.class)
				e.printStackTrace();
			out = Data.fail(String.valueOf(e.getMessage())).getBytes("UTF-8");
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		OutputStream o = x.getResponseBody();
		o.write(out);
		o.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Form fields go into p as text; a file part is stored in data.files and p gets its stored name. */
	private void multipart(byte[] b, String boundary, Map<String, String> p) throws IOException {
		byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
		int i = indexOf(b, sep, 0);
		while (i >= 0) {
			int start = i + sep.length + 2;
			int next = indexOf(b, sep, start);
			if (next < 0)
				break;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String head = new String(b, start, headEnd - start, "UTF-8");
			byte[] part = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				String stored = data.nextId() + "_" + System.currentTimeMillis();
				data.files.put(stored + ".jpg", part);
				p.put(name, stored);
			} else
				p.put(name, new String(part, "UTF-8"));
			i = next;
		}
	}

	private static int indexOf(byte[] b, byte[] s, int from) {
		outer: for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] a) throws IOException {
		StandInServer s = start(Integer.getInteger("pc.port", 8090));
		System.out.println("Stand-in server for the app's backend: " + s.base());
	}
}
