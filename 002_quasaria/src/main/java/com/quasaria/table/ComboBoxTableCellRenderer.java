package com.quasaria.table;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Mostra o valor da célula num JComboBox com os mesmos itens do editor, com as cores de
 * QuasariaTableCellRenderer.
 */
public class ComboBoxTableCellRenderer extends JComboBox implements TableCellRenderer {
	
	private QuasariaTableCellRenderer colors = new QuasariaTableCellRenderer();

	public ComboBoxTableCellRenderer(Object[] items) {
		super(items);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Through the model, so a null or unlisted value is shown as it is instead of keeping the
		// previous row's item.
		getModel().setSelectedItem(value);
		JComponent c = (JComponent) colors.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		setBackground(c.getBackground());
		setForeground(c.getForeground());
		return this;
	}
}
