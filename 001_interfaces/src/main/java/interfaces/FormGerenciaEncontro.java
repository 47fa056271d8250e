/*
 * Shows and manages the people registered in one encontro inside a modal dialog. The constructor
 * loads the Encontro row and builds the Swing widgets, then setup fills a read-only header field
 * and a QuasariaSQLTable from SQL keyed on that encontro's code. As each row is formatted, three
 * maps are filled that tie table rows and display names to cod_pessoa, and the add, edit, remove
 * and participants actions read them to find which person a selection or a checkbox list refers
 * to. Every action that writes to the database ends with updateTable, which empties the maps
 * before reloading so they are rebuilt from the fresh result, while the print buttons pass the
 * encontro code to Relatorio.
 */
package interfaces;

import controles.CadastroEncontro;
import controles.Relatorio;

import entidades.DBSession;
import entidades.Encontro;
import entidades.Pessoa;
import entidades.PessoaEncontro;

import icp.QuasariaSQLTable;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FormGerenciaEncontro extends javax.swing.JDialog {

    /**
     * The order of steps matters: initComponents must create the table before setup installs its
     * row formatter, and encontro must be loaded before setup because both queries in setup append
     * its code to the SQL text.
     */
    public FormGerenciaEncontro(java.awt.Frame parent, Integer codEncontro) {
        super(parent, true);
        initComponents();
        encontro = (Encontro) DBSession.getOne("from Encontro where codEncontro=" + codEncontro);
        setup();
        // modalResult starts false and only okAction sets it to true, so a caller that closes the
        // dialog through Fechar reads false from getModalResult.
        modalResult = false;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        panelButtons2 = new javax.swing.JPanel();
        buttonImprimirInscricoes = new javax.swing.JButton();
        buttonImprimirEncontristas = new javax.swing.JButton();
        buttonRelatorioFinanceiro = new javax.swing.JButton();
        labelEncontro = new javax.swing.JLabel();
        textFieldEncontro = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new QuasariaSQLTable();
        panelButtons1 = new javax.swing.JPanel();
        buttonAdicionar1 = new javax.swing.JButton();
        buttonEditar1 = new javax.swing.JButton();
        buttonRemover1 = new javax.swing.JButton();
        buttonParticipantes1 = new javax.swing.JButton();
        buttonCancelar1 = new javax.swing.JButton();
        panelButtons3 = new javax.swing.JPanel();
        buttonImprimirEtiquetas = new javax.swing.JButton();
        buttonImprimirEtiquetasApoio = new javax.swing.JButton();
        buttonImprimirEncontristasParticipantes = new javax.swing.JButton();

        // The window close box disposes the dialog, while the Fechar button only hides it through
        // cancelAction.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gerenciar Encontro");
        setMinimumSize(new java.awt.Dimension(740, 310));

        panelButtons2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonImprimirInscricoes.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonImprimirInscricoes.setText("Imprimir Inscrições");
        buttonImprimirInscricoes.setPreferredSize(new java.awt.Dimension(180, 23));
        buttonImprimirInscricoes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonImprimirInscricoesActionPerformed(evt);
            }
        });
        panelButtons2.add(buttonImprimirInscricoes);

        buttonImprimirEncontristas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonImprimirEncontristas.setText("Relatório de Encontristas");
        buttonImprimirEncontristas.setPreferredSize(new java.awt.Dimension(220, 23));
        buttonImprimirEncontristas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonImprimirEncontristasActionPerformed(evt);
            }
        });
        panelButtons2.add(buttonImprimirEncontristas);

        buttonRelatorioFinanceiro.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonRelatorioFinanceiro.setText("Relatório Financeiro");
        buttonRelatorioFinanceiro.setPreferredSize(new java.awt.Dimension(170, 23));
        buttonRelatorioFinanceiro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRelatorioFinanceiroActionPerformed(evt);
            }
        });
        panelButtons2.add(buttonRelatorioFinanceiro);

        labelEncontro.setText("Encontro:");

        textFieldEncontro.setEditable(false);

        // The seven headers match, in order, the seven values the row formatter returns. No cell
        // is editable, so every change to a registration goes through the buttons and the dialogs
        // they open.
        table.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "Nome", "Célula - Líder", "Telefone", "Pago", "Quarto", "Cama", "Participou"
                }
        ) {
            boolean[] canEdit = new boolean [] {
                    false, false, false, false, false, false, false
                };
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(table);

        panelButtons1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonAdicionar1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png"))); // NOI18N
        buttonAdicionar1.setText("Adicionar");
        buttonAdicionar1.setToolTipText("");
        buttonAdicionar1.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonAdicionar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtons1.add(buttonAdicionar1);

        buttonEditar1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/editar-icon.png"))); // NOI18N
        buttonEditar1.setText("Editar");
        buttonEditar1.setToolTipText("");
        buttonEditar1.setPreferredSize(new java.awt.Dimension(100, 23));
        buttonEditar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtons1.add(buttonEditar1);

        buttonRemover1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png"))); // NOI18N
        buttonRemover1.setText("Remover ");
        buttonRemover1.setToolTipText("");
        buttonRemover1.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonRemover1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons1.add(buttonRemover1);

        buttonParticipantes1.setText("Participantes");
        buttonParticipantes1.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonParticipantes1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonParticipantes1ActionPerformed(evt);
            }
        });
        panelButtons1.add(buttonParticipantes1);

        buttonCancelar1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonCancelar1.setText("Fechar");
        buttonCancelar1.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonCancelar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons1.add(buttonCancelar1);

        panelButtons3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonImprimirEtiquetas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonImprimirEtiquetas.setText("Imprimir Etiquetas");
        buttonImprimirEtiquetas.setPreferredSize(new java.awt.Dimension(170, 23));
        buttonImprimirEtiquetas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonImprimirEtiquetasActionPerformed(evt);
            }
        });
        panelButtons3.add(buttonImprimirEtiquetas);

        buttonImprimirEtiquetasApoio.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonImprimirEtiquetasApoio.setText("Imprimir Etiquetas do Apoio");
        buttonImprimirEtiquetasApoio.setPreferredSize(new java.awt.Dimension(230, 23));
        buttonImprimirEtiquetasApoio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonImprimirEtiquetasApoioActionPerformed(evt);
            }
        });
        panelButtons3.add(buttonImprimirEtiquetasApoio);

        buttonImprimirEncontristasParticipantes.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonImprimirEncontristasParticipantes.setText("Relatório de Encontristas Participantes");
        buttonImprimirEncontristasParticipantes.setPreferredSize(new java.awt.Dimension(250, 23));
        buttonImprimirEncontristasParticipantes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonImprimirEncontristasParticipantesActionPerformed(evt);
            }
        });
        panelButtons3.add(buttonImprimirEncontristasParticipantes);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the header row, the table and the three button panels all stretch to the
        // dialog width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 901, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(labelEncontro)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(textFieldEncontro, javax.swing.GroupLayout.DEFAULT_SIZE, 844, Short.MAX_VALUE))
                                        .addComponent(panelButtons1, javax.swing.GroupLayout.DEFAULT_SIZE, 901, Short.MAX_VALUE)
                                        .addComponent(panelButtons2, javax.swing.GroupLayout.DEFAULT_SIZE, 901, Short.MAX_VALUE)
                                        .addComponent(panelButtons3, javax.swing.GroupLayout.DEFAULT_SIZE, 901, Short.MAX_VALUE))
                                        .addContainerGap())
                                        );
        // Vertically, only the scroll pane grows with the dialog (maximum Short.MAX_VALUE); the
        // header row and the three button panels keep their preferred heights.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(labelEncontro)
                                .addComponent(textFieldEncontro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panelButtons1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panelButtons2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panelButtons3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                                );

        // The starting size is larger than the 740 by 310 minimum set above, and a null relative
        // component centers the dialog on the screen.
        setSize(new java.awt.Dimension(937, 357));
        setLocationRelativeTo(null);
    }

    private void buttonImprimirInscricoesActionPerformed(java.awt.event.ActionEvent evt) {
        // The owner frame, not this dialog, becomes the parent of the report window, and the
        // encontro code selects the data.
        Relatorio.comprovanteEncontro((java.awt.Frame) this.getOwner(), encontro.getCodEncontro(), null);
    }

    private void buttonImprimirEncontristasActionPerformed(java.awt.event.ActionEvent evt) {
        // Passes null as the third argument; the participants report button makes the same call
        // with true.
        Relatorio.visualizarEncontristas((java.awt.Frame) this.getOwner(), encontro.getCodEncontro(), null);
    }

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {
        adicionar();
    }

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {
        editar();
    }

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {
        remover();
    }

    private void buttonParticipantes1ActionPerformed(java.awt.event.ActionEvent evt) {
        editarParticipantes();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    private void buttonRelatorioFinanceiroActionPerformed(java.awt.event.ActionEvent evt) {
        // Only the encontro code is passed; this report takes no third argument.
        Relatorio.visualizarEncontristasFinanceiro((java.awt.Frame) this.getOwner(), encontro.getCodEncontro());
    }

    private void buttonImprimirEtiquetasActionPerformed(java.awt.event.ActionEvent evt) {
        Relatorio.etiquetasEncontro((java.awt.Frame) this.getOwner(), encontro.getCodEncontro());
    }

    private void buttonImprimirEtiquetasApoioActionPerformed(java.awt.event.ActionEvent evt) {
        // Unlike the other print buttons, this one passes no encontro code, so the label list form
        // works independently of the encontro shown here.
        FormListaEtiqueta form = new FormListaEtiqueta((java.awt.Frame) this.getParent());
        form.setVisible(true);
    }

    private void buttonImprimirEncontristasParticipantesActionPerformed(java.awt.event.ActionEvent evt) {
        // Same call as the encontristas report, but with true in place of null as the third
        // argument.
        Relatorio.visualizarEncontristas((java.awt.Frame) this.getOwner(), encontro.getCodEncontro(), true);
    }

    private boolean verificaDados() {
        JOptionPane.showMessageDialog(this.getParent(),
                "Erro",
                "Erro",
                JOptionPane.ERROR_MESSAGE);
        return false;
    }

    public boolean getModalResult() {
        // Reports whether okAction accepted the data; the value is set only on that path.
        return modalResult;
    }

    /**
     * Installs the row formatter first, fills the header text, then empties the maps and hands the
     * table its query, so the formatter refills the maps from empty as rows load. It is public and
     * reads encontro, so it must not run before the constructor has loaded it.
     */
    public void setup() {
        ((QuasariaSQLTable) table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            @Override
            public Object[] format(Object[] values, int line) {
                // The currency format follows the default locale, so a summed payment of 150.0
                // appears in that locale's currency text, while a null sum stays an empty cell.
                NumberFormat format = NumberFormat.getCurrencyInstance();
                Object[] newValues = new Object[7];
                newValues[0] = values[0];
                newValues[1] = values[1];
                newValues[2] = values[2];
                newValues[3] = values[3] == null ? "" : format.format(values[3]);
                // The left joins on quarto and cama give null when no room or bed is assigned;
                // those cells get a fixed wording instead of staying blank.
                newValues[4] = values[4] == null ? "Qualquer um" : values[4];
                newValues[5] = values[5] == null ? "Qualquer uma" : values[5];
                newValues[6] = values[6] == null ? "Não" : ((Boolean) values[6]) ? "Sim" : "Não";

                // Keyed by the line number the formatter receives; editar and remover look this up
                // with the table's selected row index to get the person's cod_pessoa.
                mapLinhaEncontrotrista.put(line, (Integer) values[7]);
                // Both name-keyed maps use the display name as the key; a second person of the
                // same name is keyed "name (cod_pessoa)", so each row keeps its own entry. A null
                // participou is stored as false, matching the "Não" shown in the cell.
                Integer codMesmoNome = mapNomeCodigo.get((String) values[0]);
                // Example: Ana with code 5 is formatted first and stored as "Ana"; a second Ana
                // with code 9 finds 5 under "Ana", so she becomes "Ana (9)". A third Ana with code
                // 12 also finds 5 and becomes "Ana (12)". Formatting the code-5 row again keeps
                // "Ana" because the stored code matches.
                String nome = codMesmoNome == null || codMesmoNome.equals(values[7]) ? (String) values[0] : values[0] + " (" + values[7] + ")";
                mapEncontristaParticipou.put(nome, values[6] == null ? false : (Boolean) values[6]);
                mapNomeCodigo.put(nome, (Integer) values[7]);
                return newValues;
            }
        });

        // Builds a text of the form "type name de DD/MM/YYYY a DD/MM/YYYY". The ' - ' || c.nome
        // part is NULL when no celula matches e.cod_rede, because concatenating with NULL gives
        // NULL in PostgreSQL, and coalesce then drops the whole suffix.
        String descricao = (String) DBSession.sqlGetOne("select te.nome || ' de ' || to_char(e.data_inicio, 'DD/MM/YYYY') || ' a ' || to_char(e.data_fim, 'DD/MM/YYYY') || coalesce(' - ' || c.nome,'') " +
                "from icp.encontro e " +
                "join icp.tipo_encontro te on (te.cod_tipo_encontro=e.cod_tipo_encontro) " +
                "left outer join icp.celula c on (c.cod_celula=e.cod_rede) " +
                "where e.cod_encontro=" + encontro.getCodEncontro());
        // The field is read-only, so this text only labels which encontro the table belongs to.
        textFieldEncontro.setText(descricao);

        // Returns one row per pessoa_encontro of this encontro. The inner joins require a matching
        // pessoa, while the left joins keep people with no celula, leader, room or bed. A person's
        // phones are joined with '/', so two numbers show as "A/B". Only the previous-encontro
        // amount is coalesced, so a null valor_pago makes the whole sum null and the Pago cell
        // blank.
        String sql = "select p.nome as encontrista, " +
                "cel.nome || ' - ' || l.nome as lider, " +
                "array_to_string(array( select t.telefone from filadelfia.telefone t where t.cod_pessoa=p.cod_pessoa), '/') as telefones, " +
                "(pe.valor_pago+coalesce(pe.valor_pago_encontro_anterior,0.0)) as valor, " +
                "q.nome as quarto, c.nome as cama, pe.participou, p.cod_pessoa " +
                "from icp.encontro e " +
                "inner join icp.pessoa_encontro pe on (pe.cod_encontro=e.cod_encontro) " +
                "inner join filadelfia.pessoa p on (p.cod_pessoa=pe.cod_pessoa) " +
                "left outer join icp.celula cel on (cel.cod_celula=pe.cod_celula) " +
                "left outer join filadelfia.pessoa l on (l.cod_pessoa=cel.cod_lider) " +
                "left outer join icp.quarto q on (q.cod_quarto=pe.cod_quarto) " +
                "left outer join icp.cama c on (c.cod_cama=pe.cod_cama) " +
                "where pe.cod_encontro=" + encontro.getCodEncontro() + " " +
                "order by raw_text(p.nome)";

        // Cleared here so that rows from an earlier load cannot leave stale line, name or code
        // entries behind when this query fills the maps.
        mapLinhaEncontrotrista.clear();
        mapEncontristaParticipou.clear();
        mapNomeCodigo.clear();


        ((QuasariaSQLTable) table).setSQL(sql, new Object[]{"Nome", "Célula - Líder", "Telefone", "Pago", "Quarto", "Cama", "Participou"});
    }

    private void okAction() {
        // Marks success and hides the dialog only when verificaDados returns true. Hiding instead
        // of disposing lets the caller still read getModalResult afterwards.
        if (verificaDados()) {
            modalResult = true;
            setVisible(false);
        }
    }

    private void cancelAction() {
        // Hides without touching modalResult, which keeps whatever value it already had.
        setVisible(false);
    }

    /**
     * Empties all three maps before reloading. Without this, a person just removed would keep an
     * entry in the participou map, and editarParticipantes would still send an update for that
     * name.
     */
    private void updateTable() {
        mapLinhaEncontrotrista.clear();
        mapEncontristaParticipou.clear();
        mapNomeCodigo.clear();
        ((QuasariaSQLTable) table).update();
    }

    // Variables declaration - do not modify
    private JTable table;
    protected JButton buttonCancelar1;
    protected JButton buttonAdicionar1;
    protected JButton buttonEditar1;
    protected JButton buttonRemover1;
    private JLabel labelEncontro;
    private JPanel panelButtons1;
    private JScrollPane jScrollPane1;
    private JTextField textFieldEncontro;
    private JButton buttonImprimirInscricoes;
    private JButton buttonImprimirEncontristas;
    private JPanel panelButtons2;
    private JButton buttonParticipantes1;
    private JButton buttonRelatorioFinanceiro;
    private JButton buttonImprimirEtiquetas;
    private JButton buttonImprimirEtiquetasApoio;
    private JButton buttonImprimirEncontristasParticipantes;
    private JPanel panelButtons3;
    /**
     * Read by callers through getModalResult after the modal dialog returns.
     */
    private boolean modalResult;
    /**
     * Loaded once in the constructor and never reloaded, so the year and tipo checks use the
     * values read when the dialog opened.
     */
    private Encontro encontro;
	/**
	 * Maps each formatted table line to cod_pessoa and is rebuilt on every load, so an index is
	 * valid only until the next updateTable.
	 */
	private HashMap<Integer, Integer> mapLinhaEncontrotrista = new HashMap<>();
	/**
	 * Display name to participou flag, with duplicate names suffixed by their code. The TreeMap
	 * keeps keys sorted by name, and FormParticipantes receives this map to edit.
	 */
	private TreeMap<String, Boolean> mapEncontristaParticipou = new TreeMap<>();
	/**
	 * Display name, including any "(code)" suffix, to cod_pessoa. editarParticipantes uses it to
	 * turn each edited name back into the person to update.
	 */
	private TreeMap<String, Integer> mapNomeCodigo = new TreeMap<>();


    /**
     * After the year check, a limited encontro type whose registrations already reach the bed
     * count needs a confirmation before the add dialog opens. On either path, the table is
     * reloaded only when CadastroEncontro reports a change.
     */
    private void adicionar() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(encontro.getDataInicio());
        // The year comes from the encontro start date in the default calendar, so an encontro
        // starting in 2011 is refused and one starting in 2012 is allowed. The same guard opens
        // editar, remover and editarParticipantes.
        if (calendario.get(Calendar.YEAR) < 2012) {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Encontros anteriores a 2012 não podem ser editados.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The tipo_encontro limitado flag decides whether bed capacity is checked at all. For an
        // unlimited type, the add dialog opens straight away.
        if ((Boolean) DBSession.sqlGetOne("select limitado from icp.tipo_encontro where cod_tipo_encontro=" + encontro.getCodTipoEncontro())) {
            // The count covers every bed in icp.cama, not only beds tied to this encontro. The
            // check is greater or equal, so with 40 beds the warning first appears once 40 people
            // are already registered.
            if ((Boolean) DBSession.sqlGetOne("select (select count(cod_pessoa) from icp.pessoa_encontro where cod_encontro=" + encontro.getCodEncontro() + ")>="
                    + "(select count(cod_cama) from icp.cama)")) {
                // With custom options, showOptionDialog returns the index of the chosen button, so
                // "Sim" at index 0 equals YES_OPTION. "Não" and closing the window, which returns
                // CLOSED_OPTION, both end the method.
                if (JOptionPane.showOptionDialog(this, "Não há mais camas disponíveis para este encontro. \nTem certeza que deseja continuar?", "Atenção",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Não") != JOptionPane.YES_OPTION) {
                    return;
                }

                // The confirmed over-capacity path opens the same add dialog and then returns, so
                // the unlimited path below does not run a second time.
                if (CadastroEncontro.adicionarEncontrista((java.awt.Frame) this.getOwner(), encontro)) {
                    updateTable();
                }
                return;
            }
        }

        // Reached when the type is not limited or beds are still free.
        if (CadastroEncontro.adicionarEncontrista((java.awt.Frame) this.getOwner(), encontro)) {
            updateTable();
        }
    }

    /**
     * Edits the registration of the selected row. The person is found through the line-to-code
     * map, so editing works only while that map matches the rows on screen.
     */
    private void editar() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(encontro.getDataInicio());
        if (calendario.get(Calendar.YEAR) < 2012) {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Encontros anteriores a 2012 não podem ser editados.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        PessoaEncontro pessoaEncontro;
        // PessoaEncontro is looked up by both parts of its key, this encontro's code and the
        // selected person's code. With no row selected, getSelectedRow gives -1, which is never a
        // map key, so the map returns null.
        pessoaEncontro = (PessoaEncontro) DBSession.getOne("from PessoaEncontro "
                + "where pessoaEncontroPK.codEncontro=" + encontro.getCodEncontro()
                + " "
                + "and pessoaEncontroPK.codPessoa="
                + mapLinhaEncontrotrista.get(table.getSelectedRow()));
        // Returns silently when no registration is found for the selection, so the edit dialog
        // never opens without a record.
        if (pessoaEncontro == null) {
            return;
        }

        if (CadastroEncontro.editarEncontrista((java.awt.Frame) this.getOwner(), encontro, pessoaEncontro)) {
            updateTable();
        }
    }

    /**
     * Removes only the link between the selected person and this encontro, after a confirmation
     * that shows the person's name. The pessoa record itself is not deleted.
     */
    private void remover() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(encontro.getDataInicio());
        if (calendario.get(Calendar.YEAR) < 2012) {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Encontros anteriores a 2012 não podem ser editados.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        Pessoa pessoa;
        // The Pessoa is loaded only to show its name in the confirmation and to supply the code
        // for the delete.
        pessoa = (Pessoa) DBSession.getOne("from Pessoa where codPessoa=" + mapLinhaEncontrotrista.get(table.getSelectedRow()));
        if (pessoa == null) {
            return;
        }

        // As in adicionar, the "Sim" button has index 0 and so matches YES_OPTION; "Não" or
        // closing the window leaves the registration in place.
        if (JOptionPane.showOptionDialog(this, "Tem certeza que deseja remover " + pessoa.getNome() + " deste encontro?", "Atenção",
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Não") == JOptionPane.YES_OPTION) {
            // Both codes restrict the delete, so the same person's registrations in other
            // encontros stay untouched.
            DBSession.executeSql("delete from icp.pessoa_encontro where cod_pessoa=" + pessoa.getCodPessoa() + " "
                    + "and cod_encontro=" + encontro.getCodEncontro());
            updateTable();
        }
    }

    private void editarParticipantes() {
        // The form is created with the current participou map before the year check, so it is
        // built even when the check then refuses the edit.
        FormParticipantes form = new FormParticipantes((java.awt.Frame) this.getOwner(), mapEncontristaParticipou);
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(encontro.getDataInicio());
        if (calendario.get(Calendar.YEAR) < 2012) {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Encontros anteriores a 2012 não podem ser editados.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        form.setVisible(true);
        if (form.getModalResult()) {
            String sql = "";
            // The edited map from the form replaces the field. Its names must still match keys in
            // mapNomeCodigo, which the form does not change.
            mapEncontristaParticipou = form.getMap();

            // Builds one update per name, joined with ";\n". Example: {"Ana": true, "Ana (9)":
            // false} gives two updates, first for code 5 and then for code 9, all sent together by
            // one executeSql call.
            for (String n : mapEncontristaParticipou.keySet()) {
                sql += "update icp.pessoa_encontro "
                        + "set participou=" + mapEncontristaParticipou.get(n) + " "
                        + "where cod_pessoa=" + mapNomeCodigo.get(n) + " "
                        + "and cod_encontro=" + encontro.getCodEncontro() + ";\n";
            }

            DBSession.executeSql(sql);
            // Reloading rebuilds all three maps from the database, so later clicks see the saved
            // participou values.
            updateTable();
        }
    }
}
