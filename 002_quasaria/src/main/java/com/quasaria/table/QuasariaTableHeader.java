/*
 * Header that adds nothing to JTableHeader beyond building it on the given column model.
 */
package com.quasaria.table;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class QuasariaTableHeader extends JTableHeader {

	public QuasariaTableHeader(TableColumnModel cm) {
		super(cm);
	}
}
