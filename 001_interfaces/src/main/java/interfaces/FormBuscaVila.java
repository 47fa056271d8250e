/*
 * Modal dialog for searching vilas by name, showing each one's bairro and cidade, and for picking
 * one or adding, editing and removing vilas. updateTable builds a query from the name field and
 * hands it to the table. The table's row formatter, set in setup, keeps three columns for display
 * and records the fourth, cod_vila, in mapLinhaVila under the row index. getVila reads that map
 * for the selected row, and Selecionar, Editar and Remover all start from it. After the modal
 * dialog closes, getModalResult tells whether Selecionar passed validation and getVila gives the
 * chosen code.
 */
package interfaces;

import controles.CadastroVila;

import entidades.DBSession;
import entidades.Vila;

import icp.Acesso;
import icp.QuasariaSQLTable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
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
public class FormBuscaVila extends JDialog 
{
    /**
     * Opens modal over parent. initComponents has to run before setup, because setup hides buttons
     * and installs the row formatter on components that initComponents creates. modalResult starts
     * false, so any exit other than a successful Selecionar reports no choice.
     */
    public FormBuscaVila(Frame parent) 
    {
        super(parent, true);
        initComponents();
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
        buttonFechar = new JButton();
        labelNome = new JLabel();
        textFieldNome = new JTextField();
        scrollPaneTable = new JScrollPane();
        // Created as the SQL-backed table type even though the field is declared as JTable; setup
        // and updateTable cast it back to reach setRowFormatter and setSQL.
        table = new QuasariaSQLTable();
        buttonBuscar = new JButton();

        // The window's close button disposes the dialog and, through the listener below, also runs
        // close(), which leaves modalResult unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buscar Vila");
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
        buttonSelecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSelecionarActionPerformed(evt);
            }
        });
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
        buttonRemover.setText("Remover");
        buttonRemover.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtons.add(buttonRemover);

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

        // Three read-only columns, matching the three values the row formatter returns;
        // updateTable passes the same three titles to setSQL.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Nome", "Bairro", "Cidade"
            }
        ) {
            // Indexed by column, so its length has to follow the column count if a column is
            // added.
            boolean[] canEdit = new boolean [] {
                false, false, false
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

        // Centers a 787 by 369 window: on a 1920 by 1080 screen, x = (1920-787)/2 = 566 and y =
        // (1080-369)/2 = 355 after integer division.
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-787)/2, (screenSize.height-369)/2, 787, 369);
    }

    /**
     * The button handlers below only forward to the action methods; updateTable is also bound to
     * ENTER in setup.
     */
    private void buttonSelecionarActionPerformed(ActionEvent evt) 
    {
        okAction();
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

    /**
     * Closing the window goes through close() without touching modalResult, so it counts as no
     * choice unless Selecionar already succeeded.
     */
    private void formWindowClosing(WindowEvent evt) 
    {
        close();
    }

    private void buttonBuscarActionPerformed(ActionEvent evt) 
    {
        updateTable();
    }
    
    /**
     * Passes only when getVila yields a code; that code is null with no selected row and also when
     * the selected row index has no entry in mapLinhaVila.
     */
    private boolean verificaDados()
    {
        if (getVila() == null)
        {
            JOptionPane.showMessageDialog(getParent(), "Selecione uma vila.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * True only after okAction found a selected vila; stays false after Fechar or closing the
     * window.
     */
    public boolean getModalResult()
    {
        return modalResult;
    }
    
    /**
     * With false, Selecionar is hidden, okAction cannot be reached from the buttons and
     * getModalResult stays false.
     */
    public void setSelecionar(boolean selecionar)
    {
        this.buttonSelecionar.setVisible(selecionar);
    }

    /**
     * Public and called by the constructor after initComponents; it reads the access rights at
     * that moment, installs the row formatter and binds ENTER to the search.
     */
    public void setup()
    {
        // Vila has no removal permission of its own, so removing follows the registration one.
        this.buttonAdicionar.setVisible(Acesso.getCadastroVila());
        this.buttonEditar.setVisible(Acesso.getCadastroVila());
        this.buttonRemover.setVisible(Acesso.getCadastroVila());
        
        // Shows name, bairro and cidade; keeps the vila code per row for later selection
        ((QuasariaSQLTable)this.table).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
            @Override
            public Object[] format(Object[] row, int index) {
                Object[] newRow = new Object[3];
                newRow[0] = row[0];
                newRow[1] = row[1];
                newRow[2] = row[2];
                mapLinhaVila.put(index, (Integer)row[3]);
                return newRow;
            }        
        });
        
        // WHEN_IN_FOCUSED_WINDOW makes ENTER run the search from any component in the dialog,
        // including the name field.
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

    /**
     * With no selection verificaDados shows an error and the dialog stays open; otherwise
     * modalResult is set before close(), so it is already true when the modal call returns.
     */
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
     * dispose releases the window's native resources; the Java fields, including the table
     * selection and mapLinhaVila, remain, so getModalResult and getVila can still be read
     * afterwards.
     */
    private void close()
    {
        dispose();
        setVisible(false);
        System.gc();
    }
    
    /**
     * The owner is the Frame given to the constructor, so the cast holds. The list reloads only
     * when CadastroVila reports that a vila was saved.
     */
    private void cadastrar()
    {
        if (CadastroVila.cadastrarVila((Frame)getOwner()))
        {
            updateTable();
        }
    }
    
    private void updateTable()
    {
        // raw_text is applied to both the column and the pattern, and the typed text is wrapped in
        // % on both sides, so it matches anywhere in the name. Single quotes are doubled to keep
        // the literal closed: typing a'b gives '%a''b%'. An empty field gives '%%', which lists
        // every vila.
        String sql = "select v.nome, b.nome as bairro, c.nome as cidade, v.cod_vila "
                   + "from icp.vila v "
                   + "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) "
                   + "join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) "
                   + "where raw_text(v.nome) like raw_text('%"+textFieldNome.getText().replace("'", "''")+"%') "
                   + "order by raw_text(v.nome)";
        
        // Cleared before reloading because the row formatter fills it again row by row; this way a
        // row index only maps to a code from the current result.
        mapLinhaVila.clear();
        ((QuasariaSQLTable)table).setSQL(sql, new Object[] {"Nome", "Bairro", "Cidade"});
    }
    
    /**
     * Returns the cod_vila recorded for the selected row index, or null when no row is selected.
     */
    public Integer getVila()
    {
        if (table.getSelectedRow()<0)
        {
            return null;
        }
        
        return mapLinhaVila.get(table.getSelectedRow());
    }
    
    /**
     * With no selection it returns without a message, unlike Selecionar. The list reloads only
     * when CadastroVila reports a change.
     */
    private void editar()
    {
        Integer codVila = getVila();
        if (codVila==null)
        {
            return;
        }
        
        if (CadastroVila.editarVila((Frame)getOwner(), codVila))
        {
            updateTable();
        }
    }
    
    /**
     * Vila has no history, so it is deleted, but only while no cell, person or consolidação
     * points at it.
     */
    private void remover()
    {
        Integer codVila = getVila();
        if (codVila==null)
        {
            return;
        }
        
        // One named parameter serves all three selects of the union.
        HashMap<String,Object> params = new HashMap<>();
        params.put("cod_vila", codVila);
        // The union returns cod_vila from any célula, pessoa or consolidação row using this vila;
        // one such row is enough to refuse the removal before the user is asked anything.
        if (!DBSession.sqlGet("select cod_vila from icp.celula where cod_vila=:cod_vila "
                            + "union select cod_vila from filadelfia.pessoa where cod_vila=:cod_vila "
                            + "union select cod_vila from icp.consolidacao where cod_vila=:cod_vila", params).isEmpty())
        {
            JOptionPane.showMessageDialog(getParent(), "Esta vila não pode ser removida, pois existem células, pessoas ou consolidações vinculadas à ela.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Option 0 is Sim; Não gives 1 and closing the dialog gives -1, and both leave the vila in
        // place.
        int response = JOptionPane.showOptionDialog(this, "Tem certeza que deseja remover esta vila?", "Atenção", JOptionPane.DEFAULT_OPTION, 
                                                    JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Sim");
        
        if (response == 0)
        {
            // DBSession.delete is given the loaded entity, and the list is then reloaded without
            // the removed row.
            Vila vila = (Vila) DBSession.getOne("from Vila where codVila=:codVila", new Object[][] { { "codVila", codVila } });
            DBSession.delete(vila);
            
            updateTable();
        }
    }
    
    private JButton buttonAdicionar;
    private JButton buttonBuscar;
    private JButton buttonEditar;
    protected JButton buttonFechar;
    private JButton buttonRemover;
    private JButton buttonSelecionar;
    private JLabel labelNome;
    private JPanel panelButtons;
    private JScrollPane scrollPaneTable;
    private JTable table;
    private JTextField textFieldNome;
    private boolean modalResult;
    
    /**
     * Row index in the current table result mapped to cod_vila, filled by the row formatter and
     * cleared by updateTable.
     */
    private HashMap<Integer,Integer> mapLinhaVila = new HashMap<>();
}
