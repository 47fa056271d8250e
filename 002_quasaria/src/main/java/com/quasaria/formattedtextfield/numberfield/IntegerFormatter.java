/*
 * Converts between text and Integer with the default-locale integer format and optional inclusive
 * min and max bounds. install puts an IntegerDocumentFilter on the field's PlainDocument. Empty
 * text maps to null, and null maps to empty text.
 */
package com.quasaria.formattedtextfield.numberfield;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.PlainDocument;

public class IntegerFormatter extends JFormattedTextField.AbstractFormatter {
	private IntegerDocumentFilter documentFilter = new IntegerDocumentFilter();
	
	/**
	 * A null bound leaves that side open; the no-argument constructor leaves both null.
	 */
	private Integer min, max;
	
	public IntegerFormatter() {
	}
	
	public IntegerFormatter(Integer min, Integer max) {
		this.min = min;
		this.max = max;
	}
	
	@Override
    public void install(JFormattedTextField ftf) {
      super.install(ftf);
      ((PlainDocument)ftf.getDocument()).setDocumentFilter(documentFilter);
    }

	@Override
	public Object stringToValue(String text) throws ParseException {
		NumberFormat format = NumberFormat.getIntegerInstance();
		
		if(text == null || text.isEmpty()) {
			return null;
		}
		
		// The integer format stops at the decimal separator, so a number with a fraction parses as
		// its integer part.
		Number n = format.parse(text);
		if (n == null)
			return null;
		
		// Checked on the long before narrowing, since intValue would wrap: 2147483648 would become
		// -2147483648 and then pass the bounds.
		if ((n.longValue()<Integer.MIN_VALUE) || (n.longValue()>Integer.MAX_VALUE)) {
			throw new ParseException(text + " está fora do intervalo de inteiros.",0);
		}
		
		//Checa casos em que o valor está fora do range estabelecido.
		if ((min!=null) && (n.intValue()<min)) {
			throw new ParseException(n.intValue() + "é um valor menor que o permitido (" + min + ").",0);
		}
		if ((max!=null) && (n.intValue()>max)) {
			throw new ParseException(n.intValue() + "é um valor maior que o permitido (" + max + ").",0);
		}
		return n.intValue();
	}

	
	@Override
	public String valueToString(Object value) throws ParseException {
		NumberFormat format = NumberFormat.getIntegerInstance();
		if(value == null) {
			return "";
		}
		
		if (value instanceof Number) {
			// Casting de Object para Number para verificação do min e max.
			Number n = (Number)value; 
			
			//Checa casos em que o valor está fora do range estabelecido.
			if ((min!=null) && (n.intValue()<min)) {
				throw new ParseException(n.intValue() + "é um valor menor que o permitido (" + min + ").",0);
			}
			if ((max!=null) && (n.intValue()>max)) {
				throw new ParseException(n.intValue() + "é um valor maior que o permitido (" + max + ").",0);
			}
		}
		
		// Integer formatting rounds half-even, so 2.5 is shown as 2; a value that is not a Number
		// makes format throw IllegalArgumentException.
		return format.format(value);
	}
}
