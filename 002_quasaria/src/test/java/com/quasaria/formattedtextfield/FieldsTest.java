/*
 * Drives each field with synthetic key events on the event thread under the pt-BR locale. Each
 * test checks the shown text, the value after commitEdit, and the text setValue produces. All
 * fields are added to the one shared window from Keys.
 */
package com.quasaria.formattedtextfield;

import static com.quasaria.Keys.press;
import static com.quasaria.Keys.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quasaria.Keys;
import com.quasaria.formattedtextfield.numberfield.RangeDoubleDocumentFilter;
import com.quasaria.formattedtextfield.numberfield.RangeIntegerFormatter;

import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.PlainDocument;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** Typing into the real fields: the text is filtered, formatted and parsed back. */
public class FieldsTest {

	@Rule
	public TestRule edt = Keys.onEdt();

	/**
	 * Runs before any field is built, since the filters and formatters shown read the default
	 * locale when constructed.
	 */
	@BeforeClass
	public static void locale() {
		Keys.ptBR();
	}

	static String shown(JFormattedTextField f) {
		// The currency format may put a no-break space after R$, so it becomes a plain space
		// before comparing.
		return f.getText().replace('\u00A0', ' ');
	}

	static String format(String pattern, Object date) {
		return new SimpleDateFormat(pattern).format((Date) date);
	}

	@Test
	public void dateField() throws Exception {
		QuasariaDateField f = new QuasariaDateField();
		// The caret is at 0 so typing fills the mask from its first slot. The letter x is expected
		// to be dropped.
		f.setCaretPosition(0);
		type(f, "25x122024");
		assertEquals("25/12/2024", f.getText());
		f.commitEdit();
		assertEquals("25/12/2024", format("dd/MM/yyyy", f.getValue()));
		f.setValue(new SimpleDateFormat("dd/MM/yyyy").parse("01/02/2003"));
		assertEquals("01/02/2003", f.getText());
	}

	@Test
	public void timeField() throws Exception {
		QuasariaTimeField f = new QuasariaTimeField(':');
		f.setCaretPosition(0);
		type(f, "19a30");
		assertEquals("19:30", f.getText());
		f.commitEdit();
		assertEquals("19:30", format("HH:mm", f.getValue()));
		f.setValue(new SimpleDateFormat("HH:mm").parse("07:05"));
		assertEquals("07:05", f.getText());
	}

	@Test
	public void dateTimeField() {
		QuasariaDateTimeField f = new QuasariaDateTimeField('/', ':');
		// The starting text is kept so the test can show that an invalid first day digit leaves
		// the field unchanged.
		String now = f.getText();
		f.setCaretPosition(0);
		type(f, "4");
		assertEquals("a day cannot start with 4", now, f.getText());
		f.setCaretPosition(0);
		type(f, "251220241030");
		assertEquals("25/12/2024 10:30", f.getText());
		// No commitEdit here, so the value is expected to follow the typed text already.
		assertEquals("25/12/2024 10:30", format("dd/MM/yyyy HH:mm", f.getValue()));
	}

	@Test
	public void numberFields() throws Exception {
		QuasariaNumberField i = new QuasariaNumberField();
		type(i, "12a34");
		i.commitEdit();
		assertEquals(1234, i.getValue());
		i.setValue(98765);
		// The pt-BR grouping separator is a dot.
		assertEquals("98.765", i.getText());

		QuasariaNumberField d = new QuasariaNumberField(2);
		type(d, "1234,5");
		d.commitEdit();
		assertEquals(1234.5, d.getValue());
		d.setValue(3.14159);
		// With 2 decimal places, 3.14159 is shown rounded, with a comma as the decimal separator.
		assertEquals("3,14", d.getText());
	}

	@Test
	public void moneyField() throws Exception {
		QuasariaMoneyField m = new QuasariaMoneyField();
		assertEquals("R$ ", m.getText());
		// Offset 3 is just after the prefix, so the digits go after "R$ ". The filter drops the
		// trailing x.
		m.setCaretPosition(3);
		type(m, "1234,5x");
		m.commitEdit();
		assertEquals(1234.5, m.getValue());
		m.setValue(9876.5);
		assertEquals("R$ 9.876,50", shown(m));
		// Typing over a full selection starts at offset 0, inside the prefix, so the filter
		// rewrites the whole text.
		m.selectAll();
		type(m, "7");
		m.commitEdit();
		assertEquals("R$ 7", shown(m));
		assertEquals(7.0, m.getValue());
		m.setCaretPosition(2);
		// Backspace at offset 2 would remove a prefix character, which the filter refuses.
		press(m, KeyEvent.VK_BACK_SPACE);
		assertEquals("the prefix stays", "R$ 7", shown(m));
	}

	@Test
	public void percentField() throws Exception {
		QuasariaPercentField p = new QuasariaPercentField();
		// Without a percent sign, 50 takes the bare-number path and is divided by 100.
		type(p, "50");
		p.commitEdit();
		assertEquals(0.5, p.getValue());
		p.setValue(0.25);
		assertEquals("25%", p.getText());
	}

	@Test
	public void ranges() throws Exception {
		QuasariaNumberField n = new QuasariaNumberField();
		n.setFormatter(new RangeIntegerFormatter(1, 10));
		n.setText("");
		type(n, "7");
		n.commitEdit();
		assertEquals(7, n.getValue());
		// The range is checked only on commit. Typing 0 after 7 makes 70, which commitEdit
		// rejects, and the last good value stays.
		type(n, "0");
		try {
			n.commitEdit();
			fail("70 is above 10");
		} catch (ParseException expected) {
		}
		assertEquals(7, n.getValue());

		QuasariaNumberField d = new QuasariaNumberField(2);
		((PlainDocument) d.getDocument()).setDocumentFilter(new RangeDoubleDocumentFilter(-5.0, 12.5));
		type(d, "12,59");
		assertEquals("12,5", d.getText());
		d.setText("");
		type(d, "-6x");
		assertEquals("-", d.getText());
	}
}
