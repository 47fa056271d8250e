/*
 * Converts between Double fractions and percent text for a JFormattedTextField, using the default
 * locale's percent format both ways. Text with the percent sign is parsed directly, and a bare
 * number is read as a percent.
 */
package com.quasaria.formattedtextfield.percentfield;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class PercentFormatter extends JFormattedTextField.AbstractFormatter {
	
	private NumberFormat format;
	
	public PercentFormatter() {
		format = NumberFormat.getPercentInstance();
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Empty or null text gives null, so the field can be cleared.
		if(text == null || text.isEmpty()) {
			return null;
		}
		
		Number n;
		try {
			// If the bare-number fallback in the catch also fails, its ParseException goes to the
			// caller.
			n = format.parse(text);
		}
		catch(ParseException pe) {
			// Typed without the percent sign: "50" is 50%.
			n = NumberFormat.getInstance().parse(text).doubleValue() / 100;
		}
		
	    // Always a Double, whatever Number subtype the parse returns.
		return n.doubleValue();
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		// The instanceof test already excludes null. Any non-Number shows as an empty field, while
		// 0.25 shows as "25%".
		if(value == null || !(value instanceof Number)) {
			return "";
		}
		return format.format((Number)value);
	}

}
