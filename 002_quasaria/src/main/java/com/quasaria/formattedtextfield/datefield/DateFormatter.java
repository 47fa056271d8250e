/*
 * Masks input as ##/##/####, strictly checks it as dd/MM/yyyy and returns a QuasariaDate; Date
 * values render in that pattern, anything else as the blank mask.
 */
package com.quasaria.formattedtextfield.datefield;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.MaskFormatter;

public class DateFormatter extends MaskFormatter {
	
	public DateFormatter() {
		try {
			setMask("##/##/####");
		}
		catch(Exception ex) {
			System.out.println(ex);
		}
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if(text.isEmpty() || text.equals("  /  /    ")) {
			return null;
		}
		
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateFormat.setLenient(false);
		// Non-lenient parsing throws ParseException for impossible dates like 31/02/2020; the
		// parsed result is dropped because QuasariaDate parses the text again.
		dateFormat.parse(text);
		
		return new QuasariaDate(text);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		if (value == null || !(value instanceof Date)){
			return "  /  /    ";
		}
		return dateFormat.format((Date)value);
	}
	
}
