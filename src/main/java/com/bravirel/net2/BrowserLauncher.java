/*
 * Opens a URL in an external browser. The static block fills a strings table through
 * unscrambleString and reads two system properties to set platformType and desktopSupported, then
 * loadDesktopBrowse looks up a reflective browse method for the desktop kind. openUrl may first
 * try a reflective call that takes a URI, driven by a setting. If that is off or fails, it
 * branches on platformType: it either invokes browseMethod or runs the command cached by
 * findBrowser through Runtime.exec. lastError carries the reason for a failed setup into the
 * IOException messages.
 */
package com.bravirel.net2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

public class BrowserLauncher {
	/**
	 * Set once in the static block and read by findBrowser and openUrl. It stays 0 when the first
	 * property matches but the version check fails.
	 */
	private static int platformType;
	/**
	 * Cached by findBrowser on its first call and never reset.
	 */
	private static Object browserCommand;
	/**
	 * Starts true and is only cleared by a failed version check or a failed reflective lookup;
	 * openUrl then refuses to launch unless the flags path is taken.
	 */
	private static boolean desktopSupported;
	private static Class desktopClass;
	/**
	 * A static method taking one String, invoked with a null receiver in openUrl.
	 */
	private static Method browseMethod;
	private static final int PLATFORM_DESKTOP = 4;
	private static final int PLATFORM_MAC = 5;
	private static final int PLATFORM_UNIX = 6;
	private static final int PLATFORM_UNKNOWN = -1;
	private static final String osNameKey;
	private static final String fileSeparatorKey;
	private static final String javaVersionKey;
	private static final String shellProgram;
	private static final String shellOption;
	private static final String startCommand;
	private static final String commandOption;
	private static final String urlPrefix;
	private static final String urlSuffix;
	/**
	 * The reason text appended to IOException messages when launching is refused.
	 */
	private static String lastError;
	/**
	 * Filled on first use by loadClass and reused afterwards.
	 */
	static Class stringClass;
	static Class uriClass;
	/**
	 * Shared by index between loadDesktopBrowse, findBrowser and openUrl for class names, method
	 * names, commands and message prefixes.
	 */
	private static final String[] strings;

	static {
		String[] table = new String[16];
		shellProgram = unscrambleString(scrambleChars(""));
		javaVersionKey = unscrambleString(scrambleChars(""));
		osNameKey = unscrambleString(scrambleChars(""));
		commandOption = unscrambleString(scrambleChars(""));
		urlSuffix = unscrambleString(scrambleChars(""));
		startCommand = unscrambleString(scrambleChars(""));
		urlPrefix = unscrambleString(scrambleChars(""));
		shellOption = unscrambleString(scrambleChars(""));
		fileSeparatorKey = unscrambleString(scrambleChars(""));
		table[0] = unscrambleString(scrambleChars(""));
		table[1] = unscrambleString(scrambleChars(""));
		table[2] = unscrambleString(scrambleChars(""));
		table[3] = unscrambleString(scrambleChars(""));
		table[4] = unscrambleString(scrambleChars(""));
		table[5] = unscrambleString(scrambleChars(""));
		table[6] = unscrambleString(scrambleChars(""));
		table[7] = unscrambleString(scrambleChars(""));
		table[8] = unscrambleString(scrambleChars(""));
		table[9] = unscrambleString(scrambleChars(""));
		table[10] = unscrambleString(scrambleChars(""));
		table[11] = unscrambleString(scrambleChars(""));
		table[12] = unscrambleString(scrambleChars(""));
		table[13] = unscrambleString(scrambleChars(""));
		table[14] = unscrambleString(scrambleChars(""));
		table[15] = unscrambleString(scrambleChars(""));
		strings = table;
		desktopSupported = true;
		String property = System.getProperty(unscrambleString(scrambleChars("")));
		if (property.startsWith(unscrambleString(scrambleChars("")))) {
			String secondProperty = System.getProperty(unscrambleString(scrambleChars("")));
			// Keeps at most the first three characters, so "3.14" becomes "3.1", parses to 3.1 and
			// passes the check below, while "2" stays "2" and fails it.
			String head = (secondProperty == null || secondProperty.length() >= 3) ? secondProperty.substring(0, 3) : secondProperty.substring(0, secondProperty.length());
			try {
				double doubleValue = Double.valueOf(head).doubleValue();
				if (doubleValue >= 3.1d) {
					platformType = PLATFORM_DESKTOP;
				} else {
					desktopSupported = false;
					lastError = new StringBuffer().append(unscrambleString(scrambleChars(""))).append(doubleValue).toString();
				}
			} catch (NumberFormatException e) {
				desktopSupported = false;
				// An unparsable version disables the desktop path and records the raw property
				// value as the reason.
				lastError = new StringBuffer().append(unscrambleString(scrambleChars(""))).append(secondProperty).toString();
			}
		} else if (property.startsWith(unscrambleString(scrambleChars("")))) {
			// A substring test on the same property chooses between the two command-line launcher
			// kinds.
			if (property.indexOf("") != -1) {
				platformType = PLATFORM_UNIX;
			} else {
				platformType = PLATFORM_MAC;
			}
		} else {
			platformType = PLATFORM_UNKNOWN;
		}
		// The reflective lookup runs only if the version check has not already disabled the
		// desktop path.
		if (desktopSupported) {
			desktopSupported = loadDesktopBrowse();
		}
	}

	private BrowserLauncher() {
	}

	/**
	 * For the desktop kind, loads a class by name and finds its declared method that takes one
	 * String. A missing class or method records the message and returns false. A class that
	 * loadClass cannot find raises NoClassDefFoundError instead. Every other kind returns true
	 * without loading anything.
	 */
	private static boolean loadDesktopBrowse() {
		switch (platformType) {
		case PLATFORM_DESKTOP:
			try {
				desktopClass = Class.forName(strings[5]);
				Class[] paramTypes = new Class[1];
				if (stringClass == null) {
					stringClass = loadClass(strings[4]);
				}
				paramTypes[0] = stringClass;
				browseMethod = desktopClass.getDeclaredMethod(strings[3], paramTypes);
			} catch (ClassNotFoundException e) {
				lastError = e.getMessage();
				return false;
			} catch (NoSuchMethodException e2) {
				lastError = e2.getMessage();
				return false;
			}
			break;
		default:
		}
		return true;
	}

	/**
	 * Picks the launch command for platformType on the first call and caches it. The desktop kind
	 * stores a fixed literal, because its branch in openUrl uses browseMethod. When
	 * BuildFlags.enabled is set, nothing is chosen and the cached value is returned, possibly
	 * null, which openUrl turns into an IOException.
	 */
	private static Object findBrowser() {
		boolean flagsEnabled = BuildFlags.enabled;
		Object command = browserCommand;
		if (!flagsEnabled) {
			if (command == null) {
				switch (platformType) {
				case PLATFORM_DESKTOP:
					browserCommand = "";
					break;
				case PLATFORM_MAC:
					browserCommand = strings[0];
					break;
				case PLATFORM_UNIX:
					browserCommand = strings[2];
					break;
				default:
					browserCommand = strings[1];
				}
			}
			command = browserCommand;
		}
		return command;
	}

	public static void openUrl(String url) throws IOException {
		boolean flagsEnabled = BuildFlags.enabled;
		// The setting is read before the flags check, so the flags path uses it in place of
		// desktopSupported.
		boolean available = Settings.isSet(strings[13]);
		if (!flagsEnabled) {
			if (available) {
				try {
					Class cls = Class.forName(strings[7]);
					// A static no-argument method on the loaded class, called with a null
					// receiver, supplies the instance that receives the URI call.
					Object instance = cls.getDeclaredMethod(strings[6]).invoke(null);
					String methodName = strings[8];
					Class[] paramTypes = new Class[1];
					if (uriClass == null) {
						uriClass = loadClass(strings[9]);
					}
					paramTypes[0] = uriClass;
					// A malformed url makes the URI constructor throw, which the Throwable catch
					// turns into a fallback to the platform launchers.
					cls.getMethod(methodName, paramTypes).invoke(instance, new URI(url));
					return;
				} catch (Throwable e) {
					// fall back to the platform specific launchers below
				}
			}
			// After the reflective attempt is skipped or fails, launching depends on the result of
			// the static setup.
			available = desktopSupported;
		}
		if (!available) {
			throw new IOException(new StringBuffer().append(strings[11]).append(lastError).toString());
		}
		Process process;
		Object browser = findBrowser();
		if (browser == null) {
			throw new IOException(new StringBuffer().append(strings[15]).append(lastError).toString());
		}
		switch (platformType) {
		case PLATFORM_UNKNOWN:
			// Runs the command with an option and the url wrapped in a prefix and suffix, and
			// blocks until it exits. A non-zero exit retries with the bare url, without waiting.
			process = Runtime.getRuntime().exec(new String[]{(String) browser, commandOption, new StringBuffer().append(urlPrefix).append(url).append(urlSuffix).toString()});
			try {
				if (process.waitFor() != 0) {
					Runtime.getRuntime().exec(new String[]{(String) browser, url});
				}
			} catch (InterruptedException e) {
				throw new IOException(new StringBuffer().append(strings[10]).append(e.getMessage()).toString());
			}
			break;
		case PLATFORM_DESKTOP:
			try {
				// A null receiver is used because browseMethod is static; the url is passed as a
				// String, not a URI.
				browseMethod.invoke(null, url);
			} catch (InvocationTargetException cause) {
				throw new IOException(new StringBuffer().append(strings[12]).append(cause.getMessage()).toString());
			} catch (IllegalAccessException cause2) {
				throw new IOException(new StringBuffer().append(strings[14]).append(cause2.getMessage()).toString());
			}
			break;
		case PLATFORM_MAC:
		case PLATFORM_UNIX:
			// Runs the command with a shell program, its option, a start command and the url in
			// double quotes, then blocks until it exits; the exit value is read but not used.
			process = Runtime.getRuntime().exec(new String[]{(String) browser, shellProgram, shellOption, startCommand, new StringBuffer().append('\"').append(url).append('\"').toString()});
			try {
				process.waitFor();
				process.exitValue();
			} catch (InterruptedException e) {
				throw new IOException(new StringBuffer().append(strings[10]).append(e.getMessage()).toString());
			}
			break;
		default:
			// Covers any other platformType, such as 0 left by a failed version check on the flags
			// path. It runs the command with the bare url and does not wait.
			Runtime.getRuntime().exec(new String[]{(String) browser, url});
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers such as
	 * loadDesktopBrowse do not catch it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// a single-character string has its character flipped with the key
	private static char[] scrambleChars(String s) {
		// Empty arrays and arrays of two or more characters come back unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 0) {
			return chars;
		}
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x28;
		return chars;
	}

	// XORs every character with a five-value repeating key
	private static String unscrambleString(char[] chars) {
		// Empty input returns "" at once. Other input is changed in place and interned, so equal
		// results share one instance.
		int length = chars.length;
		if (length == 0) {
			return "";
		}
		int i = 0;
		do {
			int mask;
			// The key position is i % 5, so index 7 gives 7 % 5 = 2 and mask 82. Because XOR is
			// its own inverse, applying the same key twice restores the input.
			switch (i % 5) {
			case 0:
				mask = 78;
				break;
			case 1:
				mask = 112;
				break;
			case 2:
				mask = 82;
				break;
			case 3:
				mask = 21;
				break;
			default:
				mask = 40;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		} while (i < length);
		return new String(chars).intern();
	}
}
