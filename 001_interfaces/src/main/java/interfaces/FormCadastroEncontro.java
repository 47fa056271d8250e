/*
 * A modal Swing dialog creates or edits one Encontro record: start and end dates, type, rede,
 * registration value and description. The constructor builds the widgets and then runs setup,
 * which adds a "Todas" rede entry and may lock the rede combo to the user's access. A caller may
 * then pass an existing code to setEncontro, which loads that record and locks the date, type and
 * rede fields. OK runs verificaDados and then salvar, which persists through DBSession, sets
 * modalResult and hides the dialog. Cancel only hides it, so after the modal setVisible(true)
 * returns, getModalResult tells the caller whether a save happened.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaMoneyField;

import entidades.DBSession;
import entidades.Encontro;

import icp.Acesso;
import icp.QuasariaHQLComboBox;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

public class FormCadastroEncontro extends javax.swing.JDialog {
    /**
     * Being modal, the dialog blocks the caller's setVisible(true) until okAction or cancelAction
     * hides it. initComponents must run before setup, because setup uses comboBoxRede.
     */
    public FormCadastroEncontro(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        // Starts false so that Cancel, or closing the window, reports that nothing was saved.
        modalResult = false;
    }

    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelDataInicio = new javax.swing.JLabel();
        formattedTextFieldDataInicio = new QuasariaDateField('/');
        labelDataFim = new javax.swing.JLabel();
        formattedTextFieldDataFim = new QuasariaDateField('/');
        labelTipo = new javax.swing.JLabel();
        // The rows come from tipo_encontro; salvar casts the selected key to Integer.
        comboBoxTipo = new QuasariaHQLComboBox("select cod_tipo_encontro, nome from icp.tipo_encontro ", "TipoEncontro", "codTipoEncontro");
        labelRede = new javax.swing.JLabel();
        // The join keeps only celula rows whose code equals some rede's cod_rede, so the list
        // shows cells that are also redes, ordered by raw_text(c.nome).
        comboBoxRede = new QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c join icp.rede r on (r.cod_rede=c.cod_celula) order by raw_text(c.nome)", "Celula", "codCelula");
        labelValor = new javax.swing.JLabel();
        formattedTextFieldValor = new QuasariaMoneyField();
        labeDescricao = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textAreaDescricao = new javax.swing.JTextArea();

        // Closing through the window frame disposes the dialog without touching modalResult, so it
        // stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Encontro");
        setResizable(false);
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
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

        labelDataInicio.setText("Início:");

        // This is a blank template in the '/'-separated date shape. verificaDados treats a null
        // value from this field as "not filled in".
        formattedTextFieldDataInicio.setText("  /  /    ");

        labelDataFim.setText("Término:");

        formattedTextFieldDataFim.setText("  /  /    ");

        labelTipo.setText("Tipo:");

        labelRede.setText("Rede:");

        labelValor.setText("Valor:");

        labeDescricao.setText("Descrição:");

        textAreaDescricao.setColumns(20);
        textAreaDescricao.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        textAreaDescricao.setRows(5);
        jScrollPane1.setViewportView(textAreaDescricao);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                    .addComponent(labeDescricao)
                    .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelDataInicio, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelTipo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelValor, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(formattedTextFieldValor, javax.swing.GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                                .addGap(128, 128, 128))
                            .addComponent(comboBoxRede, 0, 220, Short.MAX_VALUE)
                            .addComponent(comboBoxTipo, 0, 220, Short.MAX_VALUE)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(formattedTextFieldDataInicio, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(labelDataFim)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(formattedTextFieldDataFim, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDataInicio)
                    .addComponent(labelDataFim)
                    .addComponent(formattedTextFieldDataFim, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(formattedTextFieldDataInicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelTipo)
                    .addComponent(comboBoxTipo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelValor)
                    .addComponent(formattedTextFieldValor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labeDescricao)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The 281x290 window is centred on the screen using integer division; for example, on a
        // 1366x768 screen x = (1366-281)/2 = 542 and y = (768-290)/2 = 239.
        setBounds((screenSize.width-281)/2, (screenSize.height-290)/2, 281, 290);
    }

    /**
     * The button handlers only delegate, so the OK and Cancel logic lives in okAction and
     * cancelAction.
     */
    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JComboBox comboBoxTipo;
    private javax.swing.JFormattedTextField formattedTextFieldDataFim;
    private javax.swing.JFormattedTextField formattedTextFieldDataInicio;
    private javax.swing.JFormattedTextField formattedTextFieldValor;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel labeDescricao;
    private javax.swing.JLabel labelDataFim;
    private javax.swing.JLabel labelDataInicio;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelTipo;
    private javax.swing.JLabel labelValor;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JTextArea textAreaDescricao;


    /**
     * Set to true only by okAction after a successful validation and save; read through
     * getModalResult.
     */
    private boolean modalResult;

    /**
     * The checks run in a fixed order and stop at the first failure, showing one error dialog over
     * the parent frame and returning false. Both date checks must pass before the comparison
     * below, which casts both values to Date.
     */
    private boolean verificaDados(){
        if(formattedTextFieldDataInicio.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a data de início do encontro.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(formattedTextFieldDataFim.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a data do término do encontro.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // after() is strict, so a start date equal to the end date, such as a one-day encontro, is
        // accepted.
        if(((Date)formattedTextFieldDataInicio.getValue()).after((Date)formattedTextFieldDataFim.getValue())){
            JOptionPane.showMessageDialog(getParent(), "A data de início do encontro não pode ser maior que a data de término.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // GregorianCalendar months are zero-based: 9 is October
        if(codEncontro == null && (((Date)formattedTextFieldDataInicio.getValue()).before(new GregorianCalendar(2011, 9, 1).getTime()))){
            JOptionPane.showMessageDialog(getParent(), "Apenas encontros realizados após 01/10/2011 são aceitos.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The rede combo is not checked because setup always adds and selects "Todas", so it
        // always has a selection.
        if(comboBoxTipo.getSelectedItem() == null){
            JOptionPane.showMessageDialog(getParent(), "Selecione o tipo do encontro.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(formattedTextFieldValor.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite o valor da inscrição do encontro.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The cast assumes the money field yields a Double. The test is strictly below zero, so
        // 0.0 passes and -0.01 is rejected.
        if((Double)formattedTextFieldValor.getValue() < 0){
            JOptionPane.showMessageDialog(getParent(), "O valor da inscrição do encontro deve ser um valor positivo.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Meaningful only after the modal dialog has been hidden; true means OK passed validation and
     * salvar returned.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Called from the constructor after initComponents. The "Todas" entry is a plain string added
     * alongside the keyed items from the query.
     */
    public void setup() {
        //Adicionar o item corresponde a todas as celulas
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");

        //Se o usuário têm acesso a apenas uma célula, juntamente com suas redes, então
        //seleciona apenas essa rede e trava a combo box para alteracao
        if(Acesso.getCelulaAcesso() != null){
            ((QuasariaHQLComboBox)comboBoxRede).setSelectedItemKey(Acesso.getCelulaAcesso().getCodRede());
            // With a single cell in access, the rede is fixed to that cell's rede, so salvar
            // always writes it.
            comboBoxRede.setEnabled(false);
        }
    }

    /**
     * salvar runs before modalResult is set, so if it throws, the flag stays false and the dialog
     * stays visible. Validation failures leave the dialog open for correction.
     */
    private void okAction(){
        if(verificaDados()){
            salvar();
            modalResult = true;
            setVisible(false);
        }
    }

    /**
     * The dialog is hidden, not disposed, so the caller can still read getModalResult afterwards.
     */
    private void cancelAction(){
        setVisible(false);
    }

    /**
     * It either starts a new Encontro or reloads the stored one by codEncontro, then copies every
     * control onto it. This includes the fields disabled in edit mode, whose values setEncontro
     * loaded, so they are written back unchanged.
     */
    private void salvar() {
        Encontro encontro = null;

        if(codEncontro == null)
            encontro = new Encontro();
        else
            encontro = (Encontro) DBSession.getOne("from Encontro where codEncontro="+codEncontro);

        encontro.setDataInicio((Date) formattedTextFieldDataInicio.getValue());
        encontro.setDataFim((Date) formattedTextFieldDataFim.getValue());
        encontro.setCodTipoEncontro((Integer) ((QuasariaHQLComboBox)comboBoxTipo).getSelectedItemKey());
        // When "Todas" or a locked access rede is selected, this writes whatever key the combo
        // reports for that selection.
        encontro.setCodRede((Integer) ((QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey());
        encontro.setValor((Double) formattedTextFieldValor.getValue());
        encontro.setDescricao(textAreaDescricao.getText());

        // The same call persists both a new instance and the reloaded existing one.
        DBSession.save(encontro);
    }

    /**
     * Call it after construction and before showing the dialog. Passing null keeps the form in
     * new-record mode. The code is stored first, so verificaDados skips the date cutoff and salvar
     * updates instead of creating.
     */
    public void setEncontro(Integer codEncontro){
        this.codEncontro = codEncontro;

        if(codEncontro != null){
            Encontro encontro = (Encontro) DBSession.getOne("from Encontro where codEncontro="+codEncontro);
            formattedTextFieldDataInicio.setValue(encontro.getDataInicio());
            formattedTextFieldDataFim.setValue(encontro.getDataFim());
            ((QuasariaHQLComboBox)comboBoxTipo).setSelectedItemKey(encontro.getCodTipoEncontro());
            // A stored null rede is shown as the "Todas" entry.
            if(encontro.getCodRede() != null)
                ((QuasariaHQLComboBox)comboBoxRede).setSelectedItemKey(encontro.getCodRede());
            else
                comboBoxRede.setSelectedItem("Todas");
            formattedTextFieldValor.setValue(encontro.getValor());
            textAreaDescricao.setText(encontro.getDescricao());

            // In edit mode only the value and description stay editable; the dates, type and rede
            // are locked.
            formattedTextFieldDataInicio.setEnabled(false);
            formattedTextFieldDataFim.setEnabled(false);
            comboBoxTipo.setEnabled(false);
            comboBoxRede.setEnabled(false);
        }
    }

    /**
     * Null means a new record is being created; setEncontro sets it to edit an existing one.
     */
    private Integer codEncontro=null;
}
