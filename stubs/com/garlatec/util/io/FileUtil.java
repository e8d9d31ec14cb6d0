// Stand-in for the IPS management host's file utility, which can't be had here.
package com.garlatec.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * @return the whole content of the file
	 */
	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
