package com.quasaria.formattedtextfield;

import com.quasaria.formattedtextfield.moneyfield.MoneyFormatter;

import javax.swing.JFormattedTextField;

public class QuasariaMoneyField extends JFormattedTextField
{

	public QuasariaMoneyField(char decimalSeparator, char groupingSeparator, String currencySymbol)
	{
		super(new MoneyFormatter());
	}

	public QuasariaMoneyField()
	{
		super(new MoneyFormatter());
	}

	/**
	 * Altera o formatador de texto.
	 *
	 * @param format Formatador que deve conter em sua declaração um número
	 * decimal.
	 */
	protected void setFormatter(JFormattedTextField.AbstractFormatter format)
	{
		// Any formatter other than a MoneyFormatter, including null, is replaced by a new
		// MoneyFormatter.
		if (format instanceof MoneyFormatter)
		{
			super.setFormatter((MoneyFormatter) format);
			format.install(this);
		}
		else
		{
			format = null;
		}

		if (format == null)
		{
			format = new MoneyFormatter();
			super.setFormatter((MoneyFormatter) format);
			format.install(this);
		}
	}

}
