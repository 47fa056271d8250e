/*
 * Renders a cell as a centered check box that is ticked only for Boolean.TRUE. It copies
 * background, foreground and border from a QuasariaTableCellRenderer asked to render the same
 * cell, so checked columns match the other columns' selection and focus colours.
 */
package com.quasaria.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Mostra um Boolean como check box centralizado, com as cores de QuasariaTableCellRenderer.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {
	
	private QuasariaTableCellRenderer colors = new QuasariaTableCellRenderer();

	public CheckBoxTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		// Null is passed because only the colours and border of the returned component are read,
		// not its text.
		JComponent c = (JComponent) colors.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		setBackground(c.getBackground());
		setForeground(c.getForeground());
		// Opaque, so the copied background is actually painted.
		setOpaque(true);
		setBorder(c.getBorder());
		// The border is painted only when the colour renderer supplied one.
		setBorderPainted(c.getBorder() != null);
		return this;
	}
}
