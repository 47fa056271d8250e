package com.quasaria;
import com.quasaria.formattedtextfield.*;
import com.quasaria.formattedtextfield.numberfield.*;
import java.awt.event.KeyEvent;
import javax.swing.*;
public class Explore {
	static void show(String n, JFormattedTextField f) {
		String e=""; try { f.commitEdit(); } catch(Exception ex){ e=" commitErr="+ex; }
		Object v=f.getValue();
		System.out.println(n+": text=["+f.getText().replace('\u00A0','_')+"] value="+v+(v==null?"":" ("+v.getClass().getSimpleName()+")")+e);
	}
	public static void main(String[] a) throws Exception {
		Keys.ptBR();
		QuasariaDateField d = new QuasariaDateField(); d.setCaretPosition(0); Keys.type(d, "25122024"); show("date", d);
		QuasariaDateField d2 = new QuasariaDateField(); d2.setCaretPosition(0); Keys.type(d2, "2x5"); show("date x", d2);
		QuasariaTimeField t = new QuasariaTimeField(':'); t.setCaretPosition(0); Keys.type(t, "1930"); show("time", t);
		QuasariaTimeField t2 = new QuasariaTimeField(':'); t2.setCaretPosition(0); Keys.type(t2, "2561"); show("time 25", t2);
		QuasariaDateTimeField dt = new QuasariaDateTimeField('/', ':'); System.out.println("dt init ["+dt.getText()+"]"); dt.setCaretPosition(0); Keys.type(dt, "251220241030"); show("datetime", dt);
		QuasariaDateTimeField dt2 = new QuasariaDateTimeField('/', ':'); dt2.setCaretPosition(0); Keys.type(dt2, "4"); show("datetime 4", dt2);
		QuasariaNumberField n = new QuasariaNumberField(); Keys.type(n, "12a34"); show("int", n); n.setValue(98765); show("int set", n);
		QuasariaNumberField n2 = new QuasariaNumberField(2); Keys.type(n2, "1234,567"); show("dbl", n2);
		QuasariaMoneyField m = new QuasariaMoneyField(); System.out.println("money init ["+m.getText()+"]"); m.setCaretPosition(m.getText().length()); Keys.type(m, "1234,5x"); show("money", m); m.setValue(9876.5); show("money set", m);
		m.setCaretPosition(1); Keys.press(m, KeyEvent.VK_BACK_SPACE); show("money bs", m);
		QuasariaPercentField p = new QuasariaPercentField(); Keys.type(p, "50"); show("pct", p); p.setValue(0.25); show("pct set",p);
	}
}
