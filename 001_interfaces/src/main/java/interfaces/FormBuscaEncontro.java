/*
 * A modal dialog for searching encounter records by type, network cell and a start-date range, and
 * for acting on the row the user picks. Each search builds one SQL query from the filter fields
 * and hands it to the table, whose row formatter reshapes every result row for display. The
 * formatter also stores each row's encounter code in mapLinhaEncontro under the row index.
 * getEncontro reads that map back for the selected row, and editar, gerenciar and remover all
 * start from it. A caller shows the dialog, then reads getModalResult and getEncontro once it
 * closes; a code is returned after closing only if Selecionar confirmed a selection.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;

import controles.CadastroEncontro;

import entidades.DBSession;
import entidades.Encontro;

import icp.Acesso;
import icp.QuasariaSQLComboBox;
import icp.QuasariaSQLTable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog is modal, so a caller blocks in setVisible(true) until close() hides it, and can then
 * read the result getters.
 */
public class FormBuscaEncontro extends JDialog {

    /**
     * initComponents must run before setup, because setup changes the buttons, combos and table it
     * creates. modalResult starts false, so any way of closing other than Selecionar counts as a
     * cancel.
     */
    public FormBuscaEncontro(Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        panelButtons = new JPanel();
        buttonSelecionar = new JButton();
        buttonAdicionar = new JButton();
        buttonEditar = new JButton();
        buttonGerenciar = new JButton();
        buttonRemover = new JButton();
        buttonFechar = new JButton();
        scrollPaneTable = new JScrollPane();
        table = new QuasariaSQLTable();
        labelTipo = new JLabel();
        // The combo is filled from this query. updateTable reads the chosen entry's key through
        // getSelectedItemKey and casts it to Integer, so the key must be an integer code or null.
        comboBoxTipo = new QuasariaSQLComboBox("select cod_tipo_encontro, nome from icp.tipo_encontro ");
        labelRede = new JLabel();
        // The join on r.cod_rede=c.cod_celula limits the list to cells whose code also appears in
        // icp.rede.
        comboBoxRede = new QuasariaSQLComboBox("select c.cod_celula, c.nome from icp.celula c join icp.rede r on (r.cod_rede=c.cod_celula) order by raw_text(c.nome)");
        labelPeriodo = new JLabel();
        formattedTextFieldInicio = new QuasariaDateField('/');
        labelE = new JLabel();
        formattedTextFieldFim = new QuasariaDateField('/');
        buttonBuscar = new JButton();

        // Closing from the window frame goes through formWindowClosing to close(), which leaves
        // modalResult false, just as Fechar does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Buscar Encontro");
        setMinimumSize(new Dimension(795, 380));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

        buttonSelecionar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/selecionar-icon.png")));
        buttonSelecionar.setText("Selecionar");
        buttonSelecionar.setPreferredSize(new Dimension(120, 23));
        buttonSelecionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okAction();
            }
        });
        panelButtons.add(buttonSelecionar);

        buttonAdicionar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionar.setText("Adicionar");
        buttonAdicionar.setPreferredSize(new Dimension(115, 23));
        buttonAdicionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonAdicionar);

        buttonEditar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/editar-icon.png")));
        buttonEditar.setText("Editar");
        buttonEditar.setPreferredSize(new Dimension(115, 23));
        buttonEditar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonEditar);

        buttonGerenciar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/gerenciar-icon.png")));
        buttonGerenciar.setText("Gerenciar");
        buttonGerenciar.setPreferredSize(new Dimension(115, 23));
        buttonGerenciar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonGerenciarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonGerenciar);

        buttonRemover.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemover.setText("Remover");
        buttonRemover.setPreferredSize(new Dimension(115, 23));
        buttonRemover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRemover);

        buttonFechar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new Dimension(115, 23));
        buttonFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        // The model starts with no rows, and every cell is read-only. canEdit is indexed by
        // column, so it needs an entry for each column this model holds.
        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Tipo de Encontro", "Início", "Término", "Rede"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTable.setViewportView(table);

        labelTipo.setText("Tipo:");

        labelRede.setText("Rede:");

        labelPeriodo.setText("No período de:");

        labelE.setText("e");

        buttonBuscar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png")));
        buttonBuscar.setText("Buscar");
        buttonBuscar.setPreferredSize(new Dimension(85, 23));
        buttonBuscar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBuscarActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPaneTable, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 765, Short.MAX_VALUE)
                    .addComponent(panelButtons, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(labelTipo)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(comboBoxTipo, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(labelRede)
                        .addGap(5, 5, 5)
                        .addComponent(comboBoxRede, 0, 355, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(labelPeriodo)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldInicio, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labelE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldFim, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 400, Short.MAX_VALUE)
                        .addComponent(buttonBuscar, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelTipo)
                    .addComponent(comboBoxTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelRede))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelPeriodo)
                    .addComponent(formattedTextFieldInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelE)
                    .addComponent(formattedTextFieldFim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Centres the 797x405 window on the screen. On a 1920x1080 screen, x is (1920-797)/2 = 561
        // and y is (1080-405)/2 = 337, using integer division.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-797)/2, (screenSize.height-405)/2, 797, 405);
    }//GEN-END:initComponents

    private void buttonFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonFecharActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonFecharActionPerformed

    private void buttonAdicionarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonAdicionarActionPerformed
        cadastrar();
    }//GEN-LAST:event_buttonAdicionarActionPerformed

    private void buttonEditarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonEditarActionPerformed
        editar();
    }//GEN-LAST:event_buttonEditarActionPerformed

    private void buttonRemoverActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        remover();
    }//GEN-LAST:event_buttonRemoverActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    private void buttonGerenciarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonGerenciarActionPerformed
        gerenciar();
    }//GEN-LAST:event_buttonGerenciarActionPerformed

    private void buttonBuscarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonBuscarActionPerformed
        updateTable();
    }//GEN-LAST:event_buttonBuscarActionPerformed

    /**
     * getSelectedRow returns -1 when nothing is selected, so any index of 0 or more counts as
     * valid. Only okAction calls this check. Edit, manage and remove instead get null from
     * getEncontro and return without a message.
     */
    private boolean verificaDados() {
        //ERROS
        if (table.getSelectedRow()>=0) return true;
        JOptionPane.showMessageDialog(this.getParent(), "Erro", "Erro", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * This is true only after Selecionar was pressed with a row selected. Cancelling, closing the
     * window or pressing Fechar leaves it false.
     */
    public boolean getModalResult() {
        return this.modalResult;
    }

    /**
     * This only shows or hides the Selecionar button. A dialog opened just to browse records can
     * hide it, so the user cannot confirm a pick.
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
        buttonSelecionar.setVisible(selecionar);
    }

    public void setup() {
        buttonAdicionar.setVisible(Acesso.getCadastroEncontro());
        buttonEditar.setVisible(Acesso.getCadastroEncontro());
        buttonRemover.setVisible(Acesso.getRemocaoEncontro());

        comboBoxTipo.addItem("Todos");
        comboBoxTipo.setSelectedItem("Todos");
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");

        ((QuasariaSQLTable)table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
            @Override
            public Object[] format(Object[] row, int index) {
                // The raw query row has nine columns, in this order: tipo, data_inicio, data_fim,
                // rede, descricao, inscritos, vagas, participantes and cod_encontro. The display
                // row keeps the first eight. Both dates become dd/MM/yyyy text. A missing network
                // (from the left outer join) is shown as "Todas". The value shown under Vagas is
                // vagas minus inscritos: with 40 beds and 12 registrations it shows 28.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Object[] newRow = new Object[8];
                newRow[0] = row[0];
                newRow[1] = format.format(row[1]);
                newRow[2] = format.format(row[2]);
                newRow[3] = row[3]==null ? "Todas" : row[3];
                newRow[4] = row[4];
                newRow[5] = row[5];
                newRow[6] = (Integer)row[6] - (Integer)row[5];
                newRow[7] = row[7];
                // The hidden cod_encontro column goes into the map under the formatter's row
                // index. getEncontro looks it up with table.getSelectedRow(), so that index must
                // match the table's view row; sorting or filtering the view would break the
                // lookup.
                mapLinhaEncontro.put(index, (Integer)row[8]);
                return newRow;
            }
        });

        //Ligando o enter à atualização da tabela de pesquisa
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();

        // The Enter binding uses WHEN_IN_FOCUSED_WINDOW, so Enter reruns the search whichever
        // field has focus. It does not trigger Selecionar.
        if (inputMap != null && actionMap != null) {
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "updateTable");
            actionMap.put("updateTable", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateTable();
                }
            });
        }
    }

    /**
     * modalResult is set before close(), so that getEncontro still returns the selection once the
     * dialog is hidden.
     */
    private void okAction() {
        if (verificaDados()) {
            modalResult=true;
            close();
        }
    }

    private void cancelAction() {
        close();
    }

    /**
     * The dialog is disposed and hidden, but its fields stay readable. The caller can still call
     * getModalResult and getEncontro on this object afterwards.
     */
    private void close() {
        dispose();
        setVisible(false);
        System.gc();
    }

    /**
     * The table is refreshed only when the registration call reports success, so a cancelled
     * registration keeps the current results.
     */
    private void cadastrar() {
        if (CadastroEncontro.cadastrarEncontro((Frame)this.getOwner())) updateTable();
    }

    /**
     * The query begins with "where true", so each optional filter can be appended as "and ..." in
     * any combination. Every fragment ends in a space, so the next one joins cleanly. Both period
     * bounds test data_inicio, so the period filters on start date only, and both bounds are
     * inclusive. Dates are sent as yyyy-MM-dd text. Vagas counts every row in icp.cama, so it is
     * the same number for every encounter.
     */
    private void updateTable() {
        Integer codTipo = (Integer) ((QuasariaSQLComboBox)comboBoxTipo).getSelectedItemKey();
        Integer codRede = (Integer) ((QuasariaSQLComboBox)comboBoxRede).getSelectedItemKey();
        Date inicio = (java.util.Date) formattedTextFieldInicio.getValue();
        Date fim = (java.util.Date) formattedTextFieldFim.getValue();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String sql = "select te.nome as tipo, e.data_inicio, e.data_fim, c.nome as rede, e.descricao, "
                + "cast((select count(*) from icp.pessoa_encontro pe  where pe.cod_encontro=e.cod_encontro) as integer) as inscritos, "
                + "cast((select count(*) from icp.cama c ) as integer) as vagas, "
                + "cast((select count(*) from icp.pessoa_encontro pe  where pe.cod_encontro=e.cod_encontro and participou) as integer) as participantes, "
                + "e.cod_encontro from icp.encontro e inner join icp.tipo_encontro te on (te.cod_tipo_encontro=e.cod_tipo_encontro) "
                + "left outer join icp.celula c on (c.cod_celula=e.cod_rede) where true "
                + (codTipo!=null ? "and e.cod_tipo_encontro="+codTipo+" " : "")
                + (codRede!=null ? "and c.cod_celula="+codRede+" " : "")
                + (inicio!=null ? "and data_inicio>='"+format.format(inicio)+"' " : "")
                + (fim!=null ? "and data_inicio<='"+format.format(fim)+"' ": "")
                + "order by e.data_inicio desc, raw_text(te.nome), raw_text(c.nome);";
        // The map is cleared before the new query runs, so the formatter fills it only from the
        // new rows. Without this, entries left from an older, longer result would survive at
        // indexes past the new row count.
        mapLinhaEncontro.clear();
        ((QuasariaSQLTable)table).setSQL(sql, new Object[]{"Tipo","Início","Término","Rede","Descrição", "Inscritos", "Vagas", "Participantes"});
    }

    /**
     * This returns null when no row is selected. It also returns null when the dialog is hidden
     * and Selecionar was never confirmed, so a cancelled search yields no code. While the dialog
     * is open, isVisible() is true, and the edit, manage and remove actions get the selected row's
     * code.
     */
    public Integer getEncontro() {
        if ((table.getSelectedRow()<0) || !(isVisible() || modalResult)) {
            return null;
        } else {
            return mapLinhaEncontro.get(table.getSelectedRow());
        }
    }

    /**
     * A null code means no row is selected, and nothing happens. The list is reloaded only when
     * the edit call reports a change.
     */
    private void editar() {
        Integer codEncontro = getEncontro();
        if (codEncontro==null) return;
        if (CadastroEncontro.editarEncontro((Frame)this.getOwner(), codEncontro)) updateTable();
    }

    /**
     * The encounter is loaded by the code of the selected row. Removal is refused while any
     * icp.pessoa_encontro row still points at it. Only choosing "Sim" (option index 0) deletes the
     * record and refreshes the table. Choosing "Não" or closing the prompt leaves everything as it
     * was.
     */
    private void remover() {
        Encontro encontro = (Encontro) DBSession.getOne("from Encontro where codEncontro="+getEncontro());
        if (encontro==null) return;
        if (!DBSession.sqlGet("select cod_pessoa from icp.pessoa_encontro where cod_encontro="+encontro.getCodEncontro()).isEmpty()) {
            JOptionPane.showMessageDialog(this.getParent(), "Este encontro não pode ser removido, pois existem encontristas vinculados a ele.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Object[] options = {"Sim", "Não"};
        if (JOptionPane.showOptionDialog(this, "Tem certeza que deseja excluir este encontro?", "Atenção", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0])==0) {
            DBSession.delete(encontro);
            updateTable();
        }
    }

    /**
     * A null code means no row is selected, and nothing happens. Unlike editar, the table is not
     * refreshed afterwards, so counts changed while managing show only after the next search.
     */
    private void gerenciar() {
        Integer codEncontro = getEncontro();
        if (codEncontro==null) return;
        CadastroEncontro.gerenciarEncontro((Frame)this.getOwner(), codEncontro);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonAdicionar;
    private JButton buttonBuscar;
    private JButton buttonEditar;
    protected JButton buttonFechar;
    private JButton buttonGerenciar;
    private JButton buttonRemover;
    private JButton buttonSelecionar;
    private JComboBox comboBoxRede;
    private JComboBox comboBoxTipo;
    private JFormattedTextField formattedTextFieldFim;
    private JFormattedTextField formattedTextFieldInicio;
    private JLabel labelE;
    private JLabel labelPeriodo;
    private JLabel labelRede;
    private JLabel labelTipo;
    private JPanel panelButtons;
    private JScrollPane scrollPaneTable;
    private JTable table;
    // End of variables declaration//GEN-END:variables
    private boolean modalResult;
    private boolean selecionar;

    /**
     * Maps each displayed row index to its encounter code. The row formatter fills it during a
     * search, and updateTable clears it before each new search.
     */
    private HashMap<Integer, Integer> mapLinhaEncontro = new HashMap<Integer, Integer>();
}
