/*
 * Builds a demo window that shows a three-column QuasariaTable inside a scroll pane and ends the
 * program when the window is closed.
 */
package com.quasaria.table;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Demo window: a three-column QuasariaTable whose columns use a combo box, a check box and a plain
 * text cell.
 */
public class QUASARIATableExample extends JFrame {
	QUASARIATableExample() {
		super("QUASARIA Table Example");
		Vector nomeColunas = new Vector();
		Vector dados = new Vector();
		nomeColunas.add("AA");
		nomeColunas.add("BBBB");
		nomeColunas.add("CC");
		nomeColunas.add("DDDDDDDDDDDDDDDDDDDDDD");
		nomeColunas.add("EEEEEE");
		nomeColunas.add("FFFFFFF");
		
		dados.add(new Vector());
		dados.add(new Vector());
		((Vector)dados.get(0)).add("AA");
		((Vector)dados.get(0)).add("BBBB");
		((Vector)dados.get(0)).add("CC");
		((Vector)dados.get(0)).add("DDDDDDDDDDDDDDDDDDDDDD");
		((Vector)dados.get(0)).add("EEEEEE");
		((Vector)dados.get(0)).add("FFFFFFF");
		((Vector)dados.get(1)).add("AA");
		((Vector)dados.get(1)).add("BBBB");
		((Vector)dados.get(1)).add("CC");
		((Vector)dados.get(1)).add("DDDDDDDDDDDDDDDDDDDDDD");
		((Vector)dados.get(1)).add("EEEEEE");
		((Vector)dados.get(1)).add("FFFFFFF");

		
		Object names[] = {"A", "B", "C"};
		// The first entry of each row picks the column kind, and for a combo box the later entries
		// become its items. "JTextArea" matches no kind in criaCellEditor, so column C gets a text
		// field editor, and the check box values are ignored.
		Object[][] tipoDados = { 
				{"JComboBox", "AA","BB","CC","DD"}, 
				{"JCheckBox",	true, true, false, false, true}, 
				{"JTextArea",	"A1\nA2", "B1","C1\nC2\nC3"}
		};
		Object[][] data = { {"AA", Boolean.TRUE, "A1\nA2"}, {"CC", Boolean.TRUE, "B1"}, {"BB", Boolean.TRUE, "C1\nC2\nC3"}, {"AA", Boolean.TRUE, null}, {null, Boolean.TRUE, null}};			
		
		QuasariaTable table = new QuasariaTable(data, names, tipoDados);
		Vector<Boolean> v = new Vector<Boolean>();
		v.add(true);
		v.add(true);
		v.add(true);
		
		// Every column starts not editable after the table sets its model, so this call makes all
		// three editable. The table keeps this vector itself rather than a copy.
		table.setColumnEditable(v);
		JScrollPane scroll = new JScrollPane(table);
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(scroll);
		getContentPane().add(box);
		setSize(400,200);
		setVisible(true);
	}

	public static void main(String[] args) {
		QUASARIATableExample frame = new QUASARIATableExample();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// A JFrame only hides itself on close by default, so the program is ended here.
				System.exit(0);
			}
		});
	}
}
