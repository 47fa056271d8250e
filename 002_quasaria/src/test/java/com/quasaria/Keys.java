package com.quasaria;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Typing into real Swing components: key events go to the component itself, as the focus
 * owner would receive them. The library's formats are those of Brazil.
 */
public class Keys {

	private static JFrame frame;

	public static void ptBR() {
		Locale.setDefault(new Locale("pt", "BR"));
	}

	/** Runs each test on the event thread, where the caret follows the document as in the program. */
	public static TestRule onEdt() {
		return new TestRule() {
			public Statement apply(final Statement base, Description d) {
				return new Statement() {
					public void evaluate() throws Throwable {
						final Throwable[] thrown = new Throwable[1];
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									base.evaluate();
								} catch (Throwable t) {
									thrown[0] = t;
								}
							}
						});
						if (thrown[0] != null)
							throw thrown[0];
					}
				};
			}
		};
	}

	/** Key events reach only a showing component, so it is put in a window first. */
	public static <T extends JComponent> T shown(T c) {
		if (frame == null) {
			frame = new JFrame();
			frame.getContentPane().setLayout(new FlowLayout());
			frame.setSize(600, 400);
			frame.setVisible(true);
		}
		frame.getContentPane().add(c);
		frame.validate();
		return c;
	}

	public static void type(JComponent c, String text) {
		if (!c.isShowing())
			shown(c);
		for (char ch : text.toCharArray()) {
			int code = KeyEvent.getExtendedKeyCodeForChar(ch);
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, ch));
		}
	}

	public static void press(JComponent c, int keyCode) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}
}
