/*
 * Path helpers. joinPath returns the other side when one is empty and returns a suffix starting
 * with a slash as is; otherwise it joins the two with a single separator.
 */
package ElteTo;

import java.io.File;

class PathUtils 
{
	public static String tempDir()
	{
		return System.getProperty("java.io.tmpdir");
	}

	public static String joinPath(String prefix, String suffix) {
		if(prefix == null || prefix.length() == 0)
			return suffix;
		if(suffix == null || suffix.length() == 0)
			return prefix;
		if(suffix.startsWith("\\") || suffix.startsWith("/"))
			return suffix;
		prefix = prefix.replaceAll("\\\\", "/");
		suffix = suffix.replaceAll("\\\\", "/");
		if(!prefix.endsWith("/"))
			prefix = prefix + "/";
		String path = prefix + suffix;
		// The separator is escaped because replaceAll reads a backslash in the replacement as an
		// escape. On Windows, "C:\tmp" and "a/b" yield C:\tmp\a\b.
		return path.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
	}
}
