package com.quasaria.table;

import com.quasaria.formattedtextfield.QuasariaDateField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Cell editor using a right-aligned QuasariaDateField. It loads the cell value into the field when
 * editing starts.
 */
public class QuasariaDateFieldCellEditor extends DefaultCellEditor {
	
	public QuasariaDateFieldCellEditor()
	{
		super(new QuasariaDateField());
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) 
	{
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (c instanceof QuasariaDateField) 
		{
			((QuasariaDateField)c).setValue(value);
			// Any exception from commitEdit is ignored, so editing still starts.
			try { ((QuasariaDateField)c).commitEdit(); } catch (Exception e) { }
			((QuasariaDateField)c).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return c;
	}

	public Object getCellEditorValue() {
		Component c =getComponent();
		if (c instanceof QuasariaDateField) 
		{
			try { ((QuasariaDateField)c).commitEdit(); } catch (Exception e) { }
			return ((QuasariaDateField)c).getValue();
		}
		// Reached only if the component is not the QuasariaDateField installed by the constructor.
		return 0.0;
	}
}
