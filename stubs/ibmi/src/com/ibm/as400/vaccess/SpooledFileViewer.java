/*
 * Stand-in for the IBM i host (jt400's SpooledFileViewer); not part of the product.
 */
package com.ibm.as400.vaccess;

import com.ibm.as400.access.SpooledFile;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the pages of a spooled file as text (spool/NUMBER.txt of the stand-in system folder,
 * pages split by form feeds), from the given page on.
 */
public class SpooledFileViewer extends JComponent {

	private static final long serialVersionUID = 1L;

	private SpooledFile spooledFile = null;
	private int page = 1;
	private JTextArea text = new JTextArea(40, 100);

	public SpooledFileViewer(SpooledFile spooledFile, int page) {
		this.spooledFile = spooledFile;
		this.page = page;
		setLayout(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	public void load() throws IOException {
		File f = new File(new File(System.getProperty("ibmi.system", "stubs/ibmi/system"), "spool"),
				spooledFile.getIntegerAttribute(105) + ".txt");
		String[] pages = Files.readString(f.toPath()).split("\f");
		StringBuilder sb = new StringBuilder();
		for (int i = page - 1; i < pages.length; i++)
			sb.append(pages[i]).append("\n---- ").append(i + 1).append(" ----\n");
		text.setText(sb.toString());
	}
}
