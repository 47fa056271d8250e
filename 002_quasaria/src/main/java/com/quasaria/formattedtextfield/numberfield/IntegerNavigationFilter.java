package com.quasaria.formattedtextfield.numberfield;

import com.quasaria.formattedtextfield.QuasariaFormattedTextField;

import javax.swing.JFormattedTextField;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

public class IntegerNavigationFilter extends NavigationFilter {
	private JFormattedTextField ftf;
	
	private boolean goBack = false;
	private boolean first = true;
	private int n = 0;
	private int auxDot = 0;
	private char thousandChar;
	private int nThousandChar;
	
	// Precisa do ftf por precisar capturar o texto do ftf.
	
	public IntegerNavigationFilter(JFormattedTextField ftf, char thousandChar) {
		this.ftf = ftf;
		this.thousandChar = thousandChar;
		nThousandChar = 0;
	}
    
	@Override
	public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias) {
		// Call 0 records auxDot, and call 2 shifts the caret. Every other call passes through
		// until setN(0). goBack has no effect here.
		if(n == 0) {
			auxDot = dot;
			first = false;
		}
		
		// Na terceira chamada o cursor é reposicionado considerando os separadores de milhar.
		else if(n == 2) {
			// AuxDot é dot antes do 1º setDot. Dot é valor depois.
			
			String text = ((QuasariaFormattedTextField) ftf).getNatureText();
			
			// On a separator, skip it and add the separators gained since the last adjustment.
			// Example: auxDot 2, one gained: dot 4.
			if((auxDot < text.length()) && (text.charAt(auxDot) == thousandChar)) {			
				dot = auxDot + 1 + (countThousandChar(text) - nThousandChar);
			}
			else {
				dot = auxDot + (countThousandChar(text) - nThousandChar);
			}

			bias = Position.Bias.Backward;
			// Stored only at call 2, so the next adjustment compares against this count (initially
			// 0).
			nThousandChar = countThousandChar(text);
		}
		
		n = n + 1;
		super.setDot(fb, dot, bias);
	}
	
	// Aciona o goback no setDot.
	public void setGoBack(boolean goBack) {
		this.goBack = goBack;
	}

	// Define o valor de first (default: true).
	public void setFirst(boolean first) {
		this.first = first;
	}
	
	// Define o contador n (default: 0).
	public void setN(int n) {
		this.n = n;
	}
	
	private int countThousandChar(String text) {
		int result = 0;
		for(int i = 0;i < text.length();i++) {
			if(text.charAt(i) == thousandChar) {
				result++;
			}
		}
		return result;
	}
	
}
