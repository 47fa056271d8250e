/*
 * A modal dialog that collects a year and a position in a hierarchy (Rede, Nação, then four cell
 * levels), then fills and shows the ReportArvoreAnual Jasper report for that choice. Each combo's
 * item listener binds the next combo's query parameter to the chosen key, adds a "Todas" entry to
 * that combo, and shows or hides the levels below it. A shared inserting flag keeps these changes
 * made by code from setting off the chain again. setup() runs from the constructor after
 * initComponents(): it loads the years from the database and locks the combos to the user's access
 * cell. okAction() turns the deepest chosen cell (one not set to "Todas") into cod_celula, fills
 * the report over a Hibernate session's JDBC connection, and shows it in a modal viewer before
 * closing the session.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;
import entidades.Nacao;
import entidades.Rede;

import icp.Acesso;
import icp.Configuracao;
import icp.QuasariaHQLComboBox;

import java.awt.event.ItemEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * The dialog is modal (super(parent, true)), so a caller's setVisible(true) blocks until Cancelar
 * hides the dialog or the window is closed. The caller can then read getModalResult().
 */
public class FormRelatorioArvore extends javax.swing.JDialog {

    /**
     * Creates new form FormRelatorioArvore
     */
    public FormRelatorioArvore(java.awt.Frame parent) {
        super(parent, true);
        // setup() works on the combos and labels created here, so initComponents() must run first.
        initComponents();
        setup();
        // Reset after setup(), so the dialog always starts with false. Only okAction() sets it to
        // true.
        this.modalResult = false;
    }

    /**
     * Becomes true once okAction() has shown a report, and stays true while the dialog object
     * lives.
     */
    private boolean modalResult;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new com.quasaria.combobox.QuasariaComboBox();
        labelRede = new javax.swing.JLabel();
        // Top of the cascade. Its query has no $...$ placeholder, so its list is fixed when the
        // combo is built. Each combo below it gets a placeholder that starts bound to null and is
        // filled when its parent changes.
        comboBoxRede = new icp.QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ","Rede", "codCelula");
        labelNacao = new javax.swing.JLabel();
        // Entries read "leader - cell name". $cod_rede$ is later set to comboBoxRede's selected
        // key, so the rows become the active Nações whose cod_super is that Rede.
        comboBoxNacao = new icp.QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ",new Object[][]{{"$cod_rede$", null}},"Nacao", "codCelula");
        labelNivel1 = new javax.swing.JLabel();
        // Level 1 is bound through $cod_nacao$. Levels 2 to 4 share the same query under
        // $cod_super$, each bound to the key chosen one level above.
        comboBoxNivel1 = new icp.QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c where cod_super=$cod_nacao$ and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ",new Object[][]{{"$cod_nacao$", null}},"Celula", "codCelula");
        labelNivel2 = new javax.swing.JLabel();
        comboBoxNivel2 = new icp.QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c where cod_super=$cod_super$ and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ",new Object[][]{{"$cod_super$", null}},"Celula","codCelula");
        labelNivel3 = new javax.swing.JLabel();
        comboBoxNivel3 = new icp.QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c where cod_super=$cod_super$ and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ",new Object[][]{{"$cod_super$", null}},"Celula","codCelula");
        labelNivel4 = new javax.swing.JLabel();
        comboBoxNivel4 = new icp.QuasariaHQLComboBox ("select c.cod_celula, c.nome from icp.celula c where cod_super=$cod_super$ and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ",new Object[][]{{"$cod_super$", null}},"Celula","codCelula");

        // Closing the window disposes the dialog, while Cancelar only hides it. In both cases
        // modalResult keeps whatever value it already had.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Relatório Árvore");
        setResizable(false);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        labelAno.setText("Ano:");

        labelRede.setText("Rede:");

        // Listeners are attached to Rede, Nação and levels 1 to 3 only. Level 4 is last and has no
        // child to bind, so choosing there only changes what okAction() sends.
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelNacao.setText("Nação:");

        comboBoxNacao.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxNacaoItemStateChanged(evt);
            }
        });

        labelNivel1.setText("Nível 1:");

        comboBoxNivel1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxNivel1ItemStateChanged(evt);
            }
        });

        labelNivel2.setText("Nível 2:");

        comboBoxNivel2.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxNivel2ItemStateChanged(evt);
            }
        });

        labelNivel3.setText("Nível 3:");

        comboBoxNivel3.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxNivel3ItemStateChanged(evt);
            }
        });

        labelNivel4.setText("Nível 4:");

        // GroupLayout skips invisible components by default, so hiding a level's label and combo
        // and then calling pack() removes that row from the dialog's height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelNivel1)
                            .addComponent(labelNacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelAno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelRede))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxAno, 0, 281, Short.MAX_VALUE)
                            .addComponent(comboBoxNacao, 0, 281, Short.MAX_VALUE)
                            .addComponent(comboBoxRede, 0, 281, Short.MAX_VALUE)
                            .addComponent(comboBoxNivel1, 0, 281, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelNivel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(comboBoxNivel2, 0, 281, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelNivel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(comboBoxNivel3, 0, 281, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(labelNivel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(comboBoxNivel4, 0, 281, Short.MAX_VALUE))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAno)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNivel1)
                    .addComponent(comboBoxNivel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNivel2)
                    .addComponent(comboBoxNivel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNivel3)
                    .addComponent(comboBoxNivel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNivel4)
                    .addComponent(comboBoxNivel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 349 x 294 window. On a 1920 x 1080 screen the origin is ((1920-349)/2,
        // (1080-294)/2) = (785, 393). Later pack() calls resize the window but keep this origin.
        setBounds((screenSize.width-349)/2, (screenSize.height-294)/2, 349, 294);
    }// </editor-fold>                        

    /**
     * okAction() never hides the dialog, so after a report is closed the user can change the
     * choices and press OK again.
     */
    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {                                         
        okAction();
    }                                        

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {                                               
        cancelAction();
    }                                              

    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {                                              
        // inserting is shared by every cascade handler and by setup(). While it is set, item
        // events fired by rebinding and refilling a child combo are ignored. One user selection
        // therefore rebinds only the level directly below it, not the whole chain recursively.
        if(evt.getStateChange() == ItemEvent.SELECTED && inserting == false){
            inserting = true;
            ((QuasariaHQLComboBox)comboBoxNacao).setParameter("$cod_rede$",((QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey());
            // The text "Todas" is added after the rows loaded for the new Rede, and selecting it
            // stands for all Nações of that Rede. In okAction() a null Nação key makes cod_celula
            // fall back to the Rede key.
            comboBoxNacao.addItem("Todas");
            comboBoxNacao.setSelectedItem("Todas");
            // A new Rede makes every cell chosen below it meaningless, so all four levels are
            // cleared and hidden. Their null selection makes okAction() skip them.
            limpaNivel(labelNivel1, comboBoxNivel1);
            limpaNivel(labelNivel2, comboBoxNivel2);
            limpaNivel(labelNivel3, comboBoxNivel3);
            limpaNivel(labelNivel4, comboBoxNivel4);
            // Shrinks the dialog to the rows that are still visible.
            pack();
            inserting = false;
        }    
    }                                             

    private void comboBoxNacaoItemStateChanged(java.awt.event.ItemEvent evt) {                                               
        if(evt.getStateChange() == ItemEvent.SELECTED && inserting == false){
            inserting = true;
            ((QuasariaHQLComboBox)comboBoxNivel1).setParameter("$cod_nacao$",((QuasariaHQLComboBox)comboBoxNacao).getSelectedItemKey());
            comboBoxNivel1.addItem("Todas");
            comboBoxNivel1.setSelectedItem("Todas");
            // Levels 2 to 4 are cleared, but level 1 is not, because its list was just rebound.
            // The check below decides whether level 1 is shown.
            limpaNivel(labelNivel2, comboBoxNivel2);
            limpaNivel(labelNivel3, comboBoxNivel3);
            limpaNivel(labelNivel4, comboBoxNivel4);
            // With "Todas" there is no single Nação to drill into, so every level row is hidden.
            // With a real Nação only level 1 appears, and deeper rows appear one at a time from
            // their own handlers.
            if (comboBoxNacao.getSelectedItem().equals("Todas")) {
                labelNivel1.setVisible(false);
                comboBoxNivel1.setVisible(false);
                labelNivel2.setVisible(false);
                comboBoxNivel2.setVisible(false);
                labelNivel3.setVisible(false);
                comboBoxNivel3.setVisible(false);
                labelNivel4.setVisible(false);
                comboBoxNivel4.setVisible(false);
                pack();
            } else {
                labelNivel1.setVisible(true);
                comboBoxNivel1.setVisible(true);
                pack();
            }
            inserting = false;
        }    
    }                                              

    /**
     * Same pattern one level down: binds level 3's $cod_super$ to the level-2 key and preselects
     * "Todas" there.
     */
    private void comboBoxNivel2ItemStateChanged(java.awt.event.ItemEvent evt) {
      if(evt.getStateChange() == ItemEvent.SELECTED && inserting == false){
          inserting = true;
          ((QuasariaHQLComboBox)comboBoxNivel3).setParameter("$cod_super$",((QuasariaHQLComboBox)comboBoxNivel2).getSelectedItemKey());
          comboBoxNivel3.addItem("Todas");
          comboBoxNivel3.setSelectedItem("Todas");
          // "Todas" at level 2 hides levels 3 and 4. A real cell shows level 3, which starts on
          // "Todas".
          if (comboBoxNivel2.getSelectedItem().equals("Todas")) {
              labelNivel3.setVisible(false);
              comboBoxNivel3.setVisible(false);
              labelNivel4.setVisible(false);
              comboBoxNivel4.setVisible(false);
              pack();
          } else {
              labelNivel3.setVisible(true);
              comboBoxNivel3.setVisible(true);
              pack();
          }
          inserting = false;
      }
    }
    /**
     * Binds level 2 to the chosen level-1 cell. Because level 2 is left on "Todas", okAction()
     * keeps cod_celula at the level-1 key until a deeper cell is picked.
     */
    private void comboBoxNivel1ItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == ItemEvent.SELECTED && inserting == false){
            inserting = true;
            ((QuasariaHQLComboBox)comboBoxNivel2).setParameter("$cod_super$",((QuasariaHQLComboBox)comboBoxNivel1).getSelectedItemKey());
            comboBoxNivel2.addItem("Todas");
            comboBoxNivel2.setSelectedItem("Todas");
            // "Todas" at level 1 hides levels 2 to 4. A real cell shows only level 2, since level
            // 3 still depends on a level-2 choice.
            if (comboBoxNivel1.getSelectedItem().equals("Todas")) {
                labelNivel2.setVisible(false);
                comboBoxNivel2.setVisible(false);
                labelNivel3.setVisible(false);
                comboBoxNivel3.setVisible(false);
                labelNivel4.setVisible(false);
                comboBoxNivel4.setVisible(false);
                pack();
            } else {
                labelNivel2.setVisible(true);
                comboBoxNivel2.setVisible(true);
                pack();
            }
            inserting = false;
      }
    }
    /**
     * Last binding step: fills level 4 from the level-3 key. Level 4 is shown only when level 3
     * holds a real cell.
     */
    private void comboBoxNivel3ItemStateChanged(java.awt.event.ItemEvent evt) {
      if(evt.getStateChange() == ItemEvent.SELECTED && inserting == false) {
          inserting = true;
          ((QuasariaHQLComboBox)comboBoxNivel4).setParameter("$cod_super$",((QuasariaHQLComboBox)comboBoxNivel3).getSelectedItemKey());
          comboBoxNivel4.addItem("Todas");
          comboBoxNivel4.setSelectedItem("Todas");
          // Example: with level 3 on a real cell, level 4 appears holding "Todas", so cod_celula
          // stays at the level-3 key until a level-4 cell is chosen.
          if (comboBoxNivel3.getSelectedItem().equals("Todas")) {
              labelNivel4.setVisible(false);
              comboBoxNivel4.setVisible(false);
              pack();
          } else {
              labelNivel4.setVisible(true);
              comboBoxNivel4.setVisible(true);
              pack();
          }
          inserting = false;
      }
    }

    /**
     * Index -1 leaves the combo with no selection, so getSelectedItem() returns null and
     * okAction() skips that level. The combo's items are not removed.
     */
    private void limpaNivel(javax.swing.JLabel label, javax.swing.JComboBox combo) {
        combo.setSelectedIndex(-1);
        label.setVisible(false);
        combo.setVisible(false);
    }

    /**
     * Only the year is required. An index below 0 means the year list was empty or nothing is
     * selected; okAction() then shows the error and opens no session.
     */
    private boolean verificaDados() {
        if (comboBoxAno.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione um ano.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Read by the caller after the modal dialog returns. It is false unless at least one report
     * was shown.
     */
    public boolean getModalResult(){
        return modalResult;
    }

    /**
     * Runs once from the constructor, after the combos exist. The order of steps matters: Rede and
     * Nação get defaults first, then the year list is refilled under inserting, then access locks
     * are applied, and finally every level row is hidden.
     */
    public void setup() {
        ArrayList<Integer> anoList = null;

        // With no active Rede this block is skipped, and comboBoxNacao keeps its null-bound
        // parameter.
        if (comboBoxRede.getItemCount() > 0) {
            // inserting is still false here, so any item event this raises goes through
            // comboBoxRedeItemStateChanged. The next lines bind Nação directly either way.
            comboBoxRede.setSelectedIndex(0);
            ((QuasariaHQLComboBox)comboBoxNacao).setParameter("$cod_rede$",((QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey());
            comboBoxNacao.addItem("Todas");
            comboBoxNacao.setSelectedItem("Todas");
        }

        // Raised around the year refill, so any cascade handler fired meanwhile returns at once.
        inserting = true;

        // Returns the distinct years of the icp.reuniao dates in ascending order, so the last
        // index holds the latest year.
        anoList = (ArrayList<Integer>)DBSession.sqlGet(
          "select distinct cast(extract(year from data) as integer) as ano from icp.reuniao order by ano;");
        // Cleared first so that calling the public setup() again does not duplicate years.
        comboBoxAno.removeAllItems();
        ((QuasariaComboBox)comboBoxAno).addElements(anoList);
        // Example: with three years the count is 3 and index 2 selects the latest one. With no
        // rows the index is -1, nothing is selected, and verificaDados() blocks OK.
        comboBoxAno.setSelectedIndex(comboBoxAno.getItemCount() - 1);

        inserting = false;

        // olhando a acessoCelula
        Celula celula = Acesso.getCelulaAcesso();
        // When access is tied to a cell, the combos are set to that cell's Rede and Nação and then
        // disabled, which keeps the report inside that branch. A null Acesso result leaves every
        // combo free.
        if (celula != null) {
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox)comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }
            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox)comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }
            // A cell that is neither a Rede nor a Nação is also put in level 1 and locked.
            // setSelectedItem receives the Celula object itself, not its key.
            if ((celula instanceof Rede) == false && (celula instanceof Nacao) == false) {
                comboBoxNivel1.setSelectedItem(celula);
                comboBoxNivel1.setEnabled(false);
            }
        }

        // Every level row ends hidden, including level 1 set just above. pack() then fits the
        // dialog to the year, Rede, Nação and button rows.
        labelNivel1.setVisible(false);
        comboBoxNivel1.setVisible(false);
        labelNivel2.setVisible(false);
        comboBoxNivel2.setVisible(false);
        labelNivel3.setVisible(false);
        comboBoxNivel3.setVisible(false);
        labelNivel4.setVisible(false);
        comboBoxNivel4.setVisible(false);
        pack();
    }

    private void okAction(){
        HashMap parameters = new HashMap();
        // These three keys come from the combos and decide which cod_celula the report receives.
        Integer codRede = null, codNacao = null, codCelula = null;

        if(verificaDados()) {
            Session s = null;
            Connection c = null;
            try {
                // Each report opens its own Hibernate session. Its JDBC connection goes to Jasper
                // as REPORT_CONNECTION, so the report's queries run on it, and finally closes the
                // session after the viewer returns.
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                parameters.put("REPORT_CONNECTION", c);

                // getSelectedItemKey() results are cast to Integer. A key of another type throws
                // ClassCastException, which the catch below reports as an error.
                codRede = (Integer)((QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey();
                codNacao = (Integer)((QuasariaHQLComboBox)comboBoxNacao).getSelectedItemKey();
                parameters.put("cod_rede",codRede);
                parameters.put("cod_nacao",codNacao);
                // cod_celula starts at the Nação, or at the Rede when the Nação key is null. Each
                // of the four level checks below can override it with a deeper choice. Example:
                // Rede 5, Nação 12, level 1 cell 40, level 2 "Todas" gives cod_rede=5,
                // cod_nacao=12, cod_celula=40.
                if (codNacao == null)
                    parameters.put("cod_celula",codRede);
                else
                    parameters.put("cod_celula",codNacao);
                // A level counts only when it has a selection other than "Todas". A cleared level
                // (index -1) or "Todas" leaves the earlier value in place, so the last level that
                // passes wins.
                if ((comboBoxNivel1.getSelectedItem() != null && !comboBoxNivel1.getSelectedItem().toString().equals("Todas"))) {
                    codCelula = (Integer)((QuasariaHQLComboBox)comboBoxNivel1).getSelectedItemKey();
                    parameters.put("cod_celula",codCelula);
                }
                if ((comboBoxNivel2.getSelectedItem() != null && !comboBoxNivel2.getSelectedItem().toString().equals("Todas"))) {
                    codCelula = (Integer)((QuasariaHQLComboBox)comboBoxNivel2).getSelectedItemKey();
                    parameters.put("cod_celula",codCelula);
                }
                if ((comboBoxNivel3.getSelectedItem() != null && !comboBoxNivel3.getSelectedItem().toString().equals("Todas"))) {
                    codCelula = (Integer)((QuasariaHQLComboBox)comboBoxNivel3).getSelectedItemKey();
                    parameters.put("cod_celula",codCelula);
                }
                if ((comboBoxNivel4.getSelectedItem() != null && !comboBoxNivel4.getSelectedItem().toString().equals("Todas"))) {
                    codCelula = (Integer)((QuasariaHQLComboBox)comboBoxNivel4).getSelectedItemKey();
                    parameters.put("cod_celula",codCelula);
                }

                // Images are fetched only for a chosen Rede or Nação. A null key leaves rede_image
                // or nacao_image out of the map.
                if (codRede != null) {
                    parameters.put("rede_image",DBSession.getOne("select imagem from Rede where codCelula=" + codRede));
                }
                if (codNacao != null) {
                    parameters.put("nacao_image",DBSession.getOne("select imagem from Nacao where codCelula=" + codNacao));
                }

                parameters.put("ano", comboBoxAno.getSelectedItem());
                // The current theme from Configuracao is passed on to the report with the year.
                parameters.put("tema", Configuracao.getTema());

                // The compiled report is read from the classpath. If the resource cannot be read
                // the fill fails, and the catch shows the message.
                JasperPrint jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportArvoreAnual.jasper"), parameters);
                // The JasperViewer's content pane is moved into this modal JDialog, which is sized
                // to the parent window. setVisible(true) blocks until the user closes it; only
                // then do the dispose calls and the finally block run.
                JDialog viewer = new JDialog(new JFrame(), "Relatório Árvore", true);
                viewer.setLocationRelativeTo(null);
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
                jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
                jrViewer.toFront();
                jrViewer.setZoomRatio((float)0.8);
                viewer.setSize(getParent().getSize());
                viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0,0);
                viewer.setVisible(true);
                viewer.dispose();
                // Disposes the JFrame created only to own the viewer dialog.
                viewer.getOwner().dispose();
                jrViewer.dispose();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                JOptionPane.showMessageDialog(this.getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                if (s != null) {
                    s.close();
                }
            }
            // Set after any OK whose report was shown; a failure returns from the catch above.
            modalResult = true;
        }
    }
    /**
     * Only hides the dialog. The caller's modal setVisible(true) returns, and modalResult keeps
     * its value.
     */
    private void cancelAction() {
        setVisible(false);
    }

    // Variables declaration - do not modify
    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    /**
     * Built as a QuasariaComboBox in initComponents(). setup() casts it to that type to call
     * addElements.
     */
    private javax.swing.JComboBox comboBoxAno;
    /**
     * This combo and the Rede and level combos are built as QuasariaHQLComboBox. The code casts
     * them to reach setParameter, getSelectedItemKey and setSelectedItemKey.
     */
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxNivel1;
    private javax.swing.JComboBox comboBoxNivel2;
    private javax.swing.JComboBox comboBoxNivel3;
    private javax.swing.JComboBox comboBoxNivel4;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelNivel1;
    private javax.swing.JLabel labelNivel2;
    private javax.swing.JLabel labelNivel3;
    private javax.swing.JLabel labelNivel4;
    private javax.swing.JLabel labelRede;
    private javax.swing.JPanel panelButtons;
    // End of variables declaration                  
    private boolean inserting = false;

}
