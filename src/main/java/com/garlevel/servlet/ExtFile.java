package com.garlevel.servlet;

import java.io.File;

/**
 * The temporary folder of an upload, as a file of the given path.
 */
public class ExtFile extends File
{
	static final long serialVersionUID = 1L;

	public ExtFile(String pathname)
	{
		super(pathname);
	}
}
