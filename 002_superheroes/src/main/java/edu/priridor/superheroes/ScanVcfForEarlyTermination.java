/*
 * Command-line scan that finds panel genes hit by frameshift or stop-gained variants in samples
 * that carry a homozygous alternate genotype. main first parses arguments into shared static
 * settings, then builds the gene panel from one of three sources: a bundled resource, a gene list
 * file, or the default panel. It then queries each VCF file around every panel gene. Consequences
 * are read from whichever of four annotation styles a variant carries: SnpEff objects, FG/GL, VEP
 * CSQ, or SNPEFF_GENE_NAME/SNPEFF_EFFECT. Hits go through addVcfMatch into the shared matches and
 * allMatches collections, which are printed at the end and optionally written out as VCF.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ScanVcfForEarlyTermination extends ScanForSuperheroes {

	static final String version = "1.06";

	/**
	 * Builds a panel from tab-separated gene rows, skipping blank lines and lines starting with
	 * '#'. Each row is parsed by DiseaseGene.makeFromTsv and copied field by field into a
	 * PanelEntry. lineCount counts every physical line, skipped ones included, so warnings cite
	 * the real line number. An IOException is printed, and whatever was read before it is
	 * returned.
	 */
	public static SuperheroPanel readPanel(BufferedReader bfr) {
		SuperheroPanel sp = new SuperheroPanel();

		String line = "";
		int lineCount = 0;
		try {
			while ((line = bfr.readLine()) != null) {
				++lineCount;
				if (line.startsWith("#") || line.trim().length() == 0) {
					// ignore
					continue;
				}
				DiseaseGene dg = DiseaseGene.makeFromTsv(line);
				// Rows without a chromosome or with a negative start or end cannot be queried by
				// region, so they are left out of the panel.
				if (null == dg.chr || dg.chrom_start < 0 || dg.chrom_end < 0) {
					System.out.println("#WARN skipping incomplete gene entry " + dg.gene + " (line " + lineCount
							+ " of " + FILE_GENE_LIST + ")");
					continue;
				}

				PanelEntry pe = new PanelEntry();
				pe.gene = dg.gene;
				pe.chr = dg.chr;
				pe.cytoband = dg.cyto;
				pe.start = dg.chrom_start;
				pe.end = dg.chrom_end;
				pe.phenotype = dg.phenotype;
				pe.diseaseCategory = dg.disease_category;
				// Removes a single pair of surrounding double quotes, so "\"0.1%\"" becomes
				// "0.1%"; quotes inside the text are kept.
				pe.prevalence = dg.prevalence.replaceFirst("^\"(.*)\"$", "$1");
				pe.penetrance = dg.penetrance;
				pe.inheritance = dg.inheritance;
				pe.severity = dg.severity;
				pe.ageOfOnset = dg.age_of_onset;
				pe.geneId = dg.gene_id;
				sp.add(pe);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sp;
	}

	public static void main(String[] args) {

		// With no arguments, or with -h, -help, --h or --help, the help text is printed and the
		// process exits with the HELP ordinal as its status.
		if (args.length == 0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
			printHelp();
			System.exit(ErrorCodes.HELP.ordinal());
		}

		List<String> vcf = new LinkedList<String>();
		List<String> genes = new LinkedList<String>();

		// Options that take a value read it with args[++i], so the value is consumed and not
		// examined again as an option.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].toLowerCase().matches("\\-\\-?i(nput)?")) {
				vcf.addAll(readFilesFromList(args[++i]));
			} else if (args[i].toLowerCase().matches("\\-\\-?(tbi|skip\\-?no\\-?tbi)")) {
				skip_no_tbi = true;
			} else if (args[i].toLowerCase().matches("\\-\\-?chro?m?o?s?o?m?e?s?")) {
				// The prefix keeps the user's capitalisation, because only the match was done on
				// lowercase: "--Chr" stores "Chr", which is later prepended to panel chromosome
				// names.
				prefix_chr = args[i].replaceFirst("\\-+", "");
			} else if (args[i].toLowerCase().matches("\\-\\-?(o|out|output|outfile|vcfout)")) {
				FILE_VCF_OUT = args[++i];
				// When the output file already exists, the user is asked on stderr. Any answer
				// other than y, yes, true or 1 exits with status 0. A failed read, including end
				// of input where readLine gives null, also ends in the catch and exits with status
				// 0.
				if (new File(FILE_VCF_OUT).exists()) {
					System.err.print("Output file " + FILE_VCF_OUT + " exists. Overwrite [y/N]? ");
					try {
						BufferedReader bfr = new BufferedReader(new InputStreamReader(System.in));
						String str = bfr.readLine().toLowerCase();
						if (!str.matches("(y|yes|true|1)")) {
							System.err.println("Aborted.");
							System.exit(0);
						} else if (verbosity > 1) {
							System.err.println("#WARN overwriting file " + FILE_VCF_OUT);
						}
					} catch (Exception e) {
						System.exit(0);
					}
				}
			} else if (args[i].toLowerCase().matches("\\-\\-?(v|verbosity|v+)")) {
				// If the next argument is all digits it sets verbosity outright, as in "-v 3".
				// Otherwise i is stepped back so that argument is parsed normally, and verbosity
				// is raised instead: "-vvv" adds 3 (letters after the dashes), and a plain "-v"
				// adds 1.
				if (i < args.length - 1) {
					String str = args[++i];
					if (str.matches("\\d+")) {
						verbosity = Integer.parseInt(str);
						continue;
					}
					--i;
				}

				if (args[i].toLowerCase().matches("\\-\\-?vv+")) {
					verbosity += args[i].replaceAll("^\\-+", "").length();
				} else {
					++verbosity;
				}
			} else if (args[i].toLowerCase().matches("\\-\\-?(d|dir|folder|directory)")) {
				// Only the directory's own entries ending in .vcf or .vcf.gz (any case) are added,
				// with no recursion. A missing, unreadable or non-directory path exits with
				// NOSUCHFOLDER.
				String fs = args[++i];
				File f = new File(fs);
				if (f.exists() && f.canRead()) {
					if (f.isDirectory()) {
						for (String s : f.list()) {
							if (s.toLowerCase().endsWith(".vcf") || s.toLowerCase().endsWith(".vcf.gz")) {
								vcf.add(fs + "/" + s);
							}
						}
					} else {
						System.err.println("#ERROR " + fs + " does not seem to be a directory.");
						System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
					}
				} else {
					System.err.println("#ERROR accessing input directory: " + fs);
					System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
				}
			} else if (args[i].toLowerCase().matches("\\-\\-?p(anel)?")) {
				FILE_PANEL_VCF = args[++i];
			} else if (args[i].toLowerCase().matches("\\-\\-?g(enes?)?\\-?(list)?")) {
				FILE_GENE_LIST = args[++i];
			} else {
				// Any other argument is taken as a VCF path. An unreadable one prints the
				// FILENOTFOUND ordinal to stderr, but parsing goes on.
				File f = new File(args[i]);
				if (f.exists() && f.canRead()) {
					vcf.add(args[i]);
				} else {
					System.err.println("#ERROR accessing file: " + args[i]);
					System.err.println(ErrorCodes.FILENOTFOUND.ordinal());
				}
			}
		}

		// The gene list is resolved only after all arguments are parsed, since -g may change
		// FILE_GENE_LIST.
		if (FILE_GENE_LIST.startsWith("#")) {
			// a leading '#' refers to a gene list bundled as a resource
			InputStream is;
			try {
				is = SuperheroPanel.class.getResourceAsStream("/" + FILE_GENE_LIST.substring(1));
				BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
				panel = readPanel(bfr);
				bfr.close();
			} catch (NullPointerException e) {
				System.err.println("#ERROR accessing master gene list " + FILE_GENE_LIST);
				System.exit(ErrorCodes.NOPANEL.ordinal());
			} catch (IOException e) {
				System.err.println("#ERROR accessing master gene list " + FILE_GENE_LIST);
				e.printStackTrace();
			}
		} else if (new File(FILE_GENE_LIST).exists()) {
			// If opening the file throws, the panel stays this empty one and the count printed
			// below is 0.
			panel = new SuperheroPanel();
			try {
				BufferedReader bfr = new BufferedReader(new FileReader(FILE_GENE_LIST));
				panel = readPanel(bfr);
				bfr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("#INFO found " + panel.size() + " genes to search for.");
		} else {
			System.out.println("#WARN no gene list found; using default panel.");
			readSuperHeroPanel();
			System.out.println("#INFO found " + panel.size() + " genes in the panel VCF.");
		}

		// Keeps the bgzip/tabix advice to one printing per run, however many plain .vcf inputs
		// there are.
		boolean remote_vcf_warn_printed = false;
		for (String filename : vcf) {
			if (vcf.size() > 1) {
				System.err.println("#INFO scanning " + filename);
			}
			// File.length() also returns 0 for a path that does not exist, so missing files are
			// skipped here as well.
			if ((new File(filename)).length() == 0) {
				System.err.println("#ERROR file size of " + filename + " is zero. Skipping.");
				continue;
			}

			VcfReader vcfReader = null;

			// Plain .vcf files get the advice, .vcf.gz files pass silently, and any other
			// extension is skipped.
			if (filename.toLowerCase().endsWith(".vcf")) {
				if (!remote_vcf_warn_printed) {
					System.err
							.println("#INFO We strongly recommended to bgzip large VCF files and add a Tabix index."
									+ " This will improve random access time drastically."
									+ " Commands are: bgzip <file.vcf> ; tabix -p vcf <file.vcf.gz>");
					remote_vcf_warn_printed = true;
				}
			} else if (!filename.toLowerCase().endsWith(".vcf.gz")) {
				// invalid!
				System.err.println("#ERROR file in unrecognized format: " + filename
						+ ". Check file extensions: .vcf, .vcf.gz, or .vcf.gz.tbi? Skipping.");
				continue;
			}

			// The set is reset for each file. A gene listed in several panel entries is queried
			// only for its first entry, so later entries for that gene never collect matches.
			Set<String> checkedGenes = new LinkedHashSet<String>();
			VcfReader vr = new VcfReader(filename);
			if (!vr.canRead()) {
				continue;
			}
			for (PanelEntry pe : panel.entries) {
				if (checkedGenes.contains(pe.gene)) {
					// seen this one before
					continue;
				}
				checkedGenes.add(pe.gene);
				// The window reaches 50000 bases past each end of the gene. If the start clamps to
				// 1, the end is widened by another 50000. For a gene at 20000–30000 the start
				// clamps to 1 and the end becomes 130000. A gene at 100000–120000 gives
				// 50000–170000.
				int region_start = pe.start - 50000;
				if (region_start < 1) {
					region_start = 1;
				}
				int region_end = pe.end + 50000;
				if (region_start == 1) {
					region_end += 50000;
				}
				List<VcfEntry> hits = vr.getVariantsForRegion(pe.chr, region_start, region_end);

				// The prefixed query (e.g. "chr" + "7" gives "chr7") covers only the gene's own
				// start–end, without the window. Its hits are appended to those of the unprefixed
				// query.
				if (prefix_chr.length() > 0) {
					hits.addAll(vr.getVariantsForRegion(prefix_chr + pe.chr, pe.start, pe.end));
				}

				// The annotation styles are tried in order, and only the first one present on a
				// variant is used.
				for (VcfEntry ve : hits) {

					if (ve.hasSnpEff()) {
						for (SnpEff se : ve.getSnpEffs()) {
							// Only effects on the same gene as the panel entry count, compared
							// case-insensitively. Each qualifying effect on the variant is
							// reported and recorded separately.
							if (!se.gene.equalsIgnoreCase(pe.gene)) {
								continue;
							}
							if (se.isFrameShift() || se.isStopGained()) {
								// A sample counts only with GT exactly "1/1" or "1|1"; "0/1",
								// "1/2" and "./." do not, and samples without GT are passed over.
								// The LinkedHashSet keeps sample order and drops duplicates.
								Set<String> has_homvar_samples = new LinkedHashSet<String>();
								for (String sample : ve.sampleNameToKeyValuePairs.keySet()) {
									String gt = ve.sampleNameToKeyValuePairs.get(sample).get("GT");
									if (null == gt) {
										continue;
									} else if (gt.matches("1[\\|\\/]1")) {
										has_homvar_samples.add(sample);
									}
								}
								if (has_homvar_samples.size() > 0) {
									System.out.println("#INFO found frameshift/stop-gained in gene " + se.gene + " at "
											+ ve.chr + ":" + ve.pos + ve.ref + ">" + ve.alt + " - " + se.aa_change
											+ " (" + se.protein_length + "aa) in file " + filename);
									// Prints a VCF-style data line. The panel entry's INFO fields
									// come before the variant's own INFO, followed by the panel's
									// FORMAT and sample columns.
									System.out.println(ve.chr + "\t" + ve.pos + "\t" + ve.id + "\t" + ve.ref + "\t"
											+ ve.alt + "\t" + ve.qual + "\t" + ve.filter + "\t" + pe.makeInfoField()
											+ ";" + ve.info + "\t" + pe.makeFormatAndSample());

									for (String s : has_homvar_samples) {
										// One match is recorded per homozygous sample. Only this
										// SnpEff path passes the effect object along; the other
										// styles use the overload without it.
										addVcfMatch(pe, ve, se, s, vr.vcfFileName);
									}
								}
							}
						}
					} else if (ve.infos.containsKey("FG") && ve.infos.containsKey("GL")) {
						// GL holds the gene name, FG the functional consequence
						String gene = ve.infos.get("GL");
						String funcgen = ve.infos.get("FG");
						if (!pe.gene.equalsIgnoreCase(gene)) {
							continue;
						}

						// The consequence is lowercased and searched as a substring.
						// "stop_gained", "FRAME_SHIFT" and "nonsense" match, while "missense" and
						// "synonymous" do not.
						if (funcgen.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*")) {
							Set<String> has_homvar_samples = new LinkedHashSet<String>();
							for (String sample : ve.sampleNameToKeyValuePairs.keySet()) {
								String gt = ve.sampleNameToKeyValuePairs.get(sample).get("GT");
								if (null == gt) {
									continue;
								} else if (gt.matches("1[\\|\\/]1")) {
									has_homvar_samples.add(sample);
								}
							}
							if (has_homvar_samples.size() > 0) {
								System.out.println("#INFO found frameshift/stop-gained in gene " + gene + " at " + ve.chr
										+ ":" + ve.pos + ve.ref + ">" + ve.alt + " - " + funcgen + " in file "
										+ filename);
								System.out.println(ve.chr + "\t" + ve.pos + "\t" + ve.id + "\t" + ve.ref + "\t" + ve.alt
										+ "\t" + ve.qual + "\t" + ve.filter + "\t" + pe.makeInfoField() + ";" + ve.info
										+ "\t" + pe.makeFormatAndSample());

								for (String s : has_homvar_samples) {
									addVcfMatch(pe, ve, s, vr.vcfFileName);
								}
							}
						}
					} else if (ve.infos.containsKey("CSQ")) {
						// VEP output
						String[] csq_parts = ve.infos.get("CSQ").split("\\+");
						for (String csq : csq_parts) {
							// # CSQ=ENST00000466751:TRAF3:consensus_splice_site:ESSENTIAL_SPLICE_SITE:HIGH:+
							String[] data = csq.split("\\:");
							if (!data[0].startsWith("ENST")) {
								continue;
							}
							String gene = data[1];
							String funcgen = data[2];

							if (!pe.gene.equalsIgnoreCase(gene)) {
								continue;
							}

							if (funcgen.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*")) {
								Set<String> has_homvar_samples = new LinkedHashSet<String>();
								for (String sample : ve.sampleNameToKeyValuePairs.keySet()) {
									String gt = ve.sampleNameToKeyValuePairs.get(sample).get("GT");
									if (null == gt) {
										continue;
									} else if (gt.matches("1[\\|\\/]1")) {
										has_homvar_samples.add(sample);
									}
								}
								if (has_homvar_samples.size() > 0) {
									System.out.println("#INFO found frameshift/stop-gained in gene " + gene + " at "
											+ ve.chr + ":" + ve.pos + ve.ref + ">" + ve.alt + " - " + funcgen
											+ " in file " + filename);
									System.out.println(ve.chr + "\t" + ve.pos + "\t" + ve.id + "\t" + ve.ref + "\t"
											+ ve.alt + "\t" + ve.qual + "\t" + ve.filter + "\t" + pe.makeInfoField()
											+ ";" + ve.info + "\t" + pe.makeFormatAndSample());

									for (String s : has_homvar_samples) {
										addVcfMatch(pe, ve, s, vr.vcfFileName);
									}
								}
							}
						}
					} else if (ve.infos.containsKey("SNPEFF_GENE_NAME") && ve.infos.containsKey("SNPEFF_EFFECT")) {
						// Same gene and consequence test as the FG/GL branch, using SnpEff's flat
						// INFO keys.
						String gene = ve.infos.get("SNPEFF_GENE_NAME");
						String funcgen = ve.infos.get("SNPEFF_EFFECT");
						if (!pe.gene.equalsIgnoreCase(gene)) {
							continue;
						}

						if (funcgen.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*")) {
							Set<String> has_homvar_samples = new LinkedHashSet<String>();
							for (String sample : ve.sampleNameToKeyValuePairs.keySet()) {
								String gt = ve.sampleNameToKeyValuePairs.get(sample).get("GT");
								if (null == gt) {
									continue;
								} else if (gt.matches("1[\\|\\/]1")) {
									has_homvar_samples.add(sample);
								}
							}
							if (has_homvar_samples.size() > 0) {
								System.out.println("#INFO found frameshift/stop-gained in gene " + gene + " at " + ve.chr
										+ ":" + ve.pos + ve.ref + ">" + ve.alt + " - " + funcgen + " in file "
										+ filename);
								System.out.println(ve.chr + "\t" + ve.pos + "\t" + ve.id + "\t" + ve.ref + "\t" + ve.alt
										+ "\t" + ve.qual + "\t" + ve.filter + "\t" + pe.makeInfoField() + ";" + ve.info
										+ "\t" + pe.makeFormatAndSample());

								for (String s : has_homvar_samples) {
									addVcfMatch(pe, ve, s, vr.vcfFileName);
								}
							}
						}
					}
				}
			}

		}

		// The counts are of panel entries with at least one match (the keys of matches), not of
		// samples or variants.
		System.out.println("\nResults:\n--------");
		if (matches.size() == 0) {
			System.out.println("#INFO found no matches for any of the panel entries.");
		} else if (matches.size() == 1) {
			System.out.println("#Found matches for one panel entry.");
		} else {
			System.out.println("#INFO found matches for " + matches.size() + " panel entries.");
		}
		System.out.println("\nMatches:\n--------");
		if (matches.size() > 0) {
			for (PanelEntry pe : matches.keySet()) {
				// Panel entries with no phenotype, or phenotype "unknown", are headed by the gene
				// variant alone.
				if (pe.phenotype == null || pe.phenotype.equalsIgnoreCase("unknown")) {
					System.out.println("Matches for variant " + pe.toGeneVariant() + " are");
				} else {
					System.out.println("Matches for " + pe.phenotype + ", " + pe.toGeneVariant() + " are");
				}
				for (Match m : matches.get(pe)) {
					System.out.println(m);
				}
			}
		} else {
			System.out.println("(no matches)");
		}

		// The VCF output is written only once every input file has been scanned, from the full
		// allMatches collection.
		if (FILE_VCF_OUT.length() > 0) {
			printVcfOutput(FILE_VCF_OUT, allMatches);
		}

	}

	/**
	 * Only prints usage text; the caller decides on exiting.
	 */
	public static void printHelp() {
		System.out.println("SearchForEarlyTermination " + version);
		System.out.println("Scans VCF files for superhero candidates by checking for deleterious mutations");
		System.out.println("(nonsense and frameshift) in disease-associated genes.");
		System.out.println("For large VCF files (more than a few hundred variants) it is recommended to use");
		System.out.println("a bgzipped file together with a tabix index.");
		System.out.println("ScanVcf <vcf-file> | -i <list> | -d <folder>");
		System.out.println("Parameters:");
		System.out
				.println("<vcf-file> -  VCF file, format spec 4.0 or above; accepts .vcf and .vcf.gz;");
		System.out
				.println("              for zipped files, a tabix index named .vcf.gz.tbi is required");
		System.out.println("-i <list>  -  reads the full paths and names of VCF(.gz) files from this file;");
		System.out.println("-d <dir>   -  scans all VCF files (.vcf and .vcf.gz) in the given directory");
		System.out.println("Any combination of multiple -i, -d, and <vcf-file> is: supported");
		System.out.println("-p <vcf>   -  read your own super hero allele panel from this VCF file");
		System.out.println("-g < file>  -  read your own list of genes from this file");
		System.out.println("-o < file>  -  write output to the specified file; format: VCF");
		System.out
				.println("--chr      -  use this option if the prefix of the chromosome name in your file is 'chr'");
		System.out
				.println("              note that 'chr' should be spelled in exactly the same capitalization as used in your files:");
		System.out
				.println("              --Chr, --CHR, --CHROM, chromo are all valid but are used case-sensitively");
		System.out.println("-v <int>   -  verbosity");
	}

}
