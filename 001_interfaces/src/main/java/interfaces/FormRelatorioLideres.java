/*
 * Shows a modal dialog for picking filters and a grouping for a leaders report, then fills and
 * displays a JasperReports report. Query-backed combos drive each other through item listeners:
 * Rede feeds Nação, which feeds Célula, and Cidade feeds Bairro, which feeds Vila. Each parent's
 * selected key becomes the placeholder value in the child's query, and the shared inserting flag
 * stops those listeners from cascading while lists are being seeded. setup must run after
 * initComponents, and when Acesso reports a cell for the current user it pins and locks the Rede
 * and Nação combos to that cell. okAction opens a Hibernate session, hands its JDBC connection and
 * the filter keys to the report chosen by the grouping radio buttons, shows it in a modal viewer,
 * and sets modalResult only when all of that succeeds.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;

import icp.Acesso;
import icp.Configuracao;
import icp.QuasariaHQLComboBox;

import java.awt.event.ItemEvent;
import java.sql.Connection;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * getModalResult reports whether OK produced a report; Cancel only hides the dialog and leaves
 * that result unchanged.
 */
public class FormRelatorioLideres extends JDialog {

    private javax.swing.ButtonGroup buttonGroupAgrupar;
    private JPanel panelButtons;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JPanel panelFiltrar;
    private javax.swing.JComboBox comboBoxBairro;
    private javax.swing.JComboBox comboBoxCidade;
    private javax.swing.JComboBox comboBoxVila;
    private javax.swing.JLabel labelCidade;
    private javax.swing.JLabel labeBairro;
    private javax.swing.JLabel labeVila;
    private javax.swing.JRadioButton radioButtonDiaSemana;
    private javax.swing.JRadioButton radioButtonDiscipulador;
    private javax.swing.JRadioButton radioButtonVila;
    private javax.swing.JRadioButton radioButtonNaoAgrupar;
    private javax.swing.JComboBox comboBoxSituacao;
    private javax.swing.JLabel labelSituacao;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JLabel labelRede;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelCélula;
    private javax.swing.JComboBox comboBoxCelula;
    private javax.swing.JPanel panelAgrupar;
    protected javax.swing.JButton buttonCancelar;
    /**
     * Set to true only at the very end of a successful okAction; the constructor sets it false
     * after setup, and cancelAction never touches it.
     */
    private boolean modalResult;
    /**
     * Guard read by the Rede, Cidade, Bairro and Nação item listeners; while true, a selection
     * change does not cascade into the dependent combos. setup, updateNacoes and updateCelulas set
     * it, and the last two always leave it false on return.
     */
    private boolean inserting;

    /**
     * Creates new form FormRelatorioLideres
     */
    public FormRelatorioLideres(java.awt.Frame parent) {
        // true makes the dialog modal, so showing it blocks the caller until it is hidden or
        // disposed.
        super(parent, true);

        // Must come before setup, which works on the combos created here.
        initComponents();

        setup();

        modalResult = false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupAgrupar = new javax.swing.ButtonGroup();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        panelAgrupar = new javax.swing.JPanel();
        radioButtonDiscipulador = new javax.swing.JRadioButton();
        radioButtonVila = new javax.swing.JRadioButton();
        radioButtonDiaSemana = new javax.swing.JRadioButton();
        radioButtonNaoAgrupar = new javax.swing.JRadioButton();
        panelFiltrar = new javax.swing.JPanel();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        // Rede lists active cells that also appear in icp.rede, keyed by cod_rede; it has no
        // placeholder, so its contents never depend on another combo.
        comboBoxRede = new QuasariaHQLComboBox(
            "select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ",
                "Rede", "codCelula"
        );
        // Nação keeps only rows whose cod_super equals the $cod_rede$ placeholder; the Object[][]
        // pairs that token with an initial null, which updateNacoes later replaces with the
        // selected Rede key. Each entry shows the leader name and the cell name joined by " - ".
        comboBoxNacao = new QuasariaHQLComboBox(
                "select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ",
                new Object[][]{
                    {"$cod_rede$", null}
                }, "Nacao", "codCelula");
        // Cidade has no placeholder; only rows whose uf is 'PR' are listed.
        comboBoxCidade = new QuasariaHQLComboBox("select cod_cidade, nome from filadelfia.cidade where uf='PR' order by raw_text(nome)", "Cidade", "codCidade");
        labelCidade = new javax.swing.JLabel();
        labeBairro = new javax.swing.JLabel();
        // Bairro is filtered by $cod_cidade$, which updateBairros fills from the Cidade selection.
        comboBoxBairro = new QuasariaHQLComboBox("select cod_bairro, nome from filadelfia.bairro where cod_cidade=$cod_cidade$ order by raw_text(nome)", new Object[][]{
            {"$cod_cidade$", null}
        }, "Bairro", "codBairro");
        // Vila is filtered by $cod_bairro$, which updateVilas fills from the Bairro selection.
        comboBoxVila = new QuasariaHQLComboBox("select cod_vila, nome from icp.vila where cod_bairro=$cod_bairro$ order by raw_text(nome)", new Object[][]{
            {"$cod_bairro$", null}
        }, "Vila", "codVila");
        labeVila = new javax.swing.JLabel();
        labelSituacao = new javax.swing.JLabel();
        // Situação is a plain combo, not query-backed; its model is set further down and okAction
        // reads it by index.
        comboBoxSituacao = new QuasariaComboBox();
        labelCélula = new javax.swing.JLabel();
        // Célula lists the active cells returned by icp.get_sub_celulas for the $cod_celula$
        // placeholder, which updateCelulas fills with the selected Nação key and setup may replace
        // with the user's own cell code.
        comboBoxCelula = new QuasariaHQLComboBox(
            "select c.cod_celula, c.nome from icp.celula c where c.cod_celula in (select * from icp.get_sub_celulas($cod_celula$)) and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ",
                new Object[][]{
                    {"$cod_celula$", null}
                }, "Celula", "codCelula"
        );

        // Closing the window disposes the dialog without changing modalResult.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Relat\u00f3rio de L\u00edderes");
        setResizable(false);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 10));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(119, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(119, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        panelAgrupar.setBorder(javax.swing.BorderFactory.createTitledBorder("Agrupar por"));

        buttonGroupAgrupar.add(radioButtonDiscipulador);
        // Discipulador starts selected, and all four radio buttons share one ButtonGroup, so in
        // this code exactly one is always selected and okAction fills exactly one report.
        radioButtonDiscipulador.setSelected(true);
        radioButtonDiscipulador.setText("Discipulador");

        buttonGroupAgrupar.add(radioButtonVila);
        radioButtonVila.setText("Vila");

        buttonGroupAgrupar.add(radioButtonDiaSemana);
        radioButtonDiaSemana.setText("Dia da semana");

        buttonGroupAgrupar.add(radioButtonNaoAgrupar);
        radioButtonNaoAgrupar.setText("N\u00e3o agrupar");
        // Only Não agrupar has a listener; picking any other button deselects it, which fires this
        // listener too and re-enables the location and Situação filters.
        radioButtonNaoAgrupar.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioButtonNaoAgruparStateChanged(evt);
            }
        });

        javax.swing.GroupLayout panelAgruparLayout = new javax.swing.GroupLayout(panelAgrupar);
        panelAgrupar.setLayout(panelAgruparLayout);
        panelAgruparLayout.setHorizontalGroup(
            panelAgruparLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelAgruparLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelAgruparLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(radioButtonDiscipulador)
                    .addComponent(radioButtonVila)
                    .addComponent(radioButtonDiaSemana)
                    .addComponent(radioButtonNaoAgrupar))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelAgruparLayout.setVerticalGroup(
            panelAgruparLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelAgruparLayout.createSequentialGroup()
                .addComponent(radioButtonDiscipulador)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonVila)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonDiaSemana)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioButtonNaoAgrupar)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelFiltrar.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));

        labelRede.setText("Rede:");

        labelNacao.setText("Na\u00e7\u00e3o:");

        // Each change delivers a DESELECTED event for the old item and a SELECTED event for the
        // new one; the handlers below act only on SELECTED.
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        comboBoxNacao.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxNacaoItemStateChanged(evt);
            }
        });

        comboBoxCidade.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelCidade.setText("Cidade:");

        labeBairro.setText("Bairro:");

        comboBoxBairro.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        labeVila.setText("Vila:");

        labelSituacao.setText("Situa\u00e7\u00e3o:");

        // Index order matters: okAction maps 0 (Todas) to null, 1 (Ativa) to true and 2 (Inativa)
        // to false for the situacao parameter.
        comboBoxSituacao.setModel(new DefaultComboBoxModel<>(new String[]{"Todas", "Ativa", "Inativa"}));

        labelCélula.setText("C\u00e9lula:");

        javax.swing.GroupLayout panelFiltrarLayout = new javax.swing.GroupLayout(panelFiltrar);
        panelFiltrar.setLayout(panelFiltrarLayout);
        panelFiltrarLayout.setHorizontalGroup(
            panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltrarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelFiltrarLayout.createSequentialGroup()
                        .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(labeVila, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelSituacao, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelCidade, javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(labeBairro, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(8, 8, 8))
                    .addGroup(panelFiltrarLayout.createSequentialGroup()
                        .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                            .addComponent(labelNacao, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                            .addComponent(labelCélula, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
                        .addGap(10, 10, 10)))
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.Alignment.TRAILING, 0, 199, Short.MAX_VALUE)
                    .addComponent(comboBoxNacao, 0, 199, Short.MAX_VALUE)
                    .addComponent(comboBoxCelula, javax.swing.GroupLayout.Alignment.TRAILING, 0, 199, Short.MAX_VALUE)
                    .addComponent(comboBoxSituacao, javax.swing.GroupLayout.Alignment.TRAILING, 0, 199, Short.MAX_VALUE)
                    .addComponent(comboBoxCidade, 0, 199, Short.MAX_VALUE)
                    .addComponent(comboBoxBairro, 0, 199, Short.MAX_VALUE)
                    .addComponent(comboBoxVila, 0, 199, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelFiltrarLayout.setVerticalGroup(
            panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltrarLayout.createSequentialGroup()
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCélula)
                    .addComponent(comboBoxCelula, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCidade)
                    .addComponent(comboBoxCidade, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labeBairro)
                    .addComponent(comboBoxBairro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labeVila)
                    .addComponent(comboBoxVila, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSituacao)
                    .addComponent(comboBoxSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFiltrar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(panelButtons, 0, 0, Short.MAX_VALUE)
                    .addComponent(panelAgrupar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelFiltrar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(panelAgrupar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)))
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 473 by 307 window; on a 1366 by 768 screen the origin is ((1366-473)/2,
        // (768-307)/2) = (446, 230).
        setBounds((screenSize.width-473)/2, (screenSize.height-307)/2, 473, 307);
    }// </editor-fold>//GEN-END:initComponents

    // Interação de Botões
    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        okAction();
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelarActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    // Interações com Combos
    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxRedeItemStateChanged
        // Ignores DESELECTED events and changes made while inserting is true, so a new Rede
        // refreshes Nação, and through it Célula, once.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting)
            updateNacoes();
    }//GEN-LAST:event_comboBoxRedeItemStateChanged

    private void comboBoxCidadeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxCidadeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting)
            updateBairros();
    }//GEN-LAST:event_comboBoxCidadeItemStateChanged

    private void comboBoxBairroItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxBairroItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting)
            updateVilas();
    }//GEN-LAST:event_comboBoxBairroItemStateChanged

    private void comboBoxNacaoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxNacaoItemStateChanged
        // Refreshes only Célula; Rede is left as it is.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting)
            updateCelulas();
    }//GEN-LAST:event_comboBoxNacaoItemStateChanged

    /**
     * A ChangeListener fires on every change of the button model, including rollover and press,
     * not only on selection. The resets run only when the selection disagrees with the combos.
     */
    private void radioButtonNaoAgruparStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_radioButtonNaoAgruparStateChanged
        // Trace: selecting Não agrupar while Cidade is enabled gives true == true, so the reset
        // runs and disables the combos; later change events for the same selection see false !=
        // true and return. Deselecting it finds the combos disabled and the button unselected,
        // false == false, and re-enables them.
        if (comboBoxCidade.isEnabled() != radioButtonNaoAgrupar.isSelected())
            return;
        // Each combo is moved to its all entry before its enabled state changes; Rede, Nação and
        // Célula are not touched. inserting is false here, so the Cidade and Bairro resets can
        // also cascade through their listeners.
        comboBoxCidade.setSelectedItem("Todas");
        comboBoxCidade.setEnabled(!radioButtonNaoAgrupar.isSelected());
        comboBoxBairro.setSelectedItem("Todos");
        comboBoxBairro.setEnabled(!radioButtonNaoAgrupar.isSelected());
        comboBoxVila.setSelectedItem("Todas");
        comboBoxVila.setEnabled(!radioButtonNaoAgrupar.isSelected());
        comboBoxSituacao.setSelectedItem("Todas");
        comboBoxSituacao.setEnabled(!radioButtonNaoAgrupar.isSelected());
    }//GEN-LAST:event_radioButtonNaoAgruparStateChanged

    private boolean verificaDados() {
        //TODO Incluir os tratamentos de exceções
        
        return true;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    // Setups
    public void setup() {
        // Seeding each list with its all entry must not trigger the cascading listeners;
        // updateNacoes and updateCelulas reset inserting to false on return, so from the Cidade
        // lines on the listeners are live again.
        inserting = true;

        // Rede gets a hand-added Todas entry, selected so that no Rede is chosen at first;
        // updateNacoes then passes that selection's key into the Nação query.
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        updateNacoes();
        updateCelulas();
        
        // inserting is already false here, so adding and selecting Todas may also fire the Cidade
        // listener and run updateBairros, besides the explicit calls below.
        comboBoxCidade.addItem("Todas");
        comboBoxCidade.setSelectedItem("Todas");
        updateBairros();
        updateVilas();
        
        // From here on, user selections cascade through the listeners.
        inserting = false;
        
        // When Acesso reports a cell for the current user, the Rede and Nação filters are set to
        // that cell's codes and disabled so the user cannot change them.
        if(Acesso.getCelulaAcesso() != null) {
            Celula celula = Acesso.getCelulaAcesso();
            // A null codRede leaves Rede on Todas and editable. The key is selected with inserting
            // false, so the Rede listener can refresh Nação and Célula before the Nação key is
            // applied below.
            if(celula.getCodRede() != null) {
                // Preenchendo o combo de rede
                ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }
            // Applied after Rede, so the key is chosen from the Nação list already filtered by the
            // user's Rede; a null codNacao leaves Nação editable.
            if(celula.getCodNacao() != null) {
                // Preenchendo o combo de nação
                ((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }
            // Runs last, so the user's own cell code overwrites any $cod_celula$ value put there
            // by updateNacoes or updateCelulas while Rede and Nação were being selected; the
            // Célula list then holds that cell's sub-cells plus Todas.
            if(celula != null) {
                // Preenchendo o combo de célula
                ((QuasariaHQLComboBox) comboBoxCelula).setParameter("$cod_celula$", celula.getCodCelula());                
                comboBoxCelula.addItem("Todas");
                comboBoxCelula.setSelectedItem("Todas");
            }
        }
    }

    /**
     * Reads the six filter keys, opens a session, builds the parameter map, fills one compiled
     * report, shows it modally and closes the session; modalResult becomes true only if none of
     * these steps throws.
     */
    private void okAction() {
        // Instanciando o Report
        HashMap parameters = new HashMap();

        // Each key is cast to Integer; the image fallback below treats a null key as no selection
        // at that level.
        Integer codRede = (Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey();
        Integer codCelula = (Integer) ((QuasariaHQLComboBox) comboBoxCelula).getSelectedItemKey();
        Integer codCidade = (Integer) ((QuasariaHQLComboBox) comboBoxCidade).getSelectedItemKey();
        Integer codBairro = (Integer) ((QuasariaHQLComboBox) comboBoxBairro).getSelectedItemKey();
        Integer codVila = (Integer) ((QuasariaHQLComboBox) comboBoxVila).getSelectedItemKey();
        
        if (!verificaDados())
            return;

        // Setando a Sessão
        Session s = null;
        Connection c = null;
        try {

            // A new session per run; its JDBC connection goes to the report as REPORT_CONNECTION
            // and stays open until finally closes the session, after the viewer has been closed.
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();

            // Colocando a conexão no Report
            parameters.put("REPORT_CONNECTION", c);
            
            // Parametros de filtros
            parameters.put("cod_rede", codRede);
            // All six keys are put even when null, so every filter parameter is always present in
            // the map.
            parameters.put("cod_nacao", codNacao);
            parameters.put("cod_celula", codCelula);
            parameters.put("cod_cidade", codCidade);
            parameters.put("cod_bairro", codBairro);
            parameters.put("cod_vila", codVila);
            
            // Parametro Tema
            parameters.put("tema", Configuracao.getTema());
            
            // Parâmetro Situação
            switch (comboBoxSituacao.getSelectedIndex()) {
                // Worked mapping: Ativa has index 1 and puts true; an index of -1 (nothing
                // selected) matches no case and leaves situacao out of the map.
                case 0:
                    parameters.put("situacao", null);
                    break;
                case 1:
                    parameters.put("situacao", true);
                    break;
                case 2:
                    parameters.put("situacao", false);
                    break;
                default:
                    break;
            }
            
            // Images come from the user's own cell when Acesso reports one, otherwise from the
            // most specific cell chosen in the filters.
            if (Acesso.getCelulaAcesso() != null) {
                Celula celula = Acesso.getCelulaAcesso();
                if (celula.getCodRede() != null) {
                    // passa o logo no relatório
                    parameters.put("rede_image", DBSession.sqlGetOne("select imagem from icp.rede where cod_rede=" + celula.getCodRede()));
                }
                if (celula.getCodNacao() != null) {
                    // passa o logo no relatório
                    parameters.put("nacao_image", DBSession.sqlGetOne("select imagem from icp.nacao where cod_nacao=" + celula.getCodNacao()));
                }
            } else {
                // Fallback order is Célula, then Nação, then Rede: with Célula on Todas and a
                // Nação keyed 5 selected, codCelula is null and codNacao is 5, so the Nação entity
                // is used and its own codRede and codNacao pick the images. With all three unset,
                // no image parameter is put.
                Celula celula = null;
                if (codCelula != null) {
                    celula = (Celula) ((QuasariaHQLComboBox) comboBoxCelula).getSelectedEntity();
                } else if (codNacao != null) {
                    celula = (Celula) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedEntity();
                } else if (codRede != null) {
                    celula = (Celula) ((QuasariaHQLComboBox) comboBoxRede).getSelectedEntity();
                }

                if (celula != null) {
                    if (celula.getCodRede() != null) {
                        // passa o logo no relatório
                        parameters.put("rede_image", DBSession.sqlGetOne("select imagem from icp.rede where cod_rede=" + celula.getCodRede()));
                    }
                    if (celula.getCodNacao() != null) {
                        // passa o logo no relatório
                        parameters.put("nacao_image", DBSession.sqlGetOne("select imagem from icp.nacao where cod_nacao=" + celula.getCodNacao()));
                    }
                }
            }

            // Each branch below overwrites jasperPrint; because the ButtonGroup keeps one button
            // selected, exactly one of the four compiled reports, loaded from the class path under
            // relatorios/, is filled with the same parameter map.
            JasperPrint jasperPrint = null;
            
            if (radioButtonDiscipulador.isSelected()) {
                jasperPrint = JasperFillManager.fillReport(
                        this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportLideresDiscipulador.jasper"),
                        parameters
                );
            }

            if (radioButtonVila.isSelected()) {
                jasperPrint = JasperFillManager.fillReport(
                        this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportLideresVila.jasper"),
                        parameters
                );
            }

            if (radioButtonDiaSemana.isSelected()) {
                jasperPrint = JasperFillManager.fillReport(
                        this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportLideresDiaSemana.jasper"),
                        parameters
                );
            }
            
            // The ungrouped report; radioButtonNaoAgruparStateChanged left the location and
            // Situação filters on their all entries when this button was chosen.
            if (radioButtonNaoAgrupar.isSelected()) {
                jasperPrint = JasperFillManager.fillReport(
                        this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportLideres.jasper"),
                        parameters
                );
            }            
            
            // The JasperViewer frame itself is never shown; its content pane is moved into this
            // modal dialog owned by a fresh JFrame, sized to the parent and placed at the top-left
            // corner.
            JDialog viewer = new JDialog(new JFrame(), "Relat\u00f3rio de L\u00edderes", true);
            viewer.setLocationRelativeTo(null);
            JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio(.8f);
            viewer.setSize(getParent().getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            // Modal, so this call blocks until the user closes the viewer; only then are the owner
            // frame and the viewer disposed and, in finally, the session closed.
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        } catch (Exception e) {
            // Logs to standard output and shows the message to the user; returning here skips
            // setting modalResult, while finally still closes the session.
            System.out.println(e);
            javax.swing.JOptionPane.showMessageDialog(getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // s stays null when obtaining the session failed, so there is nothing to close.
            if (s != null)
                s.close();
        }
        // Reached only after the report was shown; a failure returns from the catch above.
        modalResult = true;
    }

    private void cancelAction() {
        // Hides without disposing and leaves modalResult as it was, so after a successful OK a
        // later Cancel still reports true.
        setVisible(false);
    }
    
    private void updateBairros() {
        ((QuasariaHQLComboBox) comboBoxBairro).setParameter(
                "$cod_cidade$",
                ((QuasariaHQLComboBox) comboBoxCidade).getSelectedItemKey()
        );

        // inserting is not set here, so when it is false this selection can reach the Bairro
        // listener and chain into updateVilas.
        comboBoxBairro.addItem("Todos");
        comboBoxBairro.setSelectedItem("Todos");        
    }
    
    /**
     * Passes the selected Bairro key as $cod_bairro$ and leaves Vila on Todas; Vila has no
     * listener, so the Cidade chain ends here.
     */
    private void updateVilas() {
        ((QuasariaHQLComboBox) comboBoxVila).setParameter(
                "$cod_bairro$",
                ((QuasariaHQLComboBox) comboBoxBairro).getSelectedItemKey()
        );

        comboBoxVila.addItem("Todas");
        comboBoxVila.setSelectedItem("Todas");        
    }
    
    /**
     * It sets inserting itself, so selecting "Todas" on Nação here does not fire the listener; it
     * calls updateCelulas directly, so a Rede change also refreshes the Célula list. On return,
     * inserting is always false, whatever it was before the call.
     */
    private void updateNacoes() {
        inserting = true;
        // Atualizando o ComboBox de Nação
        ((QuasariaHQLComboBox) comboBoxNacao).setParameter(
                "$cod_rede$",
                ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey()
        );
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");   
        // Must follow the Nação reset, because updateCelulas reads the Nação key that was just set
        // to Todas.
        updateCelulas();
        inserting = false;
    }
    
    /**
     * The Célula query's $cod_celula$ takes the selected Nação key, so the list holds the
     * sub-cells icp.get_sub_celulas returns for that Nação; Célula has no listener, so the Rede
     * chain ends here.
     */
    private void updateCelulas() {
        inserting = true;
        // Atualizando o ComboBox de Célula
        ((QuasariaHQLComboBox) comboBoxCelula).setParameter(
                "$cod_celula$",
                ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey()
        );
        comboBoxCelula.addItem("Todas");
        comboBoxCelula.setSelectedItem("Todas");   
        // Cleared unconditionally, so when setup calls this method, setup's own inserting = true
        // no longer holds afterwards.
        inserting = false;
    }
}
