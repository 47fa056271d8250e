/*
 * Checks QuasariaComboBox on the event thread with items whose shown text differs from the object
 * kept. It covers selection by object and by shown text, removal, and clearing.
 */
package com.quasaria.combobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quasaria.Keys;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class QuasariaComboBoxTest {

	@Rule
	public TestRule edt = Keys.onEdt();

	/** An entity-like item: shown by its name, kept with its key. */
	static class Item {
		final int key;
		final String nome;

		Item(int key, String nome) {
			this.key = key;
			this.nome = nome;
		}

		public String toString() {
			return nome;
		}
	}

	/**
	 * The first added element becomes the selection. A plain string can sit beside the Item
	 * objects.
	 */
	@Test
	public void addSelectByObjectAndText() {
		Item a = new Item(1, "Ana"), b = new Item(2, "Bia");
		QuasariaComboBox c = new QuasariaComboBox();
		c.addElements(Arrays.asList(a, b));
		c.addItem("Todas");
		assertEquals(3, c.getItemCount());
		assertSame(a, c.getSelectedItem());

		c.setSelectedItem(b);
		assertSame(b, c.getSelectedItem());
		assertEquals(2, ((Item) c.getSelectedItem()).key);
		// Selecting by the shown text "Ana" returns the Item itself, not the string.
		c.setSelectedItem("Ana");
		assertSame(a, c.getSelectedItem());
		c.setSelectedItem("Todas");
		assertEquals("Todas", c.getSelectedItem());

		c.removeItem(a);
		assertEquals(2, c.getItemCount());
		c.removeAllItems();
		// Once the list is emptied, no item is selected.
		assertEquals(null, c.getSelectedItem());
	}
}
