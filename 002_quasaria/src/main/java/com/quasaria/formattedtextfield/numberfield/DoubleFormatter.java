/*
 * Converts between text and Double with the default-locale number format and optional inclusive
 * min and max bounds checked in both directions. install puts a DoubleDocumentFilter on the
 * field's PlainDocument.
 */
package com.quasaria.formattedtextfield.numberfield;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.PlainDocument;

public class DoubleFormatter extends JFormattedTextField.AbstractFormatter {
	private DoubleDocumentFilter documentFilter;
	private int precision = 0;
	
	/**
	 * A null bound leaves that side open; the one-argument constructor leaves both open.
	 */
	private Double min, max;
	
	public DoubleFormatter(int precision) {
		documentFilter = new DoubleDocumentFilter();
		this.precision = precision;
		min = null;
		max = null;
	}
	
	public DoubleFormatter(int precision, Double min, Double max) {
		documentFilter = new DoubleDocumentFilter();
		this.precision = precision;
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
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(precision);
		
		if(text == null || text.isEmpty()) {
			return null;
		}
		
		// parse reads the longest numeric prefix, so "12abc" gives 12; only text with no leading
		// number throws.
		Number n = format.parse(text);
		
		if (n==null)
			return null;
		
		//Checa casos em que o valor está fora do range estabelecido.
		if ( (min!=null) && (n.doubleValue() < min)) {
			// The comparisons are strict, so with min 0 and max 10 the value 10 passes and -5
			// throws here.
			throw new ParseException(n.doubleValue() + "é um valor menor que o permitido (" + min + ").",0);
		}
		if ( (max!=null) && (n.doubleValue() > max)) {
			throw new ParseException(n.doubleValue() + "é um valor maior que o permitido (" + max + ").",0);
		}
		
	    return n.doubleValue();

	}

	
	@Override
	public String valueToString(Object value) throws ParseException {
		NumberFormat format = NumberFormat.getInstance();
		// precision caps only the displayed fraction digits: with precision 2, 3.14159 is shown as
		// 3.14.
		format.setMaximumFractionDigits(precision);
		
		if(value == null) {
			return "";
		}
		
		if (value instanceof Number){
			Number n = (Number) value;
			//Checa casos em que o valor está fora do range estabelecido.
			if ( (min!=null) && (n.doubleValue() < min) ) {
				throw new ParseException(n.doubleValue() + "é um valor menor que o permitido (" + min + ").",0);
			}
			if ( (max!=null) && (n.doubleValue()> max)) {
				throw new ParseException(n.doubleValue() + "é um valor maior que o permitido (" + max + ").",0);
			}
		}
		
		// Non-Number values skip the bound checks, and format throws IllegalArgumentException for
		// them.
		return format.format(value);
	}

}
