/*
 * Stand-in for the HTML editor pane of the SHEF library, which no package registry serves.
 * Written from its one caller, interfaces.FormEmail: a panel with an HTML editing area whose
 * getText() gives the inner HTML of the document's body, without the html and body tags.
 */
package net.atlanticbb.tantlinger.shef;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.StyledEditorKit;

public class HTMLEditorPane extends JPanel
{
    private final JEditorPane editor = new JEditorPane("text/html", "");

    public HTMLEditorPane()
    {
        super(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(button(new StyledEditorKit.BoldAction(), "N"));
        toolBar.add(button(new StyledEditorKit.ItalicAction(), "I"));
        toolBar.add(button(new StyledEditorKit.UnderlineAction(), "S"));
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(editor), BorderLayout.CENTER);
    }

    private static JButton button(javax.swing.Action action, String text)
    {
        JButton button = new JButton(action);
        button.setText(text);
        button.setFocusable(false); // typing goes on in the editor
        return button;
    }

    /** The body of the document, without the html and body tags. */
    public String getText()
    {
        String html = editor.getText();
        int start = html.indexOf("<body>");
        int end = html.lastIndexOf("</body>");
        if (start < 0 || end < start)
            return html;
        return html.substring(start + "<body>".length(), end).trim();
    }

    public void setText(String body)
    {
        editor.setText("<html><body>" + body + "</body></html>");
    }
}
