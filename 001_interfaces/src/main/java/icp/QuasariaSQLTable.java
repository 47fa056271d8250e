/*
 * Shows the rows of a native query in a table, running each query on its own background thread.
 * Every update stamps its thread with a new generation number, and only the thread holding the
 * newest number may write its result, so late results from older queries are dropped. An optional
 * RowFormatter reshapes each row before the data is set.
 */
package icp;

import com.quasaria.table.QuasariaTable;

import entidades.DBSession;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class QuasariaSQLTable extends QuasariaTable {

    private String sql;
    private Object[] columnName;
    private RowFormatter rowFormatter;
    /**
     * Counts update calls; the newest value marks the only query whose result may still be shown.
     */
    private final AtomicInteger queryGeneration = new AtomicInteger();
    
    public QuasariaSQLTable() {
        columnName = new Object[]{};
        sql = "";
        this.rowFormatter = getDefaultRowFormatter();
    }

    public QuasariaSQLTable(String sql, Object[] columnName) {
        this.sql = sql;
        this.columnName = columnName;
        this.rowFormatter = getDefaultRowFormatter();
        update();
    }

    private RowFormatter getDefaultRowFormatter() {
        return new RowFormatter() {
            @Override
            public Object[] format(Object[] row, int index) {
                return row;
            }
        };
    }
    
    public void setRowFormatter(RowFormatter rowFormatter) {
        this.rowFormatter = rowFormatter;
    }
    
    public void setSQL(String sql, Object[] columnName) {
        this.sql = sql;
        this.columnName = columnName;
        update();
    }

    public void update() {
        SQLThread t = new SQLThread(sql, columnName, this);
        // With three quick updates the threads get generations 1, 2 and 3, and only the third
        // publishes.
        t.generation = queryGeneration.incrementAndGet();
        t.start();
    }

    private class SQLThread extends Thread {

        private String sql;
        private ArrayList<Object[]> list;
        private final QuasariaTable table;
        private Object[] columnName;
        private int generation;

        public SQLThread(String sql, Object[] columnName, QuasariaTable table) {
            this.sql = sql;
            this.table = table;
            this.columnName = columnName;
        }

        @Override
        public void run() {

            list = (ArrayList) DBSession.sqlGet(sql);
            synchronized (table) {
                // The check and setData sit in one block locked on the table, so an older thread
                // cannot overwrite a newer result.
                if (generation != queryGeneration.get()) {
                    return;
                }
                Object[][] dados = new Object[list.size()][columnName.length];
                int i = 0;
                for (Object[] array : list) {
                    // The formatter receives the zero-based row position; its returned array
                    // replaces the preallocated row, so row width comes from the formatter.
                    dados[i] = rowFormatter.format(array, i++);
                }
                ((QuasariaSQLTable) table).setData(dados, columnName);
            }

        }

    }
    
    public static interface RowFormatter {
        public Object[] format(Object[] row, int index);
    }
    
}
