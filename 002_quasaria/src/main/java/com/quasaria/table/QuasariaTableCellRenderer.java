package com.quasaria.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Striped JLabel renderer. It draws the selected row, column or cell in blue, depending on the
 * table's selection mode.
 */
public class QuasariaTableCellRenderer extends JLabel implements TableCellRenderer {
    
    public QuasariaTableCellRenderer() {
			setHorizontalAlignment(SwingConstants.LEFT);
    }
    
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
      
			if (value != null)
				setText(value.toString());
			else setText("");
			// getSelectedRow and getSelectedColumn give only the first selected index. So in cell
			// mode only that cell is drawn highlighted.
			if (table.getCellSelectionEnabled() && table.getSelectedRow() == row && table.getSelectedColumn() == column)
			{
				// A selected cell in cell mode is drawn white with a black line border instead of
				// blue.
				if (isSelected)
				{
					setBackground(new Color(255, 255, 255)); // cor da celula
					setForeground(new Color(0, 0, 0)); // cor da letra	
					setBorder(BorderFactory.createLineBorder(Color.black, 1));
				}
				else
				{
					setBackground(new Color(49, 106, 197)); // cor da celula
					setForeground(new Color(255, 255, 255)); // cor da letra	
					// A JLabel is not opaque by default, so its background is painted only after
					// setOpaque(true).
					setOpaque(true);
					setBorder(null);
				}
			}
			else if (!table.getCellSelectionEnabled() && table.getRowSelectionAllowed() && table.isRowSelected(row))
			{
				setBackground(new Color(49, 106, 197)); // cor da celula
				setForeground(new Color(255, 255, 255)); // cor da letra	
				setOpaque(true);
				setBorder(null);
			}
			else if (!table.getCellSelectionEnabled() && table.getColumnSelectionAllowed() && table.isColumnSelected(column))
			{
				setBackground(new Color(49, 106, 197)); // cor da celula
				setForeground(new Color(255, 255, 255)); // cor da letra	
				setOpaque(true);
				setBorder(null);
			}
			else
			{
				// Stripes follow the view row index: even rows are white and odd rows are light
				// blue.
				if (row % 2 == 0)
					setBackground(new Color(255, 255, 255)); // cor da celula
				else setBackground(new Color(219, 229, 241)); // cor da celula
				setForeground(new Color(0, 0, 0)); // cor da letra	
				setOpaque(true);
				setBorder(null);
			}
			return this;
    }
}
