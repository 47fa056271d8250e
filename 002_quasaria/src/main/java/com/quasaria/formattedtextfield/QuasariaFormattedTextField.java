package com.quasaria.formattedtextfield;

import com.quasaria.formattedtextfield.datefield.DateFormatter;
import com.quasaria.formattedtextfield.moneyfield.MoneyFormatter;
import com.quasaria.formattedtextfield.numberfield.DoubleFormatter;
import com.quasaria.formattedtextfield.numberfield.IntegerFormatter;
import com.quasaria.formattedtextfield.numberfield.RangeDoubleDocumentFilter;
import com.quasaria.formattedtextfield.timefield.TimeFormatter;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DocumentFilter;

public class QuasariaFormattedTextField extends JFormattedTextField
{

	/**
	 * Kept apart from the superclass formatter; getFormatter and the text conversions below use
	 * this one. text is the backup of the last converted text, and value is the result of that
	 * conversion.
	 */
	protected JFormattedTextField.AbstractFormatter formatter;
	protected String text = "";
	protected Object value = null;

	/**
	 * Altera o formatador de texto e atualiza o campo.
	 *
	 * @param format Novo formatador.
	 */
	protected void setFormatter(JFormattedTextField.AbstractFormatter format)
	{
		// Only the listed types are stored in formatter. Any other type still reaches
		// super.setFormatter, but formatter keeps its earlier value.
		if (format instanceof IntegerFormatter)
		{
			formatter = (IntegerFormatter) format;
			format.install(this);
		}
		else if (format instanceof DoubleFormatter)
		{
			formatter = (DoubleFormatter) format;
			format.install(this);
		}
		else if (format instanceof MoneyFormatter)
		{
			formatter = (MoneyFormatter) format;
			format.install(this);
		}
		else if (format instanceof DateFormatter)
		{
			formatter = (DateFormatter) format;
			format.install(this);
		}
		else if (format instanceof TimeFormatter)
		{
			formatter = (TimeFormatter) format;
			format.install(this);
		}
		else if (format instanceof DateTimeFormatter)
		{
			// Installed once, by super.setFormatter below: each install adds the key listeners.
			formatter = (DateTimeFormatter) format;
		}
		else if (format == null && formatter instanceof DateTimeFormatter)
		{
			format = formatter;
		}

		super.setFormatter(format);
		update();
	}

	/**
	 * A RangeDoubleDocumentFilter only reinstalls the current formatter, while a
	 * DateTimeDocumentFilter is wrapped in a new DateTimeFormatter. Any other filter leaves
	 * formatter as it was, and formatter must not be null.
	 */
	public void setFormatter(DocumentFilter documentFilter)
	{
		if (documentFilter instanceof RangeDoubleDocumentFilter)
		{
			formatter.install(this);
		}
		else if (documentFilter instanceof DateTimeDocumentFilter)
		{
			formatter = new DateTimeFormatter((DateTimeDocumentFilter) documentFilter);
		}


		super.setFormatter(formatter);
		update();
	}

	/**
	 * @return Formatador do texto.
	 */
	public JFormattedTextField.AbstractFormatter getFormatter()
	{
		return formatter;
	}

	/**
	 * Altera o texto do campo e consequentemente o value e a string de backup.
	 *
	 * @param text Texto que deve conter somente números e caracteres de
	 * separação
	 */
	public void setText(String text)
	{
		String newText = "";

		// When the text equals what is shown, only the backup is refreshed and nothing is
		// converted.
		if (super.getText().equals(text))
		{
			this.text = super.getText();
			return;
		}

		try
		{
			value = formatter.stringToValue(text);
			// Date, time and date-time formatters still format a null value. For other formatters
			// a null value leaves the field untouched.
			if (value != null || formatter instanceof DateFormatter || formatter instanceof TimeFormatter || formatter instanceof DateTimeFormatter)
			{
				newText = formatter.valueToString(value);
			}
			else
			{
				return;
			}

			super.setText(newText);
			this.text = newText;
		}
		catch (ParseException pe)
		{
			// Unparseable text is shown as given and becomes the backup.
			super.setText(text);
			this.text = text;
		}

	}

	/**
	 * Retorna o texto contido no campo, formatado através do formatter.
	 *
	 * @return Texto do campo.
	 */
	public String getText()
	{
		String newText = "";
		String superText = super.getText();

		// When the shown text equals the backup, it is returned without reparsing.
		if (text.equals(superText))
		{
			return text;
		}

		try
		{
			value = formatter.stringToValue(superText);
			if (value != null || formatter instanceof DateFormatter || formatter instanceof TimeFormatter || formatter instanceof DateTimeFormatter)
			{
				newText = formatter.valueToString(value);
			}
			else
			{
				return "";
			}
			text = newText;
		}
		catch (ParseException pe)
		{
			text = superText;
		}

		return text;
	}

	/**
	 * Retorna o texto como inserido originalmente (backup).
	 *
	 * @return Texto como inserido.
	 */
	public String getNatureText()
	{
		return text;
	}

	/**
	 * Retorna o texto puro, sem o formatador, obtido direto do documento.
	 *
	 * @return Texto puro do documento.
	 */
	public String getDocumentText()
	{
		try
		{
			return getDocument().getText(0, getDocument().getLength());
		}
		catch (Exception exp)
		{
		}

		return "";
	}

	/**
	 * @return Valor do texto.
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Atualiza o valor, para que logo após seja exibido o texto formatado.
	 *
	 * @param o Valor a ser colocado no texto.
	 */
	public void setValue(Object o)
	{
		try
		{
			// A null value is ignored unless the formatter handles dates or times. If formatting
			// throws, both text and value keep their earlier contents.
			if ((o == null && !(formatter instanceof DateFormatter || formatter instanceof TimeFormatter)) && !(formatter instanceof DateTimeFormatter))
			{
				return;
			}

			text = formatter.valueToString(o);
			super.setText(text);
			value = o;
		}
		catch (Exception exp)
		{
		}
	}

	/**
	 * Se o texto puro difere do anterior, ele atualiza o valor, de acordo com
	 * o formatador, retornando texto formatado.
	 */
	public void update()
	{
		String superText;
		String newText = "";

		try
		{
			superText = getDocument().getText(0, getDocument().getLength());
			// Nothing is converted while the document still matches the backup.
			if (text.equals(superText))
			{
				return;
			}

			try
			{
				value = formatter.stringToValue(superText);
				if (value != null || formatter instanceof DateFormatter || formatter instanceof TimeFormatter || formatter instanceof DateTimeFormatter)
				{
					newText = formatter.valueToString(value);
				}
				else
				{
					return;
				}
				super.setText(newText);
				text = newText;
			}
			catch (ParseException pe)
			{
				// Unparseable document text is replaced with the last backup text.
				super.setText(text);
				return;
			}
		}
		catch (Exception exp)
		{
		}
	}

}
