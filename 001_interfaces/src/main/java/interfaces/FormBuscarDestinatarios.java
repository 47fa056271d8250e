/*
 * A modal Swing dialog for finding people by name, membership type, rede, nação, discipulador,
 * leadership and e-mail, with the matches listed in an SQL-driven table. The constructor builds
 * the widgets, then setup fills the rede and nação combos from the current access célula and may
 * lock them. Changing the Tipo combo turns the member-only filters on or off. Buscar or Enter
 * calls updateTable, which picks one of two queries and installs a row formatter that records each
 * result row. The inserting flag, shared by setup and the item listeners, stops listener work
 * while combos are filled by code.
 */
package interfaces;

import entidades.Celula;

import icp.Acesso;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The caller reads getModalResult to learn whether Selecionar was pressed, and getSelecao for the
 * rows recorded by the last search.
 */
public class FormBuscarDestinatarios extends javax.swing.JDialog {

   public FormBuscarDestinatarios(java.awt.Frame parent) {
      // Passing true makes the dialog modal, so a caller that shows it waits there until close
      // disposes it.
      super(parent, true);
      initComponents();
      // modalResult starts false, so closing through Fechar or the window's close box reports no
      // choice; only okAction sets it to true.
      modalResult = false;
      selecionar=true;
      // setup has to run after initComponents because it fills, selects and may disable combos
      // that initComponents creates.
      setup();
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        scrollPaneTable = new javax.swing.JScrollPane();
        table = new icp.QuasariaSQLTable();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        // Lists active redes, sorted by their cleaned names, keyed by cod_rede and displayed by
        // the célula name.
        comboBoxRede = new icp.QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        // The $cod_rede$ placeholder starts as null and is replaced with the chosen rede key
        // through setParameter, so nações are listed only for one rede; each is shown as leader
        // name, a dash, then célula name.
        comboBoxNacao = new icp.QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][] { {"$cod_rede$",null} }, "Nacao", "codCelula");
        labelDiscipulador = new javax.swing.JLabel();
        textFieldDiscipulador = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        buttonSelecionar = new javax.swing.JButton();
        buttonFechar = new javax.swing.JButton();
        checkBoxLider = new javax.swing.JCheckBox();
        labelTipo = new javax.swing.JLabel();
        comboBoxTipo = new com.quasaria.combobox.QuasariaComboBox();
        buttonBuscar = new javax.swing.JButton();
        checkBoxEmail = new javax.swing.JCheckBox();

        // DISPOSE_ON_CLOSE frees the dialog, and the closing listener below still routes through
        // close, which leaves modalResult unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Pessoa");
        setMinimumSize(new java.awt.Dimension(900, 300));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        labelNome.setText("Nome:");

        textFieldNome.setPreferredSize(new java.awt.Dimension(100, 20));

        // Placeholder model with Nome and Telefone headers and no rows; setSQL in updateTable
        // supplies the real headers.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Nome", "Telefone"
            }
        ) {
            // One flag per column, all false, so the initial two columns can't be edited in place.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTable.setViewportView(table);

        labelRede.setText("Rede:");

        labelNacao.setText("Nação:");

        comboBoxRede.setEnabled(false);
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        comboBoxNacao.setEnabled(false);

        labelDiscipulador.setText("Discipulador:");

        // The discipulador filter is read only in the Membros query, so the field stays read-only
        // for the other types.
        textFieldDiscipulador.setEditable(false);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonSelecionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/selecionar-icon.png"))); // NOI18N
        buttonSelecionar.setText("Selecionar");
        buttonSelecionar.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonSelecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSelecionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonSelecionar);

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        checkBoxLider.setText("Apenas líderes de célula.");
        checkBoxLider.setEnabled(false);

        labelTipo.setText("Tipo:");

        // The three strings are matched literally in comboBoxTipoItemStateChanged and updateTable,
        // so renaming one means changing those comparisons as well.
        comboBoxTipo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Todos", "Membros", "Não-Membros" }));
        comboBoxTipo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxTipoItemStateChanged(evt);
            }
        });

        buttonBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png"))); // NOI18N
        buttonBuscar.setText("Buscar");
        buttonBuscar.setPreferredSize(new java.awt.Dimension(85, 23));
        buttonBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarActionPerformed(evt);
            }
        });

        checkBoxEmail.setText("Apenas pessoas com e-mail.");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 875, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                                    .addComponent(labelNome))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(comboBoxRede, 0, 337, Short.MAX_VALUE)
                                    .addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(labelDiscipulador)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFieldDiscipulador, javax.swing.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(labelTipo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelNacao))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(comboBoxNacao, 0, 453, Short.MAX_VALUE)
                                    .addComponent(comboBoxTipo, 0, 453, Short.MAX_VALUE)))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(checkBoxLider)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkBoxEmail)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 77, Short.MAX_VALUE)
                                .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 875, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelTipo)
                    .addComponent(comboBoxTipo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(labelRede)
                            .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(labelDiscipulador)
                            .addComponent(textFieldDiscipulador, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(checkBoxLider)
                            .addComponent(checkBoxEmail)
                            .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(labelNacao)
                        .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 903 by 365 window on the screen; on a 1920 by 1080 screen the origin is
        // ((1920-903)/2, (1080-365)/2) = (508, 357).
        setBounds((screenSize.width-903)/2, (screenSize.height-365)/2, 903, 365);
    }// </editor-fold>//GEN-END:initComponents
private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFecharActionPerformed
   // Closes without touching modalResult, so the caller sees false.
   cancelAction();
}//GEN-LAST:event_buttonFecharActionPerformed

private void buttonSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSelecionarActionPerformed
   // Goes through okAction so the data check and the result flag are applied before closing.
   okAction();
}//GEN-LAST:event_buttonSelecionarActionPerformed

private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
   // Covers the window's close box; like Fechar, it leaves modalResult false.
   close();
}//GEN-LAST:event_formWindowClosing

private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxRedeItemStateChanged
    // Only SELECTED events count, because a change of selection also sends a DESELECTED event for
    // the old item. The inserting check skips the reload when setup or this handler is itself
    // filling combos.
    if(evt.getStateChange()==evt.SELECTED && !inserting) {
        // Set before changing the nação combo, so item events raised while it is refilled don't
        // re-enter this logic.
        inserting=true;
        ((icp.QuasariaHQLComboBox)comboBoxNacao).setParameter("$cod_rede$", ((icp.QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey());
        // Todas is appended and selected after the new rede parameter is set, so the nação filter
        // starts with no nação restriction.
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        inserting=false;
    }
}//GEN-LAST:event_comboBoxRedeItemStateChanged

private void comboBoxTipoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxTipoItemStateChanged
    // Same guard as the rede handler: SELECTED only, and ignored while setup is filling the
    // combos.
    if(evt.getStateChange()==evt.SELECTED && !inserting) {
        // Membros enables the member-only filters, but a rede or nação that setup locked to the
        // user's access célula stays disabled.
        if(evt.getItem().equals("Membros")) {
            comboBoxRede.setEnabled(!redeBloqueada);
            comboBoxNacao.setEnabled(!nacaoBloqueada);
            textFieldDiscipulador.setEditable(true);
            checkBoxLider.setEnabled(true);
        } else {
            comboBoxRede.setEnabled(false);
            comboBoxNacao.setEnabled(false);
            textFieldDiscipulador.setEditable(false);
            checkBoxLider.setEnabled(false);
        }
    }
}

private void buttonBuscarActionPerformed(java.awt.event.ActionEvent evt) {
    updateTable();
}

/**
 * Returns true with no checks, so okAction always sets modalResult and closes.
 */
private boolean verificaDados() {
    return true;
}

/**
 * Builds a PostgreSQL escape-string literal wrapped in % wildcards for use with like. Example:
 * O'Brien becomes E'%O''Brien%', and a\b becomes E'%a\\b%'.
 */
private static String textoLike(String texto) {
    return "E'%" + texto.replace("\\", "\\\\").replace("'", "''") + "%'";
}

public boolean getModalResult() {
    return modalResult;
}

public void setup() {
    Celula acesso=null;
    // Stays true for the whole method so the rede listener does not reload nações while this
    // method sets them itself; that is why the rede-to-nação steps are repeated below.
    inserting=true;
    comboBoxRede.addItem("Todas");
    comboBoxRede.setSelectedItem("Todas");
    comboBoxNacao.addItem("Todas");
    comboBoxNacao.setSelectedItem("Todas");
    // With no access célula, both combos keep Todas and stay free for Membros searches.
    if(Acesso.getCelulaAcesso()!=null) {
        // Reloads the access célula through an HQL query by its codCelula, to read its rede and
        // nação codes.
        acesso=(Celula)entidades.DBSession.getOne("from Celula where codCelula="+Acesso.getCelulaAcesso().getCodCelula());
        // A célula tied to a rede fixes the rede filter to that rede; redeBloqueada then keeps the
        // Tipo listener from enabling it again.
        if(acesso.getCodRede()!=null) {
            ((icp.QuasariaHQLComboBox)comboBoxRede).setSelectedItemKey(acesso.getCodRede());
            ((icp.QuasariaHQLComboBox)comboBoxNacao).setParameter("$cod_rede$", ((icp.QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey());
            comboBoxNacao.addItem("Todas");
            comboBoxNacao.setSelectedItem("Todas");
            comboBoxRede.setEnabled(false);
            redeBloqueada=true;
            // A nação is locked only inside a locked rede, since the nação list must first be
            // filtered by that rede.
            if(acesso.getCodNacao()!=null) {
                ((icp.QuasariaHQLComboBox)comboBoxNacao).setSelectedItemKey(acesso.getCodNacao());
                comboBoxNacao.setEnabled(false);
                nacaoBloqueada=true;
            }
        }
    }
    // WHEN_IN_FOCUSED_WINDOW makes Enter run the search from any focused component in the dialog,
    // not only the name field.
    javax.swing.InputMap inputMap=getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    javax.swing.ActionMap actionMap=getRootPane().getActionMap();
    if(inputMap!=null && actionMap!=null) {
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "updateTable");
        actionMap.put("updateTable", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                updateTable();
            }
        });
    }
    // Cleared last, after the combos and key binding are set, so later user changes reach the
    // listeners.
    inserting=false;
}

/**
 * Hiding Selecionar leaves Fechar as the only button, so the dialog can only return a false
 * modalResult.
 */
public void setSelecionar(boolean selecionar) {
    this.selecionar=selecionar;
    buttonSelecionar.setVisible(selecionar);
}

/**
 * modalResult is set before close so the caller, resumed after the modal dialog disposes, reads
 * true.
 */
private void okAction() {
    if(verificaDados()) {
        modalResult = true;
        close();
    }
}

private void cancelAction() {
    close();
}

/**
 * Disposes the window's resources, hides it and asks the JVM to run garbage collection.
 */
private void close() {
    dispose();
    setVisible(false);
    System.gc();
}

public ArrayList<Object[]> getSelecao() {
    return list;
}

/**
 * Reads every filter, builds the matching SQL, installs a formatter for that query's column
 * layout, clears the recorded rows and hands the query to the table.
 */
private void updateTable() {
    Boolean membro=null;
    // The keys come straight from the combos and are put into the SQL only when not null.
    Integer codRede=(Integer)((icp.QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey();
    Integer codNacao=(Integer)((icp.QuasariaHQLComboBox)comboBoxNacao).getSelectedItemKey();
    Boolean lideres=checkBoxLider.isSelected();
    Boolean email=checkBoxEmail.isSelected();
    String sql = "";

    if(comboBoxTipo.getSelectedItem().equals("Todos")) {
        membro=null;
    } else {
        membro=(comboBoxTipo.getSelectedItem().equals("Membros"));
            
    }
    // backslashes and single quotes in the typed text are escaped so they stay inside the SQL literal
    if(membro!=null && membro==true) {
        // Member query: six columns, the last being cod_pessoa. Rede and nação come through
        // celula_nacao_rede by left joins, so people whose célula has no rede still match unless a
        // rede or nação filter is set. The leader option keeps people who are cod_lider of some
        // célula, and the e-mail option drops null or empty addresses.
        sql="select p.nome as nome, r.nome as rede, n.nome as nacao, disc.nome as discipulador, p.email, p.cod_pessoa " +
            "from filadelfia.pessoa p " +
            "left outer join icp.celula c on (c.cod_celula=p.cod_celula) " +
            "left outer join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) " +
            "left outer join icp.celula r on (r.cod_celula=cnr.cod_rede) " +
            "left outer join icp.celula n on (n.cod_celula=cnr.cod_nacao) " +
            "left outer join filadelfia.pessoa disc on (disc.cod_pessoa=p.cod_lider) " +
            "where raw_text(p.nome) like raw_text("+textoLike(textFieldNome.getText())+") " +
            ((!textFieldDiscipulador.getText().isEmpty()) ? "and raw_text(disc.nome) like raw_text("+textoLike(textFieldDiscipulador.getText())+") " : "") +
            "and p.membro " + 
            ((codRede!=null) ? "and cnr.cod_rede="+codRede+" " : "") +
            ((codNacao!=null) ? "and cnr.cod_nacao="+codNacao+" " : "") +
            ((lideres) ? "and p.cod_pessoa in (select cod_lider from icp.celula) " : "") +
            ((email) ? "and p.email is not null and p.email not like '' " : "") +
            "order by raw_text(p.nome);";
        ((icp.QuasariaSQLTable)table).setRowFormatter(new icp.QuasariaSQLTable.RowFormatter() {
            // Shows the first five columns and keeps cod_pessoa out of the grid, recording it in
            // mapLinhaPessoa by the row index the table passes in.
            public Object[] format(Object row[], int index) {
                Object[] newRow = new Object[5];
                newRow[0]=row[0];
                newRow[1]=row[1];
                newRow[2]=row[2];
                newRow[3]=row[3];
                newRow[4]=row[4];
                mapLinhaPessoa.put(index, (Integer)row[5]);
                // Records the name and the e-mail column (row[4]), matching the {nome, email}
                // shape of the other branch.
                list.add(new Object[] {row[0], row[4]});
                return newRow;
            }
        });
        // Both collections are cleared before setSQL, after the new formatter is set; the
        // formatter is the only code here that adds to them.
        mapLinhaPessoa.clear();
        list.clear();
        ((icp.QuasariaSQLTable)table).setSQL(sql,new Object[] {"Nome", "Rede", "Nação", "Discipulador", "E-mail"});
    }
    if(membro==null || membro==false) {
        // Three columns: name, e-mail and cod_pessoa, with the same name and e-mail filters as the
        // member query.
        sql = "select p.nome, p.email, p.cod_pessoa "+
              "from filadelfia.pessoa p " +
              "where raw_text(p.nome) like raw_text("+textoLike(textFieldNome.getText())+") " +
              ((membro!=null && membro==false) ? "and not membro " : "") +
              ((email) ? "and p.email is not null and p.email not like '' " : "") +
              "order by raw_text(p.nome);";
        ((icp.QuasariaSQLTable)table).setRowFormatter(new icp.QuasariaSQLTable.RowFormatter() {
            // Shows name and e-mail, and maps the row index to cod_pessoa from row[2].
            public Object[] format(Object row[], int index) {
                Object[] newRow = new Object[2];
                newRow[0]=row[0];
                newRow[1]=row[1];
                mapLinhaPessoa.put(index,(Integer)row[2]);
                list.add(new Object[] {row[0], row[1]});
                return newRow;
            }
        });
        // Same reset order as the member branch: clear, then load with the two-column header.
        mapLinhaPessoa.clear();
        list.clear();
        ((icp.QuasariaSQLTable)table).setSQL(sql,new Object[] {"Nome", "E-mail"});
    }
}

/**
 * Only lider is handled; other values do nothing, and null throws NullPointerException from
 * equals.
 */
public void setFiltro(String filtro) {
    if(filtro.equals("lider")) {
        // Picking Membros fires the Tipo listener, which enables the member filters and the leader
        // box.
        comboBoxTipo.setSelectedItem("Membros");
        checkBoxLider.setSelected(true);
        // Disabled after setSelectedItem because the listener has just enabled it, so the user
        // can't clear the leader filter.
        checkBoxLider.setEnabled(false);
        // Runs the search at once, so the table is filled before the dialog is shown.
        updateTable();
    }
}
   // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonBuscar;
    /**
     * Protected, unlike the other widgets, so subclasses or classes in this package can reach the
     * Fechar button.
     */
    protected javax.swing.JButton buttonFechar;
    private javax.swing.JButton buttonSelecionar;
    private javax.swing.JCheckBox checkBoxEmail;
    private javax.swing.JCheckBox checkBoxLider;
    /**
     * Declared as plain JComboBox but built as QuasariaHQLComboBox, so the casts above depend on
     * that construction.
     */
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JComboBox comboBoxTipo;
    private javax.swing.JLabel labelDiscipulador;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelNome;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelTipo;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    private javax.swing.JTextField textFieldDiscipulador;
    private javax.swing.JTextField textFieldNome;
   // End of variables declaration//GEN-END:variables
   private boolean modalResult;
   /**
    * Set by the constructor and setSelecionar; only the button's visibility changes with it here.
    */
   private boolean selecionar;
   /**
    * Shared by setup and both item listeners; true while combos are filled by code, when the
    * listeners do nothing.
    */
   private boolean inserting;
   /**
    * Set by setup when the access célula has a rede; read by the Tipo listener to keep the rede
    * combo disabled.
    */
   private boolean redeBloqueada;
   /**
    * Set only when a rede is locked and the célula also has a nação; keeps the nação combo
    * disabled the same way.
    */
   private boolean nacaoBloqueada;

    /**
     * Maps each table row index to its cod_pessoa, filled by the row formatter and cleared before
     * each search.
     */
    private HashMap<Integer, Integer> mapLinhaPessoa = new HashMap();
    /**
     * Holds {nome, email} for every row of the last search, and getSelecao returns this instance.
     */
    private ArrayList<Object[]> list = new ArrayList();
}
