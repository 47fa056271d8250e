/*
 * Right-aligned renderer that shows Date values as dd/MM/yyyy, for example 25/12/2024. It takes
 * colours and every other value's text from QuasariaTableCellRenderer.
 */
package com.quasaria.table;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class QuasariaDateFieldTableCellRenderer extends QuasariaTableCellRenderer {

	public QuasariaDateFieldTableCellRenderer() {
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
		// The parent is called first so the colours and border for this row are set before the
		// date text replaces the label's text.
		JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Other values keep the text set by the parent renderer, which is empty for null.
		if (value instanceof Date) 
			l.setText(new SimpleDateFormat("dd/MM/yyyy").format((Date)value));
		return this;
	}
	
}
