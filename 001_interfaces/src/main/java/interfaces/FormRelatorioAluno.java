package interfaces;

import com.quasaria.formattedtextfield.QuasariaNumberField;

import entidades.Celula;
import entidades.HibernateUtil;

import icp.Acesso;
import icp.QuasariaHQLComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * Modal filter dialog for the student report. It takes its parent frame in the constructor, and
 * callers read `getModalResult()` after it closes.
 */
public class FormRelatorioAluno extends JDialog {

    /**
     * Protected, unlike the other widgets, so subclasses in the package can reach the two action
     * buttons.
     */
    protected JButton buttonCancelar;
    protected JButton buttonGerarRelatorio;
    private JComboBox comboBoxEscola;
    private JComboBox comboBoxNacao;
    private JComboBox comboBoxNivel;
    private JComboBox comboBoxRede;
    private JComboBox comboBoxSituacao;
    private JComboBox comboBoxTurma;
    private JFormattedTextField formattedTextFieldPresenca;
    private JLabel labelEscola;
    private JLabel labelNacao;
    private JLabel labelNivel;
    private JLabel labelPresenca;
    private JLabel labelRede;
    private JLabel labelSituacao;
    private JLabel labelTurma;
    private JPanel panelButtons;
    /**
     * Holds every filter label, combo box and the attendance field. `initComponents` lays it out
     * with its own `GroupLayout`.
     */
    private JPanel panelFitro;
    /**
     * Returned by `getModalResult`. The constructor sets it to false and no method in this class
     * changes it.
     */
    private boolean modalResult;
    /**
     * Guard flag: when true, the rede, escola and nível listeners return at once, and so does
     * situação. Code sets it true around each `addItem`/`setSelectedItem` it makes, so those calls
     * don't run the cascade again. It must go back to false afterwards, or every filter stops
     * responding.
     */
    private boolean inserindo;

    /** Creates new form FormRelatorioAluno */
    public FormRelatorioAluno(Frame parent) {
        // Passing true makes the dialog modal, so `setVisible(true)` blocks the caller until the
        // dialog is hidden or disposed.
        super(parent, true);
        // Widgets must exist before the flags are set and before `setup()` fills them. `setup()`
        // also sets `inserindo` itself while it seeds the sentinels.
        initComponents();
        modalResult = false;
        inserindo = false;
        setup();
    }

    /**
     * Builds every widget, wires the listeners to the `...ItemStateChanged` and
     * `...ActionPerformed` handlers, and arranges the filter panel and button row with
     * `GroupLayout`.
     */
    private void initComponents() {

        panelFitro = new JPanel();
        // Rede list: active células joined to rede, sorted by `raw_text(nome)`. Its query has no
        // placeholder, so it loads with no parent selection.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede)"
                                            + " where c.ativa=true order by raw_text(c.nome) ", "Celula", "codCelula");
        labelRede = new JLabel();
        labelNacao = new JLabel();
        // Nação query filtered by `$cod_rede$`. It starts as null and is set from the rede key in
        // `comboBoxRedeItemStateChanged`.
        comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, c.nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao)"
                                             + " where cod_super=$cod_rede$ and c.ativa=true order by raw_text(c.nome) ", new Object[][]{{"$cod_rede$", null}}, "Celula", "codCelula");
        labelEscola = new JLabel();
        comboBoxEscola = new QuasariaHQLComboBox("select cod_escola, nome from filadelfia.escola order by filadelfia.translatetosort(nome)",
                                             "Escola", "codEscola");
        labelNivel = new JLabel();
        // Nível query keyed on `$cod_escola$`, which `comboBoxEscolaItemStateChanged` fills with
        // the chosen escola's key or null.
        comboBoxNivel = new QuasariaHQLComboBox("select cod_nivel, nome from filadelfia.nivel where cod_escola=$cod_escola$ order by filadelfia.translatetosort(nome)",
                                             new Object[][]{{"$cod_escola$", null}}, "Nivel", "codNivel");
        labelTurma = new JLabel();
        // Turma label is built in SQL as "dia - período - Turma n", for active turmas of the nível
        // in `$cod_nivel$`. It is ordered by weekday, then period, then turma number.
        comboBoxTurma = new QuasariaHQLComboBox("select t.cod_turma, ds.nome || ' - ' || p.nome || ' - Turma ' || t.turma as nome" +
                                                 " from filadelfia.turma t" +
                                                 " join filadelfia.dia_semana ds on (ds.cod_dia_semana=t.cod_dia_semana)" +
                                                 " join filadelfia.periodo p on (p.cod_periodo=t.cod_periodo) where t.cod_nivel=$cod_nivel$ and t.ativo=true" +
                                                 " order by ds.cod_dia_semana, p.cod_periodo, t.turma",
                                                 new Object[][]{{"$cod_nivel$", null}}, "Turma", "codTurma");
        labelSituacao = new JLabel();
        comboBoxSituacao = new QuasariaHQLComboBox("select cod_situacao, nome from filadelfia.situacao order by filadelfia.translatetosort(nome)",
                                             "Situacao", "codSituacao");
        labelPresenca = new JLabel();
        formattedTextFieldPresenca = new QuasariaNumberField();
        panelButtons = new JPanel();
        buttonGerarRelatorio = new JButton();
        buttonCancelar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emitir Relatório de Alunos");
        setIconImage(null);
        setResizable(false);
        panelFitro.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), "Filtro", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12)));

        comboBoxRede.setFont(new Font("Tahoma", 0, 12));
        comboBoxRede.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelRede.setFont(new Font("Tahoma", 0, 12));
        labelRede.setText("Rede:");

        labelNacao.setFont(new Font("Tahoma", 0, 12));
        labelNacao.setText("Nação:");

        comboBoxNacao.setFont(new Font("Tahoma", 0, 12));
        // Dependent boxes start disabled. The handlers enable them only when a concrete parent
        // value is chosen.
        comboBoxNacao.setEnabled(false);

        labelEscola.setFont(new Font("Tahoma", 0, 12));
        labelEscola.setText("Escola:");

        comboBoxEscola.setFont(new Font("Tahoma", 0, 12));
        // Escola stays disabled until any situação selection reaches
        // `comboBoxSituacaoItemStateChanged` while `inserindo` is false.
        comboBoxEscola.setEnabled(false);
        comboBoxEscola.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxEscolaItemStateChanged(evt);
            }
        });

        labelNivel.setFont(new Font("Tahoma", 0, 12));
        labelNivel.setText("Nível:");

        comboBoxNivel.setFont(new Font("Tahoma", 0, 12));
        comboBoxNivel.setEnabled(false);
        comboBoxNivel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxNivelItemStateChanged(evt);
            }
        });

        labelTurma.setFont(new Font("Tahoma", 0, 12));
        labelTurma.setText("Turma:");

        comboBoxTurma.setFont(new Font("Tahoma", 0, 12));
        comboBoxTurma.setEnabled(false);

        labelSituacao.setFont(new Font("Tahoma", 0, 12));
        labelSituacao.setText("Situação:");

        comboBoxSituacao.setFont(new Font("Tahoma", 0, 12));
        comboBoxSituacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxSituacaoItemStateChanged(evt);
            }
        });

        labelPresenca.setFont(new Font("Tahoma", 0, 12));
        labelPresenca.setText("Mínimo de Presença:");

        // Attendance minimum starts disabled at 0. Only the situação handler enables it, for
        // "Cursando" or "Formando".
        formattedTextFieldPresenca.setEnabled(false);
        formattedTextFieldPresenca.setFont(new Font("Tahoma", 0, 12));
        formattedTextFieldPresenca.setValue(0);

        // Labels share one leading column. The combos share a second column that is at least 0
        // wide, prefers 271 pixels and can stretch, so all combo boxes line up and widen together.
        GroupLayout panelFitroLayout = new GroupLayout(panelFitro);
        panelFitro.setLayout(panelFitroLayout);

        panelFitroLayout.setHorizontalGroup(
            panelFitroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelFitroLayout.createSequentialGroup()
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelFitroLayout.createSequentialGroup()
                        .addComponent(labelPresenca)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldPresenca, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelFitroLayout.createSequentialGroup()
                        .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(labelSituacao)
                            .addComponent(labelEscola)
                            .addComponent(labelNivel)
                            .addComponent(labelTurma)
                            .addComponent(labelNacao)
                            .addComponent(labelRede))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxNacao, GroupLayout.Alignment.TRAILING, 0, 271, Short.MAX_VALUE)
                            .addComponent(comboBoxTurma, 0, 271, Short.MAX_VALUE)
                            .addComponent(comboBoxNivel, 0, 271, Short.MAX_VALUE)
                            .addComponent(comboBoxEscola, GroupLayout.Alignment.TRAILING, 0, 271, Short.MAX_VALUE)
                            .addComponent(comboBoxSituacao, 0, 271, Short.MAX_VALUE)
                            .addComponent(comboBoxRede, GroupLayout.Alignment.TRAILING, 0, 271, Short.MAX_VALUE)))
                )
                .addContainerGap()
            )
        );

        // Rows stack in order: rede, nação, situação, escola, nível, turma, then attendance. The
        // flexible gap after nação takes up any extra height, and a fixed 56-pixel gap closes the
        // panel.
        panelFitroLayout.setVerticalGroup(
            panelFitroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelFitroLayout.createSequentialGroup()
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSituacao)
                    .addComponent(comboBoxSituacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(comboBoxEscola, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelEscola))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(comboBoxNivel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelNivel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(comboBoxTurma, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelTurma))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelFitroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelPresenca)
                    .addComponent(formattedTextFieldPresenca, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(56, 56, 56))
        );

        // Centers the two buttons with a 10-pixel horizontal gap and no vertical gap.
        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

        buttonGerarRelatorio.setFont(new Font("Tahoma", 0, 12));
        buttonGerarRelatorio.setText("Gerar Relatório");
        buttonGerarRelatorio.setPreferredSize(new Dimension(140, 23));
        buttonGerarRelatorio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonGerarRelatorioActionPerformed(evt);
            }
        });
        panelButtons.add(buttonGerarRelatorio);

        buttonCancelar.setFont(new Font("Tahoma", 0, 12));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new Dimension(140, 23));
        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(panelButtons, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                    .addComponent(panelFitro, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The filter panel is pinned to 230 pixels high. If rows are added, raise this and the 317
        // in `setBounds`, or the lower rows get clipped.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFitro, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 395×317 dialog on the screen. For example, on a 1366×768 screen x =
        // (1366−395)/2 = 485 and y = (768−317)/2 = 225.
        setBounds((screenSize.width-395)/2, (screenSize.height-317)/2, 395, 317);
    }

    /**
     * Reads the filter keys, opens a Hibernate session and lends its JDBC connection to Jasper as
     * `REPORT_CONNECTION`. It then fills `relatorios/ReportAluno.jasper` from the classpath and
     * shows the printout in a modal viewer. The session is closed in `finally` only after the
     * viewer has been closed.
     */
    private void buttonGerarRelatorioActionPerformed(ActionEvent evt) {                                                     

        // `verificaDados` returns true as written, so generation always goes ahead.
        if (verificaDados()) {
            // Raw `Map` of Jasper parameter names to values. The keys must match the parameter
            // names declared in the report.
            Map parameters = new HashMap();
            // The keys are read before the session opens. The casts assume QuasariaHQLComboBox
            // returns Integer keys and that the number field holds an Integer.
            Integer codSituacao = (Integer) ((QuasariaHQLComboBox) comboBoxSituacao).getSelectedItemKey();
            Integer codEscola = (Integer) ((QuasariaHQLComboBox) comboBoxEscola).getSelectedItemKey();
            Integer codNivel = (Integer) ((QuasariaHQLComboBox) comboBoxNivel).getSelectedItemKey();
            Integer codTurma = (Integer) ((QuasariaHQLComboBox) comboBoxTurma).getSelectedItemKey();
            Integer codRede = (Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
            Integer codNacao = (Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey();
            Integer presencas = (Integer) formattedTextFieldPresenca.getValue();
            Session s = null;
            Connection c = null;

            try {
                // A new session is opened for each report. Its connection stays valid until the
                // `finally` block closes the session.
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                
                parameters.put("REPORT_CONNECTION", c);
                // A key is null when its box shows the sentinel and not a real row, and a null
                // value is put into the map as is.
                parameters.put("cod_rede", codRede);
                parameters.put("cod_nacao", codNacao);
                parameters.put("cod_situacao", codSituacao);
                parameters.put("cod_escola", codEscola);
                parameters.put("cod_nivel", codNivel);
                parameters.put("cod_turma", codTurma);
                // A minimum of 0 leaves "presenca" out of the map entirely, so the report falls
                // back to its own default for that parameter. For example, with the field at 75
                // the map gets presenca=75, and with 0 the key is absent.
                if (presencas > 0)
                    parameters.put("presenca", presencas);
		JasperPrint jasperPrint = JasperFillManager.fillReport(
			getClass().getClassLoader().getResourceAsStream("relatorios/ReportAluno.jasper"), 
			parameters);
		// A fresh hidden `JFrame` owns the viewer dialog. This lets it be disposed on its own
		// after viewing, without touching this dialog's owner.
		JDialog viewer = new JDialog(new JFrame(), "Relatório de Alunos", true);
		viewer.setLocationRelativeTo(null);
		// The second argument marks the viewer to exit on close. Its window is never shown: only
		// its content pane is moved into the modal `viewer` dialog below.
		JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
		jrViewer.setExtendedState(JasperViewer.MAXIMIZED_BOTH);
		jrViewer.toFront();
		jrViewer.setZoomRatio(0.8f);
		// Viewer takes the size of this dialog's owner window and is placed at the top-left corner
		// of the screen.
		viewer.setSize(getOwner().getSize());
		viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0, 0);  
		// Blocks here because `viewer` is modal. The next lines run only after the user closes the
		// report.
		viewer.setVisible(true);                
		// Disposes the temporary `JFrame` created for the viewer, then the unused `JasperViewer`
		// frame whose content was borrowed.
		viewer.getOwner().dispose();
		jrViewer.dispose();
            }
            catch (Exception e) {
                // A failure while filling or showing the report is printed to the console and also
                // shown to the user. The dialog stays open so the filters can be changed and tried
                // again.
                System.out.println(e.getMessage());
                JOptionPane.showMessageDialog(this, "Erro ao gerar o relatório: " + e.getMessage(), "Relatório de Alunos", JOptionPane.ERROR_MESSAGE);
            }
            finally {
                // Null check covers the case where `openSession` itself threw before `s` was
                // assigned.
                if (s != null)
                    s.close();
            }            
        }
    }                                                    

    /**
     * Only hides the dialog, which releases the modal block in the caller. `modalResult` stays
     * false.
     */
    private void buttonCancelarActionPerformed(ActionEvent evt) {                                              

        setVisible(false); 
    }                                             

    /**
     * Reacts only to SELECTED events, so the DESELECTED event for the old value is ignored and the
     * resets run once per change.
     */
    private void comboBoxSituacaoItemStateChanged(ItemEvent evt) {                                                  

        if (evt.getStateChange() == ItemEvent.SELECTED && !inserindo) {
            // Any situação selection enables escola and sets it to "Todas". `inserindo` is false
            // here, so if this changes escola's selection, `comboBoxEscolaItemStateChanged` runs
            // and resets nível and turma.
            comboBoxEscola.setEnabled(true);
            comboBoxEscola.setSelectedItem("Todas");
            // Nível and turma are disabled directly as well. This covers the case where escola was
            // already "Todas" and no change event reaches the escola handler.
            comboBoxNivel.setEnabled(false);
            comboBoxTurma.setEnabled(false);
            // Only "Cursando" and "Formando" enable the attendance minimum, and it goes back to 0
            // on every change of situação. The other values disable it and set it back to 0.
            if (evt.getItem().toString().equals("Cursando") || evt.getItem().toString().equals("Formando")) {
                formattedTextFieldPresenca.setEnabled(true);
                formattedTextFieldPresenca.setValue(0);
            }
            else {
                formattedTextFieldPresenca.setEnabled(false);
                formattedTextFieldPresenca.setValue(0);
            }
        }
    }                                                 

    /**
     * Rede drives nação. "Todas" leaves nação disabled with a null `$cod_rede$`, and a concrete
     * rede sets that placeholder to the rede key and enables nação. Either way nação is given a
     * "Todas" entry and set to it.
     */
    private void comboBoxRedeItemStateChanged(ItemEvent evt) {                                              

        if (evt.getStateChange() != ItemEvent.DESELECTED && !inserindo) {
            if (evt.getItem().equals("Todas")) {
                // Set before touching nação so that the `addItem`/`setSelectedItem` calls below
                // are ignored if they trigger any listener in this class. It is reset to false at
                // the end of the branch.
                inserindo = true;
                comboBoxNacao.setEnabled(false);
                ((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", null);
                comboBoxNacao.addItem("Todas");
                comboBoxNacao.setSelectedItem("Todas");
                inserindo = false;
            }
            else {
                inserindo = true;
                comboBoxNacao.setEnabled(true);
                ((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
                comboBoxNacao.addItem("Todas");
                comboBoxNacao.setSelectedItem("Todas");
                inserindo = false;
            }
        }
    }                                             

    /**
     * Escola drives nível, and it always clears turma afterwards. With situação "Formado", nível
     * is disabled and left with no selection whatever escola is. Otherwise "Todas" disables nível,
     * and a concrete escola enables it with that escola's key in `$cod_escola$`.
     */
    private void comboBoxEscolaItemStateChanged(ItemEvent evt) {                                                

        if (evt.getStateChange() != ItemEvent.DESELECTED && !inserindo) {
            if (comboBoxSituacao.getSelectedItem().toString().equals("Formado")) {
                inserindo = true;
                comboBoxNivel.setEnabled(false);
                ((QuasariaHQLComboBox) comboBoxNivel).setParameter("$cod_escola$", null);
                comboBoxNivel.addItem("Todos");
                comboBoxNivel.setSelectedItem(null);
                inserindo = false;
            }
            else {
                if (evt.getItem().equals("Todas")) {
                    inserindo = true;
                    comboBoxNivel.setEnabled(false);
                    ((QuasariaHQLComboBox) comboBoxNivel).setParameter("$cod_escola$", null);
                    comboBoxNivel.addItem("Todos");
                    comboBoxNivel.setSelectedItem("Todos");
                    inserindo = false;
                }
                else {
                    inserindo = true;
                    comboBoxNivel.setEnabled(true);
                    ((QuasariaHQLComboBox) comboBoxNivel).setParameter("$cod_escola$", ((QuasariaHQLComboBox) comboBoxEscola).getSelectedItemKey());
                    comboBoxNivel.addItem("Todos");
                    comboBoxNivel.setSelectedItem("Todos");
                    inserindo = false;
                }
            }
            // Turma is reset outside the `inserindo` guard, because changing nível above was
            // suppressed and so never reached `comboBoxNivelItemStateChanged`. This step does
            // turma's reset directly instead.
            comboBoxTurma.setEnabled(false);
            ((QuasariaHQLComboBox) comboBoxTurma).setParameter("$cod_nivel$", null);
            comboBoxTurma.addItem("Todas");
            comboBoxTurma.setSelectedItem("Todas");
        }
    }                                               

    private void comboBoxNivelItemStateChanged(ItemEvent evt) {                                               

        if (evt.getStateChange() != ItemEvent.DESELECTED && !inserindo) {
            if (evt.getItem().equals("Todos")) {
                inserindo = true;
                comboBoxTurma.setEnabled(false);
                ((QuasariaHQLComboBox) comboBoxTurma).setParameter("$cod_nivel$", null);
                comboBoxTurma.addItem("Todas");
                comboBoxTurma.setSelectedItem("Todas");
                inserindo = false;
            }
            else {
                inserindo = true;
                comboBoxTurma.setEnabled(true);
                ((QuasariaHQLComboBox) comboBoxTurma).setParameter("$cod_nivel$", ((QuasariaHQLComboBox) comboBoxNivel).getSelectedItemKey());
                comboBoxTurma.addItem("Todas");
                comboBoxTurma.setSelectedItem("Todas");
                inserindo = false;
            }
        }
    }                                              

    /**
     * Validation hook called before the report is generated. Returning false would cancel
     * generation without any message.
     */
    private boolean verificaDados() {

        return true;
    }

    public boolean getModalResult() {

        return modalResult;
    }

    /**
     * Seeds every box with its sentinel while `inserindo` is true, so no cascade runs during
     * setup. Then, if `Acesso` reports an access célula, it locks rede and nação to that célula's
     * values.
     */
    private void setup() {

        inserindo = true;
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxNacao.setEnabled(false);
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        // Situação is set to "Todas" here, but the situação handler is skipped while `inserindo`
        // is true. So the attendance field stays disabled until the user picks a situação.
        comboBoxSituacao.addItem("Todas");
        comboBoxSituacao.setSelectedItem("Todas");
        comboBoxEscola.addItem("Todas");
        comboBoxEscola.setSelectedItem("Todas");
        comboBoxNivel.setEnabled(false);
        comboBoxNivel.addItem("Todos");
        comboBoxNivel.setSelectedItem("Todos");
        comboBoxTurma.setEnabled(false);
        comboBoxTurma.addItem("Todas");
        comboBoxTurma.setSelectedItem("Todas");
        inserindo = false;
        // `inserindo` is false again before these key selections, so if choosing a rede key fires
        // an item event, the rede handler can point the nação query at that rede. Rede must
        // therefore be set before nação, so that the nação key exists in the reloaded list.
        if (Acesso.getCelulaAcesso() != null) {
            Celula celula = Acesso.getCelulaAcesso();
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                // The box is disabled after selecting the key, so a user bound to a rede or nação
                // cannot widen the report beyond it.
                comboBoxRede.setEnabled(false);
            }
            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }                
        }
    }
}
