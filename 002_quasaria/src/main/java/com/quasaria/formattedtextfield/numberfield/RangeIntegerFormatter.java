/*
 * Accepts only text that parses whole to an integer within inclusive min..max and throws
 * ParseException otherwise; empty text becomes 0, and null is shown as "0".
 */
package com.quasaria.formattedtextfield.numberfield;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;

public class RangeIntegerFormatter extends JFormattedTextField.AbstractFormatter {
	private IntegerDocumentFilter documentFilter = new IntegerDocumentFilter();
	private int min;
	private int max;
	
	public RangeIntegerFormatter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		NumberFormat format = NumberFormat.getIntegerInstance();
		
		if(text == null || text.isEmpty()) {
			return new Integer(0);
		}
		
		ParsePosition pos = new ParsePosition(0);
		Number n = format.parse(text, pos);
		// The position check rejects trailing characters, so "12a" fails with error offset 2.
		if (n == null || pos.getIndex() != text.length()) {
			throw new ParseException(text, pos.getIndex());
		}
		
		int value  = n.intValue();
		// With min 1 and max 10, "10" is returned and "11" falls through to the exception.
		if (value >= min && value <= max ){
			return value;
		}
		
		throw new ParseException(text, 0);
	}

	
	@Override
	public String valueToString(Object value) throws ParseException {
		NumberFormat format = NumberFormat.getIntegerInstance();
		
		if(value == null) {
			return "0";
		}
		
		if (!(value instanceof Number)) {
			throw new ParseException("", 0);	
		}
		
		Number n = (Number)value;
		
		// intValue narrows before the range check, so 3.9 is checked and shown as 3.
		Integer valueAux = Integer.valueOf(n.intValue());
		
		if (valueAux >= min && valueAux <= max ){
			return format.format(valueAux);
		}
		
		throw new ParseException("", 0);
	}
}
