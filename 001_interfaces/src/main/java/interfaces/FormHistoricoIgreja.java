/*
 * Shows, in a modal dialog, a table of rows from icp.celula_historico joined to the cell, its
 * leader and its rede or nação links, narrowed by three combo boxes. The constructor builds the
 * widgets in initComponents, then setup fills the year and rede choices from the database and runs
 * the first query. A single ItemListener shared by the three combos calls updateTable whenever a
 * new item is selected, except while the inserting flag is set. Each call to updateTable rebuilds
 * the SQL text and its named parameters from the current selections, then replaces the whole table
 * model.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;
import com.quasaria.table.QuasariaTable;

import entidades.Celula;
import entidades.DBSession;

import icp.Acesso;
import icp.QuasariaHQLComboBox;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Modal list of the church's history: the redes, nações and células opened, deactivated and
 * restored (icp.celula_historico), filtered by rede, year and month as the report forms filter.
 * The list follows the filters as they change.
 */
public class FormHistoricoIgreja extends javax.swing.JDialog {

    /**
     * The order matters: setup reads and fills the combo boxes that initComponents creates.
     */
    public FormHistoricoIgreja(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
    }

    // <editor-fold defaultstate="collapsed" desc="Inicializar Componentes">
    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonFechar = new javax.swing.JButton();
        panelFiltro = new javax.swing.JPanel();
        labelRede = new javax.swing.JLabel();
        // The rede combo is loaded from this query of active redes sorted by name. updateTable
        // reads the key of the selected row with getSelectedItemKey and binds it as :rede.
        comboBoxRede = new icp.QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new QuasariaComboBox();
        labelMes = new javax.swing.JLabel();
        comboBoxMes = new QuasariaComboBox();
        scrollPaneTable = new javax.swing.JScrollPane();
        table = new QuasariaTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Histórico da Igreja");
        panelButtons.setLayout(new java.awt.FlowLayout(1, 20, 0));

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelAction();
            }
        });
        panelButtons.add(buttonFechar);

        panelFiltro.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));

        labelRede.setText("Rede:");

        labelAno.setText("Ano:");

        labelMes.setText("Mês:");

        comboBoxMes.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Todos", "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        // Only SELECTED events count, because a change of selection also fires a DESELECTED event
        // for the old item, and without the check each change would query twice. While inserting
        // is true, the listener does nothing, so setup can fill the combos without triggering
        // queries.
        java.awt.event.ItemListener filtro = new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && !inserting) {
                    updateTable();
                }
            }
        };
        comboBoxRede.addItemListener(filtro);
        comboBoxAno.addItemListener(filtro);
        comboBoxMes.addItemListener(filtro);

        scrollPaneTable.setViewportView(table);

        javax.swing.GroupLayout panelFiltroLayout = new javax.swing.GroupLayout(panelFiltro);
        panelFiltro.setLayout(panelFiltroLayout);
        panelFiltroLayout.setHorizontalGroup(
            panelFiltroLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelRede)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboBoxRede, 0, 220, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(labelAno)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboBoxAno, 0, 90, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(labelMes)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboBoxMes, 0, 120, Short.MAX_VALUE)
                .addContainerGap()
        );
        panelFiltroLayout.setVerticalGroup(
            panelFiltroLayout.createSequentialGroup()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelAno)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelMes)
                    .addComponent(comboBoxMes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelFiltro, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFiltro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres an 800 by 480 dialog on the screen. For example, on a 1920 by 1080 screen it is
        // placed at (560, 300).
        setBounds((screenSize.width-800)/2, (screenSize.height-480)/2, 800, 480);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variáveis">
    private javax.swing.JButton buttonFechar;
    private javax.swing.JComboBox comboBoxAno;
    private javax.swing.JComboBox comboBoxMes;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelMes;
    private javax.swing.JLabel labelRede;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFiltro;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    /**
     * True only while setup fills and preselects the combo boxes. The shared item listener skips
     * updateTable while it is set.
     */
    private boolean inserting = false;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Métodos">
    private void setup() {
        // Only years that actually occur in the history table are offered, in ascending order.
        // Rows with a null date are excluded here, as they are in updateTable.
        ArrayList listAno = (ArrayList) DBSession.sqlGet("select distinct cast(extract(year from h.data) as integer) as ano from icp.celula_historico h where h.data is not null order by ano;");
        // The flag is set before any item is added, because adding items or setting a selection
        // can fire the item listener.
        inserting = true;
        ((QuasariaComboBox) comboBoxAno).addElements(listAno);
        comboBoxAno.addItem("Todos");
        comboBoxAno.setSelectedItem("Todos");

        // updateTable adds a rede condition only when getSelectedItemKey returns a non-null key.
        // This preselection is what the first query runs with, unless the access cell locks a rede
        // below.
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");

        // A user whose access cell belongs to a network is locked to that network.
        Celula celula = Acesso.getCelulaAcesso();
        // Both the access cell and its codRede are checked for null. If either is missing, the
        // combo stays enabled on Todas and the user may pick any rede.
        if (celula != null && celula.getCodRede() != null) {
            ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
            comboBoxRede.setEnabled(false);
        }
        // The flag is cleared before the single explicit updateTable call. The first load
        // therefore runs once, with any locked rede already applied.
        inserting = false;
        updateTable();
    }

    /**
     * One row per history entry, oldest first: when, what kind of cell, its name and leader, the
     * event and the reason given.
     */
    private void updateTable() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Tipo depends on which join matched: a cell that is a rede shows Rede, else one that is a
        // nação shows Nação, else Célula. Evento is Desativada when h.ativa is false, Aberta when
        // motivo matches Criação, and Restaurada for any other active entry.
        String sql = "select to_char(h.data, 'DD/MM/YYYY HH24:MI') as data, "
                   + "case when r.cod_rede is not null then 'Rede' when n.cod_nacao is not null then 'Nação' else 'Célula' end as tipo, "
                   + "c.nome, l.nome as lider, "
                   + "case when not h.ativa then 'Desativada' when h.motivo like 'Criação' then 'Aberta' else 'Restaurada' end as evento, "
                   + "h.motivo "
                   + "from icp.celula_historico h "
                   + "join icp.celula c on (c.cod_celula=h.cod_celula) "
                   + "left outer join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                   + "left outer join icp.rede r on (r.cod_rede=c.cod_celula) "
                   + "left outer join icp.nacao n on (n.cod_nacao=c.cod_celula) "
                   + "left outer join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                   + "where h.data is not null ";
        Object rede = ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
        // The rede condition filters on the left-joined celula_nacao_rede. With no rede chosen,
        // cells that have no such row still appear. Once :rede is bound, those rows drop out
        // because cnr.cod_rede is null for them.
        if (rede != null) {
            sql += "and cnr.cod_rede=:rede ";
            parameters.put("rede", rede);
        }
        if (comboBoxAno.getSelectedItem() != null && !comboBoxAno.getSelectedItem().equals("Todos")) {
            sql += "and cast(extract(year from h.data) as integer)=:ano ";
            parameters.put("ano", comboBoxAno.getSelectedItem());
        }
        if (comboBoxMes.getSelectedIndex() > 0) {
            sql += "and cast(extract(month from h.data) as integer)=:mes ";
            parameters.put("mes", comboBoxMes.getSelectedIndex());
        }
        // Rows are sorted by date, and entries at the same moment are sorted by name through
        // raw_text.
        sql += "order by h.data, raw_text(c.nome)";

        // Each Object[] row holds the six selected columns in the same order as the headers passed
        // below.
        ArrayList<Object[]> list = (ArrayList<Object[]>) DBSession.sqlGet(sql, parameters);
        ((QuasariaTable) table).setData(list.toArray(new Object[list.size()][]), new Object[] {"Data", "Tipo", "Nome", "Líder", "Situação", "Motivo"});
    }

    /**
     * Only hides the dialog.
     */
    private void cancelAction() {
        this.setVisible(false);
    }
    // </editor-fold>
}
