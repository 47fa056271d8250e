package com.quasaria.formattedtextfield.timefield;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.MaskFormatter;

public class TimeFormatter extends MaskFormatter {
	
	public TimeFormatter() {
		try {
			setMask("##:##");
		}
		catch(Exception ex) {
			System.out.println(ex);
		}
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// An empty string or the blank mask means no time, and gives null.
		if(text.isEmpty() || text.equals("  :  ")) {
			return null;
		}
		
		// The mask must be complete, and the non-lenient parse refuses hours above 23 and minutes
		// above 59.
		super.stringToValue(text);
		DateFormat dateFormat = new SimpleDateFormat("HH:mm");
		dateFormat.setLenient(false);
		dateFormat.parse(text);
		
		return new QuasariaTime(text);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		// Null and non-Date values show the blank mask.
		if (value == null || !(value instanceof Date)){
			return "  :  ";
		}
		return new SimpleDateFormat("HH:mm").format((Date)value);
	}
	
}
