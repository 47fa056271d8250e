/*
 * A modal Swing dialog that searches active células by name, leader and cascading location, rede,
 * nação and weekday filters, lists the matches in a SQL-backed table, and lets the user select,
 * add, edit, deactivate, restore or promote a célula to nação. The cidade→bairro→vila and
 * rede→nação combos are chained through query placeholders, and the shared inserting flag stops
 * programmatic selections from re-entering that cascade. updateTable builds one query from the
 * current filters; the table's row formatter records each row's cod_celula in mapLinhaCelula,
 * which getCelula and the row actions read back by selected row. getModalResult turns true only
 * through the Selecionar path.
 */
package interfaces;

import controles.CadastroCelula;

import entidades.Celula;
import entidades.DBSession;
import entidades.DiaSemana;
import entidades.Nacao;
import entidades.Rede;

import icp.Acesso;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Formulário para busca de células.
 */
public class FormBuscaCelula extends javax.swing.JDialog {

    /**
     * Cria o formulário de busca de células.
     *
     * @param parent
     */
    public FormBuscaCelula(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so showing it blocks input to the owner frame until
        // the dialog is closed.
        super(parent, true);

        // initComponents must run before setup, because setup fills, selects and locks the combos,
        // buttons and table created here.
        initComponents();
        setup();

        // This is set after setup and the field starts false anyway; only okAction sets it true,
        // so Fechar or the window close button always report no selection.
        modalResult = false;
    }

    /**
     * Inicializa os objetos na tela.
     */
    private void initComponents() {
        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        scrollPaneTable = new javax.swing.JScrollPane();
        table = new icp.QuasariaSQLTable();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        labelDiaSemana = new javax.swing.JLabel();
        // Each QuasariaSQLComboBox receives a query that selects a code column followed by a name
        // column; updateTable later reads the selected entry's key through getSelectedItemKey.
        comboBoxDiaSemana = new icp.QuasariaSQLComboBox("select cod_dia_semana, nome "
                + "from filadelfia.dia_semana order by cod_dia_semana");
        labelBairro = new javax.swing.JLabel();
        // The $cod_cidade$ placeholder starts null and is bound to the chosen cidade by
        // comboBoxCidadeItemStateChanged, which makes the bairro list depend on the cidade.
        comboBoxBairro = new icp.QuasariaSQLComboBox(
                "select cod_bairro, nome "
                + "from filadelfia.bairro "
                + "where cod_cidade=$cod_cidade$ "
                + "order by raw_text(nome)",
                (new Object[][]{{"$cod_cidade$", null}}));
        // A rede's display name comes from its own célula row, joined on cod_celula equal to
        // cod_rede, and only redes whose célula passes icp.is_ativa are offered.
        comboBoxRede = new icp.QuasariaSQLComboBox(
                "select r.cod_rede, c.nome "
                + "from icp.rede r "
                + "join icp.celula c on (c.cod_celula=r.cod_rede) "
                + "where icp.is_ativa(c.cod_celula) "
                + "order by raw_text(c.nome) ");
        // Nação entries read "leader name - célula name" and are limited to the rede bound to
        // $cod_rede$, which is set either by comboBoxRedeItemStateChanged or directly in setup.
        comboBoxNacao = new icp.QuasariaSQLComboBox(
                "select n.cod_nacao, l.nome || ' - ' || c.nome as nome "
                + "from icp.nacao n "
                + "join icp.celula c on (c.cod_celula=n.cod_nacao) "
                + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                + "where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) "
                + "order by raw_text(l.nome || ' - ' || c.nome) ",
                (new Object[][]{{"$cod_rede$", null}}));
        labelLider = new javax.swing.JLabel();
        textFieldLider = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        buttonSelecionar = new javax.swing.JButton();
        buttonAdicionar = new javax.swing.JButton();
        buttonEditar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        buttonRestaurar = new javax.swing.JButton();
        buttonNacao = new javax.swing.JButton();
        buttonFechar = new javax.swing.JButton();
        labelCidade = new javax.swing.JLabel();
        // The cidade list holds only rows with uf 'PR', ordered by raw_text(nome) like the other
        // combos.
        comboBoxCidade = new icp.QuasariaSQLComboBox(
                "select cod_cidade, nome "
                + "from filadelfia.cidade where uf='PR' "
                + "order by raw_text(nome)");
        labelVila = new javax.swing.JLabel();
        // The $cod_bairro$ placeholder is bound from comboBoxBairro, and
        // comboBoxCidadeItemStateChanged resets it to null so vilas never stay tied to a bairro
        // from a previous cidade.
        comboBoxVila = new icp.QuasariaSQLComboBox(
                "select cod_vila, nome "
                + "from icp.vila "
                + "where cod_bairro=$cod_bairro$ "
                + "order by raw_text(nome)",
                (new Object[][]{{"$cod_bairro$", null}}));
        buttonBuscar = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE together with the windowClosing listener below means a frame close also
        // passes through close() and the overridden dispose().
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Célula");
        setMinimumSize(new java.awt.Dimension(915, 350));
        // Routing windowClosing to close() gives the title-bar close the same cleanup as Fechar,
        // and since it does not touch modalResult it counts as a cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        labelNome.setText("Nome:");

        table.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "Nome", "Líder", "Célula Mãe", "Nação", "Rede", "Dia da Semana", "Horário", "Bairro", "Endereço"
                }) {
                    boolean[] canEdit = new boolean[]{
                        false, false, false, false, false, false, false, false, false
                    };

                    // Every entry in canEdit is false, so no cell of the results can be edited in
                    // place; rows can only be selected.
                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return canEdit[columnIndex];
                    }
                });
        // The table sits in a scroll pane so long result lists scroll instead of growing the
        // dialog.
        scrollPaneTable.setViewportView(table);

        labelRede.setText("Rede:");

        labelNacao.setText("Nação:");

        labelDiaSemana.setText("Dia da Semana:");

        comboBoxDiaSemana.setLightWeightPopupEnabled(false);

        labelBairro.setText("Bairro:");

        // Choosing a bairro rebinds the vila list; see comboBoxBairroItemStateChanged.
        comboBoxBairro.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        // Choosing a rede rebinds the nação list; see comboBoxRedeItemStateChanged.
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelLider.setText("Líder:");

        // FlowLayout centres the action buttons with a 10-pixel horizontal gap and no vertical
        // gap.
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 0));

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
        // The button reads Desativar because remover() inserts a deactivation record in
        // icp.celula_historico; it does not delete the célula.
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

        buttonNacao.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/nacao-icon.png"))); // NOI18N
        buttonNacao.setText("Nação");
        buttonNacao.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonNacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonNacaoActionPerformed(evt);
            }
        });
        panelButtons.add(buttonNacao);

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        labelCidade.setText("Cidade:");

        // Choosing a cidade rebinds bairro and clears vila; see comboBoxCidadeItemStateChanged.
        comboBoxCidade.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelVila.setText("Vila:");

        buttonBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png"))); // NOI18N
        buttonBuscar.setText("Buscar");
        buttonBuscar.setPreferredSize(new java.awt.Dimension(85, 23));
        buttonBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarActionPerformed(evt);
            }
        });

        // GroupLayout places the four filter rows on top, the results table in the middle and the
        // button bar at the bottom; only the scroll pane grows vertically (Short.MAX_VALUE), so
        // enlarging the dialog enlarges the result area.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPaneTable, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 892, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 892, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelVila, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelCidade, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                            .addComponent(comboBoxRede, 0, 390, Short.MAX_VALUE)
                            .addComponent(comboBoxCidade, 0, 390, Short.MAX_VALUE)
                            .addComponent(comboBoxVila, 0, 390, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(labelBairro, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelLider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelNacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(comboBoxNacao, 0, 419, Short.MAX_VALUE)
                                    .addComponent(comboBoxBairro, 0, 419, Short.MAX_VALUE)
                                    .addComponent(textFieldLider, javax.swing.GroupLayout.DEFAULT_SIZE, 419, Short.MAX_VALUE)))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(labelDiaSemana)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboBoxDiaSemana, javax.swing.GroupLayout.PREFERRED_SIZE, 228, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(buttonBuscar, javax.swing.GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelLider)
                    .addComponent(textFieldLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(labelNacao)
                        .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(labelRede)
                        .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCidade)
                    .addComponent(comboBoxCidade, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelBairro)
                    .addComponent(comboBoxBairro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDiaSemana)
                    .addComponent(comboBoxDiaSemana, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelVila)
                    .addComponent(comboBoxVila, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(scrollPaneTable, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Centres a 920x380 dialog on the screen: on a 1920x1080 screen x is (1920-920)/2 = 500
        // and y is (1080-380)/2 = 350.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 920) / 2, (screenSize.height - 380) / 2, 920, 380);
    }

    private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonFecharActionPerformed
        // Fechar is a cancel path and leaves modalResult as it is.
        cancelAction();
    }//GEN-LAST:event_buttonFecharActionPerformed

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAdicionarActionPerformed
        cadastrar();
    }//GEN-LAST:event_buttonAdicionarActionPerformed

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonEditarActionPerformed
        editar();
    }//GEN-LAST:event_buttonEditarActionPerformed

    private void buttonSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSelecionarActionPerformed
        // Selecionar goes through okAction, the only method that sets modalResult to true.
        okAction();
    }//GEN-LAST:event_buttonSelecionarActionPerformed

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        remover();
    }//GEN-LAST:event_buttonRemoverActionPerformed

    private void buttonRestaurarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRestaurarActionPerformed
        restaurar();
    }//GEN-LAST:event_buttonRestaurarActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Window close gets the same cleanup as Fechar, without setting modalResult.
        close();
    }//GEN-LAST:event_formWindowClosing

    private void buttonNacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonNacaoActionPerformed
        tornarNacao();
    }//GEN-LAST:event_buttonNacaoActionPerformed

    private void buttonBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarActionPerformed
        // Buscar and the ENTER binding from setup both call updateTable, so results refresh only
        // on request and not on every filter change.
        updateTable();
    }//GEN-LAST:event_buttonBuscarActionPerformed

    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxRedeItemStateChanged
        // Reacts only to SELECTED events, because a selection change also fires DESELECTED for the
        // old item, and skips them while inserting is set so selections made by setup or by
        // another handler do not cascade.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            // Raising the flag first keeps the selection changes below from re-entering any of the
            // three cascade handlers.
            inserting = true;
            ((icp.QuasariaSQLComboBox) comboBoxNacao).setParameter(
                    "$cod_rede$",
                    ((icp.QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey());

            // After the nação query is rebound, a catch-all "Todas" entry is added and selected,
            // so a new rede never keeps a nação from the old one; comboBoxNacao has no listener,
            // so this selection triggers nothing further.
            comboBoxNacao.addItem("Todas");
            comboBoxNacao.setSelectedItem("Todas");

            // The flag is cleared only at the end, after every programmatic selection has fired
            // its events.
            inserting = false;
        }
    }//GEN-LAST:event_comboBoxRedeItemStateChanged

    private void comboBoxCidadeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxCidadeItemStateChanged
        // Same guard as the rede handler: only SELECTED events, and none raised while inserting is
        // true.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            inserting = true;
            ((icp.QuasariaSQLComboBox) comboBoxBairro).setParameter(
                    "$cod_cidade$",
                    ((icp.QuasariaSQLComboBox) comboBoxCidade).getSelectedItemKey());

            comboBoxBairro.addItem("Todos");
            comboBoxBairro.setSelectedItem("Todos");

            ((icp.QuasariaSQLComboBox) comboBoxVila).setParameter("$cod_bairro$", null);
            comboBoxVila.addItem("Todas");
            comboBoxVila.setSelectedItem("Todas");
            inserting = false;
        }
    }//GEN-LAST:event_comboBoxCidadeItemStateChanged

    private void comboBoxBairroItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxBairroItemStateChanged
        // Only a user's bairro choice gets here; selections made by the cidade handler or setup
        // are filtered out by inserting.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            inserting = true;
            ((icp.QuasariaSQLComboBox) comboBoxVila).setParameter(
                    "$cod_bairro$",
                    ((icp.QuasariaSQLComboBox) comboBoxBairro).getSelectedItemKey());

            // The vila list rebound to the new bairro starts on "Todas", so no vila from another
            // bairro stays selected.
            comboBoxVila.addItem("Todas");
            comboBoxVila.setSelectedItem("Todas");
            inserting = false;
        }
    }//GEN-LAST:event_comboBoxBairroItemStateChanged

    /**
     * Verifica os dados na tela.
     *
     * @return true se os dados estão certos, false caso contrário.
     */
    private boolean verificaDados() {
        return true;
    }

    /**
     * Returna o resutado do ModalResult.
     *
     * @return o resultado do ModalResult.
     */
    public boolean getModalResult() {
        // Meant to be read once the modal dialog has closed; it is true only if the user left
        // through Selecionar.
        return modalResult;
    }

    /**
     * Define se o botão selecionar deve estar visível.
     *
     * @param selecionar
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;

        // Hiding Selecionar leaves Fechar and the window close button as the only exits, and both
        // leave modalResult false.
        buttonSelecionar.setVisible(selecionar);
    }

    /**
     * Configuração dos objetos na tela.
     */
    public void setup() {
        @SuppressWarnings("unchecked")
        ArrayList<DiaSemana> listDiaSemana = (ArrayList) DBSession.get("from DiaSemana");

        // inserting stays true for the whole of setup, so the initial catch-all selections and the
        // access-based key selections below do not run the cascade handlers.
        inserting = true;

        comboBoxCidade.addItem("Todas");
        comboBoxCidade.setSelectedItem("Todas");

        comboBoxBairro.addItem("Todos");
        comboBoxBairro.setSelectedItem("Todos");

        comboBoxVila.addItem("Todas");
        comboBoxVila.setSelectedItem("Todas");

        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");

        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");

        comboBoxDiaSemana.addItem("Todos");
        comboBoxDiaSemana.setSelectedItem("Todos");

        // With an access célula, the filters are pinned to its scope: its rede is selected and
        // locked, and, if it also has a nação, that nação is selected and locked as well.
        if (Acesso.getCelulaAcesso() != null) {
            // Reloads the access célula as a Celula entity so its getCodRede and getCodNacao
            // values are available.
            Celula acesso = (Celula) DBSession.getOne(
                    "from Celula where codCelula=" + Acesso.getCelulaAcesso().getCodCelula());
            if (acesso.getCodRede() != null) {
                ((icp.QuasariaSQLComboBox) comboBoxRede).setSelectedItemKey(acesso.getCodRede());
                comboBoxRede.setEnabled(false);

                // The nação query is bound by hand here because the rede selection above does not
                // reach comboBoxRedeItemStateChanged while inserting is true; without it
                // $cod_rede$ would stay null when the nação key is selected.
                if (acesso.getCodNacao() != null) {
                    ((icp.QuasariaSQLComboBox) comboBoxNacao).setParameter("$cod_rede$", acesso.getCodRede());
                    ((icp.QuasariaSQLComboBox) comboBoxNacao).setSelectedItemKey(acesso.getCodNacao());
                    comboBoxNacao.setEnabled(false);
                }
            }
        }

        // Add and Edit follow the cadastro permission, and Deactivate and Restore follow the
        // remoção permission; setMostraTodas can later override all four.
        buttonAdicionar.setVisible(Acesso.getCadastroCelula());
        buttonEditar.setVisible(Acesso.getCadastroCelula());
        buttonRemover.setVisible(Acesso.getRemocaoCelula());
        buttonRestaurar.setVisible(Acesso.getRemocaoCelula());

        ((icp.QuasariaSQLTable) table).setRowFormatter(new icp.QuasariaSQLTable.RowFormatter() {
            @Override
            public Object[] format(Object[] row, int index) {
                // The query in updateTable returns 13 columns; the first 12 are copied for display
                // and the 13th, cod_celula, is kept out of the view.
                Object[] newRow = new Object[12];

                newRow[0] = row[0];
                newRow[1] = row[1];
                newRow[2] = row[2];
                newRow[3] = row[3];
                newRow[4] = row[4];
                newRow[5] = row[5];
                newRow[6] = row[6];
                newRow[7] = row[7];
                newRow[8] = row[8];
                newRow[9] = row[9];
                newRow[10] = row[10];
                newRow[11] = row[11];

                // Records which célula sits at each result row, so getCelula can turn a selected
                // row back into a code; for example, a third row (index 2) with cod_celula 57
                // stores 2→57.
                mapLinhaCelula.put(index, (Integer) row[12]);

                return newRow;
            }
        });

        // WHEN_IN_FOCUSED_WINDOW makes ENTER run the search from whichever component inside the
        // dialog has focus, such as the name or leader text field.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();

        if (inputMap != null && actionMap != null) {

            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "updateTable");
            actionMap.put("updateTable", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateTable();
                }
            });
        }

        // Clearing the flag hands later combo changes back to the user-driven cascade.
        inserting = false;
    }

    /**
     * ActionPerformed do botão de selecionar.
     */
    private void okAction() {
        // verificaDados decides whether the dialog may close with a positive result; modalResult
        // is set before close so it is already true when the modal call returns.
        if (verificaDados()) {
            modalResult = true;
            close();
        }
    }

    /**
     * ActionPerformed do botão de cancelar.
     */
    private void cancelAction() {
        // Hiding comes before close, so the dialog disappears even before dispose runs;
        // modalResult keeps its false value.
        setVisible(false);
        close();
    }

    /**
     * Fecha o formulário, realizando a limpeza do form.
     */
    private void close() {
        // dispose goes through the override below, which also calls FormPrincipal.stopLoading.
        dispose();
        setVisible(false);

        System.gc();
    }

    /**
     * Realiza o cadastro de uma nova célula.
     */
    private void cadastrar() {
        // The result list is refreshed only when cadastrarCelula reports success, so a cancelled
        // registration keeps the current rows and selection.
        if (CadastroCelula.cadastrarCelula((Frame) getOwner())) {
            updateTable();
        }
    }

    /**
     * Atualiza os dados na tabela.
     */
    private void updateTable() {
        // Each key comes from the combo's current entry; a null key, for example from a catch-all
        // entry, adds no condition to the query below.
        final Integer codRede = (Integer) ((icp.QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey();
        final Integer codNacao = (Integer) ((icp.QuasariaSQLComboBox) comboBoxNacao).getSelectedItemKey();
        final Integer codVila = (Integer) ((icp.QuasariaSQLComboBox) comboBoxVila).getSelectedItemKey();
        final Integer codBairro = (Integer) ((icp.QuasariaSQLComboBox) comboBoxBairro).getSelectedItemKey();
        final Integer codCidade = (Integer) ((icp.QuasariaSQLComboBox) comboBoxCidade).getSelectedItemKey();
        final Integer codDiaSemana = (Integer) ((icp.QuasariaSQLComboBox) comboBoxDiaSemana).getSelectedItemKey();

        String sql = "select c.nome celula, p.nome lider, r.nome rede, ln.nome || ' - ' || n.nome nacao, "
                + "m.nome celula_mae, "
                + "coalesce(lg.nome,'')  || coalesce(' '||c.endereco,'')  || coalesce(', '||c.numero,'') || coalesce(', '||c.complemento,'') endereco, "
                + "c.referencia, "
                + "v.nome vila, "
                + "b.nome bairro, "
                + "cid.nome cidade, "
                + "ds.nome dia_semana, "
                + "c.hora, "
                + "c.cod_celula "
                + "from icp.celula c "
                + "join filadelfia.pessoa p on (p.cod_pessoa=c.cod_lider) "
                + "join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                + "left outer join icp.celula r on (r.cod_celula=cnr.cod_rede) "
                + "left outer join icp.celula n on (n.cod_celula=cnr.cod_nacao) "
                + "left outer join icp.celula m on (m.cod_celula=c.cod_super) "
                + "left outer join filadelfia.pessoa ln on (ln.cod_pessoa=n.cod_lider) "
                + "join icp.vila v on (v.cod_vila=c.cod_vila) "
                + "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) "
                + "join filadelfia.cidade cid on (cid.cod_cidade=b.cod_cidade) "
                + "join filadelfia.dia_semana ds on (ds.cod_dia_semana=c.cod_dia_semana) "
                + "join icp.logradouro lg on (lg.cod_logradouro=c.cod_logradouro) "
                + "where raw_text(c.nome) like raw_text('%" + textFieldNome.getText().replace("'", "''") + "%') "
                + "and raw_text(p.nome) like raw_text('%" + textFieldLider.getText().replace("'", "''") + "%') "
                + (codRede != null ? "and r.cod_celula=" + codRede + " " : "")
                + (codNacao != null ? "and n.cod_celula=" + codNacao + " " : "")
                + (codCidade != null ? "and cid.cod_cidade=" + codCidade + " " : "")
                + (codBairro != null ? "and b.cod_bairro=" + codBairro + " " : "")
                + (codVila != null ? "and v.cod_vila=" + codVila + " " : "")
                + (codDiaSemana != null ? "and ds.cod_dia_semana=" + codDiaSemana + " " : "")
                + (todos ? "" : "and (cnr.cod_rede is null or cnr.cod_celula!= cnr.cod_rede) ")
                + (todos ? "" : "and (cnr.cod_nacao is null or cnr.cod_celula!= cnr.cod_nacao) ") // Desconsiderar Nações
                + "and icp.is_ativa(c.cod_celula) "
                + "order by raw_text(c.nome);";

        // The map is emptied before setSQL reloads the table, so row indexes from an earlier
        // search cannot point at stale células; the 12 headers match the 12 columns the row
        // formatter keeps.
        mapLinhaCelula.clear();

        ((icp.QuasariaSQLTable) table).setSQL(
                sql,
                (new Object[]{"Célula", "Líder", "Rede", "Nação", "Célula Mãe", "Endereço",
                    "Ponto de Referência", "Vila", "Bairro", "Cidade", "Dia da Semana", "Horário"}));
    }

    /**
     * Retorna o código da célula selecionada.
     *
     * @return O código da célula selecionada.
     */
    public Integer getCelula() {
        // getSelectedRow returns -1 when no row is selected, so this returns null and the row
        // actions do nothing.
        if (table.getSelectedRow() < 0) {
            return null;
        }

        // Looks up the code recorded by the row formatter for that row index during the last
        // search.
        return mapLinhaCelula.get(table.getSelectedRow());
    }

    /**
     * ActionPerformed do botão editar.
     */
    private void editar() {
        final Integer codCelula = getCelula();

        if (codCelula == null) {
            return;
        }

        // Opens the editor for the selected célula and refreshes the list only if editarCelula
        // reports success.
        if (CadastroCelula.editarCelula((Frame) getOwner(), codCelula)) {
            updateTable();
        }
    }

    /**
     * ActionPerformed do botão remover.
     */
    private void remover() {
        // Nothing happens when no row is selected.
        final Integer codCelula = getCelula();

        if (codCelula == null) {
            return;
        }

        // The entity is loaded only to take its code for the history insert below.
        final Celula celula = (Celula) DBSession.getOne("from Celula where codCelula=" + codCelula);

        // Refuses to deactivate a célula while any active célula still has it as cod_super, so no
        // active célula is left under an inactive parent.
        if (!DBSession.sqlGet("select cod_celula from icp.celula "
                + "where cod_super=" + codCelula + " "
                + "and icp.is_ativa(cod_celula)").isEmpty()) {
            JOptionPane.showMessageDialog(getParent(),
                    "Esta célula não pode ser desativada, pois existem células vinculadas à ela.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        final Object[] options = {"Sim", "Não"};
        // With DEFAULT_OPTION and custom options, showOptionDialog returns the index of the chosen
        // button: "Sim" is index 0, equal to YES_OPTION, and "Não" is 1; closing the dialog gives
        // CLOSED_OPTION (-1), so only "Sim" passes.
        int n = JOptionPane.showOptionDialog(
                this,
                "Tem certeza que deseja desativar esta célula?",
                "Atenção",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
        if (n == JOptionPane.YES_OPTION) {
            String motivo = "";

            // Keeps asking while the reason is empty: pressing OK on a blank field shows the
            // prompt again, and Cancel returns null and ends the loop.
            while (motivo != null && motivo.isEmpty()) {
                motivo = JOptionPane.showInputDialog(this,
                        "Digite o motivo pelo qual esta célula está sendo desativada:",
                        "Motivo da Desativação",
                        JOptionPane.PLAIN_MESSAGE);
            }

            // A cancelled reason prompt aborts the deactivation without writing anything.
            if (motivo == null) {
                return;
            }

            String sql = "";
            // Deactivation appends a history row (code, current timestamp, false, reason) instead
            // of removing the célula; restaurar appends the same kind of row with true.
            sql += "insert into icp.celula_historico values(" + celula.getCodCelula() + ", "
                    + "current_timestamp, false, '" + motivo.replace("'", "''") + "');";
            DBSession.executeSql(sql);

            // The refresh drops the célula from the list, since updateTable shows only células
            // that pass icp.is_ativa.
            updateTable();
        }
    }

    /**
     * ActionPerformed do botão restaurar.
     */
    private void restaurar() {
        // The current rede and nação filters also narrow the list of restorable células.
        final Integer codRede = (Integer) ((icp.QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey();
        final Integer codNacao = (Integer) ((icp.QuasariaSQLComboBox) comboBoxNacao).getSelectedItemKey();

        // Lists inactive células that are not themselves a rede or nação, each labelled with its
        // name and the reason from its last situation; with no reason, coalesce gives an empty
        // string, for example "Name - ".
        @SuppressWarnings("unchecked")
        ArrayList<Object[]> list = (ArrayList) DBSession.sqlGet(
                "select c.nome || ' - ' || coalesce((select motivo from icp.get_last_situation(c.cod_celula)),'') as nome, c.cod_celula "
                + "from icp.celula c "
                + "join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                + "where icp.is_ativa(c.cod_celula)=false "
                + "and (cnr.cod_nacao is null or cnr.cod_celula!=cnr.cod_nacao) "
                + "and (cnr.cod_rede is null or cnr.cod_celula!=cnr.cod_rede) "
                + (codRede != null ? "and cnr.cod_rede=" + codRede + " " : "")
                + (codNacao != null ? "and cnr.cod_nacao=" + codNacao + " " : "")
                + "order by raw_text(nome)");

        // Each option is a fresh object whose toString shows its label, and the map is keyed by
        // those objects, so two células with identical labels still map to their own codes.
        HashMap<Object, Integer> mapNomeCodigo = new HashMap<>();
        Object[] options = new Object[list.size()];

        int i = 0;
        for (Object[] array : list) {
            final String nomeOpcao = (String) array[0];
            options[i] = new Object() {
                @Override
                public String toString() {
                    return nomeOpcao;
                }
            };
            mapNomeCodigo.put(options[i], (Integer) array[1]);
            i++;
        }

        // The empty case returns before the dialog, since options[0] below needs at least one
        // option.
        if (list.isEmpty()) {
            JOptionPane.showMessageDialog(getParent(),
                    "Não existe nenhuma célula para ser restaurada.",
                    "Atenção",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // showInputDialog with an options array shows a selection list and returns the chosen
        // option object, or null if the user cancels.
        Object nome = JOptionPane.showInputDialog(this,
                "Escolha a célula que deseja restaurar:",
                "Restaurar Célula",
                JOptionPane.PLAIN_MESSAGE,
                null,
                options,
                options[0]);

        if (nome != null) {
            String sql = "";
            // Restoring appends a history row with true and the fixed reason 'Restaurado', the
            // counterpart of the deactivation record.
            sql += "insert into icp.celula_historico values(" + mapNomeCodigo.get(nome) + ", "
                    + "current_timestamp, true, 'Restaurado');";
            DBSession.executeSql(sql);

            updateTable();
        }
    }

    /**
     * Transforma a célula selecionada em uma nação.
     */
    private void tornarNacao() {
        // Promotion works on the selected row; with no selection nothing happens.
        final Integer codCelula = getCelula();

        if (codCelula == null) {
            return;
        }

        final Object[] options = {"Sim", "Não"};
        int n = JOptionPane.showOptionDialog(
                this,
                "Tem certeza que deseja tornar esta cálula uma nação?",
                "Atenção",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);

        // "Sim" is option index 0, which equals YES_OPTION, as in remover.
        if (n == JOptionPane.YES_OPTION) {
            // Both statements go in one executeSql call: the célula gets a row in icp.nacao with
            // its other two columns null, and its cod_super is set to the value icp.get_rede
            // returns for it.
            DBSession.executeSql("insert into icp.nacao values(" + codCelula + ", null, null);\n"
                    + "update icp.celula set cod_super=icp.get_rede(" + codCelula + ") where cod_celula=" + codCelula + ";");

            updateTable();
        }
    }

    /**
     * Coloca um filtro para pesquisa no código passado.
     *
     * @param codCelula
     */
    public void setFiltro(Integer codCelula) {
        // A null code leaves all filters unchanged.
        if (codCelula != null) {
            final Celula celula = (Celula) DBSession.getOne("from Celula where codCelula=" + codCelula);

            // For a Nacao, rede is selected before nação: if selecting the rede reaches
            // comboBoxRedeItemStateChanged, that handler rebinds the nação list and selects
            // "Todas", so setting the nação afterwards keeps it; both combos are then locked.
            if (celula instanceof Nacao) {
                ((icp.QuasariaSQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
                ((icp.QuasariaSQLComboBox) comboBoxNacao).setSelectedItemKey(codCelula);
                comboBoxNacao.setEnabled(false);
            }
            // For a Rede, only the rede filter is pinned and locked, and the nação combo stays
            // free within that rede.
            if (celula instanceof Rede) {
                ((icp.QuasariaSQLComboBox) comboBoxRede).setSelectedItemKey(codCelula);
                comboBoxRede.setEnabled(false);
            }
        }
    }

    /**
     * Define se todas as células devem ser mostradas.
     *
     * @param todos
     */
    public void setMostraTodas(boolean todos) {
        // Read by updateTable: when true, rows for células that are their own rede or nação are no
        // longer filtered out.
        this.todos = todos;

        // When it is called after setup, these calls replace the Acesso-based visibility set
        // there: true hides all five row-action buttons, and false shows all five.
        buttonAdicionar.setVisible(!todos);
        buttonEditar.setVisible(!todos);
        buttonRemover.setVisible(!todos);
        buttonRestaurar.setVisible(!todos);
        buttonNacao.setVisible(!todos);
    }

    @Override
    public void dispose() {
        // Every dispose, whether from close(), Fechar or the window close button, first calls
        // FormPrincipal.stopLoading and then lets JDialog release the window.
        FormPrincipal.stopLoading();
        super.dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonBuscar;
    private javax.swing.JButton buttonEditar;
    protected javax.swing.JButton buttonFechar;
    private javax.swing.JButton buttonNacao;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JButton buttonRestaurar;
    private javax.swing.JButton buttonSelecionar;
    private javax.swing.JComboBox comboBoxBairro;
    private javax.swing.JComboBox comboBoxCidade;
    private javax.swing.JComboBox comboBoxDiaSemana;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JComboBox comboBoxVila;
    private javax.swing.JLabel labelBairro;
    private javax.swing.JLabel labelCidade;
    private javax.swing.JLabel labelDiaSemana;
    private javax.swing.JLabel labelLider;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelNome;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelVila;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneTable;
    private javax.swing.JTable table;
    private javax.swing.JTextField textFieldLider;
    private javax.swing.JTextField textFieldNome;
    // End of variables declaration//GEN-END:variables

    /**
     * Variavel de resulado do ModalResult.
     */
    private boolean modalResult;

    /**
     * Indica se o botão selecionar deve ser mostrado ou não.
     */
    private boolean selecionar;

    /**
     * Indica se os itens da combo estão sendo inseridos.
     */
    private boolean inserting;

    /**
     * Indica se todas as células devem ser mostradas.
     */
    private boolean todos = false;

    /**
     * Um HashMap que guarda os códigos das células mapeados pela linha do código.
     */
    private HashMap<Integer, Integer> mapLinhaCelula = new HashMap<>();
}
