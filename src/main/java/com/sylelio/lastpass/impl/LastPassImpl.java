/*
 * Logs in to the LastPass server, then downloads, parses and decrypts the account vault. The
 * builder's lambda checks the credentials and calls login. login derives a key from the password
 * and user name, posts a login hash and parses the XML answer. On success, vault fetches the
 * account blob with the session cookie, and decrypt opens each field with that same key. Both
 * requests go through open, and the lastpass.url system property can change their base address.
 * Nothing is kept between calls, so each getPasswordStore call logs in afresh.
 */
package com.sylelio.lastpass.impl;

import com.google.api.client.xml.Xml;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.sylelio.lastpass.GoogleAuthenticatorRequired;
import com.sylelio.lastpass.LastPass;
import com.sylelio.lastpass.PasswordStore;
import com.sylelio.lastpass.impl.dto.LastPassError;
import com.sylelio.lastpass.impl.dto.LastPassResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;

public class LastPassImpl implements LastPass {
	@Override
	public PasswordStoreBuilder getPasswordStoreBuilder(String username, String password, String deviceName) {
		// Credentials are checked only when getPasswordStore runs, not when the builder is made.
		// Only the two checked login exceptions pass through unchanged. Everything else, including
		// the IllegalStateException for an empty user name or password, reaches the caller wrapped
		// in a RuntimeException.
		return (otp, trustLabel, trustId) -> {
			try {
				if (username == null || username.isEmpty() || password == null || password.isEmpty())
					throw new IllegalStateException("Username and password are required");
				return login(username, password, deviceName, otp);
			} catch (GoogleAuthenticatorRequired | ErrorResponseException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	private static PasswordStore login(String user, String pass, String device, String otp) throws Exception {
		int iterations = 5000;
		// The loop runs at most twice. retry is true on the first pass and false after it, so a
		// server that asks for a different iteration count gets exactly one re-derived attempt.
		for (boolean retry = true; ; retry = false) {
			// The 32-byte key is PBKDF2-HMAC-SHA256 of the password, salted with the UTF-8 user
			// name. decrypt later uses the same key as the AES key for the vault fields.
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(pass.toCharArray(), utf8(user), iterations, 256)).getEncoded();
			// An HMAC of the password followed by the big-endian block index 1 is a single PBKDF2
			// round. The login hash is therefore PBKDF2 of the key, salted with the password, at
			// one iteration.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			mac.update(utf8(pass));
			// BigInteger drops leading zero bytes, and %064x pads the result back to 64 hex
			// digits. Without the padding, a digest starting 0x00 0x1f would print as only 62
			// digits.
			String hash = String.format("%064x", new BigInteger(1, mac.doFinal(new byte[] {0, 0, 0, 1})));
			// The otp field is left out entirely when otp is null. A null device name is sent as
			// an empty imei value.
			String form = "method=mobile&web=1&xml=1&username=" + urlEncode(user) + "&hash=" + hash + "&iterations=" + iterations
					+ "&imei=" + urlEncode(device) + (otp == null ? "" : "&otp=" + urlEncode(otp));
			LastPassResponse response = new LastPassResponse();
			try (InputStream in = open("/login.php", form, null)) {
				XmlPullParser parser = Xml.createParser();
				parser.setInput(in, "UTF-8");
				// nextTag moves the parser onto the root element, and parseElement maps it onto
				// the annotated fields of LastPassResponse. The empty alias is bound to the empty
				// namespace so that unprefixed names match.
				parser.nextTag();
				Xml.parseElement(parser, response, new XmlNamespaceDictionary().set("", ""), null);
			}
			// A success element without a session id falls through. Unless an error element is
			// also present, it ends in the IOException below.
			if (response.getOk() != null && response.getOk().getSessionId() != null)
				return vault(response.getOk().getSessionId(), key);
			LastPassError error = response.getError();
			if (error == null)
				throw new IOException("Unexpected login response");
			// Example: a first attempt at 5000 that is answered with iterations 100100 re-derives
			// the key and hash at 100100 and posts again. An error on that second attempt is
			// reported, not retried.
			if (retry && error.getIterations() != null && error.getIterations() != iterations) {
				iterations = error.getIterations();
				continue;
			}
			String message = Objects.toString(error.getMessage(), "Login failed");
			// Only this cause string selects GoogleAuthenticatorRequired. Every other error,
			// including one with no cause, becomes an ErrorResponseException.
			if ("googleauthrequired".equals(error.getCause()))
				throw new GoogleAuthenticatorRequired(message);
			throw new ErrorResponseException(message);
		}
	}

	private static PasswordStore vault(String session, byte[] key) throws Exception {
		ByteArrayOutputStream b64 = new ByteArrayOutputStream();
		// The session travels as the PHPSESSID cookie, and the whole base64 body is buffered
		// before it is decoded.
		try (InputStream in = open("/getaccts.php?mobile=1&b64=1&hash=0.0", null, session)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				b64.write(buf, 0, n);
		}
		// The MIME decoder ignores line breaks and other characters outside the base64 alphabet,
		// so a wrapped body still decodes.
		DataInputStream blob = new DataInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.toByteArray())));
		List<AccountData> accounts = new ArrayList<>();
		byte[] id = new byte[4];
		// The blob is a run of chunks. Each chunk is a 4-byte ASCII tag, a 4-byte big-endian
		// length and that many bytes. A truncated chunk makes readFully throw EOFException.
		while (blob.available() > 0) {
			blob.readFully(id);
			byte[] chunk = new byte[blob.readInt()];
			blob.readFully(chunk);
			// Chunks with any other tag have already been read in full, which keeps the stream
			// aligned on the next chunk, and are then skipped.
			if (!"ACCT".equals(new String(id, StandardCharsets.US_ASCII)))
				continue;
			DataInputStream row = new DataInputStream(new ByteArrayInputStream(chunk));
			// An account must hold at least nine length-prefixed fields, and bytes after the ninth
			// are ignored. Fields 1, 7, 8 and 4 are decrypted as name, username, password and
			// extra, field 3 is hex text, and fields 0, 2, 5 and 6 are not used.
			byte[][] fields = new byte[9][];
			for (int i = 0; i < 9; i++) {
				fields[i] = new byte[row.readInt()];
				row.readFully(fields[i]);
			}
			// Field 3 is decoded two hex digits per byte and then read as UTF-8. For example,
			// 687474 gives the bytes 0x68 0x74 0x74, which read as htt. An odd trailing digit is
			// dropped.
			byte[] url = new byte[fields[3].length / 2];
			for (int i = 0; i < url.length; i++)
				url[i] = (byte) Integer.parseInt(new String(fields[3], 2 * i, 2, StandardCharsets.US_ASCII), 16);
			accounts.add(new AccountData(decrypt(fields[1], key), new String(url, StandardCharsets.UTF_8), decrypt(fields[7], key), decrypt(fields[8], key), decrypt(fields[4], key)));
		}
		// Every getPasswords call returns this same list, in blob order and unsorted.
		return () -> accounts;
	}

	private static String decrypt(byte[] value, byte[] key) throws Exception {
		// An empty field stands for an empty value and is not decrypted.
		if (value.length == 0)
			return "";
		// The accepted layout is '!', a 16-byte IV, '|', then at least one 16-byte AES block,
		// which gives the 34-byte minimum (1 + 16 + 1 + 16). Any other layout is rejected.
		if (value.length < 34 || value[0] != '!' || value[17] != '|')
			throw new IOException("Unsupported item encryption");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV starts at offset 1 and the ciphertext at offset 18. A wrong key or corrupt data
		// that breaks the padding makes doFinal throw.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(value, 1, 16));
		return new String(cipher.doFinal(value, 18, value.length - 18), StandardCharsets.UTF_8);
	}

	private static InputStream open(String path, String form, String session) throws IOException {
		// The property is read on every request, so changing lastpass.url redirects later calls.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("lastpass.url", "https://lastpass.com") + path).openConnection();
		if (session != null)
			connection.setRequestProperty("Cookie", "PHPSESSID=" + session);
		if (form != null) {
			// Enabling output turns the request into a POST. Without a form, the request stays a
			// GET.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(utf8(form));
			}
		}
		// The caller must close the returned stream. An HTTP error status makes getInputStream
		// throw IOException.
		return connection.getInputStream();
	}

	private static String urlEncode(String s) throws IOException {
		// Uses form encoding, so spaces become '+'. null is sent as an empty value.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
