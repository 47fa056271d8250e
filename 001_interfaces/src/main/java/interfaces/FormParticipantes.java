/*
 * Modal dialog that lists every key of a map as a row with a check box. setup copies the map into
 * the table. The user edits only the table, and getMap builds a fresh map from it. The caller
 * constructs the dialog, shows it, and after it returns checks getModalResult before reading
 * getMap. The protected constructor lets a subclass choose its own title and check-column header.
 */
package interfaces;

import com.quasaria.table.QuasariaTable;

import java.util.TreeMap;

/**
 * Modal dialog with the encontristas of an encontro and a check column for "participou". It works
 * on the table, so the caller's map stays as it was until it reads getMap after OK. The campaign's
 * FormSelecionarDestinatarios is the same dialog with its own title and column.
 */
public class FormParticipantes extends javax.swing.JDialog {

    /**
     * Fixes the title and the header of the check column for the encontro use.
     */
    public FormParticipantes(java.awt.Frame parent, TreeMap<String, Boolean> map) {
        this(parent, map, "Participantes do Encontro", "Participou");
    }

    /**
     * The title is set after initComponents, which does not set one. setup then fills the table
     * from the map.
     */
    protected FormParticipantes(java.awt.Frame parent, TreeMap<String, Boolean> map, String titulo, String coluna) {
        super(parent, true);
        initComponents();
        setTitle(titulo);
        setup(map, coluna);
        modalResult = false;
    }

    private void initComponents() {

        scrollPaneTable = new javax.swing.JScrollPane();
        // The field is declared as JTable but holds a QuasariaTable, which setup relies on when it
        // casts.
        table = new QuasariaTable();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        scrollPaneTable.setViewportView(table);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okAction();
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelAction();
            }
        });
        panelButtons.add(buttonCancelar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 470x400 window on the screen.
        setBounds((screenSize.width-470)/2, (screenSize.height-400)/2, 470, 400);
    }

    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * One row per name, in the map's order: the name, read-only, and its check box, editable. A
     * null value shows unchecked.
     */
    private void setup(TreeMap<String, Boolean> map, String coluna) {
        // nomes has one single-cell row per name for setData. marcado holds one value per row for
        // the added column. The shared counter i keeps the two arrays aligned.
        Object[][] nomes = new Object[map.size()][1];
        Object[] marcado = new Object[map.size()];
        int i = 0;
        for (String nome : map.keySet()) {
            nomes[i][0] = nome;
            marcado[i] = map.get(nome) == null ? false : map.get(nome);
            i++;
        }
        ((QuasariaTable) table).setData(nomes, new Object[] {"Nome"});
        ((QuasariaTable) table).addColumn(coluna, "jcheckbox", marcado, true);
    }

    /**
     * A new map with the same names and the values the table shows now.
     */
    public TreeMap<String, Boolean> getMap() {
        TreeMap<String, Boolean> map = new TreeMap<>();
        // Reads from the model, where column 0 is the name and column 1 is the check box, in the
        // order setup added them. Names cannot repeat because they came from map keys.
        for (int i = 0; i < table.getModel().getRowCount(); i++) {
            // Boolean.TRUE.equals turns any value other than TRUE, including null, into false.
            map.put((String) table.getModel().getValueAt(i, 0), Boolean.TRUE.equals(table.getModel().getValueAt(i, 1)));
        }
        return map;
    }

    private void okAction() {
        // A check box still being edited is committed before the values are read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // modalResult is set only here, so Cancel or closing the window leaves it false.
        modalResult = true;
        setVisible(false);
    }

    private void cancelAction() {
        // getMap would still return whatever the table shows after Cancel, so the caller must
        // check getModalResult first.
        setVisible(false);
    }

    private javax.swing.JButton buttonCancelar;
    private javax.swing.JButton buttonOK;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    private boolean modalResult;
}
