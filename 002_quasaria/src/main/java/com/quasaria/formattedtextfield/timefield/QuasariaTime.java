/*
 * A Date that holds a time of day, either copied from another Date's instant or parsed from
 * "HH:mm" text.
 */
package com.quasaria.formattedtextfield.timefield;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuasariaTime extends Date {

	public QuasariaTime() {
		super();
	}
	
	public QuasariaTime(Date date) {
		super(date.getTime());
	}
	
	public QuasariaTime(String str) {
		DateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Date date = null;
		dateFormat.setLenient(false);
		
		try {
			date = dateFormat.parse(str);
		}
		catch(Exception ex) {}
		
		// When the non-lenient parse refuses the text, such as "25:00", the object keeps the
		// current moment set by the implicit Date constructor.
		if(date != null) {
			super.setTime(date.getTime());
		}
	}	
	
}
