/*
 * Modal Swing dialog that gathers a ranking type and a chain of filters (rede, nação, célula,
 * year, month, week), then fills one of five compiled Jasper reports and shows the result in a
 * modal viewer. The rede selection supplies the $cod_rede$ placeholder of the nação query, and the
 * nação selection supplies the $cod_nacao$ placeholder of the célula query. The shared inserting
 * flag mutes the item listeners while combos are changed from code, so programmatic changes do not
 * start the cascade again. Year gates month and month gates week. okAction validates the choices,
 * builds the report parameter map, borrows the JDBC connection of a fresh Hibernate session for
 * the fill, and closes that session in finally.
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

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * modalResult turns true only after a report was filled and its viewer closed without an
 * exception, so a caller that reads getModalResult after the modal dialog returns can tell whether
 * a report was actually shown.
 */
public class FormRelatorioRanking extends javax.swing.JDialog {

    /**
     * Passing true to super makes the dialog modal, so showing it blocks the caller.
     * initComponents must run before setup because setup fills and selects the combos it creates.
     * modalResult is reset afterwards so nothing done in setup can leave it true.
     */
    public FormRelatorioRanking(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;

    }

    private void initComponents() {
        buttonGroupRanking = new javax.swing.ButtonGroup();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        panelRanking = new javax.swing.JPanel();
        radioButtonPresenca = new javax.swing.JRadioButton();
        radioButtonVisitas = new javax.swing.JRadioButton();
        radioButtonOfertas = new javax.swing.JRadioButton();
        radioButtonReunioes = new javax.swing.JRadioButton();
        radioButtonGeral = new javax.swing.JRadioButton();
        panelFiltro = new javax.swing.JPanel();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        // Each combo is built from query text whose first column is the code and whose second is
        // the shown name. This one has no placeholder, so it lists every active rede by name
        // whatever else is selected.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        // The $cod_rede$ placeholder starts as null and is filled by updateNacoes with the
        // selected rede key. Each entry is shown as leader name, a dash, then célula name, and is
        // sorted on the same text.
        comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][]{{"$cod_rede$", null}}, "Nacao", "codCelula");
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new QuasariaComboBox();
        // The célula list is limited through the celula_nacao_rede link to the nação placed in
        // $cod_nacao$ by updateCelulas, and it keeps only active células.
        comboBoxCelula = new QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) where cnr.cod_nacao=$cod_nacao$ and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", new Object[][]{{"$cod_nacao$", null}}, "Celula", "codCelula");
        labelCelula = new javax.swing.JLabel();
        labelMes = new javax.swing.JLabel();
        comboBoxMes = new QuasariaComboBox();
        labelSemana = new javax.swing.JLabel();
        comboBoxSemana = new QuasariaComboBox();

        // Closing the window disposes the dialog, while Cancelar only hides it. In both cases
        // modalResult keeps its current value.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setTitle("Ranking");
        setResizable(false);

        panelButtons.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 20, 0));

        // Style 1 in java.awt.Font is BOLD, so only the OK button has bold text.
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

        panelRanking.setBorder(javax.swing.BorderFactory.createTitledBorder("Ranking por"));

        // Putting the five radio buttons in one ButtonGroup makes them exclusive. Presença starts
        // selected, so okAction always finds exactly one of them selected and picks a report file.
        buttonGroupRanking.add(radioButtonPresenca);
        radioButtonPresenca.setSelected(true);
        radioButtonPresenca.setText("Presen\u00e7a");
        buttonGroupRanking.add(radioButtonVisitas);
        radioButtonVisitas.setText("Visitas");
        buttonGroupRanking.add(radioButtonOfertas);
        radioButtonOfertas.setText("Ofertas");
        buttonGroupRanking.add(radioButtonReunioes);
        radioButtonReunioes.setText("Reuni\u00f5es");
        buttonGroupRanking.add(radioButtonGeral);
        radioButtonGeral.setText("Geral");

        javax.swing.GroupLayout panelRankingLayout = new javax.swing.GroupLayout(panelRanking);
        panelRanking.setLayout(panelRankingLayout);
        panelRankingLayout.setHorizontalGroup(
            panelRankingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelRankingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelRankingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(radioButtonGeral)
                    .addComponent(radioButtonPresenca)
                    .addComponent(radioButtonVisitas)
                    .addComponent(radioButtonOfertas)
                    .addComponent(radioButtonReunioes))
                )
        );
        panelRankingLayout.setVerticalGroup(
            panelRankingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelRankingLayout.createSequentialGroup()
                .addComponent(radioButtonPresenca)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonVisitas)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonOfertas)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonReunioes)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonGeral)
                .addContainerGap(66, Short.MAX_VALUE))
        );

        panelFiltro.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));

        labelRede.setText("Rede:");

        labelNacao.setText("Na\u00e7\u00e3o:");

        // All four filter listeners pass the event on to handlers that react only to SELECTED
        // events while inserting is false.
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

        labelAno.setText("Ano:");

        comboBoxAno.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxAnoItemStateChanged(evt);
            }
        });

        labelCelula.setText("C\u00e9lula:");

        labelMes.setText("M\u00eas:");

        comboBoxMes.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Todos", "Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));
        comboBoxMes.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxMesItemStateChanged(evt);
            }
        });

        labelSemana.setText("Semana:");

        // Index 0 "Todas" means no week filter. Indexes 1 to 4 are sent to the report unchanged as
        // "semana".
        comboBoxSemana.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Todas", "1\u00aa Semana", "2\u00aa Semana", "3\u00aa Semana", "4\u00aa Semana" }));

        javax.swing.GroupLayout panelFiltroLayout = new javax.swing.GroupLayout(panelFiltro);
        panelFiltro.setLayout(panelFiltroLayout);
        panelFiltroLayout.setHorizontalGroup(
            panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelFiltroLayout.createSequentialGroup()
                        .addComponent(labelSemana)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelFiltroLayout.createSequentialGroup()
                        .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(labelAno, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelCelula, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelNacao, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelRede, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelMes, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
                    )
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(comboBoxCelula, javax.swing.GroupLayout.Alignment.TRAILING, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxRede, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxNacao, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.Alignment.TRAILING, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxMes, javax.swing.GroupLayout.Alignment.TRAILING, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxSemana, javax.swing.GroupLayout.Alignment.TRAILING, 0, 266, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelFiltroLayout.setVerticalGroup(
            panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltroLayout.createSequentialGroup()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCelula)
                    .addComponent(comboBoxCelula, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAno)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelMes)
                    .addComponent(comboBoxMes, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSemana)
                    .addComponent(comboBoxSemana, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(panelRanking, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelFiltro, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelFiltro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(panelRanking, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // This centres a fixed 481x301 window. On a 1920x1080 screen x = (1920-481)/2 = 719 and y
        // = (1080-301)/2 = 389.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 481) / 2, (screenSize.height - 301) / 2, 481, 301);
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    /**
     * JComboBox fires DESELECTED for the old item and SELECTED for the new one. Reacting only to
     * SELECTED refreshes the nações once per change, and the inserting check ignores changes made
     * from code.
     */
    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateNacoes();
        }
    }

    /**
     * A new nação changes the célula list through updateCelulas. Because updateNacoes sets
     * inserting, a rede change does not reach this handler when it resets the nação combo to
     * "Todas".
     */
    private void comboBoxNacaoItemStateChanged(java.awt.event.ItemEvent evt) {
        ArrayList listCelulas = null;
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateCelulas();
        }
    }

    private void comboBoxAnoItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            if (comboBoxAno.getSelectedIndex() > 0) {
                comboBoxMes.setEnabled(true);
            } else {
                comboBoxMes.setSelectedIndex(0);
                comboBoxMes.setEnabled(false);
            }
        }
    }

    private void comboBoxMesItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            if (comboBoxMes.getSelectedIndex() > 0) {
                comboBoxSemana.setEnabled(true);
            } else {
                comboBoxSemana.setSelectedIndex(0);
                comboBoxSemana.setEnabled(false);
            }
        }
    }

    private boolean verificaDados() {
        if (comboBoxRede.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(getParent(), "Selecione uma rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxAno.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(getParent(), "Selecione um ano.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Fills the year list with the distinct years that have meetings, ascending, as integers.
     * okAction later casts the chosen item straight to Integer. Selecting the first rede and then
     * calling updateNacoes and updateCelulas sets both query placeholders from the current
     * selection before the user touches anything.
     */
    public void setup() {
        ArrayList listAno = (ArrayList) DBSession.sqlGet("select distinct cast(extract(year from data) as integer) as ano from icp.reuniao order by ano;");

        // Carregando os dados
        comboBoxRede.setSelectedIndex(0);
        updateNacoes();
        updateCelulas();

        // Inicializando combos
        inserting = true;
        comboBoxAno.addItem("Todos");
        ((QuasariaComboBox) comboBoxAno).addElements(listAno);
        comboBoxAno.setSelectedItem(0);
        comboBoxMes.setSelectedIndex(0);
        comboBoxMes.setEnabled(false);
        comboBoxSemana.setSelectedIndex(0);
        comboBoxSemana.setEnabled(false);
        inserting = false;

        // Looks up the célula tied to the current access. Its rede is applied before its nação
        // because the nação list is keyed by the selected rede. Each applied level is then locked
        // so the user cannot widen the report past their own scope.
        Celula celula = Acesso.getCelulaAcesso();
        if (celula != null) {
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }

            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }

            // A célula that is neither a Rede nor a Nacao is an ordinary célula, so it is also
            // preselected and locked in the célula combo. For a Rede or Nacao access only the
            // higher levels are fixed.
            if (!(celula instanceof Rede) && !(celula instanceof Nacao)) {
                comboBoxCelula.setSelectedItem(celula);
                comboBoxCelula.setEnabled(false);
            }
        }
    }

    /**
     * The three keys are read before validation. They decide both the report scope and which logo
     * images are fetched.
     */
    private void okAction() {
        HashMap parameters = new HashMap();
        Integer codRede = (Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey();
        Integer codCelula = (Integer) ((QuasariaHQLComboBox) comboBoxCelula).getSelectedItemKey();
        Integer ano = null;

        if (verificaDados()) {
            // cod_celula is overwritten from general to specific, so the report gets the narrowest
            // level chosen. For example, rede 10, nação 25 and no célula give cod_celula=25, and
            // adding célula 40 gives 40.
            parameters.put("cod_celula", codRede);
            if (codNacao != null) {
                parameters.put("cod_celula", codNacao);
            }
            if (codCelula != null) {
                parameters.put("cod_celula", codCelula);
            }
            if (comboBoxAno.getSelectedIndex() > 0) {
                ano = (Integer) comboBoxAno.getSelectedItem();
            } else {
                ano = null;
            }
            if (codRede != null) {
                // Logo images are fetched only for the levels actually chosen. When nação is
                // empty, "nacao_image" is left out of the map rather than being set to null.
                parameters.put("rede_image", DBSession.sqlGetOne("select imagem from icp.rede where cod_rede=" + codRede));
            }
            if (codNacao != null) {
                parameters.put("nacao_image", DBSession.sqlGetOne("select imagem from icp.nacao where cod_nacao=" + codNacao));
            }
            parameters.put("ano", ano);

            // Month and week are always put into the map, as null when unfiltered, so each report
            // receives every key it may read.
            if (comboBoxMes.getSelectedIndex() > 0) {
                parameters.put("mes", comboBoxMes.getSelectedIndex());
            } else {
                parameters.put("mes", null);
            }

            if (comboBoxSemana.getSelectedIndex() > 0) {
                parameters.put("semana", comboBoxSemana.getSelectedIndex());
            } else {
                parameters.put("semana", null);
            }

            // Both handles start as null so the finally block can tell whether opening the session
            // failed before it existed.
            Session s = null;
            Connection c = null;
            try {
                s = HibernateUtil.getSessionFactory().openSession();
                // Recuperar conexão
                c = s.connection();
                // REPORT_CONNECTION is the JasperReports parameter that supplies the JDBC
                // connection for the report's own query. The report therefore runs on the
                // connection taken from the Hibernate session.
                parameters.put("REPORT_CONNECTION", c);
                parameters.put("tema", Configuracao.getTema());

                // Gera o relatório utilizando a conexão do Hibernate
                JasperPrint jasperPrint = null;


                // Each ranking type maps to its own compiled file on the classpath. Visitas maps
                // to ReportRankingVisitantes.
                if (radioButtonPresenca.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportRankingPresenca.jasper"), parameters);
                } else if (radioButtonGeral.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportRankingGeral.jasper"), parameters);
                } else if (radioButtonOfertas.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportRankingOfertas.jasper"), parameters);
                } else if (radioButtonReunioes.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportRankingReunioes.jasper"), parameters);
                } else if (radioButtonVisitas.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportRankingVisitantes.jasper"), parameters);
                }

                // The new JFrame serves only as owner of the modal dialog. Because the dialog is
                // modal, setVisible(true) below blocks until the user closes the report.
                JDialog viewer = new JDialog(new JFrame(), "Ranking", true);
                viewer.setLocationRelativeTo(null);
                // The JasperViewer frame is never shown. Its content pane is moved into the
                // dialog, which is sized to the parent window and placed at the top-left corner.
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);

                // Maximizar a view
                jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
                jrViewer.toFront();
                // Starts the displayed pages at 80% zoom.
                jrViewer.setZoomRatio(0.8F);
                viewer.setSize(getParent().getSize());
                viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0, 0);
                viewer.setVisible(true);
                // After the viewer closes, the temporary owner frame and the viewer frame are
                // disposed so neither window is left behind.
                viewer.getOwner().dispose();
                jrViewer.dispose();
                // This is reached only when the fill and the display both completed without
                // throwing.
                modalResult = true;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                JOptionPane.showMessageDialog(getParent(), e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            } finally {
                // The session is closed whether the fill succeeded or not, which also releases the
                // borrowed connection.
                if (s != null) {
                    s.close();
                }
            }
            // Reached after the viewer closes or after an error message; the form stays open for
            // another run.
        }
    }

    /**
     * Hiding instead of disposing keeps the dialog object usable, so a caller can still read
     * getModalResult.
     */
    private void cancelAction() {
        setVisible(false);
    }

    /**
     * The selected rede key becomes the $cod_rede$ value of the nação query. "Todas" is then added
     * and selected with inserting raised, so the nação listener does not run and the célula combo
     * is left as it was.
     */
    private void updateNacoes() {
        inserting = true;
        ((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        inserting = false;
    }

    /**
     * This mirrors updateNacoes for the next level: the selected nação key feeds $cod_nacao$, and
     * the célula combo returns to "Todas" without firing listeners.
     */
    private void updateCelulas() {
        inserting = true;
        ((QuasariaHQLComboBox) comboBoxCelula).setParameter("$cod_nacao$", ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey());
        comboBoxCelula.addItem("Todas");
        comboBoxCelula.setSelectedItem("Todas");
        inserting = false;
    }
    // Declaration of variables
    protected javax.swing.JButton buttonCancelar;
    private javax.swing.ButtonGroup buttonGroupRanking;
    protected javax.swing.JButton buttonOK;
    /**
     * Declared as a plain JComboBox but created as the library combo box, which is why setup casts
     * it to call addElements.
     */
    private javax.swing.JComboBox comboBoxAno;
    private javax.swing.JComboBox comboBoxCelula;
    private javax.swing.JComboBox comboBoxMes;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JComboBox comboBoxSemana;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelCelula;
    private javax.swing.JLabel labelMes;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelSemana;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFiltro;
    private javax.swing.JPanel panelRanking;
    private javax.swing.JRadioButton radioButtonGeral;
    private javax.swing.JRadioButton radioButtonOfertas;
    private javax.swing.JRadioButton radioButtonPresenca;
    private javax.swing.JRadioButton radioButtonReunioes;
    private javax.swing.JRadioButton radioButtonVisitas;
    // End of variables declaration
    private boolean modalResult;
    /**
     * Raised around every programmatic repopulation or reset. Each item listener checks it, so
     * changes made by code never start the rede, nação, célula or year, month, week cascades.
     */
    private boolean inserting = false;
}
