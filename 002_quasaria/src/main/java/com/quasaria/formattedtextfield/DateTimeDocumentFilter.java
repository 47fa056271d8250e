package com.quasaria.formattedtextfield;

import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Implementa um documentFilter de filtro para data e hora.
 * @see QuasariaDateTimeField
 */
class DateTimeDocumentFilter extends DocumentFilter
{

	/**
	 * Set by insertString and replace from the last checked text, and read through
	 * getCurrentValue.
	 */
	protected Date currentValue = null;
	protected char timeSeparatorChar;
	protected char dateSeparatorChar;

	public DateTimeDocumentFilter(char dateSeparatorChar, char timeSeparatorChar)
	{
		this.dateSeparatorChar = dateSeparatorChar;
		this.timeSeparatorChar = timeSeparatorChar;
	}

	public Date getCurrentValue()
	{
		return currentValue;
	}

	public char getDateSeparatorChar()
	{
		return dateSeparatorChar;
	}

	public char getTimeSeparatorChar()
	{
		return timeSeparatorChar;
	}

	/**
	 * Verifica se o valor inserido no campo de DATA/HORA é válido. Formato:
	 *
	 * dd/mm/aaaa hh:mm
	 *
	 * @param fb FilterBypass.
	 * @param offset Posição a ser inserida o valor.
	 * @param string String a ser inserida.
	 * @param attr AttributeSet.
	 * @throws BadLocationException Dispara quando a entrada é inválida.
	 */
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
		throws BadLocationException
	{

		if (string == null)
		{
			return;
		}

		Document doc = fb.getDocument();
		String newValue = null;
		int length = doc.getLength();

		// With an empty document, the inserted string alone is the proposed value.
		if (length == 0)
		{
			newValue = string;
		}
		else
		{
			String currentContent = doc.getText(0, length);
			StringBuffer currentBuffer = new StringBuffer(currentContent);
			currentBuffer.insert(offset, string);
			newValue = currentBuffer.toString();
		}

		// The check runs before the insert, so a BadLocationException leaves the document
		// unchanged.
		this.currentValue = checkInput(newValue, offset);
		fb.insertString(offset, string, attr);
	}

	/**
	 * Removals are ignored, so the text keeps its fixed length and Delete or Backspace only move
	 * the caret.
	 */
	public void remove(DocumentFilter.FilterBypass fb, int offset, int length)
		throws BadLocationException
	{
	}

	/**
	 * Verifica cada parte do texto inserido no campo para averificar se é um
	 * dia, mês, hora válido, etc.
	 *
	 * @param fb FilterBypass.
	 * @param offset Posição para inserir o texto.
	 * @param length Tamanho do trecho a ser substituído.
	 * @param text Texto a ser inserido no campo.
	 * @param attrs AttributeSet.
	 * @throws BadLocationException Dispara quando a entrada é inválida.
	 */
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text,
		AttributeSet attrs) throws BadLocationException
	{

		Document doc = fb.getDocument();
		String newValue;
		int currentLength = doc.getLength();
		String currentContent = doc.getText(0, currentLength);
		String before = currentContent.substring(0, offset);
		String after = currentContent.substring(length + offset, currentLength);
		newValue = before + (text == null ? "" : text) + after;

		String str = "";


		// Only a single digit at an offset below 16 is accepted. The digit overwrites the
		// character at offset because the range is widened by one. For example, "5" at offset 1 of
		// "12/03/2024 10:30" gives "15/03/2024 10:30".
		if (offset < 16 && text.matches("[0-9]"))
		{
			before = currentContent.substring(0, offset);
			after = currentContent.substring(length + offset + 1, currentLength);
			newValue = before + (text == null ? "" : text) + after;

			// Cleared first so that a failing check leaves null instead of the previous date.
			this.currentValue = null;
			this.currentValue = checkInput(newValue, offset);
			fb.replace(offset, length + 1, text, attrs);
			// checkDate may clamp fields in the document, so the corrected text is checked again
			// to keep currentValue in line with what is shown.
			str = checkDate(fb, newValue, attrs);
			this.currentValue = checkInput(str, offset);
		}
		else
		{
			throw new BadLocationException(text, offset);
		}
	}

	/**
	 * Responsável por verificar se o formato de data/hora está correto.
	 *
	 * @param proposedValue String da data/hora atual.
	 * @param offset Posição inserida para verificar o ítem correspondente.
	 * @return Objeto data correspondente.
	 * @throws BadLocationException Disparado quando dd, mm, aaaa, hora, ou
	 * minutos são inválidos.
	 */
	public Date checkInput(String proposedValue, int offset) throws BadLocationException
	{
		Date newValue = null;

		int dia = 0;
		int mes = 0;
		int ano = 0;
		int hora = 0;
		int minuto = 0;

		// Fixed layout: date separators at 2 and 5, a space at 10 and the time separator at 13, as
		// in dd/MM/yyyy HH:mm (16 characters).
		if (!(proposedValue.charAt(2) == dateSeparatorChar && proposedValue.charAt(5) == dateSeparatorChar
			  && proposedValue.charAt(10) == ' ' && proposedValue.charAt(13) == timeSeparatorChar))
		{
			throw new BadLocationException(proposedValue, offset);
		}

		try
		{

			// These single-character tests reject first digits that no later correction can fix.
			// They compare characters, so a space passes them.
			if (proposedValue.charAt(0) > '3')
			{
				throw new BadLocationException(proposedValue, offset);
			}
			if (proposedValue.charAt(0) == '3' && proposedValue.charAt(1) > '1')
			{
				throw new BadLocationException(proposedValue, offset);
			}
			if (proposedValue.charAt(0) == '0' && proposedValue.charAt(1) == '0')
			{
				throw new BadLocationException(proposedValue, offset);
			}
			if (proposedValue.charAt(3) > '1')
			{
				throw new BadLocationException(proposedValue, offset);
			}
			if (proposedValue.charAt(6) == '0')
			{
				throw new BadLocationException(proposedValue, offset);
			}
			if (proposedValue.charAt(11) > '2')
			{
				throw new BadLocationException(proposedValue, offset);
			}
			if (proposedValue.charAt(14) > '5')
			{
				throw new BadLocationException(proposedValue, offset);
			}


			// A day, month, year, hour or minute still holding a space counts as incomplete and
			// gives null instead of an exception.
			if (proposedValue.substring(0, 2).contains(" "))
			{
				return null;
			}
			dia = Integer.parseInt(proposedValue.substring(0, 2));
			if (proposedValue.substring(3, 5).contains(" "))
			{
				return null;
			}
			mes = Integer.parseInt(proposedValue.substring(3, 5));
			if (proposedValue.substring(6, 10).contains(" "))
			{
				return null;
			}
			ano = Integer.parseInt(proposedValue.substring(6, 10));

			if (proposedValue.substring(11, 16).contains(" "))
			{
				return null;
			}
			hora = Integer.parseInt(proposedValue.substring(11, 13));
			minuto = Integer.parseInt(proposedValue.substring(14, 16));

		}
		catch (Exception e)
		{
			throw new BadLocationException(proposedValue, offset);
		}

		newValue = new Date(ano - 1900, mes - 1, dia, hora, minuto);


		return newValue;
	}

	/**
	 * Verifica se a data está correta. Ex.: mês de fevereiro não tem mais de 28
	 * dias, abril nã otem 31 dias, etc.
	 *
	 * @param fb FilterBypass.
	 * @param text Texto inserido que contém a data e hora.
	 * @param attrs AttributeSet.
	 * @return Texto com data e hora corrigidas.
	 */
	private String checkDate(DocumentFilter.FilterBypass fb, String text, AttributeSet attrs)
	{

		// Clamps out-of-range fields both in the document, through fb, and in the returned text.
		// Any exception ends the corrections, and the ones already made stay in the document.
		String newText = text;

		int dia = 0;
		int mes = 0;
		int ano = 0;
		int hora = 0;
		int minuto = 0;

		try
		{

			if (text.substring(0, 2).contains(" "))
			{
				return newText;
			}
			dia = Integer.parseInt(text.substring(0, 2));
			if (text.substring(3, 5).contains(" "))
			{
				return newText;
			}
			mes = Integer.parseInt(text.substring(3, 5));
			if (text.substring(6, 10).contains(" "))
			{
				return newText;
			}
			ano = Integer.parseInt(text.substring(6, 10));

			// Years below 1900 are raised to 1900, so 1850 becomes 1900.
			if (ano < 1900)
			{
				newText = text.substring(0, 6) + "1900" + text.substring(10);
				fb.replace(6, 4, "1900", attrs);
				ano = 1900;
			}

			// Months 13 to 19 become 12.
			if (mes > 12)
			{
				newText = newText.substring(0, 3) + "12" + newText.substring(5);
				fb.replace(3, 2, "12", attrs);
				mes = 12;
			}
			if (mes < 1)
			{
				newText = newText.substring(0, 3) + "01" + newText.substring(5);
				fb.replace(3, 2, "01", attrs);
				mes = 1;
			}

			if (dia < 1)
			{
				newText = "01" + newText.substring(2);
				fb.replace(0, 2, "01", attrs);
				dia = 1;
			}


			// A leap year here follows the Gregorian rule, so 2100 allows only 28 days in February.
			if ((ano % 4 == 0 && (ano % 100 != 0 || ano % 400 == 0)) && mes == 2 && dia > 29)
			{
				newText = "29" + newText.substring(2);
				fb.replace(0, 2, "29", attrs);
			}
			else if (!(ano % 4 == 0 && (ano % 100 != 0 || ano % 400 == 0)) && mes == 2 && dia > 28)
			{
				newText = "28" + newText.substring(2);
				fb.replace(0, 2, "28", attrs);
			}
			if ((mes == 1 || mes == 3 || mes == 5 || mes == 7 || mes == 8 || mes == 10 || mes == 12) && dia > 31)
			{
				newText = "31" + newText.substring(2);
				fb.replace(0, 2, "31", attrs);
			}
			if ((mes == 4 || mes == 6 || mes == 9 || mes == 11) && dia > 30)
			{
				newText = "30" + newText.substring(2);
				fb.replace(0, 2, "30", attrs);
			}

			// Hours from 24 to 29 become 23.
			hora = Integer.parseInt(text.substring(11, 13));
			minuto = Integer.parseInt(text.substring(14, 16));

			if (minuto > 59)
			{
				newText = newText.substring(0, 14) + "59" + newText.substring(16);
				fb.replace(14, 2, "59", attrs);
				minuto = 59;
			}
			if (hora > 23)
			{
				newText = newText.substring(0, 11) + "23" + newText.substring(13);
				fb.replace(11, 2, "23", attrs);
				hora = 23;
			}

		}
		catch (Exception e)
		{
		}

		return newText;
	}

}
