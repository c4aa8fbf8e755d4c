package util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;
import java.util.Random;

/**
 * String helpers shared by the engine and the UI: index keys and numbers, escaping for scripts and
 * attributes, the Base64 text exchanged with the page, and hashes. Not final: DiskList extends it.
 */
public abstract class Strings {

	/** The digits of the Base64 numbers in dictd index files, lowest value first. */
	private static final String OFFSET_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final Random random = new Random();

	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	/** The trimmed text, or null when nothing is left. */
	public static String trimToNull(String text) {
		if (text == null) return null;
		text = text.trim();
		return text.length() == 0 ? null : text;
	}

	/** Lower case without the rules of the default locale. */
	public static String toLowerCase(String text) {
		return text.toLowerCase(Locale.ROOT);
	}

	public static String lowerCase(String text) {
		return toLowerCase(text);
	}

	/** The form that index keys, codes and checksums are compared in: trimmed and lower case. */
	public static String normalize(String text) {
		return text == null ? null : toLowerCase(text.trim());
	}

	public static String toKey(String text) {
		return normalize(text);
	}

	public static String normalizeKey(String text) {
		return normalize(text);
	}

	/** The language of a code such as "en_US" or "pt-BR": "en", "pt". */
	public static String toLanguageCode(String code) {
		code = normalize(code);
		if (code == null) return null;
		int end = 0;
		while (end < code.length() && code.charAt(end) != '_' && code.charAt(end) != '-') end++;
		return code.substring(0, end);
	}

	/** The numbers of index lines are decimal; formatLong and parseLong are inverse. */
	public static String formatLong(long value) {
		return Long.toString(value);
	}

	public static long parseLong(String text) {
		return Long.parseLong(text.trim());
	}

	public static long parseLong(CharSequence text, int start, int end) {
		return parseLong(text.subSequence(start, end).toString());
	}

	public static String formatNumber(long value) {
		return formatLong(value);
	}

	public static long parseNumber(String text) {
		return parseLong(text);
	}

	/** A number of a dictd index: Base64 digits, most significant first. */
	public static long parseOffset(String text) {
		long value = 0;
		for (int i = 0; i < text.length(); i++) {
			int digit = OFFSET_DIGITS.indexOf(text.charAt(i));
			if (digit < 0) throw new NumberFormatException(text);
			value = value * 64 + digit;
		}
		return value;
	}

	/** Escapes the text for a JavaScript string literal in single or double quotes. */
	public static String escapeJs(String text) {
		if (text == null) return "";
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '\'': out.append("\\'"); break;
				case '"': out.append("\\\""); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				case '<': out.append("\\x3C"); break;
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	public static String quote(String text) {
		return escapeJs(text);
	}

	/** Escapes the text for an attribute value in double quotes. */
	public static String encodeAttribute(String text) {
		return nullToEmpty(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The text without its markup tags. */
	public static String stripMarkup(String text) {
		return text.replaceAll("<[^>]*>", "");
	}

	/** Base64 of the UTF-8 bytes, as the page's decode64 reads it; null gives "". */
	public static String encode64(String text) {
		return Base64.getEncoder().encodeToString(nullToEmpty(text).getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeBase64(String text) {
		return encode64(text);
	}

	/** The text that the page sent Base64 encoded (UTF-8). */
	public static String decode(String text) {
		return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
	}

	/** Decodes a URL-encoded (percent-encoded) part of a link. */
	public static String decodeUrl(String text) {
		try {
			return URLDecoder.decode(text, Importer.ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The MD5 of the UTF-8 bytes in 32 hex digits: equal texts give equal hashes. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(nullToEmpty(text).getBytes(StandardCharsets.UTF_8));
			StringBuilder out = new StringBuilder(32);
			for (byte b : digest) out.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			return out.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hashOf(String text) {
		return hash(text);
	}

	public static String toId(String text) {
		return hash(text);
	}

	/** The name with random digits before its extension, for a new file beside others. */
	public static String randomize(String name) {
		int dot = name.lastIndexOf('.');
		if (dot <= 0) dot = name.length();
		return name.substring(0, dot) + "-" + (1000000 + random.nextInt(9000000)) + name.substring(dot);
	}
}
