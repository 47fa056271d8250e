/*
 * Caret filter for a number field whose text gains or loses grouping separators as it is
 * reformatted. Calls to setDot are counted in n: the first records the requested caret as auxDot,
 * and the third moves the caret from auxDot by the change in separator count, stepping past a
 * separator as goBack directs. n only grows here, so the cycle restarts only through setN. The
 * field must be a QuasariaFormattedTextField.
 */
package com.quasaria.formattedtextfield.numberfield;

import com.quasaria.formattedtextfield.QuasariaFormattedTextField;

import java.text.DecimalFormatSymbols;

import javax.swing.JFormattedTextField;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

public class DoubleNavigationFilter extends NavigationFilter {
	private JFormattedTextField ftf;
	
	private boolean goBack = false;
	private boolean first = true;
	private int n = 0;
	private int auxDot = 0;
	private char thousandChar,decimalChar;
	
	/**
	 * Grouping character count seen at the previous setDot call, used to measure how many
	 * separators a reformat added.
	 */
	private int nThousandChar;
	
	private DecimalFormatSymbols dfs;

	// Precisa do ftf por precisar capturar o texto do documento do ftf.
	
	public DoubleNavigationFilter(JFormattedTextField ftf) {
		this.ftf = ftf;
		
		dfs = new DecimalFormatSymbols();
		// Both separator characters come from the default locale.
		thousandChar = dfs.getGroupingSeparator();
		decimalChar =dfs.getDecimalSeparator();
		
		nThousandChar=0;
	}
    
	@Override
	public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias) {
		System.out.println("n=" + n + " auxDot=" + auxDot + " "
				+ "nThousandChar=" + nThousandChar + " " + "dot=" + dot + " "
				+ "text=" + ((QuasariaFormattedTextField) ftf).getDocumentText());
		
		String text = ((QuasariaFormattedTextField) ftf).getDocumentText();
		
		if(n == 0) {
			auxDot = dot;
			first = false;
		}
		
		// Na terceira chamada o cursor é reposicionado considerando os separadores.
		else if(n == 2) {
			System.out.println("n=" + n + " auxDot=" + auxDot + " " + "nThousandChar=" + nThousandChar + " "
					+ "dot=" + dot + " " + "text=" + ((QuasariaFormattedTextField) ftf).getDocumentText());
			
			// AuxDot é dot antes do 1º setDot. Dot é valor depois.
			
			if ((auxDot < text.length()) && ((text.charAt(auxDot) == thousandChar) || (text.charAt(auxDot) == decimalChar))) {
				// When auxDot sits on a separator, the caret steps over it: with '.' grouping,
				// "1.234", auxDot 1 and no new separators, dot becomes 2, or 0 with goBack.
				if(goBack) {
					
					dot = auxDot - 1 + (countThousandChar(text) - nThousandChar);					
				}
				else {
					dot = auxDot + 1 + (countThousandChar(text) - nThousandChar);
				}
			}
			else{
				// Otherwise, if the separator count changed, only that change moves the caret:
				// auxDot 3 with one new separator gives dot 4.
				if ((countThousandChar(text) - nThousandChar)!=0){
					dot = auxDot + (countThousandChar(text) - nThousandChar);
				}
				else {
					if(goBack) {
						dot = auxDot - 1;			
					}
					else {
						dot = auxDot + 1;
					}
				}
			}
			
			bias = Position.Bias.Backward;
			goBack = false;
		}
		
		// Updated on every call, so the next comparison uses the count from the call just before.
		nThousandChar = countThousandChar(text);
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
		int result=0;
		for (int i=0; i<text.length(); i++) {
			if(text.charAt(i) == thousandChar) {
				result++;
			}
		}
		return result;
	}
}
