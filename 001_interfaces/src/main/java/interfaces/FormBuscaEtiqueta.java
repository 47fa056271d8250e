/*
 * Shows a modal search dialog that lists label ("etiqueta") layouts from the icp.etiqueta table
 * filtered by description, and lets the user pick, add, edit or remove one. Typing in the
 * description field and pressing Buscar (or ENTER) runs updateTable, which builds a SQL query and
 * hands it to the QuasariaSQLTable. The row formatter installed by setup formats each fetched row
 * for display and records that row's cod_etiqueta in mapLinhaEtiqueta. getEtiqueta later turns the
 * selected row back into an Etiqueta through that map, and editar, remover and callers after the
 * dialog closes all depend on it. A caller typically shows the dialog, and once it is hidden reads
 * getModalResult and getEtiqueta.
 */
package interfaces;

import controles.CadastroEtiqueta;

import entidades.DBSession;
import entidades.Etiqueta;

import icp.QuasariaSQLTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

public class FormBuscaEtiqueta extends JDialog {

    /** Creates new form FormBuscaEtiqueta */
    public FormBuscaEtiqueta(Frame parent) {
        // Passing true makes the dialog modal, so a caller's setVisible(true) blocks until one of
        // the actions hides it.
        super(parent, true);
        initComponents();
        setup();
        // Starts false and only becomes true when the user confirms a choice, so closing or
        // cancelling reports no selection.
        modalResult = false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelButtons = new javax.swing.JPanel();
        buttonSelecionar = new javax.swing.JButton();
        buttonAdicionar = new javax.swing.JButton();
        buttonEditar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        buttonFechar = new javax.swing.JButton();
        labelDescricao = new javax.swing.JLabel();
        textFieldDescricao = new javax.swing.JTextField();
        scrollPaneTable = new javax.swing.JScrollPane();
        // Declared as JTable but built as a QuasariaSQLTable; the casts in setup and updateTable
        // rely on this concrete type.
        table = new QuasariaSQLTable();
        buttonBuscar = new javax.swing.JButton();

        // Closing with the window button disposes the dialog, whereas the Fechar and Selecionar
        // paths only hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Etiqueta");
        setMinimumSize(new java.awt.Dimension(710, 300));

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonSelecionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/selecionar-icon.png"))); // NOI18N
        buttonSelecionar.setText("Selecionar");
        buttonSelecionar.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonSelecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSelecionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonSelecionar);

        buttonAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png"))); // NOI18N
        buttonAdicionar.setText("Adicionar");
        buttonAdicionar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonAdicionar);

        buttonEditar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/editar-icon.png"))); // NOI18N
        buttonEditar.setText("Editar");
        buttonEditar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonEditar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonEditar);

        buttonRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png"))); // NOI18N
        buttonRemover.setText("Remover");
        buttonRemover.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRemover);

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        labelDescricao.setText("Descrição:");

        // These ten columns match the ten cells the row formatter returns; the eleventh query
        // column (the code) is kept out of the model.
        table.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "Descrição", "Largura da Folha", "Altura da Folha", "Largura da Etiqueta", "Altura da Etiqueta", "Espaço entre Linhas", "Espaço entre Colunas", "Margem Superior", "Margem Esquerda", "Etiquetas por Linha"
                }
                ) {
            boolean[] canEdit = new boolean[]{
                false, false, false, false, false, false, false, false, false, false
            };

            // Every entry in canEdit is false, so the list is read-only and changes go through the
            // Editar action instead.
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        scrollPaneTable.setViewportView(table);

        buttonBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png"))); // NOI18N
        buttonBuscar.setText("Buscar");
        buttonBuscar.setPreferredSize(new java.awt.Dimension(85, 23));
        buttonBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(scrollPaneTable, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE).addComponent(panelButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE).addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(labelDescricao).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(textFieldDescricao, javax.swing.GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, 102, javax.swing.GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelDescricao).addComponent(textFieldDescricao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Center window on screen
        java.awt.Dimension screenSize =
                java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 716x340 window, e.g. on a 1920x1080 screen x = (1920-716)/2 = 602 and
        // y = (1080-340)/2 = 370.
        setBounds((screenSize.width - 716) / 2, (screenSize.height - 340) / 2, 716, 340);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFecharActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonFecharActionPerformed

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAdicionarActionPerformed
        cadastrar();
    }//GEN-LAST:event_buttonAdicionarActionPerformed

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonEditarActionPerformed
        editar();
    }//GEN-LAST:event_buttonEditarActionPerformed

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        remover();
    }//GEN-LAST:event_buttonRemoverActionPerformed

    private void buttonBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarActionPerformed
        updateTable();
    }//GEN-LAST:event_buttonBuscarActionPerformed

    private void buttonSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSelecionarActionPerformed
        selecionar();
    }//GEN-LAST:event_buttonSelecionarActionPerformed

    private boolean verificaDados() {
        JOptionPane.showMessageDialog(getParent(),
                "Erro", "Erro",
                JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Read this after the modal dialog returns; true means the user pressed Selecionar, and
     * getEtiqueta then gives the chosen record.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * When false, the Selecionar button is hidden, so the dialog can only be used to maintain
     * labels.
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
        buttonSelecionar.setVisible(selecionar);
    }

    public void setup() {
        inserting = true;
        ((QuasariaSQLTable) table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
            // Receives each raw query row plus its row index. Cells 1–8 go through the
            // default-locale number format, so in a Brazilian locale 2.54 shows as "2,54". Cell 9
            // uses the integer format, which drops the fraction, so 3.0 shows as "3".
            public Object[] format(Object[] row, int index) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                Object[] newRow = new Object[10];
                newRow[0] = row[0];
                newRow[1] = numberFormat.format(row[1]);
                newRow[2] = numberFormat.format(row[2]);
                newRow[3] = numberFormat.format(row[3]);
                newRow[4] = numberFormat.format(row[4]);
                newRow[5] = numberFormat.format(row[5]);
                newRow[6] = numberFormat.format(row[6]);
                newRow[7] = numberFormat.format(row[7]);
                newRow[8] = numberFormat.format(row[8]);
                newRow[9] = integerFormat.format(row[9]);
                // remember which etiqueta code belongs to each table row
                mapLinhaEtiqueta.put(index, (Integer) row[10]);
                return newRow;
            }
        });
        inserting = false;
    }

    private void okAction() {
        if (verificaDados()) {
            modalResult = true;
            setVisible(false);
        }
    }

    /**
     * Only hides the dialog and leaves modalResult unchanged, so the caller sees no selection.
     */
    private void cancelAction() {
        setVisible(false);
    }

    private void updateTable() {
        String sql = "";
        // The typed text is embedded in a LIKE pattern wrapped in %, so an empty field matches
        // every description. Single quotes are doubled so the text stays inside the SQL string
        // literal, e.g. d'agua becomes d''agua. raw_text is applied to both sides and to the
        // ordering so matching and sorting use the same transformed description.
        sql = "select descricao, largura_folha, altura_folha, largura_etiqueta, altura_etiqueta,\n"
                + "espaco_linha, espaco_coluna, margem_superior, margem_esquerda,\n"
                + "etiqueta_linha, cod_etiqueta\n"
                + "from icp.etiqueta\n"
                + "where raw_text(descricao) like raw_text('%" + textFieldDescricao.getText().replace("'", "''") + "%')\n"
                + "order by raw_text(descricao);";


        // Cleared before the reload, because the formatter refills the map row by row and stale
        // indexes from a previous search would otherwise point at the wrong code.
        mapLinhaEtiqueta.clear();
        ((QuasariaSQLTable) table).setSQL(sql, new Object[]{
                    "Descrição", "Largura da Folha", "Altura da Folha", "Largura da Etiqueta",
                    "Altura da Etiqueta", "Espaço entre Linhas", "Espaço entre Colunas",
                    "Margem Superior", "Margem Esquerda", "Etiquetas por Linha"
                });
        // ENTER is bound to a new search only from the first updateTable call onward; each later
        // call re-registers the same key and action name, replacing the earlier entry.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        if (inputMap != null && actionMap != null) {
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "updateTable");
            actionMap.put("updateTable", new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    updateTable();
                }
            });
        }
    }

    /**
     * Returns null when no row is selected or the selected index has no recorded code. Otherwise
     * it loads the record by its code with a fresh query, so the result reflects the database
     * rather than the displayed text.
     */
    public Etiqueta getEtiqueta() {
        int row;
        row = table.getSelectedRow();
        if (row < 0 || mapLinhaEtiqueta.get(row) == null) {
            return null;
        }
        return (Etiqueta) DBSession.getOne(
                "from Etiqueta where codEtiqueta="
                + mapLinhaEtiqueta.get(row));
    }

    /**
     * Only hides the dialog instead of disposing it, so the caller can still call getEtiqueta on
     * the table's current selection after setVisible returns.
     */
    private void selecionar() {
        modalResult = true;
        setVisible(false);
    }

    /**
     * The owner is the Frame given to the constructor. The list is reloaded only when the
     * registration dialog reports a change.
     */
    private void cadastrar() {
        if (CadastroEtiqueta.cadastrar((Frame) getOwner())) {
            updateTable();
        }
    }

    /**
     * Does nothing without a selection. On a confirmed edit it reloads so the grid and row-to-code
     * map show the stored values.
     */
    private void editar() {
        Etiqueta etiqueta;

        etiqueta = getEtiqueta();
        if (etiqueta == null) {
            return;
        }

        if (CadastroEtiqueta.editar((Frame) getOwner(), etiqueta)) {
            updateTable();
        }
    }

    private void remover() {
        Etiqueta etiqueta;
        etiqueta = getEtiqueta();
        if (etiqueta == null) {
            return;
        }
        // With custom options the return value is the chosen index: "Sim" is index 0, which equals
        // YES_OPTION, "Não" gives 1, and closing the prompt gives CLOSED_OPTION (-1), so only
        // "Sim" deletes.
        if (JOptionPane.showOptionDialog(this,
                "Tem certeza que deseja remover esta etiqueta e suas configurações?",
                "Atenção",
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                null, new Object[]{"Sim", "Não"}, "Sim")
                == JOptionPane.YES_OPTION) {
            // The record is deleted first and the table is then reloaded, which rebuilds
            // mapLinhaEtiqueta so the removed code no longer maps to any row.
            DBSession.delete(etiqueta);
            updateTable();
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonBuscar;
    private javax.swing.JButton buttonEditar;
    protected javax.swing.JButton buttonFechar;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JButton buttonSelecionar;
    private javax.swing.JLabel labelDescricao;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    private javax.swing.JTextField textFieldDescricao;
    private boolean modalResult;
    private boolean selecionar;
    // End of variables declaration//GEN-END:variables
    private boolean inserting;
    /**
     * Maps a table row index (as given to the row formatter) to that row's cod_etiqueta. It is
     * filled during each table load and emptied at the start of updateTable.
     */
    private HashMap<Integer, Integer> mapLinhaEtiqueta = new HashMap<Integer, Integer>();
}
