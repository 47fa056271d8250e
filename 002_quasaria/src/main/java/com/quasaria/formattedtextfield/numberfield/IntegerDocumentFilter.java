/*
 * Keeps only the characters listed in allowed from each insert or replace, then lets accept veto
 * the whole edit before it is written. Subclasses add characters to allowed in their constructors
 * and override accept to refuse a resulting text. Removals are not overridden, so deleting always
 * goes through unchanged.
 */
package com.quasaria.formattedtextfield.numberfield;

import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Deixa passar somente dígitos, o separador de milhar e o sinal de menos; os demais caracteres
 * digitados são descartados.
 */
public class IntegerDocumentFilter extends DocumentFilter {
	
	/**
	 * The characters that filter keeps. The grouping separator comes from the default locale when
	 * the filter is built, so a pt-BR locale adds a dot.
	 */
	protected String allowed;
	
	public IntegerDocumentFilter() {
		allowed = "0123456789-" + new DecimalFormatSymbols().getGroupingSeparator();
	}
	
	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
			throws BadLocationException {
		// An insert is handled as replacing zero characters, so both paths share the same
		// filtering and accept check.
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// If the text is wholly filtered out, an empty string still reaches accept and fb.replace.
		// With length 0, that changes nothing.
		String filtered = filter(text);
		if(accept(fb, offset, length, filtered)) {
			fb.replace(offset, length, filtered, attrs);
		}
	}
	
	/**
	 * Usado por subclasses para recusar o texto resultante.
	 */
	protected boolean accept(DocumentFilter.FilterBypass fb, int offset, int length, String filtered)
			throws BadLocationException {
		return true;
	}
	
	protected String filter(String text) {
		// Null text gives an empty string. Otherwise the kept characters stay in their order, so
		// "12a34" becomes "1234".
		StringBuilder sb = new StringBuilder();
		if(text != null) {
			for(char c : text.toCharArray()) {
				if(allowed.indexOf(c) >= 0) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
