/*
 * Lets the user narrow the encontristas report of one encontro by rede and nação in a modal
 * dialog, then fills ReportEncontristas.jasper and shows it in a modal viewer. The caller supplies
 * the encontro code and the participantes flag, which okAction() forwards as report parameters.
 * setup() seeds both combos with "Todas", and the rede combo also with "Sem Rede". It locks either
 * combo to the Celula from Acesso.getCelulaAcesso() when that Celula carries the code. A rede
 * change goes through comboBoxRedeItemStateChanged, which reloads the nação choices for it.
 * okAction() encodes the "Sem" choices as -1, loads the encontro's title, and opens a Hibernate
 * session whose connection the report uses.
 */
package interfaces;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;

import icp.Acesso;
import icp.Configuracao;
import icp.QuasariaHQLComboBox;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

public class FormRelatorioEncontristas extends javax.swing.JDialog{
    /**
     * setup() runs before codEncontro and participantes are assigned; it does not read them, and
     * they are first used in okAction().
     */
    public FormRelatorioEncontristas(java.awt.Frame parent, Integer codEncontro, Boolean participantes) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
        
        this.codEncontro = codEncontro;
        this.participantes = participantes;
    }

    // <editor-fold defaultstate="collapsed" desc="Inicializar Componentes">
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelRede = new javax.swing.JLabel();
        comboBoxRede = new icp.QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        // Nação options depend on the $cod_rede$ placeholder, which starts as null and is filled
        // by setParameter() in comboBoxRedeItemStateChanged. Each row is cod_nacao with a label
        // made of the pessoa joined through cod_lider, " - " and the celula name. Rows are limited
        // to nações whose cod_super is the chosen rede and that pass icp.is_ativa.
        comboBoxNacao = new icp.QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object [][] {{"$cod_rede$", null}}, "Nacao", "codCelula");
        labelRede1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Relatorio de Encontristas");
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

        labelRede.setText("Rede:");

        // The listener is registered before setup() adds items. setup() sets inserting while it
        // adds the initial items, so only later selections reach the handler.
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });


        labelRede1.setText("Nação:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                            .addComponent(labelRede1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxRede, 0, 319, Short.MAX_VALUE)
                            .addComponent(comboBoxNacao, javax.swing.GroupLayout.Alignment.TRAILING, 0, 319, Short.MAX_VALUE)))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede1)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 402 x 143 window: on a 1280 x 1024 screen it lands at ((1280-402)/2,
        // (1024-143)/2) = (439, 440) with integer division.
        setBounds((screenSize.width-402)/2, (screenSize.height-143)/2, 402, 143);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Botões">
    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }
    
    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {
        // Deselect events from the same change are ignored, so each rede change rebuilds the nação
        // list once.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && inserting==false){
            // "Sem Rede" leaves "Sem Nação" as the only nação item, which okAction() turns into
            // cod_nacao = -1.
            if (evt.getItem().toString().equals("Sem Rede")) {
                comboBoxNacao.removeAllItems();
                comboBoxNacao.addItem("Sem Nação");
                comboBoxNacao.setSelectedItem("Sem Nação");
            }else{
                ((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
                comboBoxNacao.addItem("Todas");
                if (!evt.getItem().toString().equals("Todas")) comboBoxNacao.addItem("Sem Nação");
                comboBoxNacao.setSelectedItem("Todas");
            }
        }
            
    }
    
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variáveis">
    protected javax.swing.JButton buttonCancelar;
    private javax.swing.ButtonGroup buttonGroup;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelRede1;
    private javax.swing.JPanel panelButtons;
    private boolean modalResult;
    private Integer codEncontro;
    private Boolean participantes;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Métodos">
    private boolean verificaDados(){
        return true;
    }


    public boolean getModalResult(){
        return modalResult;
    }

    public void setup(){

        // inserting is raised while the seed items are added, so the rede listener ignores the
        // selection events they cause.
        inserting = true;
        comboBoxRede.addItem("Todas");
        comboBoxRede.addItem("Sem Rede");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        inserting = false;

        Celula celula = Acesso.getCelulaAcesso();
        // Rede and nação are locked independently from the Celula's codes. The rede selection
        // comes after inserting is cleared and before the nação one, so any item event it raises
        // rebuilds the nação list for that rede before the nação key is looked up.
        if (celula!=null) {
            if (celula.getCodRede()!=null) {
                ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);            
            }
            if (celula.getCodNacao()!=null) {
                ((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);            
            }
        }
    }

    private void okAction(){
        HashMap parameters = new HashMap();
        Integer codRede = (Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey();
        parameters.put("cod_encontro", codEncontro);
        // A null key together with the "Sem Rede" text becomes -1; every other case passes the key
        // unchanged, so "Todas" passes whatever key the combo reports for it.
        if (codRede==null && comboBoxRede.getSelectedItem().toString().equals("Sem Rede")) {
            parameters.put("cod_rede", -1);
        }else{
            parameters.put("cod_rede", codRede);
        }
        // Same rule for nação: a null key with the "Sem Nação" text becomes cod_nacao = -1.
        if (codNacao==null && comboBoxNacao.getSelectedItem().toString().equals("Sem Nação")) {
            parameters.put("cod_nacao", -1);
        }else{
            parameters.put("cod_nacao", codNacao);
        }

        parameters.put("tema", Configuracao.getTema());

        // Fetches the encontro type name and a description: an optional "celula name - " prefix,
        // empty through coalesce when the left join finds no celula for e.cod_rede, then the dates
        // as dd/MM/yyyy, e.g. "01/03/2015 a 03/03/2015". The row's two columns become the encontro
        // and descricao parameters.
        Object[] array = (Object[]) DBSession.sqlGetOne("select te.nome, coalesce(c.nome||' - ', '')||to_char(e.data_inicio, 'dd/MM/yyyy')||' a '||to_char(e.data_fim, 'dd/MM/yyyy') as descricao\n" +
                                                         "from icp.tipo_encontro te \n" +
                                                         "inner join icp.encontro e on e.cod_tipo_encontro=te.cod_tipo_encontro\n" +
                                                         "left outer join icp.celula c on c.cod_celula=e.cod_rede\n" +
                                                         "where e.cod_encontro="+codEncontro);
        parameters.put("encontro", array[0]);
        parameters.put("descricao", array[1]);

        Session s = null;
        java.sql.Connection c = null;
        try {
            // The report runs its queries on this session's JDBC connection, passed as
            // REPORT_CONNECTION; finally closes the session only after the modal viewer below has
            // been closed.
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            parameters.put("participante", participantes);

           // The template is read through the system class loader from
           // relatorios/ReportEncontristas.jasper, and participante carries the flag given to the
           // constructor.
           JasperPrint jasperPrint = JasperFillManager.fillReport(ClassLoader.getSystemClassLoader().getResourceAsStream("relatorios/ReportEncontristas.jasper"), parameters);
           JDialog viewer = new JDialog(new JFrame(), "Relatório de Encontristas", true);
           viewer.setLocationRelativeTo(null);
           JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
           jrViewer.setExtendedState(JasperViewer.MAXIMIZED_BOTH);
           jrViewer.toFront();
           jrViewer.setZoomRatio(0.8f);
           viewer.setSize(this.getParent().getSize());
           viewer.getContentPane().add(jrViewer.getContentPane());
           viewer.setLocation(0, 0);
           // Blocks until the viewer is closed, then disposes its throwaway owner frame and the
           // JasperViewer.
           viewer.setVisible(true);
           viewer.getOwner().dispose();
           jrViewer.dispose();
        }
        catch (Exception e) {
            // Errors are printed and shown with this dialog as parent; nothing in okAction()
            // closes this dialog, whether the fill succeeds or fails.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Erro ao gerar o relatório: " + e.getMessage(), "Relatório de Encontristas", JOptionPane.ERROR_MESSAGE);
        }
        finally{
            if (s != null)
                s.close();
        }
    }

    /**
     * Hides without disposing, unlike the window's close control, which disposes the dialog
     * through DISPOSE_ON_CLOSE.
     */
    private void cancelAction(){
        this.setVisible(false);
    }
    // </editor-fold>
    private boolean inserting = false;

}
