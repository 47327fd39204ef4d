package edu.priridor.superheroes;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts one of the toolkit's programs the way the README does, in a child JVM on the test's own
 * class path (the programs keep static state and call System.exit), and keeps what it printed.
 */
public class ProgramRun {

	public final int exitCode;
	public final String out;
	public final String err;

	private ProgramRun(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	/**
	 * Same as runWith, with no JVM options.
	 */
	public static ProgramRun run(File dir, String mainClass, String... args) throws Exception {
		return runWith(dir, new String[0], mainClass, args);
	}

	/**
	 * The child uses the test's own java and class path, so it loads the same classes and
	 * libraries. Relative file names in args resolve against dir.
	 */
	public static ProgramRun runWith(File dir, String[] jvmOptions, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(Arrays.asList(jvmOptions));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		// Output goes to files rather than pipes, so a child that prints a lot cannot stall on a
		// full pipe.
		File out = File.createTempFile("program", ".out");
		File err = File.createTempFile("program", ".err");
		// Input comes from /dev/null, so a program that reads stdin sees end of input instead of
		// waiting.
		Process process = new ProcessBuilder(command).directory(dir).redirectInput(new File("/dev/null"))
				.redirectOutput(out).redirectError(err).start();
		// After 120 s the child is killed and the test fails.
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new IllegalStateException(mainClass + " did not end");
		}
		// Both streams are decoded as UTF-8.
		ProgramRun run = new ProgramRun(process.exitValue(), read(out), read(err));
		out.delete();
		err.delete();
		return run;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the lines, each ended by a newline. */
	public static File write(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		// Every line, the last included, ends with a newline. No lines gives a file holding a
		// single newline.
		Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Writes a VCF file; samples are the tab-separated sample names, or null for a file without FORMAT and samples. */
	public static File writeVcf(File dir, String name, String samples, String... records) throws IOException {
		// The two header lines come first, then the records unchanged.
		String[] lines = new String[records.length + 2];
		lines[0] = "##fileformat=VCFv4.1";
		lines[1] = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO" + (samples == null ? "" : "\tFORMAT\t" + samples);
		System.arraycopy(records, 0, lines, 2, records.length);
		return write(dir, name, lines);
	}

	/** Writes a panel VCF: the header that PanelEntry writes, then the entries. */
	public static File writePanel(File dir, String name, String... entries) throws IOException {
		// The entries are joined into one line argument, which write then ends with a newline.
		return write(dir, name, PanelEntry.getVcfHeader() + "\n" + String.join("\n", entries));
	}

	/** the data lines of a VCF text: all but its # lines */
	public static String[] records(String vcf) {
		// (?m) lets ^ match at each line start, so every # line is dropped with its newline. A
		// text without records gives one empty string, not an empty array.
		return vcf.replaceAll("(?m)^#.*\n", "").split("\n");
	}

	/** Compresses a copy of the file with bgzip to file.gz and, if a tabix preset (vcf, gff) is given, indexes it. */
	public static File bgzip(File plain, String tabixPreset) throws Exception {
		File gz = new File(plain.getPath() + ".gz");
		// -c writes to the .gz and leaves the plain file in place.
		tool(new ProcessBuilder("bgzip", "-c", plain.getPath()).redirectOutput(gz));
		if (tabixPreset != null) {
			// -f overwrites an index left from an earlier call.
			tool(new ProcessBuilder("tabix", "-f", "-p", tabixPreset, gz.getPath()));
		}
		return gz;
	}

	private static void tool(ProcessBuilder builder) throws Exception {
		// The tool's messages go to the test's stderr; a nonzero exit throws.
		Process process = builder.redirectError(Redirect.INHERIT).start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException(builder.command() + " failed");
		}
	}
}
