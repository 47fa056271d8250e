package com.quasaria.formattedtextfield;

/**
 * Implementa um JFormattedTextField com o formatter DateTimeFormatter.
 *
 * Oferece a possibilidade de personalização do separador de dia/mês/ano, sendo
 * determinado um char na instanciação do objeto.
 *
 * O campo funciona com o calendário de recorrência indefinida, respeitando as
 * regras de anos bissextos.
 *
 * É feita uma validação do campo para que a data seja consistente. Ex.: em
 * fevereiro só pode ter até 28 dias, em abril até 30 dias e assim por diante,
 * sendo 31 dias a quantidade máxima possível.
 *
 */
public class QuasariaDateTimeField extends QuasariaFormattedTextField
{

	public QuasariaDateTimeField(char dateSeparatorChar, char timeSeparatorChar)
	{
		// The separators reach the formatter only through this filter. The inherited setFormatter
		// installs it and refreshes the text.
		formatter = new DateTimeFormatter(new DateTimeDocumentFilter(dateSeparatorChar, timeSeparatorChar));
		setFormatter(formatter);
	}

}
