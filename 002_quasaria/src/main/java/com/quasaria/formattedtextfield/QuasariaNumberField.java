package com.quasaria.formattedtextfield;

import com.quasaria.formattedtextfield.numberfield.DoubleFormatter;
import com.quasaria.formattedtextfield.numberfield.IntegerFormatter;
import com.quasaria.formattedtextfield.numberfield.RangeIntegerFormatter;

import javax.swing.JFormattedTextField;

public class QuasariaNumberField extends JFormattedTextField
{
	
	/**
	 * Last accepted formatter, reused when setFormatter receives an unsupported type.
	 */
	private AbstractFormatter formatter;
	
	/**
	 * Construtor padrão. Instancia um novo IntegerFormatter (número sem casa
	 * decimal). O texto adicionado ao campo, por padrão, deve ser do tipo
	 * Integer ou Long (Ou que herdem desses, obviamente).
	 * Isso porque ele já coloca como padrão nas teclas apenas caracteres
	 * númericos e deleções com Delete ou BackSpace (Tirando ctrl+z).
	 */
	public QuasariaNumberField()
	{
		formatter = new IntegerFormatter();
		setFormatter(formatter);
	}
	
	/**
	 * Instancia um IntegerFormatter (número sem casa decimal). Limitado para o
	 * range de valores passados.
	 *
	 * @param min Valor mínimo a ser aceito.
	 * @param max Valor máximo a ser aceito.
	 */
	public QuasariaNumberField(int min, int max)
	{
		formatter = new IntegerFormatter(min, max);
		setFormatter(formatter);
	}
	
	/**
	 * Instancia um DoubleFormatter (número com casa decimal).
	 *
	 * @param precision Precisão (número máximo de casas decimais) que será
	 * usada.
	 */
	public QuasariaNumberField(int precision)
	{
		formatter = new DoubleFormatter(precision);
		setFormatter(formatter);
	}
	
	/**
	 * Não configura nenhum formatador; os parâmetros são ignorados.
	 *
	 * @param min Valor mínimo a ser aceito.
	 * @param max Valor máximo a ser aceito.
	 * @param precision Precisão (número máximo de casas decimais) que será
	 * usada.
	 */
	public QuasariaNumberField(int precision, double min, double max)
	{
		
	}
	
	/**
	 * Altera o formatador de texto e reconfigura o QuasariaNumFiled de acordo com
	 * o novo formatador.
	 *
	 * @param format Novo formatador.
	 */
	public void setFormatter(JFormattedTextField.AbstractFormatter format)
	{
		if (format instanceof IntegerFormatter)
		{
			formatter = format;
			super.setFormatter((IntegerFormatter) format);
			format.install(this);
		}
		else if (format instanceof RangeIntegerFormatter)
		{
			formatter = format;
			super.setFormatter((RangeIntegerFormatter) format);
			format.install(this);
		}
		else if (format instanceof DoubleFormatter)
		{
			formatter = format;
			super.setFormatter((DoubleFormatter) format);
			format.install(this);
		}
		else
		{
			// Unsupported types and null fall back to the stored formatter. This needs one stored
			// earlier, otherwise install is called on null and throws NullPointerException.
			format = formatter;
			super.setFormatter(format);
			format.install(this);
		}
	}
	
}
