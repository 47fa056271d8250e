/*
 * Right-aligned renderer that shows Number values in the default locale's currency format, so
 * 9876.5 becomes R$ 9.876,50 under pt-BR. It leaves everything else as the parent renderer set it.
 */
package com.quasaria.table;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class QuasariaMoneyFieldTableCellRenderer extends QuasariaTableCellRenderer {

	public QuasariaMoneyFieldTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	public Component getTableCellRendererComponent(
			JTable table,
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column)
	{
		// Styling for the row comes from the parent call. Only the text is replaced afterwards,
		// and only for numbers.
		JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Other values keep the text set by the parent renderer, which is empty for null.
		if (value instanceof Number) 
			l.setText(NumberFormat.getCurrencyInstance().format(value));
		return this;
	}
	
}
