/*
 * A modal Swing dialog for searching active non-member people by name and managing them:
 * selecting, adding, editing, deactivating, restoring or promoting one to member. Searching, by
 * the Buscar button or the Enter key, builds a SQL query, clears mapLinhaPessoa and passes the
 * query to the QuasariaSQLTable. That table's row formatter then fills the map with each shown
 * row's cod_pessoa. Actions that need a person read it through getPessoa, which looks up the
 * selected row in that map. Each action refreshes the table after a change succeeds, and
 * modalResult turns true only through the Selecionar button.
 */
package interfaces;

import controles.CadastroPessoa;

import entidades.DBSession;
import entidades.Pessoa;

import icp.Acesso;
import icp.QuasariaSQLTable;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The dialog holds its state in three places that must stay aligned: the table rows, the
 * row-index-to-code map filled while rows are formatted, and modalResult, which the caller reads
 * once the modal dialog returns.
 */
public class FormBuscaNaoMembro extends javax.swing.JDialog {

    /**
     * Creates new form FormBuscaNaoMembro
     */
    public FormBuscaNaoMembro(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so a caller's setVisible(true) blocks until close()
        // disposes it.
        super(parent, true);
        initComponents();
        // Starts false, so closing by the window button or Fechar reports that no selection was
        // made.
        this.modalResult = false;
        this.selecionar = true;
        // setup must run after initComponents, because it changes the visibility of buttons and
        // the behaviour of the table that initComponents creates.
        setup();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        scrollPaneTable = new javax.swing.JScrollPane();
        // The table is built as a QuasariaSQLTable even though the field is typed JTable. setup
        // and updateTable cast it back, so they depend on this exact type.
        table = new QuasariaSQLTable();
        panelButtons = new javax.swing.JPanel();
        buttonSelecionar = new javax.swing.JButton();
        buttonAdicionar = new javax.swing.JButton();
        buttonEditar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        buttonRestaurar = new javax.swing.JButton();
        buttonTornarMembro = new javax.swing.JButton();
        buttonFechar = new javax.swing.JButton();
        buttonBuscar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Não-Membro");
        setMinimumSize(new java.awt.Dimension(570, 335));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        labelNome.setText("Nome:");

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Nome"
            }
        ) {
            // There is one column and it is read-only, so a double-click never opens an editor on
            // a name.
            boolean[] canEdit = new boolean [] {
                false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTable.setViewportView(table);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 5));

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

        buttonTornarMembro.setText("Tornar Membro");
        buttonTornarMembro.setPreferredSize(new java.awt.Dimension(135, 23));
        buttonTornarMembro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonTornarMembroActionPerformed(evt);
            }
        });
        panelButtons.add(buttonTornarMembro);

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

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
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(labelNome)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 540, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 572x358 window on the screen. For example, on a 1920x1080 screen x =
        // (1920-572)/2 = 674 and y = (1080-358)/2 = 361.
        setBounds((screenSize.width-572)/2, (screenSize.height-358)/2, 572, 358);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFecharActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonFecharActionPerformed

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAdicionarActionPerformed
        cadastrar();
    }//GEN-LAST:event_buttonAdicionarActionPerformed

    private void buttonSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSelecionarActionPerformed
        okAction();
    }//GEN-LAST:event_buttonSelecionarActionPerformed

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonEditarActionPerformed
        editar();
    }//GEN-LAST:event_buttonEditarActionPerformed

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        remover();
    }//GEN-LAST:event_buttonRemoverActionPerformed

    private void buttonRestaurarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRestaurarActionPerformed
        restaurar();
    }//GEN-LAST:event_buttonRestaurarActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    private void buttonTornarMembroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonTornarMembroActionPerformed
        Integer codPessoa = getPessoa();
        // The && short-circuits, so editarMembro is not called when no row is selected. The
        // refresh runs only when the edit reports success. Because updateTable lists only people
        // who are not members, a promoted person drops out of the list.
        if ((codPessoa != null) && (CadastroPessoa.editarMembro((Frame) this.getOwner(), codPessoa)))
            updateTable();
    }//GEN-LAST:event_buttonTornarMembroActionPerformed

    private void buttonBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarActionPerformed
        updateTable();
    }//GEN-LAST:event_buttonBuscarActionPerformed

    /**
     * Returns true unconditionally, so okAction always sets modalResult and closes.
     */
    private boolean verificaDados() {
        return true;
    }

    public boolean getModalResult() {
        return this.modalResult;
    }

    /**
     * Runs once from the constructor. It shows or hides the add and edit buttons by the
     * member-registration permission, and the deactivate and restore buttons by the member-removal
     * permission. It then installs the row formatter and binds Enter to a search.
     */
    public void setup() {
        inserting = true;
        buttonAdicionar.setVisible(Acesso.getCadastroMembro());
        buttonEditar.setVisible(Acesso.getCadastroMembro());
        buttonRemover.setVisible(Acesso.getRemocaoMembro());
        buttonRestaurar.setVisible(Acesso.getRemocaoMembro());
        
        // shows only the name and remembers each row's cod_pessoa
        ((QuasariaSQLTable) table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            @Override
            public Object[] format(Object[] row, int index) {
                // row[0] and row[1] follow the column order of updateTable's select, which is nome
                // then cod_pessoa. Only the name becomes visible, and cod_pessoa must arrive as an
                // Integer for the cast. For example, the third result row is stored under key 2.
                Object[] newRow = new Object[1];
                newRow[0] = row[0];
                mapLinhaPessoa.put(index, (Integer) row[1]);
                return newRow;
            }
            
        });
        
        // WHEN_IN_FOCUSED_WINDOW makes Enter start a search wherever focus is inside the dialog,
        // including while typing in the name field.
        javax.swing.InputMap inputMap = this.getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        javax.swing.ActionMap actionMap = this.getRootPane().getActionMap();
        if (inputMap != null && actionMap != null) {
            inputMap.put(javax.swing.KeyStroke.getKeyStroke("ENTER"), "updateTable");
            actionMap.put("updateTable", new javax.swing.AbstractAction() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    updateTable();
                }
            });
        }
        
        inserting = false;
    }
    
    /**
     * Hides the Selecionar button when the dialog is opened only to manage people, which leaves no
     * path that sets modalResult to true.
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
        buttonSelecionar.setVisible(selecionar);
    }

    private void okAction() {
        if (verificaDados()) {
            this.modalResult = true;
            close();
        }
    }

    private void cancelAction() {
        close();
    }
    
    /**
     * dispose releases the window and ends the modal wait in the caller. The dialog object stays
     * reachable, so getModalResult and getPessoa can still be called afterwards.
     */
    private void close() {
        dispose();
        this.setVisible(false);
        System.gc();
    }
    
    /**
     * The list is reloaded only when the registration dialog reports that a person was saved.
     */
    private void cadastrar() {
        if (CadastroPessoa.cadastrarNaoMembro((Frame) this.getOwner()))
            updateTable();
    }

    private void editar() {
        Integer pessoa = getPessoa();
        if ((pessoa != null) && (CadastroPessoa.editarNaoMembro((Frame) this.getOwner(), pessoa)))
            updateTable();
    }
    
    /**
     * Deactivates the selected person through these checks in order. If the person cannot be
     * loaded, nothing happens. If anyone active still has this person as cod_lider, an error is
     * shown and the method stops. Otherwise the user must confirm and then give a non-empty
     * reason. Only after that are the reason and ativo=false saved.
     */
    private void remover() {
        Integer codigo = getPessoa();
        Pessoa pessoa = (Pessoa) DBSession.getOne("from Pessoa where codPessoa=" + codigo);
        if (pessoa == null) return;
        // Only active people led by this person block deactivation. Inactive former disciples do
        // not count.
        List<Object[]> discipulos = DBSession.sqlGet("select cod_pessoa from filadelfia.pessoa where cod_lider=" + codigo + " " + "and ativo=true");
        if (!discipulos.isEmpty()) {
            JOptionPane.showMessageDialog(this.getParent(), "Esta pessoa não pode ser desativada pois é discípuladora de outras pessoas.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Object[] options = {"Sim", "Não"};
        // showOptionDialog returns the index of the chosen button. "Sim" sits at index 0, which
        // equals YES_OPTION, so only Sim continues. "Não" (1) and closing the dialog (-1) do
        // nothing.
        if (JOptionPane.showOptionDialog(this, "Tem certeza que deseja desativar esta pessoa?", "Atenção", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION) {
            String motivo = "";
            // The loop asks again while the reason is empty. Cancel makes showInputDialog return
            // null, which leaves the person unchanged.
            while (motivo.isEmpty()) {
                motivo = JOptionPane.showInputDialog(
                        this,
                        "Digite o motivo pelo qual esta pessoa está sendo desativada:",
                        "Motivo da Desativação",
                        JOptionPane.PLAIN_MESSAGE);
                if (motivo == null) return;
            }
            pessoa.setMotivoDesativado(motivo);
            pessoa.setAtivo(false);
            DBSession.save(pessoa);
            // The refreshed query filters on ativo=true, so the person just deactivated disappears
            // from the table.
            updateTable();
        }
    }
    
    /**
     * Lists inactive non-members as "name - reason" and reactivates the one chosen. Clearing
     * motivo_desativado on restore resets the reason that remover stored.
     */
    private void restaurar() {
        ArrayList<Object[]> list = (ArrayList<Object[]>) DBSession.sqlGet(
                "select nome || ' - ' || coalesce(motivo_desativado,'') as nome, "
                + "cod_pessoa from filadelfia.pessoa "
                + "where ativo=false and not membro");
        Object[] options = new Object[list.size()];
        HashMap<Object, Integer> mapNomeCodigo = new HashMap<>();
        int i = 0;
        if ((list != null) && (!list.isEmpty())) {
            for (Object[] o : list) {
                // coalesce turns a missing reason into an empty string, so a person with no reason
                // shows as "Ana - " rather than the row coming back null.
                final String nomeOpcao = (String) o[0];
                // Each option is a new anonymous Object whose toString gives the label, and the
                // combo box displays that label. These objects keep Object's identity equals and
                // hashCode, so two people with the same label stay separate keys in mapNomeCodigo.
                options[i] = new Object() {
                    @Override
                    public String toString() {
                        return nomeOpcao;
                    }
                };
                mapNomeCodigo.put(options[i], (Integer)o[1]);
                i++;
            }            
            // Passing an options array makes showInputDialog show a combo box with the first entry
            // preselected. It returns the chosen object itself, or null on cancel.
            Object nome = JOptionPane.showInputDialog(
                    this,
                    "Escolha o membro que deseja restaurar:",
                    "Restaurar Membro",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (nome != null) {
                // The chosen object is mapped back to its cod_pessoa. The row is made active again
                // with an empty reason, so it reappears in the active search.
                DBSession.executeSql("update filadelfia.pessoa set ativo=true, "
                        + "motivo_desativado='' "
                        + "where cod_pessoa=" + mapNomeCodigo.get(nome));
                updateTable();
            }
        } else
            JOptionPane.showMessageDialog(this.getParent(), "Não há não-membros para serem restaurados.", "Erro", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Returns the cod_pessoa of the selected row as recorded by the row formatter, or null when no
     * row is selected. Callers check for null before using it.
     */
    public Integer getPessoa() {
        if (table.getSelectedRow() < 0)
            return null;
        return mapLinhaPessoa.get(table.getSelectedRow());
    }

    /**
     * Builds the search query by inlining the typed text into a PostgreSQL E'' literal.
     * Backslashes are doubled because E strings treat them as escapes, and single quotes are
     * doubled to end no literal early, so O'Brien becomes O''Brien. A % or _ typed by the user
     * keeps its LIKE wildcard meaning. An empty field matches every active non-member, sorted by
     * raw_text(nome).
     */
    private void updateTable() {
        String sql = "select p.nome, p.cod_pessoa "
                + "from filadelfia.pessoa p "
                + "where raw_text(p.nome) like raw_text(E'%" + textFieldNome.getText().replace("\\", "\\\\").replace("'", "''") + "%') "
                + "and p.ativo=true "
                + "and not membro "
                + "order by raw_text(p.nome);";
        // The map is cleared before the reload so that the formatter refills it from index 0 for
        // the new rows. Otherwise, a query with fewer rows would leave old indices pointing at
        // people who are no longer shown.
        mapLinhaPessoa.clear();
        ((QuasariaSQLTable) table).setSQL(sql, new Object[]{"Nome"});
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Variables">//GEN-BEGIN:variables
    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonBuscar;
    private javax.swing.JButton buttonEditar;
    protected javax.swing.JButton buttonFechar;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JButton buttonRestaurar;
    private javax.swing.JButton buttonSelecionar;
    private javax.swing.JButton buttonTornarMembro;
    private javax.swing.JLabel labelNome;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    /**
     * It holds a QuasariaSQLTable that is created in initComponents.
     */
    private javax.swing.JTable table;
    private javax.swing.JTextField textFieldNome;
    // End of variables declaration//GEN-END:variables

    private boolean modalResult;
    /**
     * Set by setSelecionar together with the Selecionar button's visibility.
     */
    private boolean selecionar;
    /**
     * True only while setup is running.
     */
    private boolean inserting;
    /**
     * Maps a table row index to that row's cod_pessoa. The row formatter writes it, updateTable
     * clears it before each reload, and getPessoa reads it.
     */
    private HashMap<Integer, Integer> mapLinhaPessoa = new HashMap<>();
    
}
