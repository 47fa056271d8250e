/*
 * Shows a modal search dialog for consolidation records, filtered by date range, rede, nação,
 * situation text and responsible name. The constructor builds the widgets and then `setup` applies
 * access rules, sets default dates and may run a first search. `updateTable` queries the database,
 * fills the grid and records in `mapLinhaCodigo` which `cod_consolidacao` each grid row holds. The
 * Selecionar, Editar and Remover handlers read that map to reload the chosen `Consolidacao`. After
 * the dialog hides, a caller checks `getModalResult` to learn whether a row was confirmed.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;
import com.quasaria.table.QuasariaTable;

import controles.CadastroConsolidacao;
import controles.CadastroPessoa;

import entidades.Celula;
import entidades.Consolidacao;
import entidades.DBSession;
import entidades.Pessoa;
import entidades.Rede;

import icp.Acesso;
import icp.QuasariaEmail;
import icp.QuasariaSQLComboBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class FormBuscaConsolidacao extends javax.swing.JDialog {

    /**
     * Passing true to the `JDialog` constructor makes the dialog modal. `setup` must run after
     * `initComponents` because it reads and changes the widgets built there. `modalResult` starts
     * false, so hiding the dialog any way other than Selecionar reports no choice.
     */
    public FormBuscaConsolidacao(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollPaneTable = new javax.swing.JScrollPane();
        table = new QuasariaTable();
        labelResponsavel = new javax.swing.JLabel();
        textFieldResponsavel = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        buttonSelecionar = new javax.swing.JButton();
        buttonAdicionar = new javax.swing.JButton();
        buttonEditar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        buttonFechar = new javax.swing.JButton();
        labelEntre = new javax.swing.JLabel();
        // The date chooser shows and parses `dd/MM/yyyy` through a `##/##/####` input mask, with
        // `_` standing for each digit not yet typed.
        dateChooserInicio = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        labelE = new javax.swing.JLabel();
        dateChooserFim = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        labelSituacao = new javax.swing.JLabel();
        comboBoxSituacao = new QuasariaComboBox();
        buttonFiltrar = new javax.swing.JButton();
        labelRede = new javax.swing.JLabel();
        // Lists active redes, keyed by `cod_celula` and shown by name, sorted with `raw_text`
        // applied to the name.
        comboBoxRede = new QuasariaSQLComboBox("select c.cod_celula, c.nome\n"
                + "from icp.celula c\n"
                + "inner join icp.rede r\n"
                + " on r.cod_rede=c.cod_celula\n"
                + "where icp.is_ativa(c.cod_celula)\n"
                + "order by raw_text(c.nome)");
        labelNacao = new javax.swing.JLabel();
        // `$cod_rede$` starts as null and `updateNacao` later sets it to the chosen rede's key.
        // The `cnr.cod_celula=cnr.cod_nacao` condition keeps only cells that are their own nação.
        // Each entry reads as "leader name - cell name".
        comboBoxNacao = new QuasariaSQLComboBox("select c.cod_celula, p.nome||' - '||c.nome\n"
                + "from icp.celula c\n"
                + "inner join icp.celula_nacao_rede cnr\n"
                + " on cnr.cod_celula=c.cod_celula\n"
                + "inner join filadelfia.pessoa p\n"
                + " on p.cod_pessoa=c.cod_lider\n"
                + "where cnr.cod_celula=cnr.cod_nacao\n"
                + " and cnr.cod_rede=$cod_rede$\n"
                + " and icp.is_ativa(c.cod_celula)\n"
                + "order by raw_text(c.nome)", new Object[][] {
                    {"$cod_rede$", null}
                });

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Consolidação");
        setMinimumSize(new java.awt.Dimension(850, 200));

        // This starting model has ten non-editable columns. `updateTable` replaces it through
        // `setData` with eleven headers, which add a Data column.
        table.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "Número", "Nome", "Endereço", "Vila", "Bairro", "Cidade", "Situação", "Rede", "Nação", "Responsável"
                }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTable.setViewportView(table);

        labelResponsavel.setText("Responsável:");

        // The buttons are centred with a 20-pixel horizontal gap and no vertical gap.
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonSelecionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/selecionar-icon.png")));
        buttonSelecionar.setText("Selecionar");
        buttonSelecionar.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonSelecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSelecionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonSelecionar);

        buttonAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionar.setText("Adicionar");
        buttonAdicionar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonAdicionar);

        buttonEditar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/editar-icon.png")));
        buttonEditar.setText("Editar");
        buttonEditar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonEditar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonEditar);

        buttonRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemover.setText("Remover");
        buttonRemover.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRemover);

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        labelEntre.setText("Entre:");

        labelE.setText("e");

        labelSituacao.setText("Situação:");

        // `updateTable` turns "Todas" into no filter. Each other choice is matched as a substring
        // of the situation text built in the query, so "Atrasado" matches "Atrasado desde ...".
        comboBoxSituacao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Todas", "Aguardando entrega", "Atrasado", "Entregue" }));

        buttonFiltrar.setText("Filtrar");
        buttonFiltrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFiltrarActionPerformed(evt);
            }
        });

        labelRede.setText("Rede:");

        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelNacao.setText("Nação:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 830, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 830, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelEntre, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(dateChooserInicio, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dateChooserFim, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(comboBoxRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelNacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelSituacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(comboBoxSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, 142, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelResponsavel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFieldResponsavel, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonFiltrar))
                            .addComponent(comboBoxNacao, javax.swing.GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(labelEntre)
                        .addComponent(dateChooserInicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelE)
                        .addComponent(dateChooserFim, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelSituacao)
                        .addComponent(comboBoxSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(buttonFiltrar))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(labelResponsavel)
                        .addComponent(textFieldResponsavel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
                .addGap(11, 11, 11)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // The dialog is centred at 858x415 using integer division. On a 1920x1080 screen x is
        // (1920-858)/2 = 531 and y is (1080-415)/2 = 332.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-858)/2, (screenSize.height-415)/2, 858, 415);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closing through this button only hides the dialog, so `modalResult` keeps its current value.
     */
    private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFecharActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonFecharActionPerformed

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAdicionarActionPerformed
        cadastrar();
    }//GEN-LAST:event_buttonAdicionarActionPerformed

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonEditarActionPerformed
        editar();
    }//GEN-LAST:event_buttonEditarActionPerformed

    private void buttonSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSelecionarActionPerformed
        okAction();
    }//GEN-LAST:event_buttonSelecionarActionPerformed

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        remover();
    }//GEN-LAST:event_buttonRemoverActionPerformed

    /**
     * Filtering is manual: changing a field does not reload the grid until this button runs
     * `updateTable`.
     */
    private void buttonFiltrarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFiltrarActionPerformed
        updateTable();
    }//GEN-LAST:event_buttonFiltrarActionPerformed

    /**
     * A selection change fires DESELECTED for the old item and SELECTED for the new one. Reacting
     * only to SELECTED reloads the nação list once per change instead of twice.
     */
    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxRedeItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateNacao();
        }
    }//GEN-LAST:event_comboBoxRedeItemStateChanged

    /**
     * Always returns true, so `okAction` never blocks confirmation, even when no row is selected.
     */
    private boolean verificaDados() {
        return true;
    }

    /**
     * Becomes true only through `okAction`, that is, after Selecionar is pressed.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Stores the flag and shows the Selecionar button only in selection mode.
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
        buttonSelecionar.setVisible(selecionar);
    }

    /**
     * Add, edit and remove start visible only when the user holds the consolidation-registration
     * right. The "Líder de Nação" branch below may then override that.
     */
    public void setup() {
        buttonAdicionar.setVisible(Acesso.getCadastroConsolidacao());
        buttonEditar.setVisible(Acesso.getCadastroConsolidacao());
        buttonRemover.setVisible(Acesso.getCadastroConsolidacao());

        // The same `Calendar` is moved twice and keeps the current time of day. First it goes to
        // day 1 of the current month for `inicio`, then to that month's last day for `fim`. In a
        // 30-day month `fim` becomes the 30th, and in a 31-day month the 31st.
        Calendar c = Calendar.getInstance();

        c.set(Calendar.DAY_OF_MONTH, 1);
        dateChooserInicio.setCalendar(c);

        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        dateChooserFim.setCalendar(c);

        // `updateTable` adds the rede condition only when the selected key is non-null.
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");

        // For a nação leader the logged user's `Pessoa` is loaded into `lider` and the grid is
        // filled at once. Edit stays visible even without the registration right, while add and
        // remove are hidden.
        if (Acesso.getPermissao().equals("Líder de Nação")) {
            lider = (Pessoa) DBSession.getOne("from Pessoa where codPessoa="
                    + Acesso.getUsuario().getUsuarioPK().getCodPessoa());
            updateTable();

            buttonFiltrar.setEnabled(true);
            buttonAdicionar.setVisible(false);
            buttonRemover.setVisible(false);
            buttonEditar.setVisible(true);
        }

        // When the user is tied to a cell, its rede and nação are preselected and locked. The rede
        // goes first because the nação list depends on `cod_rede` through `updateNacao`. A user
        // who is both a nação leader and has an access cell runs `updateTable` twice.
        Celula celula = Acesso.getCelulaAcesso();
        if (celula != null) {

            if (celula.getCodRede() != null) {
                ((QuasariaSQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }

            if (celula.getCodNacao() != null) {
                ((QuasariaSQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }

            updateTable();
        }
    }

    /**
     * Hiding rather than disposing lets a caller whose `setVisible(true)` call is blocked on this
     * modal dialog resume and still read `getModalResult`.
     */
    private void okAction() {
        if (verificaDados()) {
            modalResult = true;
            this.setVisible(false);
        }
    }

    /**
     * Hides the dialog without touching `modalResult`.
     */
    private void cancelAction() {
        this.setVisible(false);
    }

    /**
     * Registration runs in a separate dialog owned by this dialog's owner frame. The grid reloads
     * only when that call returns true.
     */
    private void cadastrar() {
        if (CadastroConsolidacao.cadastrarConsolidacao((java.awt.Frame) getOwner())) {
            updateTable();
        }
    }

    /**
     * Nothing happens without a selected, mapped row. The entity is reloaded by code, and the grid
     * is refreshed only when the edit reports success.
     */
    private void editar() {
        Consolidacao consolidacao = getConsolidacao();
        if (consolidacao == null) {
            return;
        }
        if (CadastroConsolidacao.editarConsolidacao((java.awt.Frame) getOwner(), consolidacao)) {
            updateTable();
        }
    }

    /**
     * `showOptionDialog` returns the index of the chosen custom option, so "Sim" at index 0 equals
     * `YES_OPTION`. "Não" (1) and closing the prompt (-1) leave the record untouched.
     */
    private void remover() {
        Consolidacao consolidacao = getConsolidacao();
        if (consolidacao == null) {
            return;
        }
        if (JOptionPane.showOptionDialog(this, "Tem certeza que deseja excluir esta consolidação?", "Atenção", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] {"Sim", "Não"}, "Sim") == JOptionPane.YES_OPTION) {
            // The log entry is written before deletion so that `getDados` can still describe the
            // record. Quotes in the user name and the details are doubled to stay inside the SQL
            // literals.
            String sql = "insert into icp.log(data, usuario, acao, detalhe) values("
                        + "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime()) + "',"
                        + "'" + String.valueOf(Acesso.getUsuario().getUsuarioPK().getUsuario()).replace("'", "''") + "',"
                        + "" + "'Remoção de Consolidação', '" + String.valueOf(consolidacao.getDados()).replace("'", "''") + "'"
                        + ")";
            DBSession.executeSql(sql);
            // Telephone rows keyed by this `cod_consolidacao` are deleted before the entity
            // itself.
            DBSession.executeSql("delete from icp.consolidacao_telefone where cod_consolidacao=" + consolidacao.getCodConsolidacao());
            DBSession.delete(consolidacao);
            updateTable();
        }
    }

    /**
     * Returns null when nothing is selected (row -1) or the row has no mapped code. Otherwise it
     * loads a fresh `Consolidacao` by the code that `updateTable` recorded for that row index.
     */
    private Consolidacao getConsolidacao() {
        int row = table.getSelectedRow();
        if (row >=0 && mapLinhaCodigo.get(row) != null) {
            return (Consolidacao) DBSession.getOne("from Consolidacao where codConsolidacao=" + mapLinhaCodigo.get(row));
        }
        return null;
    }

    /**
     * The new leader's code comes from the member picker, and nothing happens if it returns null.
     * The `cod_lider` update and the log entry are written before the e-mail prompt, so they stand
     * even if the e-mail is never sent.
     */
    private void trocarLider() {

        Consolidacao cons = getConsolidacao();
        if (cons == null) {
            return;
        }
        Integer codLider = CadastroPessoa.getMembro((java.awt.Frame) getOwner(), "lider");
        if (codLider != null) {
            DBSession.executeSql("update icp.consolidacao set cod_lider=" + codLider + " "
                    + "where cod_consolidacao=" + cons.getCodConsolidacao());

            String sql = "insert into icp.log(data, usuario, acao, detalhe) values("
                        + "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime()) + "',"
                        + "'" + String.valueOf(Acesso.getUsuario().getUsuarioPK().getUsuario()).replace("'", "''") + "',"
                        + "" + "'Troca de Líder da Consolidação', '" + String.valueOf(cons.getDados()).replace("'", "''") + "'"
                        + ")";
            DBSession.executeSql(sql);

            //Deseja enviar por e-mail para o lider?
            if (JOptionPane.showOptionDialog(this,
                    "Deseja enviar esta consolidação por e-mail para o novo líder?",
                    "Enviar Consolidação por e-mail",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new Object[] {"Sim", "Não"},
                    "Sim")
                    == JOptionPane.NO_OPTION) {

                updateTable();
                return;
            }

            //Enviar e-mail para o lider
            String msg = QuasariaEmail.criaHTMLConsolidacao(cons);

            try {
                String from = "";
                String fromName = "";
                // The sender is resolved from the access cell. With no cell, the user picks from
                // rede e-mails when any exist, or else types one freely and `fromName` stays
                // empty. A `Rede` cell supplies its own e-mail and name. Any other cell type
                // leaves `from` empty, which fails the check below.
                Celula c = Acesso.getCelulaAcesso();

                if (c == null) {
                    Object[] emails = DBSession.sqlGet("select email from icp.rede where email is not null order by raw_text(email)").toArray();
                    if (emails.length > 0) {
                        from = (String) JOptionPane.showInputDialog(this,
                                "Selecione o e-mail de origem:",
                                "E-mail",
                                JOptionPane.PLAIN_MESSAGE,
                                null,
                                emails,
                                emails[0]);
                        // Cancelling the address choice returns at once without the final grid
                        // refresh.
                        if (from == null) {
                            return;
                        }

                        // The sender's display name is the name of the first cell whose rede
                        // e-mail matches the chosen address.
                        fromName = DBSession.sqlGet("select c.nome from icp.celula c join icp.rede r on (r.cod_rede=c.cod_celula) where r.email like '" + String.valueOf(from).replace("'", "''") + "'").toArray()[0].toString();
                    } else {
                        from = JOptionPane.showInputDialog(this, "Digite o e-mail de origem:", "E-mail");
                    }
                } else if (c instanceof Rede) {
                    from = ((Rede) c).getEmail();
                    fromName = c.getNome();
                }

                // An address that is null, empty or rejected by `isValidEmailAddress` stops
                // sending after an error dialog, and the grid is not refreshed.
                if (from == null || from.isEmpty() || !QuasariaEmail.isValidEmailAddress(from)) {
                    System.out.println("Erro no email de destino: " + from);
                    JOptionPane.showMessageDialog(getParent(), "O e-mail de destino não e válido.", "Erro", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The recipient is the e-mail stored on the new leader's person record.
                String to = (String) DBSession.sqlGetOne("select email from filadelfia.pessoa where cod_pessoa=" + codLider);

                QuasariaEmail.send(from, fromName, to, "Consolidação: " + cons.getNome(), msg);

            } catch (Exception e) {
                System.out.println(e);
                JOptionPane.showMessageDialog(getParent(), "Erro ao enviar o e-mail. Por favor verifique o endereço de e-mail do líder.", "Erro", JOptionPane.ERROR_MESSAGE);
            }

            updateTable();
        }
    }

    /**
     * Rebuilds the grid from the current filters. The columns here have to line up with the `row`
     * indexes used below.
     */
    private void updateTable() {
        ArrayList<Object[]> list = null;
        Object nomes[] = {"Número", "Nome", "Endereço", "Vila", "Bairro", "Cidade", "Data", "Situação", "Rede", "Nação", "Responsável"};
        Object dados[][] = null;
        String str = "";
        int i = 0;
        Date inicio = dateChooserInicio.getDate();
        Date fim = dateChooserFim.getDate();
        SimpleDateFormat systemFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String situacao = comboBoxSituacao.getSelectedItem().toString();
        Integer codRede = (Integer) ((QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaSQLComboBox) comboBoxNacao).getSelectedItemKey();
        // "Todas" or a null choice becomes null, which drops the situation condition from the
        // query.
        situacao = ((situacao != null && !situacao.equals("Todas")) ? situacao : null);

        // The map is cleared before refilling so that no row index keeps a code from an earlier
        // search.
        mapLinhaCodigo.clear();

        // The inner select computes `situacao` with a CASE: a return date gives "Entregue em
        // DD/MM/YYYY - <situation>", a passed limit gives "Atrasado desde ...", and anything else
        // gives "Aguardando entrega em ...". The outer wrapper lets the WHERE clause filter on
        // that alias. Using `coalesce` on the responsible's name keeps rows without a responsible
        // when the name field is empty. Both dates are inclusive and formatted `yyyy-MM-dd`.
        // Because the rede and nação conditions test `cnr` columns, either one excludes
        // consolidations with no `celula_nacao_rede` row.
        str = "select * from ("
                + "select c.codigo as numero_consolidacao, "
                + "c.nome , "
                + "coalesce(lg.nome,'') "
                + " || coalesce(' '||c.endereco,'') "
                + " || coalesce(', '||c.numero,'')"
                + " || coalesce(', '||c.complemento,'') endereco, "
                + "v.nome vila, "
                + "b.nome bairro, "
                + "cid.nome cidade, "
                + "c.data_consolidacao, "
                + "case when c.data_devolucao is not null then 'Entregue em ' || to_char(c.data_devolucao,'DD/MM/YYYY') || ' - ' || s.nome else case when now() > c.data_limite then 'Atrasado desde ' || to_char(c.data_limite,'DD/MM/YYYY') else 'Aguardando entrega em ' || to_char(c.data_limite,'DD/MM/YYYY') end end as situacao, "
                + "rede.nome as rede, n.nome as nacao, "
                + "r.nome as responsavel ,"
                + "c.cod_consolidacao as codigo "
                + "from icp.consolidacao c "
                + "join icp.vila v on (v.cod_vila=c.cod_vila) "
                + "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) "
                + "join filadelfia.cidade cid on (cid.cod_cidade=b.cod_cidade) "
                + "join icp.logradouro lg on (lg.cod_logradouro=c.cod_logradouro) "
                + "left outer join filadelfia. pessoa r on (r.cod_pessoa=c.cod_responsavel) "
                + "left outer join icp.situacao_cons s on (s.cod_situacao_cons=c.cod_situacao_cons) "
                + "left outer join icp.celula cel on (cel.cod_celula=c.cod_celula) "
                + "left outer join icp.celula_nacao_rede cnr on (cnr.cod_celula=cel.cod_celula) "
                + "left outer join icp.celula rede on (rede.cod_celula=cnr.cod_rede) "
                + "left outer join icp.celula n on (n.cod_celula=cnr.cod_nacao) "
                + "where raw_text(coalesce(r.nome,'')) like raw_text('%" + textFieldResponsavel.getText().replace("'", "''") + "%') "
                + (inicio != null ? "and c.data_consolidacao>='" + systemFormat.format(inicio) + "' " : "")
                + (fim != null ? "and c.data_consolidacao<='" + systemFormat.format(fim) + "' " : "")
                + (codRede != null ? "and cnr.cod_rede=" + codRede + " " : "")
                + (codNacao != null ? "and cnr.cod_nacao=" + codNacao + " " : "")
                + ") as new_table "
                + (situacao != null ? "where raw_text(situacao) like raw_text('%" + situacao + "%') " : "")
                + "order by raw_text(nome), data_consolidacao;";

        // Each returned `Object[]` follows the select order: twelve values, where index 6 is
        // `data_consolidacao` and index 11 is `cod_consolidacao`.
        list = (ArrayList<Object[]>) DBSession.sqlGet(str);

        // The grid holds the first eleven values. Index 6 is reformatted as `dd/MM/yyyy`, which
        // requires a `Date` or number there.
        dados = new Object[list.size()][11];
        for (Object[] row : list) {
            dados[i][0] = row[0];
            dados[i][1] = row[1];
            dados[i][2] = row[2];
            dados[i][3] = row[3];
            dados[i][4] = row[4];
            dados[i][5] = row[5];
            dados[i][6] = dateFormat.format(row[6]);
            dados[i][7] = row[7];
            dados[i][8] = row[8];
            dados[i][9] = row[9];
            dados[i][10] = row[10];

            /**
             * Coloca o codigo referente à cada linha para pegar eles
             */
            mapLinhaCodigo.put(i, (Integer) row[11]);
            // The index `i` is shared by the grid row and the map key, so row i in the grid maps
            // to the code read from `row[11]`.
            i++;
        }

        ((QuasariaTable) table).setData(dados, nomes);

    }

    /**
     * Rebinds the nação query to the rede just chosen. It then adds "Todas" and selects it, so any
     * earlier nação filter is reset.
     */
    private void updateNacao() {
        ((QuasariaSQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey());
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonEditar;
    protected javax.swing.JButton buttonFechar;
    private javax.swing.JButton buttonFiltrar;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JButton buttonSelecionar;
    private QuasariaComboBox comboBoxNacao;
    private QuasariaComboBox comboBoxRede;
    private javax.swing.JComboBox comboBoxSituacao;
    private com.toedter.calendar.JDateChooser dateChooserFim;
    private com.toedter.calendar.JDateChooser dateChooserInicio;
    private javax.swing.JLabel labelE;
    private javax.swing.JLabel labelEntre;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelResponsavel;
    private javax.swing.JLabel labelSituacao;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    private javax.swing.JTextField textFieldResponsavel;
    // End of variables declaration//GEN-END:variables
    private boolean modalResult;
    private boolean selecionar;
    private Pessoa lider;

    /**
     * Maps a grid row index to `cod_consolidacao`. It is rebuilt on every `updateTable` and read
     * by `getConsolidacao`.
     */
    private HashMap<Integer, Integer> mapLinhaCodigo = new HashMap<>();
}
