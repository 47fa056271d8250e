/*
 * Fills a combo box from a native query, showing column 1 of each row and remembering column 0 as
 * that row's key. Parameters, given as a map or as name/value pairs, are spliced into the query
 * text as bound or null values before each load. setParameter triggers a reload, and
 * getSelectedItemKey and setSelectedItemKey translate between shown text and key.
 */
package icp;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.DBSession;

import java.util.ArrayList;
import java.util.HashMap;

public class QuasariaSQLComboBox extends QuasariaComboBox {

    private String sqlBusca;
    /**
     * Maps the string form of each shown value to its row's key; a repeated display text keeps
     * only the last key.
     */
    private HashMap<String, Object> map = new HashMap<String, Object>();
    private ArrayList normalItems;
    private HashMap parameters;

    public QuasariaSQLComboBox(String sqlBusca) {
        this.sqlBusca = sqlBusca;
        parameters = new HashMap();
        normalItems = new ArrayList();
        updateItems();
    }

    public QuasariaSQLComboBox(String sqlBusca, HashMap parameters) {
        this.sqlBusca = sqlBusca;
        this.parameters = parameters;
        normalItems = new ArrayList();
        updateItems();
    }

    public QuasariaSQLComboBox(String sqlBusca, Object[][] parameters) {
        this.sqlBusca = sqlBusca;
        this.parameters = new HashMap();
        for (Object[] array : parameters) {
            this.parameters.put(array[0], array[1]);
        }
        normalItems = new ArrayList();
        updateItems();
    }

    public Object getSelectedItemKey() {
        Object item = getSelectedItem();
        return item == null ? null : map.get(item.toString());
    }

    /**
     * Scans the map for a matching key, so the cost grows with the item count; an unknown key
     * leaves nothing selected.
     */
    public void setSelectedItemKey(Object key) {
        boolean found = false;
        for (String mapKey : map.keySet()) {
            if (map.get(mapKey).equals(key)) {
                super.setSelectedItem(mapKey);
                found = true;
                break;
            }
        }
        if (!found) {
            super.setSelectedItem(null);
        }
    }

    /**
     * Stores the value under the parameter's text, then reruns the query so the list reflects it
     * at once.
     */
    public void setParameter(String parameter, Object value) {
        parameters.put(parameter, value);
        updateItems();
    }

    @Override
    public void addItem(Object anObject) {
        super.addItem(anObject);
        normalItems.add(anObject);
    }

    @Override
    public void removeAllItems() {
        super.removeAllItems();
        normalItems.clear();
    }

    public String getSqlBusca() {
        return sqlBusca;
    }

    /**
     * Only replaces the query text; call updateItems afterwards to see its rows.
     */
    public void setSqlBusca(String sqlBusca) {
        this.sqlBusca = sqlBusca;
    }
    
    public final void updateItems() {
        // each parameter name found in the query text becomes a bound parameter, or null when it has no value
        String sql = sqlBusca;
        HashMap<String, Object> values = new HashMap<String, Object>();
        for (Object o : parameters.keySet()) {
            // A name such as p0 is consumed only when a value is actually bound, so skipped or
            // null parameters leave no gaps in the numbering.
            String name = "p" + values.size();
            if (parameters.get(o) != null && sql.contains(o.toString())) values.put(name, parameters.get(o));
            sql = sql.replace(o.toString(), values.containsKey(name) ? ":" + name : "null");
        }
        map.clear();
        removeAllItems();
        
        ArrayList<Object[]> list = (ArrayList) DBSession.sqlGet(sql, values);
        for (Object[] array : list) {
            // Rows must have at least two columns; column 0 is the key and column 1 is the shown
            // item.
            map.put(array[1].toString(), array[0]);
            super.addItem(array[1]);
        }
        for (Object o : normalItems) {
            super.addItem(o);
        }
    }
    
}
