package com.quasaria.formattedtextfield;

import com.quasaria.formattedtextfield.datefield.DateFormatter;
import com.quasaria.formattedtextfield.datefield.QuasariaDate;

import java.util.Date;

import javax.swing.JFormattedTextField;

/**
 * Implementa um JFormattedTextField com o formatter DateFormatter.
 *
 * O campo funciona com o calendário de recorrência indefinida, respeitando as
 * regras de anos bissextos.
 *
 * É feita uma validação do campo para que a data seja consistente. Ex.: em
 * fevereiro só pode ter até 28 dias, em abril até 30 dias e assim por diante,
 * sendo 31 dias a quantidade máxima possível.
 *
 */
public class QuasariaDateField extends JFormattedTextField
{

	/**
	 * Construtor padrão.
	 */
	public QuasariaDateField()
	{
		super(new DateFormatter());
	}

	/**
	 * Construtor que recebe um char de separador. O separador é ignorado.
	 *
	 * @param separatorChar Separador de entrada de data.
	 */
	@Deprecated
	public QuasariaDateField(char separatorChar)
	{
		super(new DateFormatter());
	}

	/**
	 * Altera o formatador de texto. Se não for um DateFormatter, usa um novo
	 * DateFormatter.
	 *
	 * @param format Formatador de data.
	 */
	protected void setFormatter(JFormattedTextField.AbstractFormatter format)
	{
		// Only a DateFormatter is kept. Any other formatter, including null, is replaced by a new
		// DateFormatter, so the field always edits dates.
		if (format instanceof DateFormatter)
		{
			super.setFormatter((DateFormatter) format);
			format.install(this);
		}
		else
		{
			format = null;
		}

		if (format == null)
		{
			try
			{
				format = new DateFormatter();
			}
			catch (Exception exp)
			{
			}
			super.setFormatter((DateFormatter) format);
			format.install(this);
		}
	}

	/**
	 * Converte a data em QuasariaDate antes de passá-la ao campo.
	 *
	 * @param value Data que contem mascara dd/mm/aaaa.
	 */
	public void setValue(Object value)
	{
		// java.util.Date values are wrapped in QuasariaDate before being stored. Other values,
		// including null, are passed on unchanged.
		if (value instanceof Date)
		{
			super.setValue(new QuasariaDate((Date) value));
		}
		else
		{
			super.setValue(value);
		}
	}

}
