/*
 * Scans VCF files for homozygous frameshift or stop-gained variants in the genes of a panel. First
 * the argument loop fills the static settings inherited from the parent class and collects VCF
 * paths. Then a panel is loaded into the shared panel field. Each file is queried around every
 * gene, and records are tested against four annotation forms: parsed snpEff effects, FG/GL keys,
 * CSQ transcript lists and SNPEFF_GENE_NAME/SNPEFF_EFFECT. Hits are printed as VCF-like lines and
 * passed per sample to addVcfMatch. The collected matches are then summarised per panel entry and
 * optionally written as VCF.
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

/**
 * Searches for deleterious mutations in a list of disease genes. ({@link ScanForSuperheroes}).
 */
public class ScanVcfForEarlyTermination extends ScanForSuperheroes
{

	/**
	 * Version string shown in the first line of printHelp.
	 */
	static final String		version				= "1.06";

	/**
	 * Turns tab-separated gene lines into panel entries, copying the DiseaseGene fields one by
	 * one. Comment and blank lines are skipped, and so are entries with no chromosome or with a
	 * negative start or end. An IOException is printed and the entries read so far are still
	 * returned. The reader is not closed here; the callers close it.
	 */
	public static SuperheroPanel readPanel(BufferedReader br)
	{
		SuperheroPanel panel = new SuperheroPanel();
		try
		{
			String line = "";
			int lineNumber = 0;
			while ((line = br.readLine()) != null)
			{
				// Counted before the skip checks, so the line number in the warning matches the
				// physical line, comments included.
				lineNumber++;
				if (line.startsWith("#") || line.trim().length() <= 0)
					continue;
				DiseaseGene dg = DiseaseGene.makeFromTsv(line);
				if (dg.chr == null || dg.chrom_start < 0 || dg.chrom_end < 0)
				{
					System.out.println("#WARN skipping incomplete gene entry " + dg.gene + " (line " + lineNumber + " of " + FILE_GENE_LIST
							+ ")");
					continue;
				}
				PanelEntry entry = new PanelEntry();
				entry.gene = dg.gene;
				entry.chr = dg.chr;
				entry.cytoband = dg.cyto;
				entry.start = dg.chrom_start;
				entry.end = dg.chrom_end;
				entry.phenotype = dg.phenotype;
				entry.diseaseCategory = dg.disease_category;
				entry.prevalence = dg.prevalence;
				entry.penetrance = dg.penetrance;
				entry.inheritance = dg.inheritance;
				entry.severity = dg.severity;
				entry.ageOfOnset = dg.age_of_onset;
				entry.geneId = dg.gene_id;
				panel.add(entry);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return panel;
	}

	/**
	 * Scans the given VCF(.gz) files for homozygous frameshift or stop-gained variants in the genes of the panel.
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Lower-casing first lets -h, -H, --h, -help and --help all show the help and exit with
		// the HELP ordinal.
		if (args.length == 0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?"))
		{
			printHelp();
			System.exit(ErrorCodes.HELP.ordinal());
		}
		List<String> vcfFiles = new LinkedList<String>();
		List<PanelEntry> panelVcfEntries = new LinkedList<PanelEntry>();

		// handle command line arguments
		for (int a = 0; a < args.length; a++)
		{

			// handle input options
			// in this case -i option is followed by file with list of
			// VCF(.gz) files
			if (args[a].toLowerCase().matches("\\-\\-?i(nput)?"))
			{
				// The option consumes the next argument as its value, so a file name must follow
				// -i.
				a++;
				vcfFiles.addAll(readFilesFromList(args[a]));
			}

			// sets the skip_no_tbi flag
			else if (args[a].toLowerCase().matches("\\-\\-?(tbi|skip\\-?no\\-?tbi)"))
			{
				skip_no_tbi = true;
			}

			// set prefix if VCF files use something like "chromo", "CHR", "CHROM" or other chromosome prefix
			else if (args[a].toLowerCase().matches("\\-\\-?chro?m?o?s?o?m?e?s?"))
			{
				// Keeps the option text minus its leading dashes, in its original case, e.g.
				// "--Chr" gives "Chr" and "-chrom" gives "chrom".
				prefix_chr = args[a].replaceFirst("\\-+", "");
			}

			// writes matches as VCF to given file
			else if (args[a].toLowerCase().matches("\\-\\-?(o|out|output|outfile|vcfout)"))
			{
				a++;
				FILE_VCF_OUT = args[a];
				// Anything but y, yes, true or 1 exits with status 0. A failed read of standard
				// input also lands in the catch and exits 0.
				if (new File(FILE_VCF_OUT).exists())
				{
					System.err.print("Output file " + FILE_VCF_OUT + " exists. Overwrite [y/N]? ");
					try
					{
						String input = new BufferedReader(new InputStreamReader(System.in)).readLine();
						if (!input.toLowerCase().matches("(y|yes|true|1)"))
						{
							System.err.println("Aborted.");
							System.exit(0);
						}
						if (verbosity > 1)
							System.err.println("#WARN overwriting file " + FILE_VCF_OUT);
					} catch (Exception e2)
					{
						System.exit(0);
					}
				}
			}

			// set verbosity
			else if (args[a].toLowerCase().matches("\\-\\-?(v|verbosity|v+)"))
			{
				// "-v 3" sets verbosity to 3. If the next argument is not a number, the index is
				// stepped back and counting applies instead: "-vvv" adds 3, and "-v" or
				// "--verbosity" adds 1.
				if (a < args.length - 1)
				{
					a++;
					String val = args[a];
					if (val.matches("\\d+"))
					{
						verbosity = Integer.parseInt(val);
						continue;
					} else
					{
						// reset index if value is no number
						a--;
					}
				}
				if (args[a].toLowerCase().matches("\\-\\-?vv+"))
				{
					verbosity += args[a].replaceAll("^\\-+", "").length();
				} else
				{
					verbosity++;
				}
			}

			// scan all files in given folder
			else if (args[a].toLowerCase().matches("\\-\\-?(d|dir|folder|directory)"))
			{
				a++;
				String dir = args[a];
				File folder = new File(dir);
				// A missing or unreadable path exits with NOSUCHFOLDER. Otherwise only direct
				// children ending in .vcf or .vcf.gz (case-insensitive) are added, without
				// recursion, in the order File.list returns them.
				if (!folder.exists() || !folder.canRead())
				{
					System.err.println("#ERROR accessing input directory: " + dir);
					System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
				} else
				{
					if (folder.isDirectory())
					{
						String[] list = folder.list();
						for (String filename : list)
						{
							if (filename.toLowerCase().endsWith(".vcf") || filename.toLowerCase().endsWith(".vcf.gz"))
								vcfFiles.add(dir + "/" + filename);
						}
					} else
					{
						System.err.println("#ERROR " + dir + " does not seem to be a directory.");
						System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
					}
				}
			}

			// panel (VCF format) with super hero alleles
			else if (args[a].toLowerCase().matches("\\-\\-?p(anel)?"))
			{
				// Stores the panel VCF path in the inherited FILE_PANEL_VCF; it is not read
				// anywhere in this method.
				a++;
				FILE_PANEL_VCF = args[a];
			} else if (args[a].toLowerCase().matches("\\-\\-?g(enes?)?\\-?(list)?"))
			{
				// Accepts forms such as -g, -gene, -genes, -glist and --gene-list, each followed
				// by the file name.
				a++;
				FILE_GENE_LIST = args[a];
			}

			// final option: add individual filenames to list
			else
			{
				// Any other argument is taken as a VCF path. An unreadable one is reported along
				// with the FILENOTFOUND ordinal, and parsing goes on without exiting.
				File file = new File(args[a]);
				if (!file.exists() || !file.canRead())
				{
					System.err.println("#ERROR accessing file: " + args[a]);
					System.err.println(ErrorCodes.FILENOTFOUND.ordinal());
				} else
					vcfFiles.add(args[a]);
			}
		}

		// load master list
		// convert /path/to/filename to classpath resource
		if (FILE_GENE_LIST.startsWith("#"))
		{
			try
			{
				// A leading "#" marks a classpath resource, e.g. "#data/genes.tsv" is loaded as
				// "/data/genes.tsv". A missing resource yields a null stream, and the
				// InputStreamReader constructor then throws the NullPointerException caught below,
				// exiting with NOPANEL.
				InputStream in = SuperheroPanel.class.getResourceAsStream("/" + FILE_GENE_LIST.substring(1));
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				panel = readPanel(br);
				br.close();
			} catch (NullPointerException e2)
			{
				System.err.println("#ERROR accessing master gene list " + FILE_GENE_LIST);
				System.exit(ErrorCodes.NOPANEL.ordinal());
			} catch (IOException e1)
			{
				System.err.println("#ERROR accessing master gene list " + FILE_GENE_LIST);
				e1.printStackTrace();
			}
		}
		// or anything else: try to access file
		else if (new File(FILE_GENE_LIST).exists())
		{
			panel = new SuperheroPanel();
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(FILE_GENE_LIST));
				panel = readPanel(br);
				br.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// Reports the size of the panel as it stands after readPanel, which is the partial
			// list if the read failed.
			System.out.println("#INFO found " + panel.size() + " genes to search for.");
		}
		// no gene list: fall back to the default panel
		else
		{
			System.out.println("#WARN no gene list found; using default panel.");
			readSuperHeroPanel();
			System.out.println("#INFO found " + panel.size() + " genes in the panel VCF.");
		}


		// Shared across all files, so the bgzip/tabix advice is printed at most once per run.
		boolean tabixHintGiven = false;

		// scan given vcf(.gz) files
		for (String vcfFile : vcfFiles)
		{
			if (vcfFiles.size() > 1)
				System.err.println("#INFO scanning " + vcfFile);
			// File.length also returns 0 for a path that does not exist, so missing files are
			// skipped here with this message.
			if (new File(vcfFile).length() == 0)
			{
				System.err.println("#ERROR file size of " + vcfFile + " is zero. Skipping.");
				continue;
			}

			// Files listed via -i are first filtered here. Plain .vcf files get the hint once,
			// .vcf.gz files pass silently, and any other extension is skipped.
			if (vcfFile.toLowerCase().endsWith(".vcf"))
			{
				if (!tabixHintGiven)
				{
					System.err.println("#INFO We strongly recommended to bgzip large VCF files and add a Tabix index. This will improve random access time drastically. Commands are: bgzip <file.vcf> ; tabix -p vcf <file.vcf.gz>");
					tabixHintGiven = true;
				}
			} else if (!vcfFile.toLowerCase().endsWith(".vcf.gz"))
			{
				System.err.println("#ERROR file in unrecognized format: " + vcfFile
						+ ". Check file extensions: .vcf, .vcf.gz, or .vcf.gz.tbi? Skipping.");
				continue;
			}
			// Reset for each file. When several panel entries share a gene name, only the first
			// one is queried, and its hits are credited to that entry; the names are compared
			// exactly.
			Set<String> genesScanned = new LinkedHashSet<String>();
			VcfReader vcf = new VcfReader(vcfFile);

			if (!vcf.canRead())
				continue;


			for (PanelEntry panelEntry : panel.entries)
			{
				if (genesScanned.contains(panelEntry.gene))
					continue;
				genesScanned.add(panelEntry.gene);
				// Pads the gene by 50,000 bp on each side, clamped at 1. For example, a gene at
				// 100,000–110,000 is queried over 50,000–160,000, while one at 20,000–30,000 is
				// queried over 1–130,000, since the clamp triggers the extra 50,000 downstream.
				int startRegion = panelEntry.start - 50000;
				if (startRegion < 1)
					startRegion = 1;
				int endRegion = panelEntry.end + 50000;
				// special case: gene overlaps position 0 - grab more region downstream
				if (startRegion == 1)
					endRegion = endRegion + 50000;
				List<VcfEntry> entries = vcf.getVariantsForRegion(panelEntry.chr, startRegion, endRegion);
				if (prefix_chr.length() > 0)
				{
					// With a prefix set, a second query uses the prefixed chromosome name, but
					// over the gene's own start and end without the padding.
					entries.addAll(vcf.getVariantsForRegion(prefix_chr + panelEntry.chr, panelEntry.start, panelEntry.end));
				}
				for (VcfEntry entry : entries)
				{
					// The four annotation forms are tried in this order, and the else-if chain
					// uses only the first form present in a record.
					if (entry.hasSnpEff())
					{
						for (SnpEff snpEff : entry.getSnpEffs())
						{
							// Gene names are compared case-insensitively; the effect must start
							// with FRAME_SHIFT or STOP_GAINED.
							if (snpEff.gene.equalsIgnoreCase(panelEntry.gene) && (snpEff.isFrameShift() || snpEff.isStopGained()))
							{
								Set<String> samplesWithDeleteriousVariant = new LinkedHashSet<String>();
								// Counts only samples homozygous for the first alternate allele
								// ("1/1" or "1|1"). Genotypes such as "0/1", "1/2" and "2/2", and
								// samples without a GT key, are not counted.
								for (String sample : entry.sampleNameToKeyValuePairs.keySet())
								{
									String gt = entry.sampleNameToKeyValuePairs.get(sample).get("GT");
									if (gt != null && gt.matches("1[\\|\\/]1"))
										samplesWithDeleteriousVariant.add(sample);
								}
								// Moves on to the next effect of the same record, so nothing is
								// printed or recorded without a qualifying sample.
								if (samplesWithDeleteriousVariant.size() <= 0)
									continue;
								System.out.println("#INFO found frameshift/stop-gained in gene " + snpEff.gene + " at " + entry.chr + ":"
										+ entry.pos + entry.ref + ">" + entry.alt + " - " + snpEff.aa_change + " (" + snpEff.protein_length
										+ "aa)");
								// write directly to stdout
								System.out.println(entry.chr + "\t" + entry.pos + "\t" + entry.id + "\t" + entry.ref + "\t" + entry.alt + "\t"
										+ entry.qual + "\t" + entry.filter + "\t" + panelEntry.makeInfoField() + ";" + entry.info + "\t"
										+ panelEntry.makeFormatAndSample());
								// One match per qualifying sample. A record with several matching
								// effects is printed and recorded once per effect.
								for (String sample : samplesWithDeleteriousVariant)
									addVcfMatch(panelEntry, entry, sample, vcf.vcfFileName);
							}
						}
					} else if (entry.infos.containsKey("FG") && entry.infos.containsKey("GL"))
					{
						String gene = entry.infos.get("GL");
						String functionalClass = entry.infos.get("FG");
						// The lower-cased class must contain frameshift, nonsense or stop-gain,
						// optionally with a hyphen or underscore, e.g. "Frame_Shift" or
						// "stop-gained".
						if (panelEntry.gene.equalsIgnoreCase(gene)
								&& functionalClass.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*"))
						{
							Set<String> samplesWithDeleteriousVariant = new LinkedHashSet<String>();
							for (String sample : entry.sampleNameToKeyValuePairs.keySet())
							{
								String gt = entry.sampleNameToKeyValuePairs.get(sample).get("GT");
								if (gt != null && gt.matches("1[\\|\\/]1"))
									samplesWithDeleteriousVariant.add(sample);
							}
							if (samplesWithDeleteriousVariant.size() <= 0)
								continue;
							System.out.println("#INFO found frameshift/stop-gained in gene " + gene + " at " + entry.chr + ":" + entry.pos
									+ entry.ref + ">" + entry.alt + " - " + functionalClass);
							System.out.println(entry.chr + "\t" + entry.pos + "\t" + entry.id + "\t" + entry.ref + "\t" + entry.alt + "\t"
									+ entry.qual + "\t" + entry.filter + "\t" + panelEntry.makeInfoField() + ";" + entry.info + "\t"
									+ panelEntry.makeFormatAndSample());
							for (String sample : samplesWithDeleteriousVariant)
								addVcfMatch(panelEntry, entry, sample, vcf.vcfFileName);
						}
					} else if (entry.infos.containsKey("CSQ"))
					{
						// CSQ: transcript entries separated by '+', fields by ':' (transcript, gene, consequence, ...)
						String csqTranscripts = entry.infos.get("CSQ");
						// Only entries whose first field starts with ENST are used. Each of those
						// must have at least three ':' fields, since the gene and consequence are
						// read from positions 1 and 2.
						String[] csqTranscriptEntries = csqTranscripts.split("\\+");
						for (String csqTranscriptEntry : csqTranscriptEntries)
						{
							String[] csqFields = csqTranscriptEntry.split("\\:");
							if (!csqFields[0].startsWith("ENST"))
								continue;
							String gene = csqFields[1];
							String functionalClass = csqFields[2];
							if (panelEntry.gene.equalsIgnoreCase(gene)
									&& functionalClass.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*"))
							{
								Set<String> samplesWithDeleteriousVariant = new LinkedHashSet<String>();
								for (String sample : entry.sampleNameToKeyValuePairs.keySet())
								{
									String gt = entry.sampleNameToKeyValuePairs.get(sample).get("GT");
									if (gt != null && gt.matches("1[\\|\\/]1"))
										samplesWithDeleteriousVariant.add(sample);
								}
								// Skips to the next transcript entry of the same record.
								if (samplesWithDeleteriousVariant.size() <= 0)
									continue;
								System.out.println("#INFO found frameshift/stop-gained in gene " + gene + " at " + entry.chr + ":" + entry.pos
										+ entry.ref + ">" + entry.alt + " - " + functionalClass);
								System.out.println(entry.chr + "\t" + entry.pos + "\t" + entry.id + "\t" + entry.ref + "\t" + entry.alt + "\t"
										+ entry.qual + "\t" + entry.filter + "\t" + panelEntry.makeInfoField() + ";" + entry.info + "\t"
										+ panelEntry.makeFormatAndSample());
								for (String sample : samplesWithDeleteriousVariant)
									addVcfMatch(panelEntry, entry, sample, vcf.vcfFileName);
							}
						}
					} else if (entry.infos.containsKey("SNPEFF_GENE_NAME") && entry.infos.containsKey("SNPEFF_EFFECT"))
					{
						// Uses the same gene comparison and functional-class pattern as the FG/GL
						// form.
						String gene = entry.infos.get("SNPEFF_GENE_NAME");
						String functionalClass = entry.infos.get("SNPEFF_EFFECT");
						if (panelEntry.gene.equalsIgnoreCase(gene)
								&& functionalClass.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*"))
						{
							Set<String> samplesWithDeleteriousVariant = new LinkedHashSet<String>();
							for (String sample : entry.sampleNameToKeyValuePairs.keySet())
							{
								String gt = entry.sampleNameToKeyValuePairs.get(sample).get("GT");
								if (gt != null && gt.matches("1[\\|\\/]1"))
									samplesWithDeleteriousVariant.add(sample);
							}
							if (samplesWithDeleteriousVariant.size() <= 0)
								continue;
							System.out.println("#INFO found frameshift/stop-gained in gene " + gene + " at " + entry.chr + ":" + entry.pos
									+ entry.ref + ">" + entry.alt + " - " + functionalClass);
							System.out.println(entry.chr + "\t" + entry.pos + "\t" + entry.id + "\t" + entry.ref + "\t" + entry.alt + "\t"
									+ entry.qual + "\t" + entry.filter + "\t" + panelEntry.makeInfoField() + ";" + entry.info + "\t"
									+ panelEntry.makeFormatAndSample());
							for (String sample : samplesWithDeleteriousVariant)
								addVcfMatch(panelEntry, entry, sample, vcf.vcfFileName);
						}
					}
				}
			}
		}
		// print matches
		System.out.println("\nResults:\n--------");
		// The count is of panel entries with at least one match, not of variants or samples.
		if (matches.size() == 0)
		{
			System.out.println("#INFO found no matches for any of the panel entries.");
		} else if (matches.size() == 1)
			System.out.println("#Found matches for one panel entry.");
		else
			System.out.println("#INFO found matches for " + matches.size() + " panel entries.");

		System.out.println("\nMatches:\n--------");
		if (matches.size() > 0)
		{
			// Iterates the matches map, keyed by PanelEntry, printing each entry's Match objects
			// under a heading.
			for (PanelEntry panelEntry : matches.keySet())
			{
				System.out.println("Matches for " + panelEntry.phenotype + ", " + panelEntry.toGeneVariant() + " are");
				for (Match match : matches.get(panelEntry))
				{
					System.out.println(match);
				}
			}
		} else
			System.out.println("(no matches)");
		// The VCF file is written only when an output path was given, and only after every input
		// file has been scanned.
		if (FILE_VCF_OUT.length() > 0)
		{
			printVcfOutput(FILE_VCF_OUT, allMatches);
		}
	}


	/**
	 * Prints usage text only; the help screen does not list the tbi/skip-no-tbi flag that main
	 * accepts.
	 */
	public static void printHelp()
	{
		System.out.println("SearchForEarlyTermination " + version);
		System.out.println("Scans VCF files for superhero candidates by checking for deleterious mutations");
		System.out.println("(nonsense and frameshift) in disease-associated genes.");
		System.out.println("For large VCF files (more than a few hundred variants) it is recommended to use");
		System.out.println("a bgzipped file together with a tabix index.");
		System.out.println("ScanVcf <vcf-file> | -i <list> | -d <folder>");
		System.out.println("Parameters:");
		System.out.println("<vcf-file> -  VCF file, format spec 4.0 or above; accepts .vcf and .vcf.gz;");
		System.out.println("              for zipped files, a tabix index named .vcf.gz.tbi is required");
		System.out.println("-i <list>  -  reads the full paths and names of VCF(.gz) files from this file;");
		System.out.println("-d <dir>   -  scans all VCF files (.vcf and .vcf.gz) in the given directory");
		System.out.println("Any combination of multiple -i, -d, and <vcf-file> is: supported");
		System.out.println("-p <vcf>   -  read your own super hero allele panel from this VCF file");
		System.out.println("-g < file>  -  read your own list of genes from this file");
		System.out.println("-o < file>  -  write output to the specified file; format: VCF");
		System.out.println("--chr      -  use this option if the prefix of the chromosome name in your file is 'chr'");
		System.out.println("              note that 'chr' should be spelled in exactly the same capitalization as used in your files:");
		System.out.println("              --Chr, --CHR, --CHROM, chromo are all valid but are used case-sensitively");
		System.out.println("-v <int>   -  verbosity");

	}

}
