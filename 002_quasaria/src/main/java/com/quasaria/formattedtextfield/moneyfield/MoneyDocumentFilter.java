package com.quasaria.formattedtextfield.moneyfield;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Mantém o texto na forma "R$ 1.234,56" (ou "-R$ 1.234,56"): o prefixo "R$ " não pode ser
 * apagado, e depois dele só entram dígitos e os separadores de milhar e decimal; os demais
 * caracteres digitados são descartados.
 */
public class MoneyDocumentFilter extends DocumentFilter {
	
	private String allowed;
	// Prefixo que o NumberFormat de moeda usa antes dos dígitos. No JDK 9+ o pt-BR põe um espaço
	// sem quebra (U+00A0) depois de "R$", e o parse exige o mesmo caractere.
	private String prefix = "R$ ";
	
	public MoneyDocumentFilter() {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		allowed = "0123456789" + dfs.getGroupingSeparator() + dfs.getDecimalSeparator();
		String formatted = NumberFormat.getCurrencyInstance().format(0);
		if(formatted.startsWith("R$") && formatted.length() > 2 && Character.isSpaceChar(formatted.charAt(2))) {
			prefix = formatted.substring(0, 3);
		}
	}
	
	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
			throws BadLocationException {
		replace(fb, offset, 0, string, attr);
	}
	
	@Override
	public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
		replace(fb, offset, length, "", null);
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		Document doc = fb.getDocument();
		String current = doc.getText(0, doc.getLength());
		String proposed = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
		
		// A removal that reaches into the prefix is refused.
		if((text == null || text.isEmpty()) && offset < prefixLength(current)) {
			return;
		}
		
		String newText = normalize(proposed);
		// An edit over the prefix (a new value, or typing over a selection) rewrites the whole
		// text, leaving the caret at its end.
		if(offset < prefixLength(current)) {
			fb.remove(0, current.length());
			fb.insertString(0, newText, attrs);
			return;
		}
		// Otherwise only the changed middle is written, so the caret stays where the user is typing.
		int start = 0;
		while(start < current.length() && start < newText.length() && current.charAt(start) == newText.charAt(start)) {
			start++;
		}
		int end = 0;
		while(end < current.length() - start && end < newText.length() - start
				&& current.charAt(current.length() - 1 - end) == newText.charAt(newText.length() - 1 - end)) {
			end++;
		}
		fb.replace(start, current.length() - start - end, newText.substring(start, newText.length() - end), attrs);
	}
	
	private int prefixLength(String text) {
		return text.startsWith("-") ? 4 : 3;
	}
	
	/**
	 * Sinal, prefixo e os dígitos com separadores. Sem dígitos fica "R$ ", o texto que
	 * MoneyFormatter mostra para null.
	 */
	private String normalize(String text) {
		boolean negative = text.startsWith("-");
		int i = negative ? 1 : 0;
		if(text.startsWith("R$", i)) {
			i += 2;
			if(i < text.length() && Character.isSpaceChar(text.charAt(i))) {
				i++;
			}
		}
		StringBuilder digits = new StringBuilder();
		for(char c : text.substring(i).toCharArray()) {
			if(allowed.indexOf(c) >= 0) {
				digits.append(c);
			}
		}
		if(digits.length() == 0) {
			return (negative ? "-" : "") + "R$ ";
		}
		return (negative ? "-" : "") + prefix + digits;
	}
}
