// Stand-in for the LastPass server (login.php, getaccts.php), for runs and tests: java LastPassServer.java PORT ACCOUNT_FILE
package lastpass;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class LastPassServer {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java LastPassServer.java PORT ACCOUNT_FILE");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}

	// Account file: "key: value" lines (email, password, iterations, optional totp in Base32, optional devices
	// comma-separated), then one line per entry: name|folder|url|username|password|notes ("\n" in notes is a newline).
	public static HttpServer start(int port, Path accountFile) throws IOException, GeneralSecurityException {
		Map<String, String> head = new HashMap<>();
		List<String[]> entries = new ArrayList<>();
		for (String line : Files.readAllLines(accountFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			if (line.contains("|")) {
				String[] e = Arrays.copyOf(line.split("\\|", 6), 6);
				for (int i = 0; i < 6; i++)
					e[i] = e[i] == null ? "" : e[i].trim();
				e[5] = e[5].replace("\\n", "\n");
				entries.add(e);
			} else {
				int c = line.indexOf(':');
				if (c < 0)
					throw new IOException("Bad account line: " + line);
				head.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
			}
		}
		String email = head.get("email"), password = head.get("password");
		if (email == null || password == null)
			throw new IOException("email and password are required in " + accountFile);
		int iterations = Integer.parseInt(head.getOrDefault("iterations", "5000"));
		byte[] totp = head.containsKey("totp") ? base32(head.get("totp")) : null;
		List<String> devices = head.containsKey("devices") ? Arrays.asList(head.get("devices").split("\\s*,\\s*")) : null;
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), utf8(email), iterations, 256)).getEncoded();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		mac.update(utf8(password));
		String hash = HexFormat.of().formatHex(mac.doFinal(new byte[] {0, 0, 0, 1}));
		// Sessions live only in this set in memory: they never expire, no request removes one, and
		// all of them are lost when the process stops, unlike the real service, whose sessions
		// end.
		Set<String> sessions = ConcurrentHashMap.newKeySet();

		// This serves plain HTTP and binds only to the loopback address, where the real service is
		// reached over HTTPS.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login.php", x -> {
			Map<String, String> f = new HashMap<>();
			String q = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String p : q.split("&")) {
				String[] kv = p.split("=", 2);
				if (kv.length == 2)
					f.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String otp = f.getOrDefault("otp", "").trim();
			String error;
			if (!email.equals(f.get("username")))
				error = "message=\"Unknown email address.\" cause=\"unknownemail\"";
			else if (!String.valueOf(iterations).equals(f.get("iterations")))
				error = "message=\"Wrong iteration count.\" cause=\"\" iterations=\"" + iterations + "\"";
			else if (!hash.equals(f.get("hash")))
				error = "message=\"Invalid password!\" cause=\"unknownpassword\"";
			else if (devices != null && !devices.contains(f.get("imei")))
				error = "message=\"This device is not trusted. Verify it from the e-mail we sent.\" cause=\"verifydevice\"";
			else if (totp != null && otp.isEmpty())
				error = "message=\"Google Authenticator authentication required\" cause=\"googleauthrequired\"";
			else if (totp != null && !totpValid(totp, otp))
				error = "message=\"Google Authenticator code is invalid\" cause=\"googleauthfailed\"";
			else {
				byte[] id = new byte[16];
				RANDOM.nextBytes(id);
				String session = HexFormat.of().formatHex(id);
				sessions.add(session);
				send(x, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><ok sessionid=\"" + session + "\"/></response>");
				return;
			}
			send(x, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><error " + error + "/></response>");
		});
		server.createContext("/getaccts.php", x -> {
			Matcher m = Pattern.compile("PHPSESSID=([0-9a-f]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
			if (!m.find() || !sessions.contains(m.group(1))) {
				send(x, 403, "text/plain", "Not logged in\n");
				return;
			}
			try {
				ByteArrayOutputStream blob = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(blob);
				chunk(out, "LPAV", utf8("1"));
				for (int i = 0; i < entries.size(); i++) {
					String[] e = entries.get(i);
					ByteArrayOutputStream row = new ByteArrayOutputStream();
					DataOutputStream r = new DataOutputStream(row);
					// Each account row stops after these ten items, but the real service sends
					// more items after them, so a client that reads further into an ACCT row runs
					// out of data here.
					for (byte[] item : new byte[][] {utf8("" + i), enc(key, e[0]), enc(key, e[1]), utf8(HexFormat.of().formatHex(utf8(e[2]))),
							enc(key, e[5]), utf8("0"), new byte[0], enc(key, e[3]), enc(key, e[4]), utf8("0")}) {
						r.writeInt(item.length);
						r.write(item);
					}
					chunk(out, "ACCT", row.toByteArray());
				}
				chunk(out, "ENDM", utf8("OK"));
				send(x, 200, "text/plain", Base64.getMimeEncoder().encodeToString(blob.toByteArray()) + "\n");
			} catch (GeneralSecurityException e) {
				send(x, 500, "text/plain", e + "\n");
			}
		});
		server.start();
		return server;
	}

	private static void chunk(DataOutputStream out, String id, byte[] data) throws IOException {
		out.write(id.getBytes(StandardCharsets.US_ASCII));
		out.writeInt(data.length);
		out.write(data);
	}

	private static byte[] enc(byte[] key, String text) throws GeneralSecurityException {
		if (text.isEmpty())
			return new byte[0];
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] ct = c.doFinal(utf8(text));
		return ByteBuffer.allocate(18 + ct.length).put((byte) '!').put(iv).put((byte) '|').put(ct).array();
	}

	private static boolean totpValid(byte[] secret, String otp) {
		long step = System.currentTimeMillis() / 30000;
		for (long s = step - 1; s <= step + 1; s++)
			if (totp(secret, s).equals(otp))
				return true;
		return false;
	}

	// RFC 6238: HMAC-SHA1, 6 digits.
	public static String totp(byte[] secret, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			return String.format("%06d", (ByteBuffer.wrap(h, h[19] & 15, 4).getInt() & 0x7fffffff) % 1000000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] base32(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buf = 0, bits = 0;
		for (char c : s.toUpperCase().replaceAll("[\\s=-]", "").toCharArray()) {
			int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
			if (v < 0)
				throw new IllegalArgumentException("Not Base32: " + s);
			buf = buf << 5 | v;
			if ((bits += 5) >= 8)
				out.write(buf >> (bits -= 8));
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = utf8(body);
		x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
