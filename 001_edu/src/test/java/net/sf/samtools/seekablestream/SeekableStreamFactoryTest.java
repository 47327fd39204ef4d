/*
 * Checks that SeekableStreamFactory opens a local path as a SeekableFileStream that can seek, and
 * that isFilePath tells a local path from http, https and ftp URLs.
 */
package net.sf.samtools.seekablestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeekableStreamFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void givesASeekableFileStreamForAPath() throws Exception {
		File file = tmp.newFile("data.txt");
		Files.write(file.toPath(), "0123456789".getBytes());
		SeekableStream stream = SeekableStreamFactory.getStreamFor(file.getPath());
		assertTrue(stream instanceof SeekableFileStream);
		// Offsets count from 0, so after seek(7) the next byte of 0123456789 is the digit 7.
		stream.seek(7);
		assertEquals('7', stream.read());
		stream.close();
	}

	@Test
	public void tellsAUrlFromAPath() {
		assertTrue(SeekableStreamFactory.isFilePath("/data/ALL.chr7.vcf.gz"));
		assertFalse(SeekableStreamFactory.isFilePath("http://example.org/ALL.chr7.vcf.gz"));
		assertFalse(SeekableStreamFactory.isFilePath("https://example.org/ALL.chr7.vcf.gz"));
		assertFalse(SeekableStreamFactory.isFilePath("ftp://example.org/ALL.chr7.vcf.gz"));
	}
}
