/*
 * Reads templates from the file system. A non-empty prefix is treated as a folder and resolved
 * against the working directory. Otherwise the prefix is joined to the name as plain text. An
 * IOException prints a stack trace and yields an empty string.
 */
package com.taldato.articletemplates.mustache;

import app.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * Loads templates from a folder
 */
public class FileLoader extends MustacheLoader {
	
	private File folder;
	
	public FileLoader() {
	}

	public FileLoader(String prefix, String ext) {
		super(prefix, ext);
		if(StringUtils.isNotEmpty(prefix)){
			folder = new File(prefix);
		}
	}

	@Override
	public String load(String name) {
		String file;
		try {
			file = readFile(resolveName(name));
		} catch (IOException e) {
			e.printStackTrace();
			file="";
		}
		return file;
	}
	
	@Override
	protected String resolveName(String name){
		if(folder!=null){
			// Folder "tpl", name "a" and ext ".html" give the absolute path of tpl/a.html.
			return new File(folder, name + ext).getAbsolutePath();
		}
		// Reached when the prefix was empty, including through the no-arg constructor, whose
		// super() sets prefix and ext to "", so the name is used as is.
		return prefix + name + ext;
	}

	private String readFile(String pathname) throws IOException {
	    File file = new File(pathname);
	    StringBuilder fileContents = new StringBuilder((int)file.length());
	    Scanner scanner = new Scanner(file);
	    // Lines are rejoined with the platform separator, which is also appended after the last
	    // line.
	    String lineSeparator = System.getProperty("line.separator");
	    try {
	        while(scanner.hasNextLine()) {        
	            fileContents.append(scanner.nextLine() + lineSeparator);
	        }
	        return fileContents.toString();
	    } finally {
	        scanner.close();
	    }
	}
	
}
