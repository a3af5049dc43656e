/*
 * Describes a file attached to an instruction by URL, name, size and extension. The public
 * constructor copies these from a CloudFile, and Instruction.cloudFiles maps them back the other
 * way.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class InstructionFile implements Serializable {
	
	@SuppressWarnings("unused")
	private InstructionFile() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public InstructionFile(CloudFile file) {
		Url = file.sourcePath;
		Name = file.name;
		Size = file.size;
		extension = file.extension;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public String Url;

	public String Name;

	public long Size;
	
	public String extension;
}
