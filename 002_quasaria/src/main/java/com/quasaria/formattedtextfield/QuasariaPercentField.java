package com.quasaria.formattedtextfield;

import com.quasaria.formattedtextfield.percentfield.PercentFormatter;

import javax.swing.JFormattedTextField;

/**
 * Implementa um field para porcentagem.
 */
public class QuasariaPercentField extends JFormattedTextField
{

	public QuasariaPercentField()
	{
		super(new PercentFormatter());
	}

	/**
	 * Altera o formatador de texto.
	 *
	 * @param format Formatador que deve conter em sua declaração um número
	 * decimal.
	 */
	protected void setFormatter(JFormattedTextField.AbstractFormatter format)
	{
		// Any formatter other than a PercentFormatter, including null, is replaced by a new
		// PercentFormatter.
		if (format instanceof PercentFormatter)
		{
			super.setFormatter((PercentFormatter) format);
			format.install(this);
		}
		else
		{
			format = null;
		}

		if (format == null)
		{
			format = new PercentFormatter();
			super.setFormatter((PercentFormatter) format);
			format.install(this);
		}
	}

}
