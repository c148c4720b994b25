/*
 * Runs a demo on the Swing event thread. A VBean with a border layout holds an EditorPanel, and
 * the bean prints the name of each custom event it receives. Events are turned on, sample HTML is
 * loaded, and only then is the window titled from the panel's document title.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import oracle.forms.ui.VBean;

// plays the Forms host: a window holding a bean area holding the editor bean, given some HTML
public class EditorPanelExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            VBean bean = new VBean();
            bean.setLayout(new BorderLayout());
            bean.addCustomListener(event -> System.out.println(event.getName()));
            EditorPanel panel = new EditorPanel();
            bean.add(panel);
            panel.setEventsEnabled(true);
            panel.setText("<html><head><title>Example</title></head><body><h1>Editor bean</h1>"
                    + "<p>Some <b>bold</b> and <i>italic</i> text to edit.</p><ul><li>One</li><li>Two</li></ul></body></html>");
            JFrame frame = new JFrame(panel.getDocumentTitle());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(bean);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }
}
