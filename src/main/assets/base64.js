// encode64 and decode64: standard Base64 (A-Z a-z 0-9 + /, with = padding) over the UTF-8 bytes of
// the text. The Java side uses the same form: util.Strings.encode64 for strings it sends into the
// page, util.Strings.decode for the encoded parts of the commands the page sends back.

var BASE64_CHARS = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';

function utf8Bytes(text) {
	var bytes = [];
	for (var i = 0; i < text.length; i++) {
		var c = text.charCodeAt(i);
		if (c >= 0xd800 && c < 0xdc00 && i + 1 < text.length) {
			c = 0x10000 + ((c - 0xd800) << 10) + (text.charCodeAt(++i) - 0xdc00);
		}
		if (c < 0x80) bytes.push(c);
		else if (c < 0x800) bytes.push(0xc0 | (c >> 6), 0x80 | (c & 63));
		else if (c < 0x10000) bytes.push(0xe0 | (c >> 12), 0x80 | ((c >> 6) & 63), 0x80 | (c & 63));
		else bytes.push(0xf0 | (c >> 18), 0x80 | ((c >> 12) & 63), 0x80 | ((c >> 6) & 63), 0x80 | (c & 63));
	}
	return bytes;
}

function utf8Text(bytes) {
	var text = '';
	for (var i = 0; i < bytes.length; i++) {
		var b = bytes[i], c;
		if (b < 0x80) c = b;
		else if (b < 0xe0) c = ((b & 31) << 6) | (bytes[++i] & 63);
		else if (b < 0xf0) { c = ((b & 15) << 12) | ((bytes[i + 1] & 63) << 6) | (bytes[i + 2] & 63); i += 2; }
		else { c = ((b & 7) << 18) | ((bytes[i + 1] & 63) << 12) | ((bytes[i + 2] & 63) << 6) | (bytes[i + 3] & 63); i += 3; }
		if (c >= 0x10000) { c -= 0x10000; text += String.fromCharCode(0xd800 + (c >> 10), 0xdc00 + (c & 1023)); }
		else text += String.fromCharCode(c);
	}
	return text;
}

function encode64(text) {
	var bytes = utf8Bytes(String(text == null ? '' : text));
	var out = '';
	for (var i = 0; i < bytes.length; i += 3) {
		var n = (bytes[i] << 16) | ((bytes[i + 1] || 0) << 8) | (bytes[i + 2] || 0);
		out += BASE64_CHARS.charAt(n >> 18) + BASE64_CHARS.charAt((n >> 12) & 63)
			+ (i + 1 < bytes.length ? BASE64_CHARS.charAt((n >> 6) & 63) : '=')
			+ (i + 2 < bytes.length ? BASE64_CHARS.charAt(n & 63) : '=');
	}
	return out;
}

function decode64(data) {
	var clean = String(data == null ? '' : data).replace(/[^A-Za-z0-9+\/]/g, '');
	var bytes = [], bits = 0, value = 0;
	for (var i = 0; i < clean.length; i++) {
		value = (value << 6) | BASE64_CHARS.indexOf(clean.charAt(i));
		bits += 6;
		if (bits >= 8) {
			bits -= 8;
			bytes.push((value >> bits) & 255);
		}
	}
	return utf8Text(bytes);
}
