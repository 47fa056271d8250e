/*
 * Draws numbers right-aligned with a DecimalFormat pattern built from the precision, on top of the
 * colors and text set by QuasariaTableCellRenderer.
 */
package com.quasaria.table;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class QuasariaNumberFieldTableCellRenderer extends QuasariaTableCellRenderer {

	private String pattern = "#,##0";
	public QuasariaNumberFieldTableCellRenderer(int precision) {
		// Precision 2 gives "#,##0.00", so with US-style symbols 1234.5 shows as "1,234.50"; a
		// precision of 0 or less keeps "#,##0".
		if (precision > 0)
			pattern += ".";
		for (int i=0;i<precision;i++)
			pattern += "0";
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
		JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		NumberFormat nf = new DecimalFormat(pattern);
		// Strings are shown as given. Any other value keeps the text the superclass set, which is
		// empty for null.
		if (value instanceof Number) 
			l.setText(nf.format(value));
		else if (value instanceof String)
			l.setText((String)value);
		return this;
	}
	
}
