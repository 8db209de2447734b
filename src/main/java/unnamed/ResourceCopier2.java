package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceCopier2 {

	  ResourceCopier2() {
	  }

	 /**
	   * Reads a resource known by path inside classpath and writes it to the
	   * destination path
	   * 
	   * @param resourcePath Path to the resource
	   * @param destinationPath Path to the destination file
	   * @throws FileNotFoundException If the resource doesn't exist
	   * @throws IOException In case the file could not be opened for writing
	   */

	  public static void copyResource(String resourcePath, String destinationPath)
	      throws IOException
	  {
	    int read;
	    byte[] bytes = new byte[1024];

	    // The path is resolved relative to this class's package unless it starts with "/".
	    InputStream inStream = ResourceCopier2.class
	        .getResourceAsStream(resourcePath);
	    if (inStream == null)
	      throw new FileNotFoundException("File " + resourcePath
	          + " was not found inside JAR");

	    // The output is opened only after the resource is found, so a missing resource creates no
	    // file. An existing destination is overwritten.
	    OutputStream outStream = null;

	    try
	    {
	      outStream = new FileOutputStream(destinationPath);
	      while ((read = inStream.read(bytes)) != -1)
	        outStream.write(bytes, 0, read);
	    } finally
	    {
	      if (outStream != null) outStream.close();
	      inStream.close();
	    }
	  }
}
