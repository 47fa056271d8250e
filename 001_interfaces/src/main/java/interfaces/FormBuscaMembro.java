/*
 * A modal Swing dialog that searches active members by name, discipler, rede, nação and cell
 * leadership, and lets the user pick, add, edit, deactivate or reactivate one. Input from the text
 * fields, combos and check box goes into updateTable, which builds one SQL query and hands it to
 * the table. The table's row formatter, installed in setup, fills mapLinhaPessoa so that getPessoa
 * can turn the selected row back into a person code. The rede combo drives the nação combo through
 * its item listener, and the inserting flag keeps setup's own insertions from triggering that
 * listener. After the dialog closes, getModalResult is true only if Selecionar closed it, and
 * getPessoa gives the selected person code.
 */
package interfaces;

import entidades.Celula;
import entidades.DBSession;
import entidades.Pessoa;
import entidades.Rede;

import icp.Acesso;
import icp.QuasariaSQLComboBox;
import icp.QuasariaSQLTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class FormBuscaMembro extends javax.swing.JDialog {

    /**
     * Modal to its parent. setup runs last because it needs the combos, buttons and table that
     * initComponents creates, and modalResult starts false until okAction sets it.
     */
    public FormBuscaMembro(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        modalResult = false;
        selecionar = true;
        setup();
    }

    private void initComponents() {

        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        scrollPaneTable = new javax.swing.JScrollPane();
        table = new QuasariaSQLTable();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        // Lists active redes by code and cell name, sorted by raw_text of the name. A rede's code
        // is itself a cell code, hence the join on c.cod_celula=r.cod_rede.
        comboBoxRede = new QuasariaSQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ");
        // The nação list depends on $cod_rede$, which starts as null and is later set from the
        // rede combo's key in comboBoxRedeItemStateChanged. Each entry shows the leader's name and
        // the cell name joined by ' - '.
        comboBoxNacao = new QuasariaSQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][] {{"$cod_rede$", null}});
        labelDiscipulador = new javax.swing.JLabel();
        textFieldDiscipulador = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        buttonSelecionar = new javax.swing.JButton();
        buttonAdicionar = new javax.swing.JButton();
        buttonEditar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        buttonRestaurar = new javax.swing.JButton();
        buttonFechar = new javax.swing.JButton();
        checkBoxLider = new javax.swing.JCheckBox();
        buttonBuscar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Membro");
        setMinimumSize(new java.awt.Dimension(810, 330));
        // Closing from the window frame goes through close, like Fechar, so modalResult stays
        // false.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        labelNome.setText("Nome:");

        table.setModel(
        new javax.swing.table.DefaultTableModel(
        new Object [][] {

        },
        new String [] {
        "Membro", "Discipulador", "Nação", "Rede", "Pertence à", "Lider da"
        }
        ) {
        // All six columns are read-only; the table is only for browsing and picking a row.
        boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        scrollPaneTable.setViewportView(table);

        labelRede.setText("Rede:");

        labelNacao.setText("Nação:");

        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelDiscipulador.setText("Discipulador:");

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
        buttonRemover.setText("Desativar");
        buttonRemover.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRemover);

        buttonRestaurar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/restaurar-icon.png"))); // NOI18N
        buttonRestaurar.setText("Restaurar");
        buttonRestaurar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRestaurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRestaurarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRestaurar);

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        checkBoxLider.setText("Apenas líderes de célula.");

        buttonBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png"))); // NOI18N
        buttonBuscar.setText("Buscar");
        buttonBuscar.setPreferredSize(new java.awt.Dimension(93, 23));
        buttonBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(checkBoxLider, javax.swing.GroupLayout.DEFAULT_SIZE, 678, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                            .addComponent(labelNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxRede, 0, 351, Short.MAX_VALUE)
                            .addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelNacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelDiscipulador, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxNacao, 0, 326, Short.MAX_VALUE)
                            .addComponent(textFieldDiscipulador, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)))
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 789, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 789, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(labelDiscipulador)
                    .addComponent(textFieldDiscipulador, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(checkBoxLider)
                    .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 817x360 window on the screen; on a 1920x1080 screen the top-left corner
        // lands at ((1920-817)/2, (1080-360)/2) = (551, 360).
        setBounds((screenSize.width-817)/2, (screenSize.height-360)/2, 817, 360);
    }

    private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {
        cadastrar();
    }

    private void buttonSelecionarActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    /**
     * Keeps the nação combo tied to the chosen rede by passing the rede's key into the nação
     * query's $cod_rede$ placeholder.
     */
    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {
        Rede rede = null;
        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one; only the SELECTED event updates the nação combo.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            // Skipped while setup is inserting 'Todas', so those insertions don't reset the nação
            // combo.
            if (!inserting) {
                inserting = true;
                ((QuasariaSQLComboBox)comboBoxNacao).setParameter("$cod_rede$", ((QuasariaSQLComboBox)comboBoxRede).getSelectedItemKey());
                // After the parameter changes, 'Todas' is added and selected so the nação combo
                // points at the no-filter entry for the new rede.
                comboBoxNacao.addItem("Todas");
                comboBoxNacao.setSelectedItem("Todas");
                inserting = false;
            }
        }
    }

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {
        editar();
    }

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {
        remover();
    }

    private void buttonRestaurarActionPerformed(java.awt.event.ActionEvent evt) {
        // Each row holds a label, made from the name and the deactivation reason with a null
        // reason turned into an empty string, and the person code.
        ArrayList<Object[]> list = (ArrayList<Object[]>)DBSession.sqlGet("select nome || ' - ' || coalesce(motivo_desativado,'') as nome, cod_pessoa from filadelfia.pessoa where ativo=false and membro");
        Object[] options = new Object[list.size()];
        HashMap<Object,Integer> mapNomeCodigo = new HashMap<>();
        int i=0;
        for (Object[] array : list) {
            final String nomeOpcao = (String) array[0];
            // JOptionPane shows each option through toString, so the label is all the user sees.
            options[i] = new Object() {
                @Override
                public String toString() {
                    return nomeOpcao;
                }
            };
            // The chosen option is looked up here to find the person code. Each option is its own
            // key, so two people with the same label keep their own codes.
            mapNomeCodigo.put(options[i], (Integer)array[1]);
            i++;
        }
        // Returns the chosen option object, or null when the user cancels. With no inactive
        // members the option array is empty and there is no initial value.
        Object nome = JOptionPane.showInputDialog(
            this, "Escolha o membro que deseja restaurar:",
            "Restaurar Membro", JOptionPane.PLAIN_MESSAGE,
            null, options, options.length > 0 ? options[0] : null
        );
        if (nome != null) {
            // The code comes from the map keyed by the chosen option. Setting ativo back to true
            // and clearing motivo_desativado reverses what remover writes.
            DBSession.executeSql("update filadelfia.pessoa set ativo=true, motivo_desativado='' where cod_pessoa="+mapNomeCodigo.get(nome));
            updateTable();
        }
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    private void buttonBuscarActionPerformed(java.awt.event.ActionEvent evt) {
        updateTable();
    }

    /**
     * Always accepts, so okAction closes the dialog as soon as Selecionar is pressed.
     */
    private boolean verificaDados() {
        return true;
    }

    /**
     * True only when the dialog was closed through Selecionar; Fechar and the window frame leave
     * it false.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    public void setup() {
        Celula acesso = null;
        // Held true while 'Todas' is inserted, so comboBoxRedeItemStateChanged ignores the
        // selection events these calls fire.
        inserting = true;
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        // Adicionar and Editar follow the member-registration permission, while Desativar and
        // Restaurar follow the member-removal permission.
        buttonAdicionar.setVisible(Acesso.getCadastroMembro());
        buttonEditar.setVisible(Acesso.getCadastroMembro());
        buttonRemover.setVisible(Acesso.getRemocaoMembro());
        buttonRestaurar.setVisible(Acesso.getRemocaoMembro());
        ((QuasariaSQLTable)table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
            // The query returns seven columns. The first six are shown, and the seventh,
            // cod_pessoa, is stored under the row index so getPessoa can map a selected row back
            // to a person. For example, row index 3 with cod_pessoa 42 stores 3→42.
            public Object[] format(Object[] row, int index) {
                Object[] newRow = new Object[6];
                newRow[0] = row[0];
                newRow[1] = row[1];
                newRow[2] = row[2];
                newRow[3] = row[3];
                newRow[4] = row[4];
                newRow[5] = row[5];
                mapLinhaPessoa.put(index, (Integer)row[6]);
                return newRow;
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes Enter run a search from any field of the dialog, not only
        // from one component.
        InputMap inputMap = getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        if (inputMap != null && actionMap != null) {
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "updateTable");
            actionMap.put("updateTable", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    updateTable();
                }
            });
        }
        // Cleared before the access restriction so that selecting the user's rede below does run
        // the listener and sets the nação query's $cod_rede$.
        inserting = false;
        // A user bound to a cell is locked to that cell's rede and, when it is set, its nação. The
        // rede is selected first so the nação query is filtered by it before the nação key is
        // chosen.
        if (Acesso.getCelulaAcesso() != null) {
            acesso = (Celula)DBSession.getOne("from Celula where codCelula=" + Acesso.getCelulaAcesso().getCodCelula());
            if (acesso.getCodRede() != null) {
                ((QuasariaSQLComboBox)comboBoxRede).setSelectedItemKey(acesso.getCodRede());
                comboBoxRede.setEnabled(false);
                if (acesso.getCodNacao() != null) {
                    ((QuasariaSQLComboBox)comboBoxNacao).setSelectedItemKey(acesso.getCodNacao());
                    comboBoxNacao.setEnabled(false);
                }
            }
        }
    }

    /**
     * Stores the flag and shows or hides the Selecionar button to match.
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
        buttonSelecionar.setVisible(selecionar);
    }

    /**
     * Sets modalResult only after verificaDados accepts, then closes, so a caller reading
     * getModalResult knows a member was picked.
     */
    private void okAction() {
        if (verificaDados()) {
            modalResult = true;
            close();
        }
    }

    private void cancelAction() {
        close();
    }

    /**
     * Every way out of the dialog (okAction, cancelAction and the window frame) ends here. Results
     * are read afterwards through getModalResult and getPessoa.
     */
    private void close() {
        this.dispose();
        this.setVisible(false);
        System.gc();
    }

    private void cadastrar() {
        // The registration form opens with this dialog's owner as its parent, and the table is
        // refreshed only when the form reports true.
        if (controles.CadastroPessoa.cadastrarMembro((java.awt.Frame)getOwner())) {
            updateTable();
        }
    }

    private void editar() {
        // Does nothing when no row is selected; otherwise the edit form gets the person code and
        // the table is refreshed only on a true result.
        Integer pessoa = getPessoa();
        if (pessoa != null) {
            if (controles.CadastroPessoa.editarMembro((java.awt.Frame)getOwner(), pessoa)) {
                updateTable();
            }
        }
    }

    private void remover() {
        Integer codigo = getPessoa();
        // Returns quietly when no Pessoa is found for the code.
        Pessoa pessoa = (Pessoa)DBSession.getOne("from Pessoa where codPessoa=" + codigo);
        if (pessoa == null)
            return;
        // Deactivation is refused while the person leads any active cell.
        if (!DBSession.sqlGet("select cod_celula from icp.celula where cod_lider=" + codigo + " " + "and icp.is_ativa(cod_celula)").isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Este membro não pode ser desativado pois é líder de uma célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Deactivation is also refused while any active member has this person as discipler
        // through cod_lider.
        if (!DBSession.sqlGet("select cod_pessoa from filadelfia.pessoa where cod_lider=" + codigo + " " + "and ativo=true").isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Este membro não pode ser desativado pois é discípulador de outros membros.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // showOptionDialog returns the index of the button pressed. 'Sim' is index 0, which equals
        // OK_OPTION, so 'Não' (1) or closing the dialog (-1) skips the deactivation.
        if (JOptionPane.showOptionDialog(this, "Tem certeza que deseja desativar este membro?", "Atenção", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Sim") == JOptionPane.OK_OPTION) {
            String motivo = "";
            // Asks again while the reason is empty. Cancelling returns null, which ends the loop
            // and abandons the deactivation on the next check.
            while(motivo != null && motivo.isEmpty())
                motivo = JOptionPane.showInputDialog(this, "Digite o motivo pelo qual este membro está sendo desativado:", "Motivo da Desativação", JOptionPane.PLAIN_MESSAGE);
            if (motivo == null)
                return;
            // The person is marked inactive rather than deleted, so buttonRestaurarActionPerformed
            // can list and reactivate them later.
            pessoa.setMotivoDesativado(motivo);
            pessoa.setAtivo(false);
            DBSession.save(pessoa);
            updateTable();
        }
    }

    /**
     * Maps the selected view row to the person code recorded by the row formatter, or returns null
     * when no row is selected.
     */
    public Integer getPessoa() {
        if (table.getSelectedRow() < 0)
            return null;
        return mapLinhaPessoa.get(table.getSelectedRow());
    }

    private void updateTable() {
        // Backslashes and single quotes are doubled so the typed text stays inside the E'' SQL literal
        String nome = textFieldNome.getText().replace("\\", "\\\\").replace("'", "''");
        String discipulador = textFieldDiscipulador.getText().replace("\\", "\\\\").replace("'", "''");
        // A null key from either combo leaves out the matching rede or nação filter in the query
        // below.
        Integer codRede = (Integer)((QuasariaSQLComboBox)comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer)((QuasariaSQLComboBox)comboBoxNacao).getSelectedItemKey();
        // DISTINCT ON keeps one row per raw_text(p.nome), and PostgreSQL requires it to match the
        // leading ORDER BY. An empty name becomes like '%%' and matches every name. The rede and
        // nação filters accept a member whose cell belongs to that rede or nação, or who leads the
        // active cell with that code. The discipulador filter tests l.nome, so once text is
        // entered, members with no discipler drop out. The leaders-only box keeps people who lead
        // an active cell, and only active members (ativo=true and membro) are listed.
        Boolean lideres = checkBoxLider.isSelected();
        // Monta sql
        final String sql =
            "select distinct on (raw_text(p.nome)) "+
                   "p.nome, "+
                   "l.nome as discipulador, "+
                   "ln.nome || ' - ' || n.nome as nacao, "+
                   "r.nome as rede, "+
                   "cp.nome as celula_pertence, "+
                   "array_to_string(array( select cl.nome from icp.celula cl where cl.cod_lider=p.cod_pessoa and icp.is_ativa(cl.cod_celula) order by raw_text(cl.nome) ), ', ') as celula_lider, "+
                   "p.cod_pessoa "+
            "from filadelfia.pessoa p "+
                 "left outer join filadelfia.pessoa l on (l.cod_pessoa=p.cod_lider) "+
                 "left outer join icp.celula cp on (cp.cod_celula=p.cod_celula and icp.is_ativa(cp.cod_celula)) "+
                 "left outer join icp.celula_nacao_rede cnr on (cnr.cod_celula=cp.cod_celula) "+
                 "left outer join icp.celula n on (n.cod_celula=cnr.cod_nacao) "+
                 "left outer join filadelfia.pessoa ln on (ln.cod_pessoa=n.cod_lider) "+
                 "left outer join icp.celula r on (r.cod_celula=cnr.cod_rede) "+
            "where raw_text(p.nome) like raw_text(E'%"+nome+"%') "+
            ((!discipulador.isEmpty()) ? "and raw_text(l.nome) like raw_text(E'%"+discipulador+"%') " : "")+
            ((codRede != null) ? "and (r.cod_celula="+codRede+" or "+codRede+" in (select cl.cod_celula "+
                                                                                  "from icp.celula cl "+
                                                                                  "where cl.cod_lider=p.cod_pessoa "+
                                                                                        "and icp.is_ativa(cl.cod_celula)) ) " : "")+
            ((codNacao != null) ? "and (n.cod_celula="+codNacao+" or "+codNacao+" in (select cl.cod_celula "+
                                                                                     "from icp.celula cl "+
                                                                                     "where cl.cod_lider=p.cod_pessoa "+
                                                                                           "and icp.is_ativa(cl.cod_celula)) ) " : "")+
            (lideres ? "and p.cod_pessoa in (select cod_lider from icp.celula where icp.is_ativa(cod_celula)) " : "")+
            "and p.ativo=true "+
            "and p.membro "+
            "order by raw_text(p.nome);";
        // Cleared first because the row formatter refills it row by row as the table loads.
        // Without this, entries for row indexes past the new row count would survive from an
        // earlier search.
        mapLinhaPessoa.clear();
        ((QuasariaSQLTable)table).setSQL(sql, new Object[]{"Membro", "Discipulador", "Nação", "Rede", "Pertence à", "Líder da"});
    }

    /**
     * 'lider' ticks and locks the leaders-only box; any other value leaves the filter unchanged.
     * filtro must not be null, since equals is called on it.
     */
    public void setFiltro(String filtro) {
        if (filtro.equals("lider")) {
            checkBoxLider.setSelected(true);
            checkBoxLider.setEnabled(false);
        }
    }

    // Variables declaration
    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonBuscar;
    private javax.swing.JButton buttonEditar;
    protected javax.swing.JButton buttonFechar;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JButton buttonRestaurar;
    private javax.swing.JButton buttonSelecionar;
    private javax.swing.JCheckBox checkBoxLider;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelDiscipulador;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelNome;
    private javax.swing.JLabel labelRede;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    private javax.swing.JTextField textFieldDiscipulador;
    private javax.swing.JTextField textFieldNome;
    // End of variables declaration

    private boolean modalResult;
    /**
     * Set by setSelecionar, which also shows or hides the Selecionar button.
     */
    private boolean selecionar;
    /**
     * True while code fills the combos, so the rede item listener leaves the nação combo alone.
     */
    private boolean inserting;
    /**
     * Maps each table row index to a person code. The row formatter fills it and updateTable
     * clears it before each search.
     */
    private HashMap<Integer,Integer> mapLinhaPessoa = new HashMap<>();

}
