package com.quasaria.formattedtextfield.numberfield;

import java.text.DecimalFormatSymbols;

/**
 * Como IntegerDocumentFilter, aceitando também o separador decimal.
 */
public class DoubleDocumentFilter extends IntegerDocumentFilter {
	
	public DoubleDocumentFilter() {
		allowed += new DecimalFormatSymbols().getDecimalSeparator();
	}
}
