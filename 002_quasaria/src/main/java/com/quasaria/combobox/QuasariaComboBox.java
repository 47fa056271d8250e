package com.quasaria.combobox;

import java.util.Collection;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Implementa um comboBox que permite guardar objetos em seus itens e recuperá-
 * los quando necessário.
 *
 */
public class QuasariaComboBox extends JComboBox
{

	/**
	 * Holds the original objects in insertion order. The model only gets their toString() text, so
	 * objects and model entries are matched by that text.
	 */
	private Vector<Object> vector = new Vector();

	/**
	 * Construtor padrão.
	 */
	public QuasariaComboBox()
	{
		super();
	}

	/**
	 * Adiciona um item ao comboBox. Guarda o ítem e seu correspondente texto
	 * num vector.
	 *
	 * @param anObject O objeto a ser adicionado.
	 */
	public void addItem(Object anObject)
	{
		if (anObject != null)
		{
			vector.add(anObject);
			// The model stores the text, not the object; getSelectedItem maps the text back
			// through the vector.
			super.addItem(anObject.toString());
		}
		else
		{
			// A null item goes to the model only and is never stored in the vector.
			super.addItem(anObject);
		}
	}

	/**
	 * Remove todos os itens do comboBox e do vector.
	 */
	public void removeAllItems()
	{
		vector.removeAllElements();
		super.removeAllItems();
	}

	/**
	 * Retorna o ítem correspondente ao seu texto no comboBox. Como os itens
	 * são colocados no comboBox através do seu toString(), para recuperar o
	 * ítem a partir do comboBox ele busca no vector aonde são guardados todos
	 * os itens.
	 *
	 * @return O objeto referente ao valor selecionado no comboBox.
	 */
	public Object getSelectedItem()
	{
		String str = (String) super.getSelectedItem();
		if (str == null)
		{
			return null;
		}

		// The first stored object whose text equals the selection wins, so objects with the same
		// toString() all resolve to the earliest one added.
		for (Object o : vector)
		{
			if (str.equals(o.toString()))
			{
				return o;
			}
		}

		return null;
	}

	/**
	 * Quando seleciona o ítem através do objeto, passa para o comboBox apenas
	 * o seu texto.
	 *
	 * @param anObject Objeto que vai ser selecionado.
	 */
	public void setSelectedItem(Object anObject)
	{
		if (anObject != null)
		{
			super.setSelectedItem(anObject.toString());
		}
		else
		{
			super.setSelectedItem(anObject);
		}
	}

	/**
	 * Remove o ítem do comboBox e do vector.
	 *
	 * @param anObject Ítem a ser removido.
	 */
	public void removeItem(Object anObject)
	{
		if (anObject == null)
		{
			return;
		}

		// Only objects added through this class are removed, and the matching model entry is found
		// by its text.
		if (vector.contains(anObject))
		{
			super.removeItem(anObject.toString());
			vector.remove(anObject);
		}
	}

	/**
	 * Adiciona uma coleção de objetos no comboBox e no vector.
	 *
	 * @param c Coleção dos itens a serem inseridos no comboBox.
	 */
	public void addElements(Collection c)
	{
		if (c == null)
		{
			return;
		}

		Object[] array = c.toArray();
		for (int i = 0; i < array.length; i++)
		{
			addItem(array[i]);
		}
	}

	/**
	 * Adiciona ao vector e ao comboBox os itens correspondentes ao model
	 * passado.
	 *
	 * @param model Model contendo os elementos a serem colocados no
	 * comboBox.
	 */
	public void setModel(ComboBoxModel model)
	{
		Object[] data = new Object[model.getSize()];

		// An override called from the superclass constructor runs before this class's field
		// initializers, so vector can still be null here.
		if (vector == null)
		{
			vector = new Vector<>();
		}
		vector.removeAllElements();

		for (int i = 0; i < model.getSize(); i++)
		{
			vector.add(model.getElementAt(i));
			// A null element in the given model makes toString() throw NullPointerException.
			data[i] = model.getElementAt(i).toString();
		}

		super.setModel(new DefaultComboBoxModel(data));
	}

}
