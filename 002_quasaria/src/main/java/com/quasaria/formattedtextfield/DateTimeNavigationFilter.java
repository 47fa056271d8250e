package com.quasaria.formattedtextfield;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

/**
 * Implementa um filtro de navegação com o teclado para um campo de data e
 * hora.
 */
public class DateTimeNavigationFilter extends NavigationFilter
{

	/**
	 * Obtém a próxima posição, tendo em vista a posição atual e a direção que
	 * está vindo. Se estiver navegando e chegar ao fim, emite uma exceção
	 * avisando que já chegou ao fim.
	 *
	 * @param text Campo de texto.
	 * @param pos Posição atual.
	 * @param bias Bias atual.
	 * @param direction Direção atual.
	 * @param biasRet Bias(es) de retorno.
	 * @return Próxima posição referente a direção que está vindo.
	 * @throws BadLocationException Fim do campo de texto.
	 */
	public int getNextVisualPositionFrom(JTextComponent text, int pos, Position.Bias bias, int direction, Position.Bias[] biasRet)
		throws BadLocationException
	{

		int newDot = super.getNextVisualPositionFrom(text, pos, bias, direction, biasRet);

		// Positions from 17 onward are refused with an exception instead of being returned.
		if (newDot >= 17)
		{
			throw new BadLocationException(text.getText(), newDot);
		}

		// Moves skip the separator slots of dd/MM/yyyy HH:mm. Going right from 1 lands on 3, and
		// going left from 4 lands on 2.
		if (direction == SwingConstants.EAST && newDot == 2)
		{
			return 3;
		}
		else if (direction == SwingConstants.WEST && newDot == 3)
		{
			return 2;
		}
		else if (direction == SwingConstants.EAST && newDot == 5)
		{
			return 6;
		}
		else if (direction == SwingConstants.WEST && newDot == 6)
		{
			return 5;
		}
		else if (direction == SwingConstants.EAST && newDot == 10)
		{
			return 11;
		}
		else if (direction == SwingConstants.WEST && newDot == 11)
		{
			return 10;
		}
		else if (direction == SwingConstants.EAST && newDot == 13)
		{
			return 14;
		}
		else if (direction == SwingConstants.WEST && newDot == 14)
		{
			return 13;
		}


		return newDot;
	}

}
