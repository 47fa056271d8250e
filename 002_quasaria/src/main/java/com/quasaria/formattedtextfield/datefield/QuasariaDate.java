/*
 * Date built from a dd/MM/yyyy string, from another Date, or from the current time.
 */
package com.quasaria.formattedtextfield.datefield;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuasariaDate extends Date {

	public QuasariaDate() {
		super();
	}
	
	public QuasariaDate(Date date) {
		super(date.getTime());
	}
	
	public QuasariaDate(String str) {
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		dateFormat.setLenient(false);
		
		try {
			date = dateFormat.parse(str);
		}
		catch(Exception ex) {}
		
		// Unparsable text leaves the current time set by the implicit Date() constructor.
		if(date != null) {
			super.setTime(date.getTime());
		}
	}	
	
}
