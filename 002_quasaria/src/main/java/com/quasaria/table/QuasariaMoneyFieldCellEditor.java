package com.quasaria.table;

import com.quasaria.formattedtextfield.QuasariaMoneyField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Cell editor using a right-aligned QuasariaMoneyField. It loads the cell value into the field when
 * editing starts.
 */
public class QuasariaMoneyFieldCellEditor extends DefaultCellEditor {
	
	public QuasariaMoneyFieldCellEditor()
	{
		super(new QuasariaMoneyField());
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) 
	{
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (c instanceof QuasariaMoneyField) 
		{
			((QuasariaMoneyField)c).setValue(value);
			// Any exception from commitEdit is ignored, so editing still starts.
			try { ((QuasariaMoneyField)c).commitEdit(); } catch (Exception e) { }
			((QuasariaMoneyField)c).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return c;
	}

	public Object getCellEditorValue() {
		Component c =getComponent();
		if (c instanceof QuasariaMoneyField) 
		{
			try { ((QuasariaMoneyField)c).commitEdit(); } catch (Exception e) { }
			return ((QuasariaMoneyField)c).getValue();
		}
		// Reached only if the component is not the QuasariaMoneyField installed by the constructor.
		return 0.0;
	}
}
