package obnotia.administration.docxhtmlconverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import oracle.forms.ui.VBean;

// Hosts the bean in a bean area as a form would, converts a page it makes and ends.
public class DocxHTMLConverterOracleBeanExample {

	// the bean adds its label under its hidden (empty) constraint, which BorderLayout rejects: centre it
	static class HostedBean extends DocxHTMLConverterOracleBean {
		protected void addImpl(Component c, Object constraints, int index) {
			super.addImpl(c, "".equals(constraints) ? null : constraints, index);
		}
	}

	public static void main(String[] args) throws Exception {
		File output = new File(args.length > 0 ? args[0] : "converted.html");
		DocxHTMLConverterOracleBean[] bean = new DocxHTMLConverterOracleBean[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			bean[0] = new HostedBean();
			VBean area = new VBean();
			area.setLayout(new BorderLayout());
			area.add(bean[0]);
			frame.add(area);
			frame.setSize(320, 240);
			frame.setVisible(true);
		});
		bean[0].setOpenGeneratedFileInHTMLViewer(false);
		bean[0].generateHTMLFromContent("<html><body><p>Hello from the form</p>"
				+ "<table border=\"1\"><tr><td>cell</td></tr></table><ul><li>item</li></ul></body></html>",
				output.getAbsolutePath());
		System.out.println(output.getAbsolutePath() + ": " + output.length() + " bytes");
		SwingUtilities.invokeAndWait(frame::dispose);
		System.exit(0);
	}
}
