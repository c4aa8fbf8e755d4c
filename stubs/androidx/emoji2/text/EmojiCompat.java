/*
 * Stand-in for androidx.emoji2.text.EmojiCompat (an AAR that Maven cannot put on a class path here),
 * with the one member that EmojiTextViewHelper calls. Nothing in this build configures EmojiCompat,
 * so it answers that it is not configured.
 */
package androidx.emoji2.text;

public final class EmojiCompat {
	private EmojiCompat() {
	}

	public static boolean isConfigured() {
		return false;
	}
}
