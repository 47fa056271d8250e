/*
 * A modal Swing dialog for searching people, filtering by name and type (all, members,
 * non-members) and, for members, by network, nation, discipler and cell-leader status. Search,
 * Enter or a successful add or edit all call updateTable. updateTable builds an SQL query from the
 * filters and hands it to the QuasariaSQLTable together with a row formatter. The formatter hides
 * the person code and records it in mapLinhaPessoa under the row index, which is how getPessoa
 * turns the selected row back into a code. The caller shows the dialog, then reads getModalResult
 * and getPessoa once it closes.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import controles.CadastroPessoa;

import entidades.Celula;
import entidades.DBSession;

import icp.Acesso;
import icp.QuasariaSQLComboBox;
import icp.QuasariaSQLTable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Lists people found by the filters and can return the selected person's code to the code that
 * opened it, or open the add and edit forms depending on the user's access rights.
 */
public class FormBuscaPessoa extends javax.swing.JDialog {

    /**
     * Creates new form FormBuscaPessoa
     */
    public FormBuscaPessoa(java.awt.Frame parent) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until
        // close() hides it; only then are getModalResult and getPessoa meaningful.
        super(parent, true);
        // initComponents must run before setup, because setup fills the network and nation combos
        // and sets the visibility of buttons that are created here.
        initComponents();
        modalResult = false;
        selecionar = true;
        setup();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        labelNome = new JLabel();
        textFieldNome = new JTextField();
        scrollPaneTable = new JScrollPane();
        table = new QuasariaSQLTable();
        labelRede = new JLabel();
        labelNacao = new JLabel();
        // Lists active networks by code and name. The first column is the key that
        // getSelectedItemKey later gives to the nation query and to updateTable.
        comboBoxRede = new QuasariaSQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula)order by raw_text(c.nome) ");
        // The nation list depends on the chosen network through the $cod_rede$ parameter. That
        // parameter starts as null here and is set in comboBoxRedeItemStateChanged each time a
        // network is selected.
        comboBoxNacao = new QuasariaSQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][]{{"$cod_rede$", null}});
        labelDiscipulador = new JLabel();
        textFieldDiscipulador = new JTextField();
        panelButtons = new JPanel();
        buttonSelecionar = new JButton();
        buttonAdicionarMembro = new JButton();
        buttonAdicionarNaoMembro = new JButton();
        buttonEditar = new JButton();
        buttonFechar = new JButton();
        checkBoxLider = new JCheckBox();
        labelTipo = new JLabel();
        comboBoxTipo = new QuasariaComboBox();
        buttonBuscar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Pessoa");
        setMinimumSize(new Dimension(675, 340));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        labelNome.setText("Nome:");

        textFieldNome.setPreferredSize(new Dimension(100, 20));

        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Nome", "Telefone"
            }
        ) {
            // Both columns are read-only, so a double-click on a row never opens an editor. The
            // table only displays results, and each row is tied to a person code through
            // mapLinhaPessoa.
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
        comboBoxRede.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        comboBoxNacao.setEnabled(false);
        labelDiscipulador.setText("Discipulador:");

        textFieldDiscipulador.setEnabled(false);

        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 0));

        buttonSelecionar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/selecionar-icon.png")));
        buttonSelecionar.setText("Selecionar");
        buttonSelecionar.setPreferredSize(new Dimension(120, 50));
        buttonSelecionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSelecionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonSelecionar);

        buttonAdicionarMembro.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionarMembro.setText("<html><center>Adicionar<br/>Membro</center></html>");
        buttonAdicionarMembro.setPreferredSize(new Dimension(115, 50));
        buttonAdicionarMembro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAdicionarMembroActionPerformed(evt);
            }
        });
        panelButtons.add(buttonAdicionarMembro);

        buttonAdicionarNaoMembro.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionarNaoMembro.setText("<html><center>Adicionar<br/>Não-Membro</center></html>");
        buttonAdicionarNaoMembro.setPreferredSize(new Dimension(115, 50));
        buttonAdicionarNaoMembro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAdicionarNaoMembroActionPerformed(evt);
            }
        });
        panelButtons.add(buttonAdicionarNaoMembro);

        buttonEditar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/editar-icon.png")));
        buttonEditar.setText("Editar");
        buttonEditar.setPreferredSize(new Dimension(115, 50));
        buttonEditar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonEditar);

        buttonFechar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new Dimension(110, 50));
        buttonFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        checkBoxLider.setText("Apenas líderes de célula.");
        checkBoxLider.setEnabled(false);

        labelTipo.setText("Tipo:");

        comboBoxTipo.setModel(new DefaultComboBoxModel<>(new String[]{"Todos", "Membros", "Não-Membros"}));
        comboBoxTipo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxTipoItemStateChanged(evt);
            }
        });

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
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPaneTable, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(labelRede, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE).addComponent(labelNome)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBoxRede, 0, 283, Short.MAX_VALUE).addComponent(textFieldNome, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE))).addGroup(layout.createSequentialGroup().addComponent(labelDiscipulador).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(textFieldDiscipulador, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(labelTipo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelNacao)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBoxNacao, 0, 287, Short.MAX_VALUE).addComponent(comboBoxTipo, 0, 287, Short.MAX_VALUE))).addGroup(layout.createSequentialGroup().addComponent(checkBoxLider, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(buttonBuscar, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)))).addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labelNome).addComponent(textFieldNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(labelTipo).addComponent(comboBoxTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labelRede).addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labelDiscipulador).addComponent(textFieldDiscipulador, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(checkBoxLider).addComponent(buttonBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labelNacao).addComponent(comboBoxNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPaneTable, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // centralizar na tela
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Places the fixed 683 by 369 window in the middle of the screen. For example, on a 1366
        // by 768 screen x = (1366 - 683) / 2 = 341 and y = (768 - 369) / 2 = 199.
        setBounds((screenSize.width - 683) / 2, (screenSize.height - 369) / 2, 683, 369);
    }

    private void buttonFecharActionPerformed(ActionEvent evt) {
        cancelAction();
    }

    private void buttonAdicionarMembroActionPerformed(ActionEvent evt) {
        cadastrarMembro();
    }

    private void buttonSelecionarActionPerformed(ActionEvent evt) {
        okAction();
    }

    private void buttonEditarActionPerformed(ActionEvent evt) {
        editar();
    }

    /**
     * Closing through the window frame goes through close() without setting modalResult, so it
     * counts as a cancel, just like the Fechar button.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    private void comboBoxRedeItemStateChanged(ItemEvent evt) {
        // Swing fires a DESELECTED event for the old item as well, so only SELECTED is handled.
        // The inserting flag skips events raised while setup or this handler are themselves adding
        // the "Todas" entries, which stops the handler from running again inside itself.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            inserting = true;
            ((QuasariaSQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey());
            // Adds "Todas" back to the nation combo and selects it, so a change of network also
            // resets the nation filter instead of keeping a nation from the old network.
            comboBoxNacao.addItem("Todas");
            comboBoxNacao.setSelectedItem("Todas");
            inserting = false;
        }
    }

    private void buttonAdicionarNaoMembroActionPerformed(ActionEvent evt) {
        cadastrarNaoMembro();
    }

    private void buttonBuscarActionPerformed(ActionEvent evt) {
        updateTable();
    }

    private void comboBoxTipoItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            if (evt.getItem().equals("Membros")) {
                comboBoxRede.setEnabled(true);
                comboBoxNacao.setEnabled(true);
                textFieldDiscipulador.setEnabled(true);
                checkBoxLider.setEnabled(true);
            } else {
                comboBoxRede.setSelectedItem("Todas");
                comboBoxRede.setEnabled(false);
                comboBoxNacao.setSelectedItem("Todas");
                comboBoxNacao.setEnabled(false);
                textFieldDiscipulador.setText("");
                textFieldDiscipulador.setEnabled(false);
                checkBoxLider.setSelected(false);
                checkBoxLider.setEnabled(false);
            }
        }
    }

    private boolean verificaDados() {
        return true;
    }

    /**
     * Is true only after okAction runs; it stays false when the dialog is closed by Fechar or by
     * the window frame.
     */
    public boolean getModalResult() {
        return this.modalResult;
    }

    /**
     * Preenche os combos com "Todas", ajusta os botoes conforme as permissoes
     * de acesso e registra o atalho do Enter.
     */
    public void setup() {
        // Unused local; the access checks below go straight through the static Acesso getters.
        Celula acesso = null;

        // Raising inserting around the "Todas" inserts keeps comboBoxRedeItemStateChanged from
        // reacting to the selection events those inserts may fire.
        inserting = true;
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        buttonAdicionarMembro.setVisible(Acesso.getCadastroMembro());
        // Editar is shown when the user may register either kind of person, because editar()
        // chooses the member or non-member form from the person's stored membro flag.
        buttonEditar.setVisible(Acesso.getCadastroMembro() || Acesso.getCadastroNaoMembro());
        buttonAdicionarNaoMembro.setVisible(Acesso.getCadastroNaoMembro());

        // dar atalho ao Enter para buscar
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

        inserting = false;
    }

    /**
     * Define se a caixa de dialogo ira permitir ou nao selecionar um registro.
     *
     * @param selecionar
     *            - true, caso deva permitir a selecao, false caso contrario.
     */
    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
        // Hiding Selecionar leaves the dialog as a plain search and maintenance window. In that
        // mode the only way out is close(), so modalResult stays false.
        buttonSelecionar.setVisible(selecionar);
    }

    /* actions */
    private void okAction() {
        // modalResult is set before close() so the caller, which resumes once the modal dialog is
        // hidden, already sees the confirmed result.
        if (verificaDados()) {
            modalResult = true;
            close();
        }
    }

    private void cancelAction() {
        close();
    }

    private void close() {
        dispose();
        setVisible(false);
        System.gc();
    }

    private void cadastrarMembro() {
        // The registration form belongs to this dialog's owner frame. The table is reloaded only
        // when the form reports that a person was saved, so the new person shows up at once.
        if (CadastroPessoa.cadastrarMembro((Frame) getOwner())) {
            updateTable();
        }
    }

    private void cadastrarNaoMembro() {
        if (CadastroPessoa.cadastrarNaoMembro((Frame) getOwner())) {
            updateTable();
        }
    }

    private void editar() {
        // Does nothing when no row is selected, because getPessoa then returns null.
        Integer wCodPessoa = getPessoa();
        if (wCodPessoa != null) {
            // The person's membro column decides which form opens: the member editor for true, the
            // non-member editor otherwise. The table is reloaded only when the editor reports a
            // save.
            Boolean membro = (Boolean) DBSession.sqlGetOne("select membro from filadelfia.pessoa where cod_pessoa=" + wCodPessoa);
            if (membro) {
                if (CadastroPessoa.editarMembro((Frame) getOwner(), wCodPessoa)) {
                    updateTable();
                }
            } else if (CadastroPessoa.editarNaoMembro((Frame) getOwner(), wCodPessoa)) {
                updateTable();
            }
        }
    }

    /**
     * Returns the code of the selected person, or null with no selection. The lookup uses the row
     * index under which the active row formatter stored the code during the last updateTable.
     */
    public Integer getPessoa() {
        if (table.getSelectedRow() < 0) {
            return null;
        }
        // The selected row index is used directly as the key in mapLinhaPessoa.
        return mapLinhaPessoa.get(table.getSelectedRow());
    }

    private void updateTable() {
        Boolean membro = null;
        // A null key drops the network or nation condition from the member query; a non-null key
        // adds an equality test on cnr.
        Integer codRede = (Integer) ((QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaSQLComboBox) comboBoxNacao).getSelectedItemKey();
        Boolean lideres = checkBoxLider.isSelected();
        String sql = "";
        Object columnName = null;
        // barras invertidas e aspas simples duplicadas para nao quebrar o literal SQL (E'...')
        String nome = escapeLiteral(textFieldNome.getText());
        String discipulador = escapeLiteral(textFieldDiscipulador.getText());

        if (comboBoxTipo.getSelectedItem().equals("Todos")) {
            membro = null;
        } else {
            membro = comboBoxTipo.getSelectedItem().equals("Membros");
        }
        if (membro != null && membro == true) {
            // The member query returns six columns: name, network, nation, discipler, phones
            // joined with "/", and cod_pessoa last. The optional conditions are added only for a
            // non-empty discipler text, a non-null network or nation key, or a checked leader box.
            sql = "select p.nome as nome, r.nome as rede, n.nome as nacao, disc.nome as discipulador, "
                    + "array_to_string(array( select t.telefone from filadelfia.telefone t where t.cod_pessoa=p.cod_pessoa), '/') as telefones, p.cod_pessoa "
                    + "from filadelfia.pessoa p left outer join icp.celula c on (c.cod_celula=p.cod_celula) "
                    + "left outer join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                    + "left outer join icp.celula r on (r.cod_celula=cnr.cod_rede) "
                    + "left outer join icp.celula n on (n.cod_celula=cnr.cod_nacao) "
                    + "left outer join filadelfia.pessoa disc on (disc.cod_pessoa=p.cod_lider) "
                    + "where raw_text(p.nome) like raw_text(E'%" + nome + "%') "
                    + (discipulador.isEmpty() ? "" : "and raw_text(disc.nome) like raw_text(E'%" + discipulador + "%') ")
                    + "and p.membro "
                    + (codRede != null ? "and cnr.cod_rede=" + codRede + " " : "")
                    + (codNacao != null ? "and cnr.cod_nacao=" + codNacao + " " : "")
                    + (lideres ? "and p.cod_pessoa in (select cod_lider from icp.celula) " : "")
                    + "order by raw_text(p.nome);";
            ((QuasariaSQLTable) table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
                // Shows the first five columns and keeps the sixth, cod_pessoa, out of view,
                // storing it under the row index for getPessoa.
                @Override
                public Object[] format(Object[] row, int index) {
                    Object[] newRow;
                    newRow = new Object[5];
                    newRow[0] = row[0];
                    newRow[1] = row[1];
                    newRow[2] = row[2];
                    newRow[3] = row[3];
                    newRow[4] = row[4];
                    mapLinhaPessoa.put(index, (Integer) row[5]);
                    return newRow;
                }
            });
            // The map is cleared after the formatter is set but before setSQL, so it holds only
            // the rows of the new result once the formatter fills it.
            mapLinhaPessoa.clear();
            ((QuasariaSQLTable) table).setSQL(sql, new Object[]{"Nome", "Rede", "Nação", "Discipulador", "Telefone"});
        }
        if (membro == null || membro == false) {
            sql = "select p.nome, array_to_string(array( select t.telefone from filadelfia.telefone t where t.cod_pessoa=p.cod_pessoa), '/') as telefones, p.cod_pessoa from filadelfia.pessoa p where raw_text(p.nome) like raw_text(E'%" + nome + "%') " + (membro != null && membro == false ? "and not membro " : "") + "order by raw_text(p.nome);";
            ((QuasariaSQLTable) table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
                // Keeps name and phones for display and stores the third column, cod_pessoa, under
                // the row index.
                @Override
                public Object[] format(Object[] row, int index) {
                    Object[] newRow;
                    newRow = new Object[2];
                    newRow[0] = row[0];
                    newRow[1] = row[1];
                    mapLinhaPessoa.put(index, (Integer) row[2]);
                    return newRow;
                }
            });
            mapLinhaPessoa.clear();
            ((QuasariaSQLTable) table).setSQL(sql, new Object[]{"Nome", "Telefone"});
        }
    }

    /**
     * Applied to both typed texts before they go inside E'...' literals. Backslashes are doubled
     * first, then single quotes, so the inserted backslashes cannot pair with a quote. For
     * example, O'Neil\ becomes O''Neil\\.
     */
    private static String escapeLiteral(String texto) {
        return texto.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Only the value "lider" is acted on. It switches the type to "Membros", which also enables
     * the member filters through the item listener. It then checks the leader box and locks it, so
     * the search stays limited to cell leaders. Any other value changes nothing.
     */
    public void setFiltro(String filtro) {
        if (filtro.equals("lider")) {
            comboBoxTipo.setSelectedItem("Membros");
            checkBoxLider.setSelected(true);
            checkBoxLider.setEnabled(false);
            // Searches right away, so the dialog opens already showing the leaders.
            updateTable();
        }
    }

    private JButton buttonAdicionarMembro;
    private JButton buttonAdicionarNaoMembro;
    private JButton buttonBuscar;
    private JButton buttonEditar;
    protected JButton buttonFechar;
    private JButton buttonSelecionar;
    private JCheckBox checkBoxLider;
    private JComboBox comboBoxNacao;
    private JComboBox comboBoxRede;
    private JComboBox comboBoxTipo;
    private JLabel labelDiscipulador;
    private JLabel labelNacao;
    private JLabel labelNome;
    private JLabel labelRede;
    private JLabel labelTipo;
    private JPanel panelButtons;
    private JScrollPane scrollPaneTable;
    private JTable table;
    private JTextField textFieldDiscipulador;
    private JTextField textFieldNome;
    /**
     * Set to false in the constructor and to true only by okAction; read by the caller through
     * getModalResult.
     */
    private boolean modalResult;
    private boolean selecionar;
    /**
     * Guards the combo item handlers against the events caused by the code's own insertion of the
     * "Todas" entries.
     */
    private boolean inserting;
    /**
     * Maps each displayed row index to its person's cod_pessoa. It is cleared and refilled on
     * every updateTable and read by getPessoa.
     */
    private HashMap<Integer, Integer> mapLinhaPessoa = new HashMap<Integer, Integer>();

}
