/*
 * Shows numbers as default-locale currency text and parses such text back to Double, with a
 * MoneyDocumentFilter governing typing.
 */
package com.quasaria.formattedtextfield.moneyfield;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.PlainDocument;

public class MoneyFormatter extends JFormattedTextField.AbstractFormatter {
	
	private NumberFormat format;
	private MoneyDocumentFilter documentFilter;
	
	public MoneyFormatter() {
		format = NumberFormat.getCurrencyInstance();
		documentFilter = new MoneyDocumentFilter();
		setEditValid(true);
	}
	
	@Override
    public void install(JFormattedTextField ftf) {
      // The cast requires a PlainDocument; once set, the filter sees every later edit.
      super.install(ftf);
      ((PlainDocument)ftf.getDocument()).setDocumentFilter(documentFilter);
    }

	@Override
	public Object stringToValue(String text) throws ParseException {
	    // The bare currency prefix, with or without a minus sign, counts as an empty amount and
	    // yields null.
	    if(text == null || text.isEmpty() || text.equals("R$ ") || text.equals("-R$ ")) {
	    	return null;
	    }
		
		Number n = format.parse(text);
	    
	    return n.doubleValue();
	    
	}

	
	@Override
	public String valueToString(Object value) throws ParseException {
		if(value == null) {
			return "R$ ";
		}
		if (!(value instanceof Number)){
			return "R$ ";
		}
		return format.format((Number)value);
	}

}
