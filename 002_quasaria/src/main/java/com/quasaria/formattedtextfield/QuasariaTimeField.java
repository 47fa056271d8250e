package com.quasaria.formattedtextfield;

import com.quasaria.formattedtextfield.timefield.QuasariaTime;
import com.quasaria.formattedtextfield.timefield.TimeFormatter;

import java.util.Date;

import javax.swing.JFormattedTextField;

/**
 * Formatted field that always carries a TimeFormatter; the separatorChar argument is not used by
 * the constructor.
 */
public class QuasariaTimeField extends JFormattedTextField {
	public QuasariaTimeField(char separatorChar) {
		super( new TimeFormatter());
	}
	
	public QuasariaTimeField() {
		super( new TimeFormatter());
	}
	
	// Garantir que o Formatter setado seja TimeFormatter.
	@Override
	protected void setFormatter(JFormattedTextField.AbstractFormatter format) {
		
	    // Anything other than a TimeFormatter, null included, is dropped and replaced below by a
	    // new TimeFormatter.
	    if (format instanceof TimeFormatter){
	    	super.setFormatter((TimeFormatter)format);
	        format.install(this);
	    }
	    else{
	    	format = null;
	    }
	    
	    if (format == null) {
	        try {
	            format = new TimeFormatter();
	        } catch (Exception ex){}

            super.setFormatter((TimeFormatter)format);
	        format.install(this);
	        
	    }
	}
	
	// Seta o valor no Field como QuasariaTime.
	@Override
	public void setValue(Object value){
		// Dates are stored wrapped in a QuasariaTime; null and other values pass through unchanged.
		if (value instanceof Date) {
		    super.setValue(new QuasariaTime((Date) value));
		}
		else{
			super.setValue(value);
		}
	}
}
