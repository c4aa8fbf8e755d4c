/*
 * Works out the running operating system once, when the class loads, and exposes it as the shared
 * current instance plus static type tests. The static block lowercases three system properties,
 * using "Unknown" where trimming yields null, and maps them to a type code: 1 Windows, 2 Mac, 3
 * Linux, 4 Android, 5 iOS, or -1 when nothing matches. It then parses os.version into major, minor
 * and version on whichever instance ended up current.
 */
package app.platform;

import util.Strings;

import com.cyrezo.fora.kernel.FDLibrary;

public class Platform {
	public static Platform current = new Platform(-1, "Unknown");
	
	public static Platform getCurrent() {
		return current;
	}
	
	public static boolean isDesktop() {
		return isWindows() || isMac() || isLinux();
	}
	
	public static boolean isAndroid() {
		return getCurrent().type == 4;
	}
	
	public static boolean isIos() {
		return getCurrent().type == 5;
	}
	
	public static boolean isWindows() {
		return getCurrent().type == 1;
	}
	
	public static boolean isMac() {
		return getCurrent().type == 2;
	}
	
	public static boolean isLinux() {
		return getCurrent().type == 3;
	}
	
	public String name;
	public int type, major = 1, minor = 0;
	public float version = 1.f; // major.minor
	
	static {
		String[] keys = new String[]{"os.name", "java.vendor.url", "java.specification.vendor"};
		String[] strs = new String[keys.length];
		for(var i = 0; i < keys.length; ++i) {
			String dat = Strings.trimToNull(System.getProperty(keys[i]));
			strs[i] = dat == null ? "Unknown" : Strings.toLowerCase(dat);
		}
		// A desktop type needs exactly one of the three name matches; an os.name containing two of
		// them keeps the Unknown instance.
		var win = strs[0].contains("windows");
		var mac = strs[0].contains("mac");
		var lnx = strs[0].contains("linux");
		var android = (strs[1] + "\n" + strs[2]).contains("android");
		
		// iOS is checked before Android, so an os.name containing iphone wins over the vendor
		// test.
		if(strs[0].contains("iphone"))
			current = new Platform(5, "iOS");
		else if(android)
			current = new Platform(4, "Android");
		else if(!win && !mac && lnx)
			current = new Platform(3, "Linux");
		else if(!win && mac && !lnx)
			current = new Platform(2, "Mac");
		else if(win && !mac && !lnx)
			current = new Platform(1, "Windows");
		
		var v = System.getProperty("os.version", null);
		if(v != null) {
			// A failure keeps whatever was set before it: "10.x" leaves major 10, minor 0 and
			// version 1.0.
			try {
				String[] vp = v.split("\\.");
				// With a single part such as "6", minor stays 0 and version becomes 6.0.
				current.major = Integer.parseInt(vp[0]);
				current.minor = vp.length > 1 ? Integer.parseInt(vp[1]) : 0;
				current.version = Float.parseFloat(current.major + "." + current.minor);
			} catch(Exception e) {
				FDLibrary.printErr("Failed to parse os.version system property: " + v);
			}
		}
	}
	
	public Platform(int type, String name) {
		this.type = type;
		this.name = name;
	}
}
