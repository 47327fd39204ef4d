/*
 * Reads a tab-separated allele panel, groups its rows by category, phenotype, gene and rs ID, and
 * writes a karyotype file plus a set of aligned track files under pelrovel_data. Parsing fills
 * maps keyed by category, by phenotype, by "phenotype:gene" and by "phenotype:gene:rsId", and
 * tracks the min/max of coverage, penetrance, age of onset, severity and evidence. Layout then
 * walks a fixed category order. Each rs ID gets a 1000-unit slot, each gene spans 1000 times the
 * larger of its allele and rs ID counts, and each phenotype becomes a band whose span is the sum
 * of its genes. Every track line reuses those same category coordinates, so all files line up slot
 * for slot, and the collected ranges are printed at the end.
 */
package pelrovel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Convert core allele panel to karyotype file.
 */
public class CorePanelToKaryotype {

    /**
     * Only "--i", "--in" or "--panel" (any case), as "--in file" or "--in=file", change the input
     * path; every other argument is ignored and all output paths stay fixed.
     */
    public static void main(String[] args) throws IOException {
        
    	// indices for columns (use 0 basis)
    	int phenoCol = 0;
    	// Every data row needs integer text in columns 4, 5, 6 and 22; a NumberFormatException
    	// there is not caught and ends the run with output files not yet created.
    	int categoryCol = 1;
    	int geneCol = 2;
    	int refCol = 15;
    	int altCol = 18;
    	int rsIdCol = 10;
    	// Used only when the column 10 value is blank.
    	int rsIdCol2 = 11;//alternative

        int covCol = 20;

        int annotationCol = 21;

        // per-sample coverage
        int sampleCovCol = 22;

        int PenCol = 4;
        int AgeCol = 5;
        int SevCol = 6;
        int EvCol = 8;

        // input panel and pelrovel data files
        String inFile = "core_allele_panel_withChr.tsv";
        String genesFile = "pelrovel_data/genes.txt";
        String namesFile = "pelrovel_data/gene_names.txt";
        String karyotypeFile = "pelrovel_data/karytopes_diseases_and_categories.txt";
        String perBaseCoverageFile = "pelrovel_data/per-base-coverage-core.txt";
        String combinedCoverageFile = "pelrovel_data/per-gene-sample-coverage.txt";
        String rsFile                 = "pelrovel_data/alleles.txt";
        String rsNamesFile            = "pelrovel_data/allele_names.txt";
        String rsFileCandidates       = "pelrovel_data/candidate_alleles.txt";

        String PenetranceFile = "pelrovel_data/penetrance.txt";
        String SeverityFile   = "pelrovel_data/severity.txt";
        String AgeFile        = "pelrovel_data/ageofonset.txt";
        String EvFile         = "pelrovel_data/evidence.txt";

        // parse command line args
        for (int i=0; i<args.length; i++) {
        	// users can specify the input file
        	if (args[i].toLowerCase().matches("\\-\\-(in?|panel)")) {
        		// The pre-increment takes the following argument as the path, and the loop then
        		// skips past it.
        		inFile = args[++i];
        	} 
        	else if (args[i].toLowerCase().matches("\\-\\-(in?|panel)=.*")) {
            	// The lazy "^.+?=" strips only through the first '=', so "--panel=a=b.tsv" yields
            	// "a=b.tsv".
            	inFile = args[i].replaceFirst("^.+?=", "");
            }
        }
        
        // phenotypes by category
        Map<String,Set<String>> category2Phenotype = new HashMap<String,Set<String>>();
        
        // genes by phenotype
        Map<String,Set<String>> phenotype2Gene = new HashMap<String,Set<String>>();
        
        // alleles by phenotype and gene
        Map<String,Set<String>> allele = new HashMap<String,Set<String>>();

        // rs IDs by phenotype and gene
        Map<String,Set<String>> rsid = new HashMap<String,Set<String>>();

        // Rounded read depth per "phenotype:gene:rsId"; rows sharing that key overwrite each
        // other, last row wins, as in every key-per-rs map below.
        Map<String,Integer>     cov = new HashMap<String,Integer>();

        // per-sample coverage
        Map<String,Integer>     sampleCov = new HashMap<String,Integer>();

        // candidate allele annotation
        Map<String,String>      candidate = new HashMap<String,String>();

        // Keyed like cov; the layout phase looks these up with the raw, unshortened rs ID.
        Map<String,Integer>     Pen = new HashMap<String,Integer>();
        Map<String,Integer>     Age = new HashMap<String,Integer>();
        Map<String,Integer>     Sev = new HashMap<String,Integer>();
        Map<String,Integer>     Ev  = new HashMap<String,Integer>();

        // Sentinels: with no parsable rows the final report shows min 2000000 and max 0.
        float minCov = 2000000;
        float maxCov = 0;

        int minPen = 2000000;
        int maxPen = 0;
        int minAge = 2000000;
        int maxAge = 0;

        int minEv  = 2000000;
        int maxEv  = 0;
        int minSev = 2000000;
        int maxSev = 0;

        // parse core panel file
        try {
			// A missing or unreadable file lands in the IOException handler below.
			BufferedReader panelReader = new BufferedReader(new FileReader(inFile));
			String line = "";
			while ((line = panelReader.readLine()) != null) {
				// skip header or comment lines
				if (line.toLowerCase().matches("^(#|phenotype|chr).*")) continue;
				// index columns
				String[] row = line.split("\t");
				// filter phenotypes
				String phenotype = row[phenoCol].replaceFirst("\\s+\\/.+$","").replaceAll("[^A-Za-z0-9]", "_").replaceAll("^_+", "").replaceAll("_+$","");
				// Normalization traced: "breast cancer / BRCA" loses " / BRCA", spaces become "_",
				// edge underscores go, giving "breast_cancer", then a lowercase first letter with
				// at least two characters is capitalized to "Breast_cancer"; a single-letter name
				// stays as is.
				if (phenotype.matches("[a-z].+")) {
					phenotype = phenotype.substring(0, 1).toUpperCase() + phenotype.substring(1);
				}
				// phenotype categories
				String category = row[categoryCol].toUpperCase();
				// genes by phenotype
				String gene = row[geneCol].toUpperCase();
				// alleles by variant
				String alleleId = row[refCol] + ">" + row[altCol];
				// rs IDs
				String rsId = row[rsIdCol];
				// split never yields null elements, so in practice only the blank test triggers
				// the fallback.
				if (row[rsIdCol] == null || row[rsIdCol].trim().length() == 0 ){
					rsId = row[rsIdCol2];
				}
                // Parsed below; unparsable text leaves coverage at 0.
                String coverage_string = row[covCol];

                // candidate allele annotation
                String annotation = null;
                // String.split drops trailing empty fields, so a row with an empty annotation can
                // be shorter than 22 columns; the catch leaves annotation null.
                try {
                    annotation = row[annotationCol];
                } catch (ArrayIndexOutOfBoundsException ex) {}

				// get all phenotypes in this category
				Set<String> phenotypes = new TreeSet<String>();
				// Get-or-create; TreeSet makes phenotypes iterate alphabetically, which fixes
				// their band order within a category.
				if (category2Phenotype.containsKey(category)) {
					phenotypes = category2Phenotype.get(category);
				}
				// add to list
				phenotypes.add(phenotype);
				category2Phenotype.put(category, phenotypes);

				// get all genes for this phenotype
				Set<String> genes = new TreeSet<String>();
				if (phenotype2Gene.containsKey(phenotype)) {
					genes = phenotype2Gene.get(phenotype);
				}
				// add to list
				genes.add(gene);
				phenotype2Gene.put(phenotype, genes);

				// get all alleles for this phenotype and gene
				String key = phenotype + ":" + gene;
				// Distinct "ref>alt" strings; the set's size feeds the gene span.
				Set<String> alleleIds = new TreeSet<String>();
				if (allele.containsKey(key)) {
					alleleIds = allele.get(key);
				}
				// add to list
				alleleIds.add(alleleId);
				allele.put(key, alleleIds);

				// get all rsIds for this phenotype and gene
				Set<String> rsIds = new LinkedHashSet<String>();
				// LinkedHashSet keeps first-seen order, so the first rs ID met for a gene gets the
				// gene's first slot.
				if (rsid.containsKey(key)) {
					rsIds = rsid.get(key);
				}
				// add to list
				rsIds.add(rsId);
				rsid.put(key, rsIds);

                // Example: "12.6" rounds to 13 and updates the range; on parse failure 0 is still
                // stored for the key but the range is left untouched.
                int iCov = 0;
                try {
                    iCov = Math.round(Float.parseFloat(coverage_string));
                    if (iCov < minCov)      minCov = iCov;
                    if (iCov > maxCov)      maxCov = iCov;
                } catch (Exception ex) {}

                // From here key includes the rs ID and is the key for every per-rs map.
                key = key + ":" + rsId;
                cov.put(key, iCov);
                // A non-integer here ends the program with an uncaught exception.
                sampleCov.put(key, Integer.parseInt(row[sampleCovCol]));

                Pen.put(key, Integer.parseInt(row[PenCol]));
                int Age_int = Integer.parseInt(row[AgeCol]);
                Age.put(key, Age_int );
                int Sev_int = Integer.parseInt(row[SevCol]);
                Sev.put(key, Sev_int );
                // Evidence defaults to 5 when the column is not all digits or is 0: "" gives 5,
                // "0" gives 5, "3" gives 3.
                int Ev_int = 5;
                if ( row[EvCol].matches("\\d+") ) Ev_int = Integer.parseInt(row[EvCol]);
                if ( Ev_int == 0 ) Ev_int = 5;
                Ev.put(key, Ev_int );

                // Ranges are taken from the stored values, so a later duplicate key still widens
                // them with its own values.
                if (Pen.get(key) < minPen) minPen = Pen.get(key);
                if (Pen.get(key) > maxPen) maxPen = Pen.get(key);
                if (Age.get(key) < minAge) minAge = Age.get(key);
                if (Age.get(key) > maxAge) maxAge = Age.get(key);
                if (Sev.get(key) < minSev) minSev = Sev.get(key);
                if (Sev.get(key) > maxSev) maxSev = Sev.get(key);
                if (Ev.get(key)  < minEv ) minEv  = Ev.get(key);
                if (Ev.get(key) > maxEv ) maxEv = Ev.get(key);

                // candidate allele annotation
                if (annotation != null && annotation.trim().length() > 0) {
                    System.out.println("found " + annotation);
                    candidate.put(key, annotation);
                }
			}
			panelReader.close();
		} catch (IOException e) {
			// Any I/O failure while reading exits with status 1 before any output file is opened.
			e.printStackTrace();
			System.exit(1);
		}
        
        
        // sort categories (make OT last)
        List<String> categories = new LinkedList<String>();
        categories.addAll(category2Phenotype.keySet());
        Collections.sort(categories);
        if (categories.contains("OT")) {
        	categories.remove("OT");
        	categories.add("OT");
        }

        
        // write files
        BufferedWriter karyotypeWriter = new BufferedWriter(new FileWriter(karyotypeFile));
        // FileWriter truncates existing files, and the pelrovel_data directory must already exist.
        BufferedWriter genesWriter = new BufferedWriter(new FileWriter(genesFile));
        BufferedWriter namesWriter = new BufferedWriter(new FileWriter(namesFile));
        BufferedWriter rsWriter = new BufferedWriter(new FileWriter(rsFile));
        BufferedWriter rsNamesWriter = new BufferedWriter(new FileWriter(rsNamesFile));
        BufferedWriter perBaseCoverageWriter = new BufferedWriter(new FileWriter(perBaseCoverageFile));
        BufferedWriter combinedCoverageWriter = new BufferedWriter(new FileWriter(combinedCoverageFile));
        BufferedWriter rscWriter = new BufferedWriter(new FileWriter(rsFileCandidates));
        BufferedWriter PenetranceWriter = new BufferedWriter(new FileWriter(PenetranceFile));
        BufferedWriter AgeWriter   = new BufferedWriter(new FileWriter(AgeFile));
        BufferedWriter SeverityWriter   = new BufferedWriter(new FileWriter(SeverityFile));
        BufferedWriter EvidenceWriter   = new BufferedWriter(new FileWriter(EvFile));

        // fixed drawing order of the categories
        String[] categoryOrder = {"CU", "ED", "DV", "IM", "MB", "NM", "NU", "OC", "RN", "HM", "RP", "SK", "OT"};

        // header for karyotype file
        karyotypeWriter.write("#####\n");
        karyotypeWriter.write("#Chromosomes - in our case, phenotype categories\n");
        karyotypeWriter.write("#chr - ID LABEL START END COLOR\n");
        // Layout follows categoryOrder, so a panel category absent from it (for example "CD")
        // appears in no output file.
        for (String category : categoryOrder) {
        	// skip empty categories
        	Set<String> phenotypes = category2Phenotype.get(category);
        	// A category from categoryOrder that never occurred in the panel is skipped with a
        	// warning.
        	if (phenotypes == null || phenotypes.size() == 0) {
        		System.err.println("#WARN no phenotype for category '" + category + "'");
        		continue;
        	}
        	// count genes for this category
        	int categoryBp = 0;
        	// The chromosome length must equal the sum used for bands below: a phenotype with
        	// genes of 3 alleles/2 rs IDs and 1 allele/1 rs ID gives 3000 + 1000 = 4000.
        	for (String phenotype : phenotypes) {
        		Set<String> genes = phenotype2Gene.get(phenotype);
        		for (String gene : genes) {
        			// default
        			int geneBp = 1000;
        			// 1 kB for each allele, or for each rs ID where an allele has several
        			String key = phenotype + ":" + gene;
        			if (allele.containsKey(key)) {
        				// allele and rsid are always filled from the same row, so rsid has this
        				// key whenever allele does.
        				geneBp = 1000 * Math.max(allele.get(key).size(), rsid.get(key).size());
        			}
        			categoryBp += geneBp;
        		}
        	}
        	// karyotype file line
            karyotypeWriter.write("chr - " + category + " " + disease_category(category) + " 0 " + categoryBp + " " + category.toLowerCase() + "\n");
		}
        // Blank lines separate the chromosome section from the band section.
        karyotypeWriter.newLine(); karyotypeWriter.newLine();

        // header for karytope file
        karyotypeWriter.write("#####\n");
        karyotypeWriter.write("#Bands - in our case, phenotypes\n");
        karyotypeWriter.write("#band chrID ID LABEL START END COLOR\n");
        
        // headers and colours for categories
        for (String category : categoryOrder) {
        	// show which category
        	genesWriter.write("# Category: " + category + "\n");
        	// Header comments are written before the empty-category check, so an empty category
        	// still gets its header line in these files.
        	namesWriter.write("# Category: " + category + "\n");
        	rsWriter.write("# Category: " + category + "\n");
        	rsNamesWriter.write("# Category: " + category + "\n");
        	perBaseCoverageWriter.write("# Category: " + category + "\n");
        	combinedCoverageWriter.write("# Category: " + category + "\n");
        	
        	// colours
        	String colourPrefix = "spectral-11-div-";
            // Colours cycle spectral-11-div-1 to -11 and restart for each category.
            int colourStart = 1;
            // last colour before rolling over
            int colourEnd = 11;
        	int colour = colourStart;
            
        	// Band IDs restart at b1 in every category.
        	int band = 1;
        	int totalBp = 0;

        	// get phenotypes
        	Set<String> phenotypes = category2Phenotype.get(category);
        	
        	// Same skip as in the chromosome pass, keeping both passes over identical categories.
        	if (phenotypes == null || phenotypes.size() == 0) {
        		System.err.println("#WARN no phenotype for category '" + category + "'");
        		continue;
        	}
        	
        	// phenotypes for this category
        	for (String phenotype : phenotypes) {
            	// the phenotype band starts where the previous phenotype ends
        		int phenoStart = totalBp;
        		// debug
        		genesWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		// phenoStart is the running offset within the category, so bands tile the
        		// chromosome with no gaps.
        		namesWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		rsWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		rsNamesWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		perBaseCoverageWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		combinedCoverageWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		PenetranceWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		SeverityWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		AgeWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		EvidenceWriter.write("# Phenotype: " + phenotype + ": " + phenoStart + "..\n");
        		
        		// get genes for this phenotype
        		Set<String> genes = phenotype2Gene.get(phenotype);
        		// Every phenotype in a category got a gene on the same row, so this warning path
        		// is a guard.
        		if (genes == null) {
        			System.err.println("#WARN: no genes for phenotype '" + phenotype + "'" );
        			continue;
        		}
        		// phenoBp accumulates gene spans and ends equal to that phenotype's share of
        		// categoryBp.
        		int phenoBp = 0;
        		// start of the current gene within the phenotype band
        		int geneStart = phenoStart;

        		// split phenotype band into genes
        		for (String gene : genes) {
        			// debug
	        		rsWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");
	        		rsNamesWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");
	        		perBaseCoverageWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");
	        		PenetranceWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");
	        		SeverityWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");
	        		AgeWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");
	        		EvidenceWriter.write("# Gene: " + gene + ": " + geneStart + "..\n");

        			// default: 1 kb per gene, starts at the current gene position
        			int geneBp = 1000;
        			// rs slots advance 1000 at a time from the gene start; with 3 alleles but 1 rs
        			// ID the gene spans 3000 while only its first 1000 carry rs-level lines.
        			int alleleStart = geneStart;
        			// 1 kB for each allele, or for each rs ID where an allele has several
        			int base = 1000;
        			int alleleBp = base;
        			//READ ME if gene haas 2 rsid the first one will be the major one
        			String key = phenotype + ":" + gene;
        			if (allele.containsKey(key)) {
        				// Same span formula as the chromosome pass; changing one without the other
        				// breaks the alignment with chromosome lengths.
        				geneBp = base * Math.max(allele.get(key).size(), rsid.get(key).size());
        			}
        			if (rsid.containsKey(key)) {
						// One slot per distinct rs ID in first-seen order; each writes one line to
						// every rs-level track.
						for (String rs:rsid.get(key)) {
							String rsRaw = rs;
							// shorten long allele names
							rs = rs.replaceAll("\\(.+\\)","").trim().replaceAll("\\s+.+$","").trim().replaceAll(" ", "_");
							// Parenthesized text and everything after the first whitespace are
							// dropped; then a name over 18 characters ending in 5+ bases is cut
							// after 4 bases, e.g. "c.1234_1240delinsACGTACGT" becomes
							// "c.1234_1240delinsACGT..".
							if ( rs.length() > 18 && rs.matches(".+[^ACGT][ACGT]{5,}")) rs = rs.replaceFirst("^(.+[^ACGT][ACGT]{1,4}).+$","$1") + "..";
							rsWriter.write(			category + " " + alleleStart + " " + (alleleStart+alleleBp)     + " id=" + rs         + "\n");
							rsNamesWriter.write(	category + " " + alleleStart + " " + (alleleStart+alleleBp)     + " "     + rs         + "\n");

							// key is rebuilt with the raw rs ID because the per-rs maps were
							// filled before shortening; the gene-level key is no longer needed
							// here.
							key = phenotype + ":" + gene + ":" + rsRaw;
							int xcov = 0;
							// Coverage falls back to 0 when no entry exists.
							if (cov.containsKey(key)) xcov = cov.get(key);
                            perBaseCoverageWriter.write(category + " " + alleleStart + " " + (alleleStart+alleleBp) + " " + xcov + "\n");

                            // Unboxed directly; each rs in rsid was stored together with its
                            // sample coverage from the same row.
                            int scov = sampleCov.get(key);
                            combinedCoverageWriter.write(category + " " + alleleStart + " " + (alleleStart+alleleBp) + " " + scov + "\n");

							PenetranceWriter.write(category + " " + alleleStart + " " + (alleleStart+alleleBp) + " " + Pen.get(key) + "\n");

							EvidenceWriter.write(category + " " + alleleStart + " " + (alleleStart+alleleBp) + " " + Ev.get(key) + "\n");

							SeverityWriter.write(category + " " + alleleStart + " " + (alleleStart+alleleBp) + " " + Sev.get(key) + "\n");

							AgeWriter.write(category + " " + alleleStart + " " + (alleleStart+alleleBp) + " " + Age.get(key) + "\n");

                            // Candidate lines go to their own file, which never gets category or
                            // phenotype header comments.
                            if (candidate.containsKey(key)) {
                                // Label "phenotype - gene rs" with parenthesized text removed and
                                // spaces turned into underscores so it stays one field.
                                String ann = phenotype + " - " + gene + " " + rs;
                                ann = ann.replaceAll("\\(.+\\)","").trim().replaceAll(" ", "_");
                                rscWriter.write(		category + " " + alleleStart + " " + (alleleStart+alleleBp)     + " " + ann  + "\n");
                            }
							// Advance to the next rs slot within the gene.
							alleleStart += alleleBp;

						}
					}

        			// update the amount of phenotype
        			phenoBp += geneBp;

	        		// Gene lines use the full geneBp span, which can be wider than the rs slots
	        		// written above.
	        		genesWriter.write(category + " " + geneStart + " " + (geneStart+geneBp) + " id=" + gene + "\n");
        			namesWriter.write(category + " " + geneStart + " " + (geneStart+geneBp) + " " + gene + "\n");

        			// update the start for the next gene
        			geneStart += geneBp;
        		}
        		// update the amount of total bp for this category
        		totalBp += phenoBp;
				// make a slice (slice width depends on phenotype's length)

        		String facetColor = colourPrefix + colour;
            		// make a band
            		karyotypeWriter.write("band " + category + " b" + band + " " + phenotype + " " + phenoStart + " " + (phenoStart+phenoBp) + 
            				" " + facetColor + "\n");
            		// update band number
            		band++;
            		// advance colour, roll over at $colourEnd
            		colour++;
            		// Twelfth phenotype in a category wraps back to colour 1.
            		if (colour > colourEnd) {
            			colour = colourStart;
            		}
        	}
            // separate by category with a comment
            karyotypeWriter.write("#\n");
            // A blank line separates categories in each track file; the candidate file gets none.
            genesWriter.newLine();
            namesWriter.newLine();
            rsWriter.newLine();
            rsNamesWriter.newLine();
            perBaseCoverageWriter.newLine();
            PenetranceWriter.newLine();
            EvidenceWriter.newLine();
            SeverityWriter.newLine();
            AgeWriter.newLine();
            combinedCoverageWriter.newLine();
        }
        // karyotype file trailer
        karyotypeWriter.newLine();
        
        // close files
        karyotypeWriter.close();
        // Closing flushes buffered output; none of these writers is closed if an earlier write
        // throws.
        genesWriter.close();
        namesWriter.close();
        rsWriter.close();
        rsNamesWriter.close();
        perBaseCoverageWriter.close();
        PenetranceWriter.close();
        EvidenceWriter.close();
        SeverityWriter.close();
        AgeWriter.close();
        combinedCoverageWriter.close();
        rscWriter.close();

        // minCov and maxCov are floats, so they print with a decimal part, e.g. "3.0/250.0".
        System.out.println("#INFO min/max average read depth per allele: " + minCov + "/" + maxCov);
        System.out.println("#INFO min/max penetrance:                    " + minPen + "/" + maxPen);
        System.out.println("#INFO min/max age of onset:                  " + minAge + "/" + maxAge);
        System.out.println("#INFO min/max severity:                      " + minSev + "/" + maxSev);
        System.out.println("#INFO min/max evidence:                      " + minEv + "/" + maxEv);

    }

    /**
     * Maps a two-letter category code to the label used in the karyotype LABEL field; any other
     * code, including null-free unknowns, returns "Unknown", and a null code throws
     * NullPointerException.
     */
    public static String disease_category(String code) {
        if (code.equals("CD")) { return "Cardiac";                 }
        if (code.equals("CU")) { return "Cutaenous";            }
        if (code.equals("DF")) { return "Deafness";                }
        if (code.equals("DV")) { return "Developmental";        }
        if (code.equals("ED")) { return "Endocrine";              }
        if (code.equals("GE")) { return "Gastroenterological";  }
        if (code.equals("HM")) { return "Hematologic";                }
        if (code.equals("HP")) { return "Hepatic";               }
        if (code.equals("IM")) { return "Immunodeficiency";        }
        if (code.equals("MB")) { return "Metabolic";     }
        if (code.equals("NM")) { return "Neuromuscular"; }
        if (code.equals("NU")) { return "Neurological";             }
        if (code.equals("OT")) { return "Other";             }
        if (code.equals("OC")) { return "Ocular";                }
        if (code.equals("RN")) { return "Renal";           }
        if (code.equals("RP")) { return "Respiratory";             }
        if (code.equals("SK")) { return "Skeletal";             }
        
        return "Unknown";
    }
}
