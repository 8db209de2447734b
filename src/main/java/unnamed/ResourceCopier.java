/*
 * Copies a classpath resource, byte for byte, to a file path.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceCopier {
	
	ResourceCopier()
	{
		
	}
	
	/**
	 * The source path resolves relative to this class's package unless it starts with '/'; a
	 * missing resource throws FileNotFoundException before the destination is opened.
	 */
	public static void copyResource(String srcPath, String destPath) throws IOException {
		byte[] buffer = new byte[1024];
		InputStream input = ResourceCopier.class.getResourceAsStream(srcPath);
		if (input == null) {
			throw new FileNotFoundException("File " + srcPath + " was not found inside JAR");
		}
		OutputStream output = null;
		try {
			// FileOutputStream truncates an existing destination file.
			output = new FileOutputStream(destPath);
			while (true) {
				int readBytes = input.read(buffer);
				if (readBytes == -1) {
					break;
				}
				output.write(buffer, 0, readBytes);
			}
		} finally {
			// Both streams are closed even when the copy throws.
			if (output != null) output.close();
			input.close();
		}
	}
	
}
