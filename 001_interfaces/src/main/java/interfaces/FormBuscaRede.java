/*
 * Modal dialog for searching, adding, editing, deactivating and restoring networks, which are the
 * icp.celula rows that also appear in icp.rede. Pressing Buscar or Enter builds a query from the
 * name field and hands it to the QuasariaSQLTable. The table's row formatter shows only name and
 * leader, and records each row's cod_celula in mapLinhaRede under its row index. getRede reads
 * that map for the selected row, and editar and remover use it. Adding and editing go through
 * CadastroRede, deactivation and restoration insert rows into icp.celula_historico, and each
 * successful change reruns the search.
 */
package interfaces;

import controles.CadastroRede;

import entidades.DBSession;
import entidades.Rede;

import icp.Acesso;
import icp.QuasariaSQLTable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class FormBuscaRede extends JDialog 
{
    public FormBuscaRede(Frame parent) 
    {
        // Passing true makes the dialog modal, so showing it blocks the parent frame until the
        // dialog closes.
        super(parent, true);
        initComponents();
        // setup must follow initComponents because it changes the visibility of buttons and the
        // table's formatter, which initComponents creates.
        setup();
        modalResult = false;
    }
    
    private void initComponents() 
    {

        panelButtons = new JPanel();
        buttonSelecionar = new JButton();
        buttonAdicionar = new JButton();
        buttonEditar = new JButton();
        buttonRemover = new JButton();
        buttonRestaurar = new JButton();
        buttonFechar = new JButton();
        labelNome = new JLabel();
        textFieldNome = new JTextField();
        scrollPaneTable = new JScrollPane();
        table = new QuasariaSQLTable();
        buttonBuscar = new JButton();

        // Closing the window both disposes it through this setting and runs close() through the
        // listener below.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Rede");
        setMinimumSize(new java.awt.Dimension(785, 300));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 0));

        buttonSelecionar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/selecionar-icon.png")));
        buttonSelecionar.setText("Selecionar");
        buttonSelecionar.setPreferredSize(new java.awt.Dimension(120, 23));
        panelButtons.add(buttonSelecionar);

        buttonAdicionar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionar.setText("Adicionar");
        buttonAdicionar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonAdicionar);

        buttonEditar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/editar-icon.png")));
        buttonEditar.setText("Editar");
        buttonEditar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonEditar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonEditar);

        buttonRemover.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemover.setText("Desativar");
        buttonRemover.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRemover);

        buttonRestaurar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/restaurar-icon.png")));
        buttonRestaurar.setText("Restaurar");
        buttonRestaurar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRestaurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRestaurarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRestaurar);

        buttonFechar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        labelNome.setText("Nome:");

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Nome", "Líder"
            }
        ) {
            // Both flags are false, so the table is read-only and a double-click never starts an
            // edit.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTable.setViewportView(table);

        buttonBuscar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png")));
        buttonBuscar.setText("Buscar");
        buttonBuscar.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneTable, GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelNome)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldNome, GroupLayout.DEFAULT_SIZE, 585, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(buttonBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneTable, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 787x369 dialog on screen; on a 1920x1080 screen this gives
        // x=(1920-787)/2=566 and y=(1080-369)/2=355.
        setBounds((screenSize.width-787)/2, (screenSize.height-369)/2, 787, 369);
    }

    private void buttonFecharActionPerformed(ActionEvent evt) 
    {
        cancelAction();
    }

    private void buttonAdicionarActionPerformed(ActionEvent evt) 
    {
        cadastrar();
    }

    private void buttonEditarActionPerformed(ActionEvent evt) 
    {
        editar();
    }

    private void buttonRemoverActionPerformed(ActionEvent evt) 
    {
        remover();
    }
    
    private void buttonRestaurarActionPerformed(ActionEvent evt) 
    {
        restaurar();
    }

    private void formWindowClosing(WindowEvent evt) 
    {
        close();
    }

    private void buttonBuscarActionPerformed(ActionEvent evt) 
    {
        updateTable();
    }
    
    private boolean verificaDados()
    {
        JOptionPane.showMessageDialog(getParent(), "Erro", "Erro", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    public boolean getModalResult()
    {
        return modalResult;
    }
    
    /**
     * Stores the flag and shows or hides the Selecionar button to match it.
     */
    public void setSelecionar(boolean selecionar)
    {
        this.selecionar = selecionar;
        this.buttonSelecionar.setVisible(selecionar);
    }

    /**
     * Public and called from the constructor, so it runs once for each dialog. Add and edit depend
     * on the registration permission, while deactivate and restore depend on the removal
     * permission.
     */
    public void setup()
    {
        this.buttonAdicionar.setVisible(Acesso.getCadastroRede());
        this.buttonEditar.setVisible(Acesso.getCadastroRede());
        this.buttonRemover.setVisible(Acesso.getRemocaoRede());
        this.buttonRestaurar.setVisible(Acesso.getRemocaoRede());
        
        // Shows name and leader; keeps the network code per row for later selection
        ((QuasariaSQLTable)this.table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
            @Override
            public Object[] format(Object[] row, int index) {
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                newRow[1] = row[1];
                // The key is the index the formatter receives; getRede looks up the table's
                // selected row index, so the two must refer to the same row.
                mapLinhaRede.put(index, (Integer)row[2]);
                return newRow;
            }        
        });
        
        // WHEN_IN_FOCUSED_WINDOW on the root pane makes Enter run a search whichever component in
        // the dialog has focus.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
    
        if (inputMap != null && actionMap != null) 
        {
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "updateTable");
            actionMap.put("updateTable", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) 
                {
                    updateTable();
                }
            });
        }
    }

    private void okAction()
    {
        if (verificaDados())
        {
            modalResult = true;
            close();
        }
    }

    private void cancelAction()
    {
        close();
    }

    /**
     * Hides and releases the dialog; the caller reads getModalResult afterwards.
     */
    private void close()
    {
        dispose();
        setVisible(false);
        System.gc();
    }
    
    /**
     * The owner is the Frame given to the constructor. The list is refreshed only when the
     * registration dialog reports that it saved.
     */
    private void cadastrar()
    {
        if (CadastroRede.cadastrarRede((Frame)getOwner()))
        {
            updateTable();
        }
    }
    
    /**
     * Rebuilds the result set from the name filter. The typed text is wrapped in % for a substring
     * match, and single quotes are doubled so the text stays inside the SQL literal; for example
     * O'Neil becomes O''Neil. An empty field produces '%%', which matches any non-null name. The
     * query keeps only cells joined to icp.rede that icp.is_ativa reports as active.
     */
    private void updateTable()
    {
        String sql = "select c.nome, l.nome as lider, c.cod_celula "
                   + "from icp.celula c "
                   + "join icp.rede r on (r.cod_rede=c.cod_celula) "
                   + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                   + "where raw_text(c.nome) like raw_text('%"+textFieldNome.getText().replace("'", "''")+"%') "
                   + "and icp.is_ativa(c.cod_celula) "
                   + "order by filadelfia.translatetosort(c.nome)";
        
        // Cleared before setSQL, because the formatter fills the map again as the new rows arrive.
        // Without this, entries from a longer previous result would linger at indices the new
        // result does not have.
        mapLinhaRede.clear();
        ((QuasariaSQLTable)table).setSQL(sql, new Object[] {"Nome", "Líder"});
    }
    
    /**
     * Returns null when no row is selected (index -1). Otherwise returns the cod_celula recorded
     * for that row.
     */
    public Integer getRede()
    {
        if (table.getSelectedRow()<0)
        {
            return null;
        }
        
        return mapLinhaRede.get(table.getSelectedRow());
    }
    
    /**
     * Does nothing without a selection. The table reloads only if the edit dialog returns true.
     */
    private void editar()
    {
        Integer codRede = getRede();
        if (codRede==null)
        {
            return;
        }
        
        if (CadastroRede.editarRede((Frame)getOwner(), codRede))
        {
            updateTable();
        }
    }
    
    /**
     * Deactivates the selected network in three steps. It first refuses when any active cell has
     * this network as cod_super. It then asks for confirmation, then asks for a reason. Finally it
     * records a history row.
     */
    private void remover()
    {
        // The selected code is concatenated into the query text, and a null result ends the method
        // without any message.
        Rede rede = (Rede) DBSession.getOne("from Rede where codCelula="+getRede());
        
        if (rede == null)
        {
            return;
        }
        
        // Any active cell whose cod_super is this network blocks deactivation; the check runs
        // before the confirmation prompt.
        if (!DBSession.sqlGet("select cod_celula from icp.celula where cod_super="+rede.getCodCelula()+" "
                            + "and icp.is_ativa(cod_celula)").isEmpty())
        {
            JOptionPane.showMessageDialog(getParent(), "Esta rede não pode ser desativada, pois existem nações vinculadas à ela.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        int response = JOptionPane.showOptionDialog(this, "Tem certeza que deseja desativar esta rede?", "Atenção", JOptionPane.DEFAULT_OPTION, 
                                                    JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Sim");
        
        // Index 0 is "Sim"; choosing "Não" returns 1, and closing the prompt returns -1, so both
        // leave the network unchanged.
        if (response == 0)
        {
            String motivo = "";
            // Asks again while the reason is empty. Cancel returns null and aborts without writing
            // anything. A reason made only of spaces is not empty, so it is accepted.
            while (motivo.isEmpty())
            {
                motivo = JOptionPane.showInputDialog(this, "Digite o motivo pelo qual esta nação está sendo desativada:", "Motivo da Desativação", JOptionPane.PLAIN_MESSAGE);
                if (motivo == null)
                {
                    return;
                }
            }
            String sql = "";
            // The boolean false marks this entry as a deactivation, while restaurar writes true.
            // The reason has its quotes doubled before it is placed in the SQL literal.
            sql += "insert into icp.celula_historico values("+rede.getCodCelula()+", "
                  +"current_timestamp, false, '"+motivo.replace("'", "''")+"');";
            DBSession.executeSql(sql);
            
            updateTable();
        }
    }
    
    /**
     * Lists the inactive networks as "name - reason", lets the user pick one, and records a
     * restoring history row for it.
     */
    private void restaurar()
    {
        // coalesce turns a null motivo_desativado into an empty string, so the text becomes "name
        // - " instead of null.
        ArrayList<Object[]> list = (ArrayList<Object[]>) DBSession.sqlGet("select c.nome || ' - ' || coalesce(c.motivo_desativado,'') as nome, cod_celula "
                                                                        + "from icp.celula c "
                                                                        + "join icp.rede r on (r.cod_rede=c.cod_celula) "
                                                                        + "where not icp.is_ativa(c.cod_celula) "
                                                                        + "order by raw_text(c.nome)");
        Object[] options = new Object[list.size()];
        HashMap<Object,Integer> mapNomeCodigo = new HashMap<>();
        int i = 0;
        for (Object[] array : list)
        {
            final String nomeOpcao = (String) array[0];
            // Each option is a fresh object whose toString supplies the label. Its equals and
            // hashCode therefore compare identity, so two networks with identical labels remain
            // separate keys in mapNomeCodigo.
            options[i] = new Object() {
                @Override
                public String toString() {
                    return nomeOpcao;
                }
            };
            mapNomeCodigo.put(options[i], (Integer)array[1]);
            i++;
        }
        
        // The check must come before the prompt, because an empty list leaves options with no
        // element and options[0] would throw.
        if (list.isEmpty())
        {
            JOptionPane.showMessageDialog(getParent(), "Não existe nenhuma rede para ser restaurada.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // Given an option array, showInputDialog returns the chosen option object itself, or null
        // on cancel. That object is the key used to look up its code in mapNomeCodigo.
        Object nome = JOptionPane.showInputDialog(this, "Escolha a rede que deseja restaurar:", "Restaurar Rede",
            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

        if (nome != null)
        {
            String sql = "";
            // The boolean true and the fixed text 'Restaurado' mark the entry as a restoration,
            // the counterpart of the row remover writes.
            sql += "insert into icp.celula_historico values("+mapNomeCodigo.get(nome)+", "
                  +"current_timestamp, true, 'Restaurado');";
            DBSession.executeSql(sql);
            
            updateTable();
        }
    }
    
    private JButton buttonAdicionar;
    private JButton buttonBuscar;
    private JButton buttonEditar;
    /**
     * Protected, unlike the other buttons, so subclasses and classes in the same package can reach
     * the close button.
     */
    protected JButton buttonFechar;
    private JButton buttonRemover;
    private JButton buttonRestaurar;
    private JButton buttonSelecionar;
    private JLabel labelNome;
    private JPanel panelButtons;
    private JScrollPane scrollPaneTable;
    private JTable table;
    private JTextField textFieldNome;
    private boolean modalResult;
    private boolean selecionar;
    
    /**
     * Maps a displayed row index to that row's cod_celula. The formatter fills it, updateTable
     * clears it before each query, and getRede reads it.
     */
    private HashMap<Integer,Integer> mapLinhaRede = new HashMap<>();
}
