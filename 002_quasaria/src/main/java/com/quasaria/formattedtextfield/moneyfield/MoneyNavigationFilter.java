package com.quasaria.formattedtextfield.moneyfield;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

public class MoneyNavigationFilter extends NavigationFilter {
	private boolean goBack = false;
	private boolean first = true;

	public MoneyNavigationFilter() {
	}
    
	// Filtra quais posições podem receber o cursor.
	@Override
	public int getNextVisualPositionFrom(JTextComponent text, int pos, Position.Bias bias, int direction, Position.Bias[] biasRet)
			throws BadLocationException {
		
		int newDot = super.getNextVisualPositionFrom(text, pos, bias, direction, biasRet);
		
		// Evitar que o cursor seja colocado antes do símbolo de "R$".
		if(newDot < 3) {
			// Positions 0 to 2 hold the "R$ " prefix; throwing refuses the move instead of placing
			// the caret there.
			throw new BadLocationException(text.getText(), newDot);
		}
		else {
			return newDot;
		}
	}
	
	@Override
	public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias) {
		// Same prefix rule: the caret never lands before position 3.
		if(dot < 3) {
			dot = 3;
		}
		
		// Na primeira chamada o cursor é posicionado sem ajuste.
		if(first) {
			super.setDot(fb, dot, bias);
			first = false;
			return;
		}
		
		// Goback: volta o cursor uma posição.
		if(goBack && dot > 3) {
			dot -= 1;
			bias = Position.Bias.Backward;
			goBack = false;
		}
		super.setDot(fb, dot, bias);
		
		// Re-arm, so calls alternate between a plain set and one that applies goBack.
		first = true;
		goBack = false;
	}
	
	// Aciona o goback no setDot.
	public void setGoBack(boolean goBack) {
		this.goBack = goBack;
	}

	// Define o valor de first (default: true).
	public void setFirst(boolean first) {
		this.first = first;
	}
}
