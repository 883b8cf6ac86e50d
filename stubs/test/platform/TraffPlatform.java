/*
 * 替身：代替交通平台，只依赖JDK，供测试及手工运行：
 *   java stubs/test/platform/TraffPlatform.java PORT KEY
 * 在127.0.0.1:PORT上应答 POST /<serviceId>.htm：按TraffHttp的规则校验表单的签名，
 * 应答 MD5(json + KEY) 后接json；签名正确时json含service及除sign外的全部字段，否则说明签名错误。
 */
package platform;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 交通平台的替身
 */
public class TraffPlatform {

	/**
	 * 启动平台
	 * 
	 * @param port
	 *            端口，0为任一空闲端口
	 * @param key
	 *            密钥
	 * @return 已启动的服务
	 */
	public static HttpServer start(int port, String key) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> answer(ex, key));
		server.start();
		return server;
	}

	/**
	 * 应答一次请求
	 */
	private static void answer(HttpExchange ex, String key) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!"POST".equals(ex.getRequestMethod()) || !path.endsWith(".htm")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		Map<String, String> fields = new TreeMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				fields.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		String sign = fields.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (String v : fields.values())
			sb.append(v).append("^");
		StringBuilder json = new StringBuilder("{");
		if (md5(sb + key).equals(sign)) {
			json.append(quote("service")).append(":").append(quote(path.substring(1, path.length() - 4)));
			for (Map.Entry<String, String> e : fields.entrySet())
				json.append(",").append(quote(e.getKey())).append(":").append(quote(e.getValue()));
		} else {
			json.append(quote("error")).append(":").append(quote("签名错误"));
		}
		json.append("}");
		byte[] out = (md5(json + key) + json).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * JSON字符串
	 */
	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append("\"").toString();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("交通平台替身已启动：http://127.0.0.1:" + args[0] + "/");
	}
}
