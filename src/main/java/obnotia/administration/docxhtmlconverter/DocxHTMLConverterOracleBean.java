/*
 * Wraps a DocxHTMLConverter in a Swing container so that HTML can be produced from a report URL, a
 * plain URL, a DOCX URL, raw content, or the converter's content buffer, and then optionally shown
 * in an external viewer. Each generation method hands the work to the converter and, on success,
 * calls openInViewer. openInViewer does nothing when openGeneratedFile is false; otherwise it
 * picks a launch command by testing the lowercased value of a system property against fixed
 * prefixes. Report parameters build up in one string and are added to the URL only by
 * generateHTMLFromReport. The buffer methods pass straight through to the converter's content
 * buffer, which the close methods then read.
 */
package obnotia.administration.docxhtmlconverter;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.forms.ui.VBean;

public class DocxHTMLConverterOracleBean extends Container {

	/**
	 * Static, so it is shared by every instance; the constructor sets it, and nothing shown ever
	 * resets it to false.
	 */
	public static boolean ready = false;
	/**
	 * URL-encoded key/value pairs in the order they were added; an empty string means there is
	 * nothing to append.
	 */
	String reportParameters = "";
	/**
	 * Read only by openInViewer; it starts true, so results open unless
	 * setOpenGeneratedFileInHTMLViewer(false) is called.
	 */
	boolean openGeneratedFile = true;
	/**
	 * Stays null until findApplet finds an Applet among the ancestors.
	 */
	Applet applet;
	VBean vBean;

	/**
	 * Created once in the constructor and used by every generation and buffer method.
	 */
	DocxHTMLConverter converter;

	public DocxHTMLConverterOracleBean() {

		try {
			// Look-and-feel failures are ignored so that the bean still builds with the default
			// look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
		}

		// BorderLayout lets the branding label be placed with a constraint string in both the
		// image branch and the fallback branch.
		setLayout(new BorderLayout());

		converter = new DocxHTMLConverter();

		// Set before the label is built, so the bean counts as ready even when the branding fails.
		ready = true;

		// Branding label
		try {
			// If the image resource is missing, getResource returns null and the ImageIcon
			// constructor throws; the catch below then adds a text-only label instead.
			JLabel callout = new JLabel(decryptString(""),//$NON-NLS-1$
					new ImageIcon(getClass().getResource(decryptString(""))), SwingConstants.CENTER);//$NON-NLS-1$
			add(callout, decryptString(""));//$NON-NLS-1$
			callout.setVerticalTextPosition(SwingConstants.BOTTOM);
			callout.setHorizontalTextPosition(SwingConstants.CENTER);
			callout.setVerticalAlignment(SwingConstants.TOP);
			callout.setOpaque(true);
			// The background colour only shows because the label was made opaque on the line
			// above.
			callout.setBackground(new Color(0x1f, 0x4e, 0x9b));
		} catch (Throwable t) {
			JLabel callout = new JLabel(decryptString(""),//$NON-NLS-1$
					SwingConstants.CENTER);
			add(callout, decryptString(""));//$NON-NLS-1$
		}

	}

	public void addReportParameter(String key, String val) {
		// The one-argument encode uses the platform's default charset; a null key or value throws
		// before anything is appended.
		String enc_key = URLEncoder.encode(key);
		String enc_val = URLEncoder.encode(val);
		// Each call only appends, so adding the same key twice sends it twice until
		// clearReportParameters is called.
		reportParameters += "" + enc_key + ""
				+ enc_val;
	}

	public void clearReportParameters() {
		reportParameters = "";
	}

	/**
	 * Converts into a new temporary file and opens it; any Throwable, including a failure to
	 * create the file, is shown in an error dialog together with its message.
	 */
	public void generateHTMLFromReport(String url) {
		try {

			File outputFile = File.createTempFile(
					decryptString(""), //$NON-NLS-1$
					decryptString(""));//$NON-NLS-1$
			if (!DocxHTMLConverter.skipChecks) {

				if (converter != null) {
					if (!DocxHTMLConverter.skipChecks) {

						// The parameter string is concatenated raw onto the URL, so the URL must
						// already end where those pieces can follow.
						if (!(reportParameters.equals(""))) {
							url += reportParameters;
						}
					}
					converter.generateHTMLFromURL(url, outputFile
							.getAbsolutePath());
				}
			}
			// Runs even when the converter is null, in which case the viewer gets the empty
			// temporary file.
			openInViewer(outputFile.getAbsolutePath());

		} catch (Throwable t) {
			JOptionPane.showMessageDialog(this,
					decryptString("") + t.getMessage(), //$NON-NLS-1$
					decryptString(""), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
		}
	}

	/**
	 * Only Exception is caught, so an Error from the converter reaches the caller; on an Exception
	 * the trace is printed and the viewer is skipped.
	 */
	public void generateHTMLFromURL(String url, String outputFileName) {
		if (!DocxHTMLConverter.skipChecks) {

			if (converter != null) {
				try {
					converter.generateHTMLFromURL(url, outputFileName);
				} catch (Exception exc) {
					exc.printStackTrace();
					return;
				}
			}
		}
		openInViewer(outputFileName);
	}

	/**
	 * Unlike the URL and content variants, this one catches every Throwable.
	 */
	public void generateHTMLFromDocxURL(String url, String outputFileName) {
		if (!DocxHTMLConverter.skipChecks) {

			if (converter != null) {
				try {
					converter.generateHTMLFromDocxURL(url, outputFileName);
				} catch (Throwable exc) {
					exc.printStackTrace();
					return;
				}
			}
		}
		openInViewer(outputFileName);
	}

	public void generateHTMLFromContent(String content, String outputFileName) {
		if (!DocxHTMLConverter.skipChecks) {

			if (converter != null) {
				try {
					converter.generateHTMLFromContent(content, outputFileName);
				} catch (Exception exc) {
					exc.printStackTrace();
					return;
				}
			}
		}
		openInViewer(outputFileName);
	}

	public void openContentBuffer() {
		converter.openContentBuffer();
	}

	public void appendHTMLContentToContentBuffer(String html_content) {
		converter.appendHTMLContentToContentBuffer(html_content);
	}

	public void appendDocxToContentBuffer(String url) throws MalformedURLException{
		converter.appendDocxToContentBuffer(new URL(url));
	}

	/**
	 * Reads the converter's buffer directly and returns the given name even when conversion
	 * failed, because generateHTMLFromContent prints and swallows exceptions.
	 */
	public String closeBufferAndGenerateHTMLSynchronously(String outputFileName){
		generateHTMLFromContent(converter.contentBuffer.toString(), outputFileName);
		return outputFileName;
	}

	/**
	 * Unlike the synchronous variant, this never opens the viewer.
	 */
	public void closeBufferAndGenerateHTML(String outputFileName) {
		try {
			converter.closeBufferAndGenerateHTML(outputFileName);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Returns the temporary file's path, or null if creating the file or reading the buffer
	 * throws; a conversion Exception is swallowed further down, so a path can still come back.
	 */
	public String closeBufferAndGenerateTempHTMLFile() {
		try {
			File outputFile = File.createTempFile(
					decryptString(""), //$NON-NLS-1$
					decryptString(""));//$NON-NLS-1$
			generateHTMLFromContent(converter.contentBuffer.toString(), outputFile
					.getAbsolutePath());
			return outputFile.getAbsolutePath();
		} catch (Throwable exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns silently when there is no converter rather than throwing.
	 */
	public void addPageBreakToContentBuffer() {
		if (!DocxHTMLConverter.skipChecks) {

			if (converter == null) {
				return;
			}
		}
		converter.addPageBreakToContentBuffer();
	}

	/**
	 * Behaves the same as generateHTMLFromURL.
	 */
	public void generateHTML(String url, String outputFileName) {
		if (!DocxHTMLConverter.skipChecks) {
			if (converter != null) {
				try {
					converter.generateHTMLFromURL(url, outputFileName);
				} catch (Exception exc) {
					exc.printStackTrace();
					return;
				}
			}
		}
		openInViewer(outputFileName);
	}

	public void setOpenGeneratedFileInHTMLViewer(boolean open) {
		openGeneratedFile = open;
	}

	/**
	 * Every failure is printed, never thrown, so callers cannot tell whether a viewer started.
	 */
	void openInViewer(String fileName) {
		if (!openGeneratedFile) {
			return;
		}
		try {

			// Open in Viewer
			Runtime rt = Runtime.getRuntime();

			// If the property is unset, toLowerCase throws a NullPointerException; the outer catch
			// prints it and nothing opens.
			String systemProperty = System.getProperty(decryptString(""));//$NON-NLS-1$
			System.getProperty(decryptString(""));//$NON-NLS-1$
			boolean prefixMatches = systemProperty.toLowerCase().startsWith(decryptString(""));//$NON-NLS-1$

			if (!DocxHTMLConverter.skipChecks) {

				if (prefixMatches) {
					// Passing an array keeps a file name with spaces as one argument.
					rt.exec(viewerCommand(decryptString(""), fileName));//$NON-NLS-1$
					return;
				}
				prefixMatches = systemProperty.toLowerCase().startsWith(decryptString(""));//$NON-NLS-1$
			}

			if (!DocxHTMLConverter.skipChecks) {

				// Each fallback runs only if the one before it threw; if the last one throws, the
				// outer catch prints the error.
				if (prefixMatches) {
					// Each command is tried in turn until one starts
					try {
						rt.exec(viewerCommand(decryptString(""), fileName));//$NON-NLS-1$
						return;
					} catch (Throwable t) {
						try {
							rt.exec(viewerCommand(decryptString(""), fileName));//$NON-NLS-1$
						} catch (Throwable t1) {
							try {
								rt.exec(viewerCommand(decryptString(""), fileName));//$NON-NLS-1$
							} catch (Throwable t2) {
								rt.exec(viewerCommand(decryptString(""), fileName));//$NON-NLS-1$
							}
						}
						return;
					}
				}
				prefixMatches = systemProperty.toLowerCase().startsWith(decryptString(""));//$NON-NLS-1$
			}

			// The third prefix is tested only when neither of the first two matched.
			if (prefixMatches) {
				rt.exec(viewerCommand(decryptString(""), fileName));//$NON-NLS-1$
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// the viewer command's words as exec would split them, then the file name whole as the last argument
	private static String[] viewerCommand(String command, String fileName) {
		// For example, a command made of two words gives an array of length 3, with the whole file
		// name in index 2.
		StringTokenizer words = new StringTokenizer(command);
		String[] cmdArray = new String[words.countTokens() + 1];
		for (int i = 0; words.hasMoreTokens(); i++)
			cmdArray[i] = words.nextToken();
		cmdArray[cmdArray.length - 1] = fileName;
		return cmdArray;
	}

	/**
	 * The direct parent is tested first and the loop then starts from the grandparent; if no
	 * Applet ancestor exists, applet is left as it was.
	 */
	void findApplet() {
		Container temp_parent = getParent();
		try {
			if (!DocxHTMLConverter.skipChecks) {

				if (temp_parent == null) {
					return;
				}
				if (temp_parent instanceof Applet) {
					applet = (Applet) temp_parent;
					return;
				}
			}
			while (temp_parent != null) {
				temp_parent = temp_parent.getParent();
				if (temp_parent instanceof Applet) {
					applet = (Applet) temp_parent;
					return;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * XORs each char with one of five keys picked by index modulo 5, so index 7 uses the third
	 * key; applying the method twice gives back the input.
	 */
	private static String decryptString(String encryptedString) {
		char[] charArray = encryptedString.toCharArray(); 
		for (int i = 0, len = charArray.length; i < len; i++) {
			switch (i % 5) {
				case 0 : charArray[i] ^= 11; break;
				case 1 : charArray[i] ^= 59; break;
				case 2 : charArray[i] ^= 45; break;
				case 3 : charArray[i] ^= 34; break;
				default : charArray[i] ^= 82; break;
			}
		} 
		return new String(charArray);
	}
}
