package com.quasaria.formattedtextfield.numberfield;

import java.text.NumberFormat;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Recusa a edição cujo número resultante sai do intervalo e não pode mais voltar a ele com
 * dígitos a mais: acima do max quando positivo, abaixo do min quando negativo. Null min or max
 * means that side is unbounded.
 */
public class RangeDoubleDocumentFilter extends DoubleDocumentFilter {
	
	private Double min, max;
	
	public RangeDoubleDocumentFilter(Double min, Double max) {
		this.min = min;
		this.max = max;
	}
	
	@Override
	protected boolean accept(DocumentFilter.FilterBypass fb, int offset, int length, String filtered)
			throws BadLocationException {
		Document doc = fb.getDocument();
		String text = doc.getText(0, offset) + filtered + doc.getText(offset + length, doc.getLength() - offset - length);
		double n;
		try {
			n = NumberFormat.getInstance().parse(text).doubleValue();
		}
		catch(Exception ex) {
			// Empty text or a lone sign is still being typed.
			return true;
		}
		if(max != null && n >= 0 && n > max) {
			return false;
		}
		if(min != null && n <= 0 && n < min) {
			return false;
		}
		return true;
	}
}
