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

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

public class FormRelatorioConsolidacoes extends javax.swing.JDialog{
    /**
     * Order matters: initComponents() must create the combos before setup() fills them, and
     * setup() queries the database, so building this dialog already needs a working DB session.
     * modalResult starts false and only okAction() sets it.
     */
    public FormRelatorioConsolidacoes(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    // <editor-fold defaultstate="collapsed" desc="Inicializar Componentes">
    private void initComponents() {
        buttonGroupRanking = new javax.swing.ButtonGroup();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        panelFiltro = new javax.swing.JPanel();
        labelRede = new javax.swing.JLabel();
        // Lists each rede whose celula (the one with the same code) passes icp.is_ativa, as
        // cod_rede with the celula name, ordered by raw_text of the name; okAction() reads the
        // chosen cod_rede back through getSelectedItemKey().
        comboBoxRede = new icp.QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new QuasariaComboBox();
        labelMes = new javax.swing.JLabel();
        comboBoxMes = new QuasariaComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consolidações");
        setResizable(false);
        panelButtons.setLayout(new java.awt.FlowLayout(1, 20, 0));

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

        panelFiltro.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));

        labelRede.setText("Rede:");

        labelAno.setText("Ano:");

        labelMes.setText("Mês:");

        comboBoxMes.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Todos", "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        javax.swing.GroupLayout panelFiltroLayout = new javax.swing.GroupLayout(panelFiltro);
        panelFiltro.setLayout(panelFiltroLayout);
        panelFiltroLayout.setHorizontalGroup(
            panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(labelMes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelAno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(comboBoxAno, 0, 200, Short.MAX_VALUE)
                    .addComponent(comboBoxMes, 0, 200, Short.MAX_VALUE)
                    .addComponent(comboBoxRede, 0, 200, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelFiltroLayout.setVerticalGroup(
            panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltroLayout.createSequentialGroup()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAno)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelMes)
                    .addComponent(comboBoxMes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelFiltro, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFiltro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Centres the fixed 310 x 212 window on the screen: on a 1366 x 768 screen the origin is
        // ((1366-310)/2, (768-212)/2) = (528, 278).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-310)/2, (screenSize.height-212)/2, 310, 212);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Botões">
    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variáveis">
    protected javax.swing.JButton buttonCancelar;
    private javax.swing.ButtonGroup buttonGroupRanking;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxAno;
    private javax.swing.JComboBox comboBoxMes;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelMes;
    private javax.swing.JLabel labelRede;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFiltro;
    private boolean modalResult;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Métodos">
    private boolean verificaDados(){
        // Rede is checked before year, so at most one message is shown per click, and returning
        // false stops okAction() before any parameter is built.
        if (comboBoxRede.getSelectedItem() == null){
            javax.swing.JOptionPane.showMessageDialog(
                    this.getParent(),
                    "Selecione uma rede.",
                    "Erro",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }else if (comboBoxAno.getSelectedItem() == null){
                javax.swing.JOptionPane.showMessageDialog(
                        this.getParent(),
                        "Selecione um ano.",
                        "Erro",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
        }else{
            return true;
        }

    }


    /**
     * Read by the caller after the modal dialog closes; it is true only once okAction() has filled
     * a report and its viewer was closed.
     */
    public boolean getModalResult(){
        return modalResult;
    }

    public void setup(){

        // Distinct years of non-null data_visita in ascending order, each cast to integer in SQL;
        // these are the items okAction() later casts to Integer.
        ArrayList listAno = (ArrayList) DBSession.sqlGet("select distinct cast(extract(year from c.data_visita) as integer) as ano from icp.consolidacao c where c.data_visita is not null order by ano;");
        inserting = true;
        ((QuasariaComboBox) comboBoxAno).addElements(listAno);
        comboBoxAno.addItem("Todos");
        comboBoxAno.setSelectedItem("Todos");

        // Preselects a "Todas" entry alongside the query rows; okAction() forwards whatever entity
        // and key the combo gives for the current item, and adds rede_image only when the entity
        // is non-null.
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");

        inserting = false;

        // When the Celula names a rede, that rede is selected by key and the combo disabled, so
        // the report stays on that rede; a null Celula or rede code leaves the combo free with
        // "Todas" selected.
        Celula celula = Acesso.getCelulaAcesso();
        if (celula!=null && celula.getCodRede()!=null) {
            ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
            comboBoxRede.setEnabled(false);
        }
    }

    /**
     * Builds the parameter map: rede_image only for a non-null rede entity, plus ano, mes,
     * cod_rede, REPORT_CONNECTION and tema. Nothing happens when verificaDados() fails.
     */
    private void okAction(){
        HashMap parameters = new HashMap();
        Rede rede = null;
        Nacao nacao = null;
        Integer ano = null;
        Integer mes = null;

        if (verificaDados()){

            rede = (Rede) ((QuasariaHQLComboBox) comboBoxRede).getSelectedEntity();

            if (comboBoxAno.getSelectedIndex()>=0 && !(comboBoxAno.getSelectedItem().equals("Todos"))) {
                ano = (Integer) comboBoxAno.getSelectedItem();
            }else ano = null;

            if (comboBoxMes.getSelectedItem().equals("Todos")) {
                mes = null;
            }else mes = comboBoxMes.getSelectedIndex();

            if (rede !=null) {
                parameters.put("rede_image", rede.getImagem());
            }

            if (nacao !=null) {
                parameters.put("nacao_image", nacao.getImagem());
            }

            parameters.put("ano", ano);
            parameters.put("mes", mes);
            // The combo's key, which setup() may have fixed to the rede of the access Celula.
            parameters.put("cod_rede", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());

            Session s = null;
            java.sql.Connection c = null;
            try {
                // The session's JDBC connection goes to the report as REPORT_CONNECTION, so the
                // .jasper file runs its own queries on it; the session must stay open through the
                // fill and the modal viewer, and finally closes it only afterwards.
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                parameters.put("REPORT_CONNECTION", c);

                parameters.put("tema", Configuracao.getTema());

               JasperPrint jasperPrint = null;
               if (comboBoxAno.getSelectedItem().equals("Todos")) {
                    jasperPrint = JasperFillManager.fillReport(this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportConsolidacoesAnual.jasper"), parameters);
               } else if(comboBoxMes.getSelectedItem().equals("Todos")) {
                   jasperPrint = JasperFillManager.fillReport(this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportConsolidacoesMensal.jasper"), parameters);
               } else {
                   jasperPrint = JasperFillManager.fillReport(this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportConsolidacoesDiario.jasper"), parameters);
               }

               // The viewer is a modal JDialog owned by a throwaway JFrame. It borrows
               // JasperViewer's content pane, takes the parent frame's size and sits at the
               // top-left corner.
               JDialog viewer = new JDialog(new JFrame(), "Consolidações", true);
               viewer.setLocationRelativeTo(null);
               JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
               jrViewer.setExtendedState(JasperViewer.MAXIMIZED_BOTH);
               jrViewer.toFront();
               jrViewer.setZoomRatio(0.8f);
               viewer.setSize(this.getParent().getSize());
               viewer.getContentPane().add(jrViewer.getContentPane());
               viewer.setLocation(0, 0);
               // setVisible(true) blocks until the modal viewer is closed; only then are the owner
               // frame and the JasperViewer disposed and the session closed in finally.
               viewer.setVisible(true);
               viewer.getOwner().dispose();
               jrViewer.dispose();
            }
            catch (Exception e) {
                // On any failure the message is printed and shown, and return skips modalResult =
                // true; the finally block still closes the session.
                System.out.println(e.getMessage());
                javax.swing.JOptionPane.showMessageDialog(getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }
            finally{
                if (s != null) s.close();
            }
            // Reached after the viewer closes; a failed fill returns from the catch above.
            modalResult = true;
        }
    }

    /**
     * Only hides the dialog and leaves modalResult unchanged, so it stays false unless a report
     * was produced earlier.
     */
    private void cancelAction(){
        this.setVisible(false);
    }
    // </editor-fold>
    private boolean inserting = false;

}
