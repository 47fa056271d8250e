package com.quasaria.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Ajusta a largura de cada coluna ao maior entre o cabeçalho e o conteúdo das células.
 */
public class TableColumnAdjuster {
	
	private static final int MARGIN = 6;
	private JTable table;

	/**
	 * Only stores the table: it can be called from JTable's own constructor, before the header
	 * exists.
	 */
	public TableColumnAdjuster(JTable table) {
		this.table = table;
	}
	
	public void adjustColumns() {
		for(int i = 0; i < table.getColumnCount(); i++) {
			adjustColumn(i);
		}
	}
	
	public void adjustColumn(int column) {
		if(column < 0 || column >= table.getColumnCount()) {
			return;
		}
		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		int width = 0;
		
		JTableHeader header = table.getTableHeader();
		if(header != null) {
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();
			if(renderer == null) {
				renderer = header.getDefaultRenderer();
			}
			Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
			width = c.getPreferredSize().width;
		}
		
		for(int row = 0; row < table.getRowCount(); row++) {
			Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		
		width += MARGIN;
		tableColumn.setPreferredWidth(width);
		tableColumn.setWidth(width);
	}
}
