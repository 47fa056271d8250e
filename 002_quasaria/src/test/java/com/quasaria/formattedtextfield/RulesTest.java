/*
 * Checks how the date-time field corrects digits while they are typed, and how commit validates
 * date, time and money text. Runs under pt-BR on the event thread.
 */
package com.quasaria.formattedtextfield;

import static com.quasaria.Keys.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quasaria.Keys;
import com.quasaria.formattedtextfield.timefield.TimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** The checks and corrections the fields rest on. */
public class RulesTest {

	@Rule
	public TestRule edt = Keys.onEdt();

	@BeforeClass
	public static void locale() {
		Keys.ptBR();
	}

	/** Types a full date-time from the start, then keys at a position; returns the field. */
	private QuasariaDateTimeField dateTime(String digits, int pos, String keys) {
		QuasariaDateTimeField f = new QuasariaDateTimeField('/', ':');
		f.setCaretPosition(0);
		type(f, digits);
		f.setCaretPosition(pos);
		type(f, keys);
		return f;
	}

	@Test
	public void dateTimeCorrections() {
		// Typing 0 at offset 3 makes month 10 into 00, which is expected to become 01.
		assertEquals("month 00 becomes 01", "25/01/2024 10:30", dateTime("251020241030", 3, "0").getText());
		for (String year : new String[] {"2023", "2024", "2100"}) {
			// Day 30 is typed over 10/01, then month 02. The day must drop to the month's last
			// day: 29 only in leap year 2024, and 28 in 2023 and in 2100, a century year that is
			// not a leap year.
			QuasariaDateTimeField f = dateTime("1001" + year + "1030", 0, "30");
			f.setCaretPosition(3);
			type(f, "02");
			String expected = (year.equals("2024") ? "29" : "28") + "/02/" + year + " 10:30";
			assertEquals(expected, f.getText());
			assertEquals(expected, new SimpleDateFormat("dd/MM/yyyy HH:mm").format((Date) f.getValue()));
		}
		// Offset 11 is the first hour digit, so typing 29 there is expected to end as 23.
		assertEquals("hour 29 becomes 23", "25/10/2024 23:30", dateTime("251020241030", 11, "29").getText());
		// Offset 14 is the tens of minutes, and a 6 there is refused outright.
		assertEquals("minute 6x refused", "25/10/2024 10:30", dateTime("251020241030", 14, "6").getText());
		// Offset 6 starts the year, so typing 18 gives 1824, which is expected to end as 1900.
		assertEquals("year before 1900", "25/10/1900 10:30", dateTime("251020241030", 6, "18").getText());
	}

	@Test
	public void dateAndTimeValidation() throws Exception {
		QuasariaDateField d = new QuasariaDateField();
		d.setCaretPosition(0);
		// 31/02/2023 fills the mask but is not a real date, so commitEdit must throw and the value
		// stays null.
		type(d, "31022023");
		try {
			d.commitEdit();
			fail("31/02 is no date");
		} catch (ParseException expected) {
		}
		assertNull(d.getValue());

		TimeFormatter t = new TimeFormatter();
		assertNull(t.stringToValue("  :  "));
		// 24:00 and 12:60 fail the non-lenient parse, and "12:3 " leaves the mask incomplete.
		for (String bad : new String[] {"24:00", "12:60", "12:3 "}) {
			try {
				t.stringToValue(bad);
				fail(bad);
			} catch (ParseException expected) {
			}
		}
		assertEquals("  :  ", t.valueToString(null));
	}

	@Test
	public void moneyTextRoundTrips() throws Exception {
		JFormattedTextField m = new QuasariaMoneyField();
		// A negative amount puts the sign before the prefix and parses back. Null shows the bare
		// prefix, which commits back to null.
		m.setValue(-5.0);
		assertEquals("-R$ 5,00", m.getText().replace('\u00A0', ' '));
		m.commitEdit();
		assertEquals(-5.0, m.getValue());
		m.setValue(null);
		assertEquals("R$ ", m.getText());
		m.commitEdit();
		assertNull(m.getValue());
	}
}
