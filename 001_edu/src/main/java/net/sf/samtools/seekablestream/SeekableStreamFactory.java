/*
 * Chooses a seekable stream by the path's scheme prefix: http or https gives an HTTP stream, ftp
 * an FTP stream, and anything else a local file stream.
 */
package net.sf.samtools.seekablestream;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class SeekableStreamFactory {

	
	public static SeekableStream getStreamFor(URL url) throws IOException { 
		return getStreamFor(url.toExternalForm());
	}
	
	public static boolean isFilePath(String path) {
		// Prefix checks are case-sensitive, so "HTTP:" counts as a file path here.
		return !( path.startsWith("http:") || path.startsWith("https:") || path.startsWith("ftp:")	);
	}
	
	public static SeekableStream getStreamFor(String path) throws IOException {
		if (path.startsWith("http:") || path.startsWith("https:")) {
			URL url = new URL(path);
			return new SeekableHTTPStream (url);
		} else if (path.startsWith("ftp:")) {
			URL url = new URL(path);
            return new SeekableFTPStream(url);
        } else {
			return new SeekableFileStream (new File(path));
		}

	}
	
}
