package com.quasaria.formattedtextfield;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implementa um formatador de JFormattedTextField para data e hora.
 *
 * @see QuasariaDateTimeField
 */
public class DateTimeFormatter extends JFormattedTextField.AbstractFormatter
{

	private DateTimeDocumentFilter documentFilter;
	/**
	 * Caret position shared between the key listeners: keyPressed and keyTyped record it, and
	 * keyReleased moves the caret from it.
	 */
	private int dot = 0;
	private KeyAdapter releasedListener;
	private KeyAdapter typedListener;
	private KeyAdapter pressedListener;

	public DateTimeFormatter()
	{
		// The default separators give the layout dd/MM/yyyy HH:mm.
		documentFilter = new DateTimeDocumentFilter('/', ':');
	}

	public DateTimeFormatter(DateTimeDocumentFilter documentFilter)
	{
		this.documentFilter = documentFilter;
	}

	/**
	 * Instala o formatador no campo de texto com as configurações básicas.
	 *
	 * @param ftf Campo onde será instalado.
	 */
	public void install(JFormattedTextField ftf)
	{
		super.install(ftf);
		((PlainDocument) ftf.getDocument()).setDocumentFilter(documentFilter);
		ftf.setNavigationFilter(new DateTimeNavigationFilter());
		ftf.addKeyListener(releasedListener = new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				JFormattedTextField ftf = (JFormattedTextField) evt.getSource();
				String text = ftf.getText();

				if (evt.getKeyCode() != KeyEvent.VK_BACK_SPACE && evt.getKeyCode() != KeyEvent.VK_DELETE)
				{
					if (evt.getKeyCode() == KeyEvent.VK_LEFT || evt.isActionKey() || evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED || evt.getKeyCode() == KeyEvent.VK_TAB)
					{
						ftf.getCaret().setVisible(true);
						dot = ftf.getCaret().getDot();
						return;
					}
					// After a typed key the caret advances one place, and one more if it lands on
					// a separator or the space. For example, typing at 1 gives 2, which holds '/',
					// so the caret goes to 3.
					dot++;
					if (dot > 0 && dot < text.length() && (text.charAt(dot) == documentFilter.getDateSeparatorChar() || text.charAt(dot) == documentFilter.getTimeSeparatorChar() || text.charAt(dot) == ' '))
					{
						ftf.getCaret().setDot(++dot);
					}
					else
					{
						ftf.getCaret().setDot(dot);
					}
				}
				else
				{
					// The filter ignores removals, so Backspace and Delete only move the caret one
					// place left.
					ftf.getCaret().setDot(--dot);
				}

				ftf.getCaret().setVisible(true);
			}
		});

		ftf.addKeyListener(typedListener = new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				JFormattedTextField ftf = (JFormattedTextField) evt.getSource();

				dot = ftf.getCaret().getDot();

				// The caret is hidden while typing and shown again on key release.
				ftf.getCaret().setVisible(false);
			}

		});

		ftf.addKeyListener(pressedListener = new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				JFormattedTextField ftf = (JFormattedTextField) evt.getSource();

				dot = ftf.getCaret().getDot();
			}

		});

	}

	public void uninstall()
	{
		JFormattedTextField ftf = getFormattedTextField();
		if (ftf != null)
		{
			ftf.removeKeyListener(releasedListener);
			ftf.removeKeyListener(typedListener);
			ftf.removeKeyListener(pressedListener);
		}
		super.uninstall();
	}

	/**
	 * Converte o valor da String para Date.
	 *
	 * @param text String que será convertida.
	 * @return Objeto data correspondente.
	 * @throws ParseException Erro de formatação da data.
	 */
	public Object stringToValue(String text) throws ParseException
	{
		Date date = null;

		// Empty text yields the current date and time, not null.
		if (text.isEmpty())
		{
			return new Date();
		}

		try
		{
			// May return null while the day, month or year still holds a space.
			date = documentFilter.checkInput(text, 0);
		}
		catch (BadLocationException ble)
		{
			throw new ParseException(text, 0);
		}

		if (date == null)
		{
			throw new ParseException(text, 0);
		}

		return date;
	}

	/**
	 * Coloca a data no formato string de exibição,
	 *
	 * @param value Objeto a ser convertido.
	 * @return Formato para exibição da data correspondente.
	 * @throws ParseException Erro de formatação da data.
	 */
	public String valueToString(Object value) throws ParseException
	{
		Date date = null;
		DateFormat format = new SimpleDateFormat("dd" + documentFilter.getDateSeparatorChar() + "MM" + documentFilter.getDateSeparatorChar() +
												 "yyyy" + " HH" + documentFilter.getTimeSeparatorChar() + "mm");

		// A null or non-Date value shows the current date and time, so the field is never blank.
		if (value == null || !(value instanceof Date))
		{
			return format.format(new Date());
		}

		date = (Date) value;


		return format.format(date);
	}

}
