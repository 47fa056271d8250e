/*
 * Edits table cells with a right-aligned QuasariaNumberField. When editing starts, the cell value
 * is loaded into the field and committed; when editing ends, the field is committed again and its
 * value is read.
 */
package com.quasaria.table;

import com.quasaria.formattedtextfield.QuasariaNumberField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Cell editor using a right-aligned QuasariaNumberField.
 */
public class QuasariaNumberFieldCellEditor extends DefaultCellEditor {

	public QuasariaNumberFieldCellEditor(int precision)
	{
		// A precision of 0 uses the field's no-argument constructor; any other value is passed to
		// the precision constructor.
		super(precision == 0 ? new QuasariaNumberField() : new QuasariaNumberField(precision));
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) 
	{
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (c instanceof QuasariaNumberField) 
		{
			((QuasariaNumberField)c).setValue(value);
			try { ((QuasariaNumberField)c).commitEdit(); } catch (Exception e) { }
			((QuasariaNumberField)c).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return c;
	}

	public Object getCellEditorValue() {
		Component c =getComponent();
		if (c instanceof QuasariaNumberField) 
		{
			// Typed text is committed before getValue is read. If the commit fails, the exception
			// is dropped and getValue is still returned.
			try { ((QuasariaNumberField)c).commitEdit(); } catch (Exception e) { }
			return ((QuasariaNumberField)c).getValue();
		}
		// Reached only if the component is not the QuasariaNumberField installed by the constructor.
		return 0.0;
	}
}
