/*
 * Tests QuasariaTable in Swing. One test builds a table with an editor spec per column, checks
 * what each column's renderer shows in the formats Keys.ptBR sets up, then edits every cell and
 * checks the value it commits. The other test checks that column widths follow header and cell
 * text as the data changes. The locale is set once, before any table is built.
 */
package com.quasaria.table;

import static com.quasaria.Keys.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasaria.Keys;
import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaMoneyField;
import com.quasaria.formattedtextfield.QuasariaNumberField;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class QuasariaTableTest {

	@Rule
	public TestRule edt = Keys.onEdt();

	@BeforeClass
	public static void locale() {
		Keys.ptBR();
	}

	private QuasariaTable table;

	private Component cell(int row, int column) {
		// prepareRenderer returns the component already filled for this cell, so the tests read
		// the value as the table would paint it.
		return table.prepareRenderer(table.getCellRenderer(row, column), row, column);
	}

	private String text(int row, int column) {
		// The money format may separate R$ from the digits with a non-breaking space; mapping it
		// to a plain space lets the expected strings use ordinary spaces.
		return ((JLabel) cell(row, column)).getText().replace('\u00A0', ' ');
	}

	/** Starts editing like a double click, hands the editor to the caller, then commits. */
	private Component edit(int row, int column) {
		// editCellAt returns false for a cell that cannot be edited, so this assert fails when a
		// column's editable flag does not take effect.
		assertTrue(table.editCellAt(row, column));
		return table.getEditorComponent();
	}

	private Object commit(int row, int column) {
		// A check box commits on its own click.
		if (table.isEditing())
			assertTrue(table.getCellEditor().stopCellEditing());
		return table.getValueAt(row, column);
	}

	@Test
	public void typedColumnsRenderAndEdit() throws Exception {
		Date natal = new SimpleDateFormat("dd/MM/yyyy").parse("25/12/2024");
		// As QUASARIATableExample builds its table.
		table = new QuasariaTable(new Object[][] {{"BB", Boolean.TRUE, 1234.5, natal, 1234567, "x"}},
				new Object[] {"Combo", "Check", "Valor", "Data", "Número", "Texto"},
				new Object[][] {{"jcombobox", "AA", "BB", "CC"}, {"jcheckbox"}, {"soluqmoneyfield"}, {"soluqdatefield"},
						{"soluqnumberfield", 0}, {"jtextarea"}});
		table.setColumnEditable(new Boolean[] {true, true, true, true, true, true});
		Keys.shown(new JScrollPane(table));

		assertEquals("BB", ((JComboBox) cell(0, 0)).getSelectedItem());
		assertTrue(((JCheckBox) cell(0, 1)).isSelected());
		assertEquals("R$ 1.234,50", text(0, 2));
		assertEquals("25/12/2024", text(0, 3));
		assertEquals("1.234.567", text(0, 4));
		assertEquals("x", text(0, 5));

		((JComboBox) edit(0, 0)).setSelectedItem("CC");
		assertEquals("CC", commit(0, 0));
		((JCheckBox) edit(0, 1)).doClick();
		assertEquals(Boolean.FALSE, commit(0, 1));
		QuasariaMoneyField money = (QuasariaMoneyField) edit(0, 2);
		assertEquals("R$ 1.234,50", money.getText().replace('\u00A0', ' '));
		// Selecting all first makes the typed text replace "R$ 1.234,50" instead of being inserted
		// into it; "99,9" with its decimal comma commits as 99.9.
		money.selectAll();
		type(money, "99,9");
		assertEquals(99.9, commit(0, 2));
		QuasariaDateField date = (QuasariaDateField) edit(0, 3);
		// Typing starts at the caret, so the eight digits 01022003 give day 01, month 02, year
		// 2003.
		date.setCaretPosition(0);
		type(date, "01022003");
		assertEquals("01/02/2003", new SimpleDateFormat("dd/MM/yyyy").format((Date) commit(0, 3)));
		QuasariaNumberField number = (QuasariaNumberField) edit(0, 4);
		number.selectAll();
		type(number, "42");
		// The expected 42 is boxed to Integer, so the number field must commit an Integer, not a
		// Long or Double.
		assertEquals(42, commit(0, 4));
		((JTextField) edit(0, 5)).setText("y");
		assertEquals("y", commit(0, 5));
	}

	@Test
	public void adjusterSizesColumns() {
		table = new QuasariaTable();
		table.setData(new Object[][] {{"a", "b"}}, new Object[] {"A", "Um cabeçalho comprido"});
		int narrow = table.getColumnModel().getColumn(0).getWidth();
		int header = table.getColumnModel().getColumn(1).getWidth();
		// The long header makes column 1 wider than column 0, whose header and cell are one letter
		// each.
		assertTrue(narrow + " < " + header, narrow < header);

		// Cell text longer than the header must widen column 1 past the width its header gave it.
		table.setValueAt("um texto bem mais comprido que o cabeçalho da coluna", 0, 1);
		assertTrue(table.getColumnModel().getColumn(1).getWidth() > header);
		// Adding a row sizes the columns again: column 0 must grow to fit the new row's longer
		// text.
		table.addRow(new Object[] {"uma linha nova, longa", ""});
		assertTrue(table.getColumnModel().getColumn(0).getWidth() > narrow);
		// The width must equal the preferred width, so the sizing also sets the preferred width.
		assertEquals(table.getColumnModel().getColumn(0).getWidth(), table.getColumnModel().getColumn(0).getPreferredWidth());
	}
}
