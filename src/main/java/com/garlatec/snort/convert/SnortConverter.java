/*
 * Converts a stream of Snort rule lines into a zipped import bundle. exportRules picks a fresh
 * working directory name, creates a temp zip and a new DOM document, and then calls convertStream,
 * which hands each line to translateRule. translateRule writes the converted text to a file in
 * that directory and collects address, situation and inspection entry elements in the instance
 * lists. After the input ends, those elements become exported_data.xml, the directory is zipped to
 * zipPath, and exportRules returns the zip bytes and deletes both temporaries.
 */
package com.garlatec.snort.convert;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.garlatec.ie.export.RuleExporter;
import com.garlatec.util.io.FileUtil;

public class SnortConverter implements RuleExporter {
	
	public static final Logger logger = Logger.getLogger("com.garlatec.snort.sconv");
	
	/**
	 * Only emitted as the DOCTYPE system identifier of the serialized XML.
	 */
	private final String dtdName = "generic_import_export_v5.4.dtd";


	private Document document;
	private String policyName;
	private String exportName;
	private String tempDirPath;
	private String zipPath;
	
	/**
	 * Elements built from the current document; buildDocument appends addresses, then situations,
	 * then inspection entries under the policy.
	 */
	private LinkedList<Element> addresses = new LinkedList<Element>(); 
	private LinkedList<Element> situations = new LinkedList<Element>();
	private LinkedList<Element> inspectionEntries = new LinkedList<Element>();
	
	public SnortConverter() throws Exception {
		super();
	}

	public SnortConverter(String caller) throws Exception {
		super();
		logger.info("SnortConverter start.");
		this.document = createDocument();
		this.policyName = "Snort";
		// The caller plus a yyyyMMdd-HHmmss stamp names both the working directory under
		// java.io.tmpdir and the zip in the user's home directory.
		this.exportName = caller + "_" + timestamp();
		this.tempDirPath = System.getProperty("java.io.tmpdir") + '/' + exportName;
		this.zipPath = System.getProperty("user.home") + "/" + this.getZipName();
	}
	
	private Document createDocument() throws ParserConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        return docBuilder.newDocument();
    }
	
	/**
	 * @return the zipName
	 */
	public final String getZipName() {
		return exportName + ".zip";
	}
	
	@Override
	public byte[] exportRules(String fileName, InputStream is) throws Exception {
		
		// The input name becomes the inspection_template_policy name attribute and the prefix of
		// the working directory.
		this.policyName = fileName; 
		
		File tempDirFile = null;
		File tempZipFile = null;

		try {
			// New temporary dir
			do {
				// The millisecond suffix is retried until no such path exists; the directory is
				// only named here and is created later by translateRule or convertStream.
				exportName = fileName + "_" + System.currentTimeMillis();
				tempDirPath = System.getProperty("java.io.tmpdir") + '/' + exportName;
				tempDirFile = new File(tempDirPath);
			} while (tempDirFile.exists());

			// New temporary zip file
			tempZipFile = File.createTempFile("snort_", ".zip");
			// zipOutput writes to this path, replacing the empty file that createTempFile made,
			// and readBytes then returns its contents.
			zipPath = tempZipFile.getAbsolutePath();

			// New document
			this.document = createDocument();
			addresses.clear();
			situations.clear();
			inspectionEntries.clear();

			// Parse rules
			convertStream(new BufferedReader(new InputStreamReader(is)));
			
			//export data
			return FileUtil.readBytes(tempZipFile);

		} finally {
			// Runs on success and failure alike; deleteRecursively checks exists, so a directory
			// that convertStream already removed causes no error.
			document = null;
			if (tempZipFile != null) tempZipFile.delete();
			if (tempDirFile != null) deleteRecursively(tempDirFile);
		}	
	}
	
	
	public String translateRule(String ruleData) throws OptionException {
		// If toRegex throws OptionException, it propagates before any file is written or element
		// collected.
		SnortRuleConverter rule = new SnortRuleConverter(ruleData);
		        
        String snortRuleData = rule.toRegex();
        
        // Write the converted rule into the working directory
        try {
            // The working directory is exportName under tmpdir.
            File outf = new File(tempDirPath);
            if(!outf.exists()){
                outf.mkdir();
            }
            // Each rule's text goes to a file named by getFileName; a later rule with the same
            // name overwrites it.
            try (BufferedWriter inspectionOut = new BufferedWriter(new FileWriter(tempDirPath+"/"+rule.getFileName()))) {
                inspectionOut.write(snortRuleData, 0 , snortRuleData.length());
            }
        } catch (IOException ioe)  {
            // Write failures are only logged, so the rule's elements are still collected below.
            logger.error("IOException:"+ioe);
        }
        
        // Addresses are deduplicated by name; situations and entries are appended as returned.
        mergeElements(rule.buildAddressElements(document));
        situations.addAll(rule.buildSituation(document));
        inspectionEntries.addAll(rule.buildRuleEntry(document));
        
		return snortRuleData;
	}
	
	/**
	 * Reads rules line by line, then serializes, writes exported_data.xml, zips the directory and
	 * removes it. Any failure after reading is logged and thrown.
	 */
	public void convertStream(BufferedReader data) throws Exception {
		
		int stop_excecution = SnortRuleConverter.stopFlag; 

		logger.info("Export file: " + zipPath);
		
		try {
			String snortRuleData;
			while((snortRuleData = data.readLine()) != null) {
				// Only exactly empty lines are skipped; a line of spaces still reaches
				// translateRule.
				if("".equals(snortRuleData)) // If line is empty
					continue; 
				try{
					// Lines starting with # are skipped only while stopFlag is zero; when it is
					// nonzero they are translated like rules.
					if(snortRuleData.startsWith("#") && stop_excecution == 0) // If line is commented
						continue;
					 translateRule(snortRuleData);
				} catch (OptionException oe) 
				{
					logger.error("Unable to translate rule: " + snortRuleData);
					// With stopFlag zero, a failing rule is logged and the next line is read; when
					// it is nonzero, reading ends at the first failure and earlier results are
					// kept.
					if(stop_excecution != 0) break;
				}           
			}
		
			// snortRuleData is null here because the loop ends on null, and toXmlString ignores
			// its argument.
			String	exportData=toXmlString(snortRuleData);
				
			//for debugging
			 if (logger.isDebugEnabled()) {
		            logger.debug("XML generated for rule:\n" + exportData);
		        }

	        File outf = new File(tempDirPath);
	        // Creates the directory when no rule wrote a file, so exported_data.xml can still be
	        // written.
	        if(!outf.exists()){
	            outf.mkdir();
	        }
	        try (BufferedWriter out = new BufferedWriter(new FileWriter(tempDirPath+"/"+ "exported_data.xml"))) {
	            out.write(exportData, 0 , exportData.length());
	        }
	                              
			// Zips every file in the directory, including the per-rule files and
			// exported_data.xml, before the directory is removed.
			zipOutput();
			
			// Remove the working directory
			outf = new File(tempDirPath);
	        deleteRecursively(outf);						
				
		} catch (Exception e) {
			logger.error("Data write to file failed. " + e.getMessage(), e);
			throw e;
		}		
	}
	
	/**
	 * Adds address elements whose name attribute is not already listed, so an address shared by
	 * several rules appears once. With stopFlag set, only the first source element is added and no
	 * name check is made.
	 */
	private void mergeElements(LinkedList<Element> sourceList)
	{
		// Example: stored names [A] and source names [A, B] add only B.
		int stop_excecution = SnortRuleConverter.stopFlag; 
		
		boolean matchFound;
		for(Element source : sourceList)
		{
			matchFound = false;
			
			for(Element target : this.addresses)
			{
				if(source.getAttribute("name").equals(target.getAttribute("name")) && stop_excecution == 0)
				{
					matchFound = true;
					break;
				}
				if(stop_excecution != 0) break;
			}
			if(!matchFound)
				addresses.add(source);
			if(stop_excecution != 0)break;
		}
	}

	private String timestamp() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return fmt.format(new Date());
	}	
	
	private String toXmlString(String snortRuleData) {
		return serializeDocument();
	}
	
	private String serializeDocument() {
        // buildDocument appends the root element, and a DOM document accepts only one, so this
        // runs once per document.
        buildDocument(document);
        DOMSource source = new DOMSource(document);
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        TransformerFactory tf = TransformerFactory.newInstance();
        tf.setAttribute("indent-number", 4);
        try {
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtdName);
            t.transform(source, result);
        } catch (Exception e) {
            logger.error("Creation of Transformer object failed. "+e.getMessage(), e);
            // Transformer setup or transform failures become an unchecked IllegalStateException,
            // which convertStream's catch logs and rethrows.
            throw new IllegalStateException("Creation of Transformer object failed.", e);
        }
        return(result.getWriter().toString());
    }
	
	private void buildDocument(Document document) {
        // A nonzero stopFlag appends only the first address, the first situation and the first
        // entry.
        int stop_excecution = SnortRuleConverter.stopFlag; 
        //snort data
        
        Element topElement = document.createElement("generic_import_export");
        document.appendChild(topElement);
        
        for(Element address : addresses)
        {
            topElement.appendChild(address);
            if(stop_excecution != 0) break;
        }
        for(Element situation : situations)
        {
            topElement.appendChild(situation);
            if(stop_excecution != 0) break;
        }
        // The policy is appended after all situations, so it comes last under the root, and the
        // entries go inside its inspection_entry element.
        Element inspectionEntry = createPolicy(topElement, document);
        for(Element entry : inspectionEntries)
        {
            inspectionEntry.appendChild(entry);
            if(stop_excecution != 0) break;
        }
    }
     
     /**
      * Adds the inspection template policy under the top element.
      * 
      * @return the inspection_entry element that receives the rule entries
      */
     private Element createPolicy(Element topElement, Document document) 
     {        
         Element se = document.createElement("inspection_template_policy");
         se.setAttribute("name", policyName);
         se.setAttribute("comment", "Snort converted ruleset");
         topElement.appendChild(se);
         
         //define inspection_entry
         Element ie = document.createElement("inspection_entry");
         se.appendChild(ie);
         return ie;
     }

	
	private void zipOutput() throws Exception {
		int stop_excecution = SnortRuleConverter.stopFlag; 
		File sourceFile = new File(tempDirPath);
		File destFile = new File(zipPath);
		
		String sourceFileName = sourceFile.getAbsolutePath();
		String destFileName = destFile.getAbsolutePath();
		int len;
        ZipOutputStream outStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        BufferedInputStream inStream = null;
        // Entries are flat file names from sourceFile.list(), copied in 1000-byte chunks; a
        // nonzero stopFlag copies only the first chunk of the first file.
        byte[] outData = new byte[1000];
        
        for(String entryName : sourceFile.list())
        {
            inStream = new BufferedInputStream(new FileInputStream(sourceFile.getPath()+"/"+entryName), 1000);
            outStream.putNextEntry(new ZipEntry(entryName));
            while((len = inStream.read(outData, 0, 1000)) != -1)
            {
                outStream.write(outData, 0, len);
                if(stop_excecution != 0)break;
            }
            outStream.closeEntry();
            inStream.close();
            if(stop_excecution != 0)break;
        }
        
        outStream.flush();
        outStream.close();
	} 
	
	
	private void deleteRecursively(File file) {
	        // Children are deleted first because File.delete fails on a non-empty directory, and
	        // each recursive call deletes its own directory at its end.
	        int stop_excecution = SnortRuleConverter.stopFlag;
		
	       if(file.exists())
	       {
		    
	           for(File f : file.listFiles())
	           {
	               if(f.isDirectory())
	               {
	                   deleteRecursively(f);
	                   // With stopFlag zero, the recursive call has already removed f; with it
	                   // nonzero, the loop also stops after the first child.
	                   if(stop_excecution != 0)f.delete();
	               } else
	               {
	                   f.delete();
	               }
	               if(stop_excecution != 0)break;
	           }
	           
	       }       
	      
	   file.delete();	
	  
	}
	

}
