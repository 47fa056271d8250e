/*
 * Extends JTable so that each column carries an editability flag, a cell editor and a cell
 * renderer, kept in three lists indexed by column. Whenever the columns are rebuilt, by a
 * header-row table event or by a direct call, the overridden createDefaultColumnsFromModel
 * installs entry i of the editor and renderer lists on column i. Every constructor passes through
 * setModel, which resets the lists to defaults: not editable, a text field editor and
 * QuasariaTableCellRenderer. criaCellEditor then replaces the editors and renderers from a table
 * of column kinds. The overridden setModel and createDefaultColumnsFromModel also run inside
 * JTable's constructor, before this class's fields are set, so both allow for nulls.
 */
package com.quasaria.table;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaMoneyField;
import com.quasaria.formattedtextfield.QuasariaNumberField;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class QuasariaTable extends JTable {

	/**
	 * isCellEditable reads this list by view column. addColumn and removeColumn keep it at one
	 * entry per column by appending and by removing at the column's index.
	 */
	private Vector<Boolean> columnEditable = new Vector<Boolean>();
	/**
	 * A change to an entry only reaches the table at the next column rebuild.
	 */
	Vector<TableCellEditor> columnCellEditor = new Vector<TableCellEditor>();
	Vector<TableCellRenderer> columnCellRenderer = new Vector<TableCellRenderer>();
	private boolean isMouseDragging;
	private TableColumnAdjuster tca;

	/**
	 * setSelectionType matches the literals 0, 1 and 2, so these fields must keep those values to
	 * have their named effect.
	 */
	public static int CELL_SELECTION = 0;
	public static int ROW_SELECTION = 1;
	public static int COLUMN_SELECTION = 2;

	public QuasariaTable(TableModel model) {
		super();
		setup();
		// JTable.setModel below fires a header-row change, and the column rebuild it triggers
		// reads these lists, so they must hold an entry for each column first.
		for (int i=0;i<model.getColumnCount();i++)
		{
			columnEditable.add(false);
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		// After super.setModel has built the columns, the override refills the lists with new
		// default objects, so the lists and the columns no longer share editor instances.
		setModel(model);
		tca.adjustColumns();
	}

	public QuasariaTable() {
		this(new DefaultTableModel());
	}

	public QuasariaTable(int nColumn) {
		this(new DefaultTableModel(0, nColumn));
	}

	public QuasariaTable(Vector nomeColunas) {
		this(new DefaultTableModel(nomeColunas, 0));
	}

	public QuasariaTable(Vector dados, Vector nomeColunas) {
		this(new DefaultTableModel(dados, nomeColunas));
	}

	public QuasariaTable(Vector dados, Vector nomeColunas, boolean[] editable) {
		this(new DefaultTableModel(dados, nomeColunas), editable);
	}

	public QuasariaTable(Object[][] dados, Object[] nomeColunas) {
		this(new DefaultTableModel(dados, nomeColunas));
	}

	/**
	 * editable may not be longer than the column count, or setElementAt throws; columns past its
	 * end stay not editable.
	 */
	public QuasariaTable(Object[][] dados, Object[] nomeColunas, boolean[] editable) {
		this(new DefaultTableModel(dados, nomeColunas));
		for (int i = 0; i < editable.length; i++) {
			columnEditable.setElementAt(editable[i], i);
		}
	}

	public QuasariaTable(Object[][] dados, Object[] nomeColunas,
			boolean[] editable, Object[][] tipoDados) {
		this(new DefaultTableModel(dados, nomeColunas));
		criaCellEditor(tipoDados);
		for (int i = 0; i < editable.length; i++) {
			columnEditable.setElementAt(editable[i], i);
		}
	}

	public QuasariaTable(Object[][] dados, Object[] nomeColunas, Object[][] tipoDados) {
		this(new DefaultTableModel(dados, nomeColunas));
		criaCellEditor(tipoDados);
	}

	public QuasariaTable(TableModel model, boolean[] editable) {
		// JTable's constructor already calls the overridden setModel while columnEditable is null,
		// so the columns get JTable's class-based defaults. The setModel call below passes the
		// same model, so JTable skips a rebuild and only the lists are reset.
		super(model);
		setup();
		setModel(model);
		for (int i = 0; i < editable.length; i++) {
			columnEditable.setElementAt(editable[i], i);
		}
	}

	public QuasariaTable(TableModel model, boolean[] editable, Object[][] tipoDados) {
		this(model, editable);
		criaCellEditor(tipoDados);
	}

	public QuasariaTable(TableModel model, Object[][] tipoDados) {
		this(model);
		criaCellEditor(tipoDados);
	}

	private void setup() {
		columnEditable = new Vector<Boolean>();
		setTableHeader(new QuasariaTableHeader(columnModel));
		tca = new TableColumnAdjuster(this);
		setSelectionType(QuasariaTable.ROW_SELECTION);
		setDragEnabled(false);
		// With auto-resize off and header resizing disallowed, column widths change only through
		// code such as the adjuster.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		getTableHeader().setResizingAllowed(false);

		// Without a row sorter, view rows equal model rows.
		setAutoCreateRowSorter(false);
		setRowSorter(null);
	}

	/**
	 * Row i of tipoDados sets the editor and renderer for column i. The lists are cleared first,
	 * then the columns are rebuilt from them.
	 */
	private void criaCellEditor(Object[][] tipoDados) {
		TableCellEditor ce = null;
		TableCellRenderer cellRenderer = null;
		Object[] items = null;

		columnCellEditor.clear();
		columnCellRenderer.clear();

		for (int i = 0; i < tipoDados.length; i++) {
			if (tipoDados[i][0] != null) {
				if (tipoDados[i][0].toString().equalsIgnoreCase("jcombobox")) {
					// The rest of the row becomes the combo items: {"JComboBox", "AA", "BB"} gives
					// AA and BB.
					items = new Object[tipoDados[i].length - 1];
					for (int j = 1; j < tipoDados[i].length; j++)
						items[j - 1] = tipoDados[i][j];
					ce = new DefaultCellEditor(new JComboBox(items));
					cellRenderer = new ComboBoxTableCellRenderer(items);
				} else if (tipoDados[i][0].toString().equalsIgnoreCase("jcheckbox")) {
					ce = new DefaultCellEditor(new JCheckBox());
					((JCheckBox) ((DefaultCellEditor) ce).getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
					cellRenderer = new CheckBoxTableCellRenderer();
				} else if (tipoDados[i][0].toString().equalsIgnoreCase("soluqnumberfield")) {
					// Element 1 must be a non-null Integer precision, used by both the editor and
					// the renderer; a precision of 2 gives the renderer pattern "#,##0.00".
					ce = new QuasariaNumberFieldCellEditor((Integer) tipoDados[i][1]);
					((QuasariaNumberField) ((DefaultCellEditor) ce).getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
					cellRenderer = new QuasariaNumberFieldTableCellRenderer((Integer) tipoDados[i][1]);
				} else if (tipoDados[i][0].toString().equalsIgnoreCase("soluqmoneyfield")) {
					ce = new QuasariaMoneyFieldCellEditor();
					((QuasariaMoneyField) ((DefaultCellEditor) ce).getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
					cellRenderer = new QuasariaMoneyFieldTableCellRenderer();
				} else if (tipoDados[i][0].toString().equalsIgnoreCase("soluqdatefield")) {
					ce = new QuasariaDateFieldCellEditor();
					((QuasariaDateField) ((DefaultCellEditor) ce).getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
					cellRenderer = new QuasariaDateFieldTableCellRenderer();
				} else {
					// Any other kind, such as "JTextArea", gets a text field editor, and its extra
					// values are ignored.
					ce = new DefaultCellEditor(new JTextField());
					cellRenderer = new QuasariaTableCellRenderer();
				}
			} else {
				// A null kind gets Swing's DefaultTableCellRenderer, which lacks the row colors of
				// QuasariaTableCellRenderer.
				ce = new DefaultCellEditor(new JTextField());
				cellRenderer = new DefaultTableCellRenderer();
			}
			columnCellEditor.add(ce);
			columnCellRenderer.add(cellRenderer);
		}
		createDefaultColumnsFromModel();
	}

	public void setValueAt(Object aValue, int row, int column) {
		getModel().setValueAt(aValue,
				convertRowIndexToModel(row),
				convertColumnIndexToModel(column));
		// The adjuster is re-run only for the edited column, using its view index.
		tca.adjustColumn(column);
	}

	public boolean isCellEditable(int row, int column) {
		// A null entry throws when it is unboxed, and so does an index past the end of the list.
		return columnEditable.get(column);
	}

	public void setColumnEditable(Vector<Boolean> columnEditable) {
		// Keeps the caller's vector and pads it in place: a 2-entry vector on a 3-column table
		// gains a third entry set to false.
		this.columnEditable = columnEditable;
		while (getColumnCount() > columnEditable.size())
			columnEditable.add(false);
	}

	public void setColumnEditable(Boolean[] columnEditable) {
		this.columnEditable = new Vector<Boolean>();
		for (int i = 0; i < columnEditable.length; i++)
			this.columnEditable.add(columnEditable[i]);
		while (getColumnCount() > this.columnEditable.size())
			this.columnEditable.add(false);
	}

	/**
	 * The getters return the live lists, not copies.
	 */
	public Vector<Boolean> getColumnEditable() {
		return columnEditable;
	}

	public Vector<TableCellEditor> getColumnCellEditor() {
		return columnCellEditor;
	}

	public Vector<TableCellRenderer> getColumnCellRenderer() {
		return columnCellRenderer;
	}

	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
		// This branch is reached when JTable's constructor calls setModel before the subclass
		// fields are initialised.
		if (columnEditable == null)
			return;
		// Every flag is reset to false for the new column count.
		columnEditable.setSize(dataModel.getColumnCount());
		columnCellEditor.clear();
		columnCellRenderer.clear();
		for (int i = 0; i < dataModel.getColumnCount(); i++) {
			columnEditable.setElementAt(false, i);
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		tca.adjustColumns();
	}

	/**
	 * Needs a DefaultTableModel. setDataVector already rebuilds the columns from the old lists,
	 * and the explicit event below rebuilds them again from the new defaults.
	 */
	public void setData(Object[][] data, Object[] columnIdentifier) {
		((DefaultTableModel) dataModel).setDataVector(data, columnIdentifier);
		columnCellEditor.clear();
		columnCellRenderer.clear();
		columnEditable.setSize(columnIdentifier.length);
		for (int i = 0; i < columnIdentifier.length; i++) {
			columnEditable.setElementAt(false, i);
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));
		tca.adjustColumns();
	}

	public void setData(Vector data, Vector columnIdentifier) {
		((DefaultTableModel) dataModel).setDataVector(data, columnIdentifier);
		columnCellEditor.clear();
		columnCellRenderer.clear();
		columnEditable.setSize(columnIdentifier.size());
		for (int i = 0; i < columnIdentifier.size(); i++) {
			columnEditable.setElementAt(false, i);
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));
		tca.adjustColumns();
	}

	public void setData(Object[][] data, Object[] columnIdentifier, Object[][] dataType) {
		((DefaultTableModel) dataModel).setDataVector(data, columnIdentifier);
		criaCellEditor(dataType);
		columnEditable.setSize(columnIdentifier.length);
		for (int i = 0; i < columnIdentifier.length; i++) {
			columnEditable.setElementAt(false, i);
			// These defaults go after criaCellEditor's entries and only fill columns that dataType
			// does not cover. With 3 columns and 2 dataType rows, the lists are [t0, t1, d0, d1,
			// d2], so column 2 gets d0.
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));
		tca.adjustColumns();
	}

	public void setData(Object[][] data, Object[] columnIdentifier, Boolean[] columnEditable) {
		((DefaultTableModel) dataModel).setDataVector(data, columnIdentifier);
		this.columnEditable.clear();
		for (int i = 0; i < columnIdentifier.length; i++) {
			// columnEditable must have at least one entry per identifier. The editor and renderer
			// lists are not cleared here, so these defaults follow the existing entries, and each
			// column keeps any entry already at its index.
			this.columnEditable.add(columnEditable[i]);
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		while (getColumnCount() > columnEditable.length)
			this.columnEditable.add(false);
		tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));
		tca.adjustColumns();
	}

	public void setData(Object[][] data, Object[] columnIdentifier, Boolean[] columnEditable, Object[][] dataType) {
		((DefaultTableModel) dataModel).setDataVector(data, columnIdentifier);
		criaCellEditor(dataType);
		this.columnEditable.clear();
		for (int i = 0; i < columnIdentifier.length; i++) {
			this.columnEditable.add(columnEditable[i]);
			// As in the other dataType version, these defaults only fill columns that dataType
			// does not cover.
			columnCellEditor.add(new DefaultCellEditor(new JTextField()));
			columnCellRenderer.add(new QuasariaTableCellRenderer());
		}
		while (getColumnCount() > columnEditable.length)
			this.columnEditable.add(false);
		tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));
		tca.adjustColumns();
	}

	public void addColumn(Object identifier, String type, Object[] data, boolean editable) {
		TableCellEditor cellEditor = null;
		if (type.equalsIgnoreCase("jcheckBox")) {
			((DefaultTableModel) getModel()).addColumn(identifier, data);
			// The new flag lands at the new column's index only while there is exactly one flag
			// per existing column.
			columnEditable.add(editable);
			cellEditor = new DefaultCellEditor(new JCheckBox());
			((JCheckBox) ((DefaultCellEditor) cellEditor).getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
			// The model's addColumn has already rebuilt the columns, before the lists had an entry
			// for the new one, so its editor and renderer are set directly on the last column.
			getColumnModel().getColumn(getColumnCount()-1).setCellEditor(cellEditor);
			getColumnModel().getColumn(getColumnCount()-1).setCellRenderer(new CheckBoxTableCellRenderer());
			columnCellEditor.add(cellEditor);
			columnCellRenderer.add(new CheckBoxTableCellRenderer());	
			tca.adjustColumns();
			return;
		}
	}

	public void removeColumn(int column) {
		Vector<Vector<Object>> data = ((DefaultTableModel) getModel()).getDataVector();
		Vector<Object> names = new Vector<Object>();
		if (column < 0 || column >= getColumnCount() || getColumnCount() == 0)
			return;
		for (int i=0;i<getColumnCount();i++)
			if (i != column)
				names.add(getColumnName(i));

		// column serves here as both the view index and the model index.
		for (Vector<Object> v : data)
			v.removeElementAt(column);
		removeColumn(getColumnModel().getColumn(column));
		columnEditable.removeElementAt(column);
		// Copied because setData below resets every flag to false; setColumnEditable then restores
		// the remaining flags.
		Vector<Boolean> editable = new Vector<Boolean>(columnEditable);
		columnCellEditor.removeElementAt(column);
		columnCellRenderer.removeElementAt(column);
		// setData also refills the editor and renderer lists with defaults, so every column ends
		// up with a text field editor and QuasariaTableCellRenderer.
		setData(data, names);
		setColumnEditable(editable);
		tca.adjustColumns();
	}

	public void createDefaultColumnsFromModel() {
		TableModel m = getModel();
		if (m != null) {
			TableColumnModel cm = getColumnModel();
			// New TableColumn objects in model order replace the old ones, which drops any column
			// reordering and any widths that were set.
			while (cm.getColumnCount() > 0) {
				cm.removeColumn(cm.getColumn(0));
			}
			for (int i = 0; i < m.getColumnCount(); i++) {
				TableColumn newColumn = new TableColumn(i);
				// A column uses the list entries only when both lists have one at its index.
				// Otherwise JTable's class-based defaults apply, as they do while JTable's
				// constructor runs and the lists are still null.
				if (columnCellEditor != null && i < columnCellEditor.size() && i < columnCellRenderer.size()) {
					newColumn.setCellEditor(columnCellEditor.get(i));
					newColumn.setCellRenderer(columnCellRenderer.get(i));
				}
				addColumn(newColumn);
			}
		}
		// tca is still null when JTable's constructor triggers a rebuild.
		if (tca == null)
			tca = new TableColumnAdjuster(this);
	}

	/**
	 * Needs a DefaultTableModel, and the adjuster is re-run after the change.
	 */
	public void addRow(Object[] row) {
		((DefaultTableModel) getModel()).addRow(row);
		tca.adjustColumns();
	}

	public void removeRow(int row) {
		((DefaultTableModel) getModel()).removeRow(row);
		tca.adjustColumns();
	}

	/**
	 * 0 is cell mode, 1 row mode and 2 column mode, matching the highlight branches of
	 * QuasariaTableCellRenderer; any other value changes nothing.
	 */
	public void setSelectionType(int type) {
		switch (type) {
		case 0: {
			setCellSelectionEnabled(true);
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(true);
			break;
		}
		case 1: {
			setCellSelectionEnabled(false);
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			break;
		}
		case 2: {
			setCellSelectionEnabled(false);
			setRowSelectionAllowed(false);
			setColumnSelectionAllowed(true);
			break;
		}
		}
	}
}
