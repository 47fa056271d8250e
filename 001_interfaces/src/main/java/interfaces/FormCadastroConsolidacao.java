/*
 * Modal Swing dialog that creates or edits one Consolidacao record: a person's name, address,
 * contact phones and the follow-up dates of their consolidação card. setup puts the form in
 * new-record mode, and setConsolidacao switches it to edit mode by loading an existing record into
 * the widgets. Saving runs verificaDados and then salvar, which stores the entity, rewrites its
 * phone rows, writes a log row and can e-mail the leader. Two lookups, the geographic reference
 * and the responsible cell, are handed to GMaps with an access code. Their answers are read back
 * from icp.maps each time the dialog regains focus.
 */
package interfaces;

import controles.GMaps;

import entidades.Celula;
import entidades.Consolidacao;
import entidades.ConsolidacaoTelefone;
import entidades.DBSession;
import entidades.Pessoa;
import entidades.Rede;

import icp.Acesso;
import icp.QuasariaEmail;
import icp.QuasariaHQLComboBox;
import icp.QuasariaSQLComboBox;
import icp.WebServiceCepKingHost;

import java.awt.event.ItemEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * State is shared across the methods. consolidacao is null for a new record and holds the edited
 * entity otherwise. nacao must be set before salvar runs. mapTelefoneCodTipo mirrors the phone
 * list. The two access codes are non-null only while a GMaps lookup is waiting for its answer.
 */
public class FormCadastroConsolidacao extends JDialog
{
    
    /**
     * Cria uma janela modal de cadastro de consolidação.
     * @param parent
     */
    public FormCadastroConsolidacao(java.awt.Frame parent)
    {
        // The true flag makes the dialog modal, so setVisible(true) blocks until okAction or
        // cancelAction hides the dialog. getModalResult then tells a save apart from a cancel.
        super(parent, true);
        initComponents();
        // setup must come after initComponents because it selects items and sets dates on the
        // widgets created there.
        setup();
    	// Set to false after setup so a new dialog reports false until okAction completes a save.
    	modalResult = false;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        tabbedPane = new javax.swing.JTabbedPane();
        panelDados = new javax.swing.JPanel();
        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        labelCEP = new javax.swing.JLabel();
        formattedTextFieldCEP = new javax.swing.JFormattedTextField();
        buttonBuscarCEP = new javax.swing.JButton();
        labelEndereco = new javax.swing.JLabel();
        // The key of the selected row is read with getSelectedItemKey in salvar and written with
        // setSelectedItemKey in setConsolidacao. The display text is used only by buscaDadosCep
        // and buscarLatLong.
        comboBoxLogradouro = new QuasariaHQLComboBox(
            "select cod_logradouro, nome from icp.logradouro order by raw_text(nome)",
            "Logradouro", "codLogradouro");
        textFieldEndereco = new javax.swing.JTextField();
        labelNumero = new javax.swing.JLabel();
        formattedTextFieldNumero = new com.quasaria.formattedtextfield.QuasariaNumberField();
        labelComplemento = new javax.swing.JLabel();
        textFieldComplemento = new javax.swing.JTextField();
        labelCidade = new javax.swing.JLabel();
        // Only cities with uf='PR' are offered. verificaDados requires one of them to be selected
        // before a save.
        comboBoxCidade = new QuasariaHQLComboBox(
            "select cod_cidade, nome from filadelfia.cidade " +
            "where uf='PR' order by raw_text(nome)",
            "Cidade", "codCidade");
        labelBairro = new javax.swing.JLabel();
        // $cod_cidade$ starts as null. updateBairros replaces it with the key of the selected
        // cidade, so the bairro list depends on the cidade chosen first.
        comboBoxBairro = new QuasariaHQLComboBox(
            "select cod_bairro, nome from filadelfia.bairro where cod_cidade=$cod_cidade$ " +
            "order by raw_text(nome)",
            new Object[][]{
                {"$cod_cidade$",null}
            },
            "Bairro", "codBairro");
        labelVila = new javax.swing.JLabel();
        // Same pattern one level down: updateVilas fills $cod_bairro$ from the key of the selected
        // bairro, and a vila can only be chosen once a bairro is set.
        comboBoxVila = new QuasariaHQLComboBox(
            "select cod_vila, nome from icp.vila where cod_bairro=$cod_bairro$ " +
            "order by raw_text(nome)",
            new Object[][]{
                {"$cod_bairro$",null}
            },
            "Vila", "codVila");
        labelDataNascimento = new javax.swing.JLabel();
        // Pattern dd/MM/yyyy with an input mask that uses '_' as placeholder. Every date chooser
        // on the form is built with the same settings.
        dateChooserDataNascimento = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        labelEstadoCivil = new javax.swing.JLabel();
        // Among the Dados tab combos, estado civil is the one built on the SQL combo type, so
        // salvar and setConsolidacao cast it to that type rather than the HQL one.
        comboBoxEstadoCivil = new QuasariaSQLComboBox(
            "select cod_estado_civil, nome from filadelfia.estado_civil order by raw_text(nome)"
        );
        labelLatLong = new javax.swing.JLabel();
        textFieldLatLong = new javax.swing.JTextField();
        buttonBuscarLatLong = new javax.swing.JButton();
        labelSelecioneReferencia = new javax.swing.JLabel();
        panelContato = new javax.swing.JPanel();
        labelEmail = new javax.swing.JLabel();
        textFieldEmail = new javax.swing.JTextField();
        panelTelefone = new javax.swing.JPanel();
        scrollPaneTelefone = new javax.swing.JScrollPane();
        listTelefone = new javax.swing.JList();
        labelTelefone = new javax.swing.JLabel();
        formattedTextFieldTelefone = new javax.swing.JFormattedTextField();
        labelTipo = new javax.swing.JLabel();
        // Tipo rows are sorted with filadelfia.translatetosort instead of raw_text.
        // adicionarTelefone reads both the selected key and the display text from this combo.
        comboBoxTipoTelefone = new QuasariaHQLComboBox(
            "select cod_tipo_telefone, nome from filadelfia.tipo_telefone " +
            "order by filadelfia.translatetosort(nome)",
            "TipoTelefone", "codTipoTelefone");
        panelButtonsTelefone = new javax.swing.JPanel();
        buttonAdicionarTelefone = new javax.swing.JButton();
        buttonRemoverTelefone = new javax.swing.JButton();
        panelConsolidacao = new javax.swing.JPanel();
        labelCodigoConsolidacao = new javax.swing.JLabel();
        formattedTextFieldCodigo = new com.quasaria.formattedtextfield.QuasariaNumberField();
        labelSaida = new javax.swing.JLabel();
        dateChooserSaida = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        labelEntregarAte = new javax.swing.JLabel();
        dateChooserEntregarAte = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        checkBoxEntregue = new javax.swing.JCheckBox();
        dateChooserEntregueEm = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        labelSituacao = new javax.swing.JLabel();
        // Situação only matters once the card is delivered. It is disabled further down and
        // toggled by checkBoxEntregueStateChanged.
        comboBoxSituacao = new QuasariaHQLComboBox(
            "select cod_situacao_cons, nome from icp.situacao_cons order by raw_text(nome)",
            "SituacaoCons", "codSituacaoCons"
        );
        labelObservacoes = new javax.swing.JLabel();
        scrollPaneObservacoes = new javax.swing.JScrollPane();
        textAreaObservacoes = new javax.swing.JTextArea();
        labelDataVisita = new javax.swing.JLabel();
        dateChooserVisita = new com.toedter.calendar.JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        jLabelNacao = new javax.swing.JLabel();
        textFieldNacao = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        // Lists the leaders of the cells linked to one nação through icp.celula_nacao_rede.
        // $cod_nacao$ stays null until getResponsavel or setConsolidacao sets it.
        comboBoxResponsavel = new QuasariaSQLComboBox(
            "select p.cod_pessoa, p.nome\n" +
            "from filadelfia.pessoa p\n" +
            "inner join icp.celula c on (c.cod_lider=p.cod_pessoa)\n" +
            "inner join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula)\n" +
            "where cnr.cod_nacao=$cod_nacao$\n" +
            "order by raw_text(p.nome)",
            new Object[][]{
                {"$cod_nacao$", null}
            });
        buttonBuscarResponsavel = new javax.swing.JButton();

        // The close button disposes the dialog, and formWindowClosing runs first to drop any
        // pending LatLong row in icp.maps.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Consolidação");
        setResizable(false);
        // A focus gain is how the form learns that a browser lookup finished. Every time focus
        // returns, the form checks icp.maps for both pending access codes.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(java.awt.event.WindowEvent evt) {
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("Salvar");
        buttonOK.setPreferredSize(new java.awt.Dimension(115, 23));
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

        labelNome.setText("Nome:");

        labelCEP.setText("CEP:");

        try {
            // The CEP mask inserts '.' and '-', so getText includes punctuation. buscaDadosCep
            // strips the non-digits before testing for an empty CEP. A ParseException here could
            // only come from the mask string itself, and it is printed rather than rethrown.
            formattedTextFieldCEP.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##.###-###")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }

        buttonBuscarCEP.setText("Buscar");
        buttonBuscarCEP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarCEPActionPerformed(evt);
            }
        });

        labelEndereco.setText("Endereço:");

        labelNumero.setText("Número:");

        // Starts at 0 rather than null, so salvar has a number to cast. setConsolidacao overwrites
        // it for an existing record.
        formattedTextFieldNumero.setValue(0);

        labelComplemento.setText("Complemento:");

        labelCidade.setText("Cidade:");

        comboBoxCidade.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelBairro.setText("Bairro:");

        comboBoxBairro.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        labelVila.setText("Vila:");

        labelDataNascimento.setText("Data de Nascimento:");

        labelEstadoCivil.setText("Estado Civil:");

        labelLatLong.setText("LatLong:");

        // Not typed by hand; only getLatLong and setConsolidacao fill it. salvar stores an empty
        // value as null.
        textFieldLatLong.setEditable(false);

        buttonBuscarLatLong.setText("Buscar");
        buttonBuscarLatLong.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarLatLongActionPerformed(evt);
            }
        });

        // A single space instead of empty text keeps the label's row height in the layout.
        // buscarLatLong sets the hint text here and getLatLong clears it.
        labelSelecioneReferencia.setText(" ");

        // The GroupLayout blocks below only size and place components. No behaviour depends on
        // them.
        GroupLayout panelDadosLayout = new GroupLayout(panelDados);
        panelDados.setLayout(panelDadosLayout);
        panelDadosLayout.setHorizontalGroup(
            panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelDadosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelSelecioneReferencia, GroupLayout.DEFAULT_SIZE, 634, Short.MAX_VALUE)
                    .addGroup(panelDadosLayout.createSequentialGroup()
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(panelDadosLayout.createSequentialGroup()
                                .addComponent(labelEstadoCivil, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                            .addGroup(GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup()
                                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(labelLatLong, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelCEP, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelEndereco, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelNumero, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelCidade, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelBairro, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelVila, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                                    .addComponent(labelNome, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)))
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldNome, GroupLayout.DEFAULT_SIZE, 571, Short.MAX_VALUE)
                            .addComponent(comboBoxCidade, 0, 571, Short.MAX_VALUE)
                            .addComponent(comboBoxBairro, 0, 571, Short.MAX_VALUE)
                            .addComponent(comboBoxVila, 0, 571, Short.MAX_VALUE)
                            .addGroup(panelDadosLayout.createSequentialGroup()
                                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(comboBoxLogradouro, GroupLayout.Alignment.LEADING, 0, 121, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldNumero, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldCEP, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(panelDadosLayout.createSequentialGroup()
                                        .addComponent(labelComplemento)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(textFieldComplemento, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE))
                                    .addComponent(textFieldEndereco, GroupLayout.DEFAULT_SIZE, 444, Short.MAX_VALUE)
                                    .addComponent(buttonBuscarCEP)))
                            .addGroup(GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup()
                                .addComponent(comboBoxEstadoCivil, 0, 343, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelDataNascimento)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dateChooserDataNascimento, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                            .addGroup(panelDadosLayout.createSequentialGroup()
                                .addComponent(textFieldLatLong, GroupLayout.PREFERRED_SIZE, 285, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonBuscarLatLong)))))
                .addContainerGap())
        );
        panelDadosLayout.setVerticalGroup(
            panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelDadosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(textFieldNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelNome))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateChooserDataNascimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelDataNascimento)
                    .addComponent(comboBoxEstadoCivil, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelEstadoCivil))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCEP)
                    .addComponent(formattedTextFieldCEP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarCEP))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEndereco)
                    .addComponent(comboBoxLogradouro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldEndereco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNumero)
                    .addComponent(textFieldComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(formattedTextFieldNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelComplemento))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCidade)
                    .addComponent(comboBoxCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelBairro)
                    .addComponent(comboBoxBairro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelVila)
                    .addComponent(comboBoxVila, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelLatLong)
                    .addComponent(textFieldLatLong, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarLatLong))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelSelecioneReferencia)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        tabbedPane.addTab("Dados", panelDados);

        labelEmail.setText("E-mail:");

        panelTelefone.setBorder(javax.swing.BorderFactory.createTitledBorder("Telefone para Contato:"));

        listTelefone.setToolTipText("<html>Telefones para contato do aluno.<br/>\nPara adicionar um novo telefone para contato:\n<ol>\n<li>Preencha o campo \"Telefone\".</li>\n<li>Selecione no campo \"Tipo\" o tipo do telefone para contato.</li>\n<li>Clique no botão \"Adicionar\".</li>\n</ol>\n</html>");
        scrollPaneTelefone.setViewportView(listTelefone);

        labelTelefone.setText("Telefone:");

        try {
            // The mask (##) ####-#### gives 14-character text, e.g. (42) 3222-0000.
            // adicionarTelefone compares the field with the blank form of this mask, and
            // removerTelefone cuts the first 14 characters of a list entry. Changing the mask
            // means changing both methods.
            formattedTextFieldTelefone.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("(##) ####-####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        formattedTextFieldTelefone.setToolTipText("<html>Telefone do aluno.<br/>Exemplo: (42) 3222-0000</html>");

        labelTipo.setText("Tipo:");

        comboBoxTipoTelefone.setToolTipText("Tipo do telefone para contato.");

        panelButtonsTelefone.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 5));

        buttonAdicionarTelefone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionarTelefone.setText("Adicionar");
        buttonAdicionarTelefone.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonAdicionarTelefone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarTelefoneActionPerformed(evt);
            }
        });
        panelButtonsTelefone.add(buttonAdicionarTelefone);

        buttonRemoverTelefone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemoverTelefone.setText("Remover");
        buttonRemoverTelefone.setToolTipText("Remove o telefone para contato selecionado na lista a cima.");
        buttonRemoverTelefone.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonRemoverTelefone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverTelefoneActionPerformed(evt);
            }
        });
        panelButtonsTelefone.add(buttonRemoverTelefone);

        GroupLayout panelTelefoneLayout = new GroupLayout(panelTelefone);
        panelTelefone.setLayout(panelTelefoneLayout);
        panelTelefoneLayout.setHorizontalGroup(
            panelTelefoneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelTelefoneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTelefoneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelTelefoneLayout.createSequentialGroup()
                        .addComponent(labelTipo)
                        .addGap(2, 2, 2)
                        .addComponent(comboBoxTipoTelefone, 0, 278, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(labelTelefone)
                        .addGap(10, 10, 10)
                        .addComponent(formattedTextFieldTelefone, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
                    .addGroup(panelTelefoneLayout.createSequentialGroup()
                        .addComponent(scrollPaneTelefone, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelButtonsTelefone, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        panelTelefoneLayout.setVerticalGroup(
            panelTelefoneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelTelefoneLayout.createSequentialGroup()
                .addGroup(panelTelefoneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(panelTelefoneLayout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(panelButtonsTelefone, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE))
                    .addComponent(scrollPaneTelefone, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelTelefoneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelTipo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGroup(panelTelefoneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(comboBoxTipoTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelTelefone, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(formattedTextFieldTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        GroupLayout panelContatoLayout = new GroupLayout(panelContato);
        panelContato.setLayout(panelContatoLayout);
        panelContatoLayout.setHorizontalGroup(
            panelContatoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelContatoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelContatoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(panelTelefone, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(panelContatoLayout.createSequentialGroup()
                        .addComponent(labelEmail, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                        .addGap(17, 17, 17)
                        .addComponent(textFieldEmail, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelContatoLayout.setVerticalGroup(
            panelContatoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelContatoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelContatoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEmail)
                    .addComponent(textFieldEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelTelefone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        tabbedPane.addTab("Contato", panelContato);

        labelCodigoConsolidacao.setText("Número:");

        // The number defaults to 0. For a new record, verificaDados checks it against
        // icp.consolidacao.codigo, so leaving 0 fails if a record with codigo 0 already exists.
        formattedTextFieldCodigo.setValue(0);

        labelSaida.setText("Saída em:");

        labelEntregarAte.setText("Entregar até:");

        checkBoxEntregue.setText("Entregue em:");
        // A ChangeListener fires on rollover and press as well as on selection. The handler only
        // reads isSelected, so the repeated calls just reapply the same enabled state.
        checkBoxEntregue.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                checkBoxEntregueStateChanged(evt);
            }
        });

        // Disabled until checkBoxEntregue is ticked. setConsolidacao ticks the box for a delivered
        // record, which enables this field through the listener.
        dateChooserEntregueEm.setEnabled(false);

        labelSituacao.setText("Situação: ");

        // Starts disabled together with the delivery date, since both belong to a delivered card.
        comboBoxSituacao.setEnabled(false);

        labelObservacoes.setText("Observações:");

        textAreaObservacoes.setColumns(20);
        textAreaObservacoes.setRows(5);
        scrollPaneObservacoes.setViewportView(textAreaObservacoes);

        labelDataVisita.setText("Data da Visita:");

        jLabelNacao.setText("Nação:");

        // Shows the name of the nação leader. Only getResponsavel and setConsolidacao fill it, and
        // it is read-only here.
        textFieldNacao.setEditable(false);

        jLabel1.setText("Responsável:");

        buttonBuscarResponsavel.setText("Buscar");
        buttonBuscarResponsavel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarResponsavelActionPerformed(evt);
            }
        });

        GroupLayout panelConsolidacaoLayout = new GroupLayout(panelConsolidacao);
        panelConsolidacao.setLayout(panelConsolidacaoLayout);
        panelConsolidacaoLayout.setHorizontalGroup(
            panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                        .addComponent(scrollPaneObservacoes, GroupLayout.DEFAULT_SIZE, 634, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(comboBoxResponsavel, 0, 494, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonBuscarResponsavel)
                        .addContainerGap())
                    .addComponent(labelObservacoes)
                    .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                        .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(labelCodigoConsolidacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabelNacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelSituacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                            .addComponent(labelSaida, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(formattedTextFieldCodigo)
                                    .addComponent(dateChooserSaida, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(labelEntregarAte, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelDataVisita, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                                        .addComponent(dateChooserEntregarAte, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(checkBoxEntregue)
                                        .addGap(2, 2, 2)
                                        .addComponent(dateChooserEntregueEm, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(dateChooserVisita, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(38, Short.MAX_VALUE))
                            .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(textFieldNacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 567, Short.MAX_VALUE)
                                    .addComponent(comboBoxSituacao, GroupLayout.Alignment.LEADING, 0, 567, Short.MAX_VALUE))
                                .addGap(8, 8, 8))))))
        );
        panelConsolidacaoLayout.setVerticalGroup(
            panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(labelCodigoConsolidacao)
                    .addComponent(formattedTextFieldCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelDataVisita)
                    .addComponent(dateChooserVisita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateChooserSaida, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelEntregarAte)
                    .addComponent(labelSaida)
                    .addComponent(dateChooserEntregarAte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkBoxEntregue)
                    .addComponent(dateChooserEntregueEm, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSituacao)
                    .addComponent(comboBoxSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelNacao, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelConsolidacaoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(comboBoxResponsavel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarResponsavel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelObservacoes)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneObservacoes, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)
                .addContainerGap())
        );
        tabbedPane.addTab("Consolidação", panelConsolidacao);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 659, GroupLayout.PREFERRED_SIZE)
                    .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 691×389 window. For example, on a 1920×1080 screen x = (1920-691)/2 =
        // 614 and y = (1080-389)/2 = 345 with integer division.
        setBounds((screenSize.width-691)/2, (screenSize.height-389)/2, 691, 389);
    }//GEN-END:initComponents

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonOKActionPerformed
    {//GEN-HEADEREND:event_buttonOKActionPerformed
        okAction();
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonCancelarActionPerformed
    {//GEN-HEADEREND:event_buttonCancelarActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    private void buttonBuscarCEPActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonBuscarCEPActionPerformed
    {//GEN-HEADEREND:event_buttonBuscarCEPActionPerformed
        buscaDadosCep();
    }//GEN-LAST:event_buttonBuscarCEPActionPerformed

    private void comboBoxCidadeItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_comboBoxCidadeItemStateChanged
    {//GEN-HEADEREND:event_comboBoxCidadeItemStateChanged
       // Reacts only to the SELECTED half of a selection change and ignores the DESELECTED event.
       // It also does nothing while setup or updateVilas holds inserting, so resets done by code
       // do not reload the bairro list.
       if(evt.getStateChange() == ItemEvent.SELECTED && !inserting)
       {
           updateBairros();
       }
    }//GEN-LAST:event_comboBoxCidadeItemStateChanged

    private void comboBoxBairroItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_comboBoxBairroItemStateChanged
    {//GEN-HEADEREND:event_comboBoxBairroItemStateChanged
        // Same guard as the cidade handler. A new bairro reloads the vila list and clears the vila
        // selection.
        if(evt.getStateChange() == ItemEvent.SELECTED && !inserting)
       {
           updateVilas();
       }
    }//GEN-LAST:event_comboBoxBairroItemStateChanged

    private void checkBoxEntregueStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_checkBoxEntregueStateChanged
    {//GEN-HEADEREND:event_checkBoxEntregueStateChanged
        // The delivery date and situação can be edited only while the box is ticked. Unticking
        // also clears situação so no stale choice is left on screen; salvar ignores both fields in
        // that case anyway.
        dateChooserEntregueEm.setEnabled(checkBoxEntregue.isSelected());
        comboBoxSituacao.setEnabled(checkBoxEntregue.isSelected());
        if(!checkBoxEntregue.isSelected())
        {
            comboBoxSituacao.setSelectedItem(null);
        }
    }//GEN-LAST:event_checkBoxEntregueStateChanged

    private void buttonAdicionarTelefoneActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonAdicionarTelefoneActionPerformed
    {//GEN-HEADEREND:event_buttonAdicionarTelefoneActionPerformed
        adicionarTelefone();
    }//GEN-LAST:event_buttonAdicionarTelefoneActionPerformed

    private void buttonRemoverTelefoneActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonRemoverTelefoneActionPerformed
    {//GEN-HEADEREND:event_buttonRemoverTelefoneActionPerformed
        removerTelefone();
    }//GEN-LAST:event_buttonRemoverTelefoneActionPerformed

    private void buttonBuscarLatLongActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonBuscarLatLongActionPerformed
    {//GEN-HEADEREND:event_buttonBuscarLatLongActionPerformed
        buscarLatLong();
    }//GEN-LAST:event_buttonBuscarLatLongActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // Deletes the icp.maps row under the current LatLong access code so that a lookup answer
        // left unread does not stay in the table.
        DBSession.executeSql("delete from icp.maps where cod_acesso='"+codAcessoLatLong+"'");
    }//GEN-LAST:event_formWindowClosing

    private void formWindowGainedFocus(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowGainedFocus
    {//GEN-HEADEREND:event_formWindowGainedFocus
        // Both methods return at once when their access code is null, so a focus gain does no
        // database work unless a lookup is pending.
        getLatLong();
        getResponsavel();
    }//GEN-LAST:event_formWindowGainedFocus

    private void buttonBuscarResponsavelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonBuscarResponsavelActionPerformed
    {//GEN-HEADEREND:event_buttonBuscarResponsavelActionPerformed
        buscarResponsavel();
    }//GEN-LAST:event_buttonBuscarResponsavelActionPerformed
    /**
     * The checks run in a fixed order and stop at the first failure, which shows one error dialog
     * and returns false. The duplicate-number query runs only for a new record, so an edit never
     * clashes with its own codigo. Logradouro, street, cidade and bairro share one message because
     * buscaDadosCep fills them together. Vila is checked on its own because the CEP search never
     * selects it. Delivery date and situação are required only for a delivered card. nacao is
     * checked last because salvar dereferences it.
     */
    private boolean verificaDados()
    {
        if((consolidacao == null) && (formattedTextFieldCodigo.getValue() != null) &&
           !DBSession.sqlGet("select cod_consolidacao from icp.consolidacao where codigo="+
           formattedTextFieldCodigo.getValue()).isEmpty())
        {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Já existe uma consolidação com este número cadastrada.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(dateChooserVisita.getDate() == null)
        {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Selecione a data da visita da consolidação à igreja.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(textFieldNome.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this.getParent(), "Digite o nome da pessoa.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if((comboBoxLogradouro.getSelectedIndex() < 0) || textFieldEndereco.getText().isEmpty() ||
                  (comboBoxCidade.getSelectedIndex() < 0) || (comboBoxBairro.getSelectedIndex() < 0))
        {
            JOptionPane.showMessageDialog(this.getParent(), "Busque o endereço da pessoa pelo CEP.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(comboBoxVila.getSelectedIndex() < 0)
        {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione a vila do endereço da pessoa.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(dateChooserSaida.getDate() == null)
        {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a data de saída da ficha de consolidação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(dateChooserEntregarAte.getDate() == null)
        {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a data limite de entrega da ficha de consolidação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(checkBoxEntregue.isSelected())
        {
            if(dateChooserEntregueEm.getDate() == null)
            {
                JOptionPane.showMessageDialog(this.getParent(), "Digite a data entrega da ficha de consolidação.", "Erro", JOptionPane.ERROR_MESSAGE);
                return false;
            } else if(comboBoxSituacao.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this.getParent(), "Selecione a situação da consolidação entregue.", "Erro", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        if(nacao == null)
        {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione o lider da nação e o responsável pela consolidação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * False until okAction completes a save. Cancelling or closing the window leaves it false.
     */
    public boolean getModalResult()
    {
        return modalResult;
    }
    
    /**
     * Resets the widgets to new-record defaults. Example: opened on day 28 of a 30-day month,
     * Saída shows day 28 and Entregar até shows day 5 of the next month, because
     * GregorianCalendar.add rolls the month over.
     */
    public void setup()
    {
        Date date = new GregorianCalendar().getTime();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        gc.add(Calendar.DAY_OF_MONTH, 7);
        
        // inserting keeps the cidade and bairro listeners quiet while the selections below are
        // cleared.
        inserting = true;
        comboBoxLogradouro.setSelectedItem(null);
        comboBoxCidade.setSelectedItem(null);
        dateChooserSaida.setDate(date);
        dateChooserEntregarAte.setDate(gc.getTime());
        // A fresh empty model. The phone methods cast the list model to DefaultListModel, so it
        // must stay that type.
        listTelefone.setModel(new DefaultListModel());
        comboBoxEstadoCivil.setSelectedItem(null);
        comboBoxSituacao.setSelectedItem(null);
        
        // For the Líder de Nação permission, every personal, address, contact and date field is
        // locked. Only the delivery checkbox with its date and situação, the responsável combo and
        // its Buscar button, and the observações area stay editable.
        if(Acesso.getPermissao().equals("Líder de Nação"))
        {
            formattedTextFieldCodigo.setEnabled(false);
            textFieldNome.setEnabled(false);
            formattedTextFieldCEP.setEnabled(false);
            buttonBuscarCEP.setEnabled(false);
            comboBoxLogradouro.setEnabled(false);
            textFieldEndereco.setEnabled(false);
            formattedTextFieldNumero.setEnabled(false);
            textFieldComplemento.setEnabled(false);
            comboBoxCidade.setEnabled(false);
            comboBoxBairro.setEnabled(false);
            comboBoxVila.setEnabled(false);
            textFieldEmail.setEnabled(false);
            listTelefone.setEnabled(false);
            buttonAdicionarTelefone.setEnabled(false);
            buttonRemoverTelefone.setEnabled(false);
            comboBoxTipoTelefone.setEnabled(false);
            formattedTextFieldTelefone.setEnabled(false);
            dateChooserSaida.setEnabled(false);
            dateChooserEntregarAte.setEnabled(false);
            dateChooserDataNascimento.setEnabled(false);
            comboBoxEstadoCivil.setEnabled(false);
            dateChooserVisita.setEnabled(false);
            
            buttonBuscarLatLong.setEnabled(false);
        }
        
        inserting = false;
    }

    /**
     * Saves only when validation passes. modalResult becomes true only after salvar returns, so an
     * exception in salvar leaves it false and the dialog open. Hiding the dialog ends the modal
     * setVisible call.
     */
    private void okAction()
    {
        if(verificaDados())
        {
            salvar();
            modalResult = true;
            setVisible(false);
        }
    }

    /**
     * Hides the dialog without saving and leaves modalResult false.
     */
    private void cancelAction()
    {
        setVisible(false);
    }

    /**
     * Looks up the CEP and copies the logradouro type, street, cidade and bairro into the form.
     * cidade is set before bairro because the cidade listener calls updateBairros, which reloads
     * the bairro list and clears its selection. Swapping the two lines would leave bairro empty.
     * Vila is not filled, so the user still picks it.
     */
    private void buscaDadosCep()
    {
        // The mask punctuation is stripped so a field with no digits counts as empty and no web
        // request is made.
        if(formattedTextFieldCEP.getText().replaceAll("[^0-9]", "").isEmpty())
        {
            return;
        }

        WebServiceCepKingHost webServiceCep = WebServiceCepKingHost.searchCep(formattedTextFieldCEP.getText());
        // When the CEP is not found, every address field keeps its current value.
        if (webServiceCep.isCepNotFound())
        {
            JOptionPane.showMessageDialog(this.getParent(),"CEP não encontrado." , "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        comboBoxLogradouro.setSelectedItem(webServiceCep.getLogradouroType());
        textFieldEndereco.setText(webServiceCep.getLogradouro());
        comboBoxCidade.setSelectedItem(webServiceCep.getCidade());
        comboBoxBairro.setSelectedItem(webServiceCep.getBairro());
    }

    /**
     * Points the bairro query at the key of the selected cidade and clears the bairro selection,
     * so a bairro of the previous city cannot stay selected.
     */
    private void updateBairros()
    {
       ((QuasariaHQLComboBox)comboBoxBairro).setParameter("$cod_cidade$",
               ((QuasariaHQLComboBox)comboBoxCidade).getSelectedItemKey());
       comboBoxBairro.setSelectedItem(null);
    }

    /**
     * Same step one level down for vilas. inserting is raised around the reload so any listener
     * guarded by that flag ignores it.
     */
    private void updateVilas()
    {
        inserting = true;
       ((QuasariaHQLComboBox)comboBoxVila).setParameter("$cod_bairro$",
               ((QuasariaHQLComboBox)comboBoxBairro).getSelectedItemKey());
       comboBoxVila.setSelectedItem(null);
        inserting = false;
    }

    /**
     * Precondition: verificaDados returned true, so nacao is non-null here. A null consolidacao
     * means a new entity is created, and cadastro records that choice for the log text.
     */
    private void salvar()
    {
        Boolean cadastro = false;

        if(consolidacao == null)
        {
            consolidacao = new Consolidacao();
            cadastro = true;
        }
        
        // The casts assume that each number field and each key combo yields an Integer.
        consolidacao.setCodigo((Integer)formattedTextFieldCodigo.getValue());
        consolidacao.setDataVisita(dateChooserVisita.getDate());
        consolidacao.setNome(textFieldNome.getText());
        consolidacao.setDataNascimento(dateChooserDataNascimento.getDate());
        consolidacao.setCodEstadoCivil((Integer) ((QuasariaSQLComboBox) comboBoxEstadoCivil).getSelectedItemKey());
        
        consolidacao.setCodLider(nacao.getCodLider());
        consolidacao.setCodLogradouro((Integer)((QuasariaHQLComboBox)comboBoxLogradouro).getSelectedItemKey());
        consolidacao.setEndereco(textFieldEndereco.getText());
        consolidacao.setNumero((Integer)formattedTextFieldNumero.getValue());
        consolidacao.setComplemento(textFieldComplemento.getText());
        consolidacao.setCodVila((Integer)((QuasariaHQLComboBox)comboBoxVila).getSelectedItemKey());
        consolidacao.setCep((String)formattedTextFieldCEP.getValue());
        // An empty LatLong is saved as null, not as an empty string.
        if(!textFieldLatLong.getText().isEmpty())
        {
            consolidacao.setLatlong(textFieldLatLong.getText());
        } else
        {
            consolidacao.setLatlong(null);
        }
        consolidacao.setEmail(textFieldEmail.getText());
        consolidacao.setDataConsolidacao(dateChooserSaida.getDate());
        consolidacao.setDataLimite(dateChooserEntregarAte.getDate());
        
        // For an undelivered card both return fields are set to null. Unticking the box on an edit
        // therefore clears a delivery saved earlier.
        if(checkBoxEntregue.isSelected())
        {
            consolidacao.setDataDevolucao(dateChooserEntregueEm.getDate());
            consolidacao.setCodSituacao((Integer)((QuasariaHQLComboBox)comboBoxSituacao).getSelectedItemKey());
        } else
        {
            consolidacao.setDataDevolucao(null);
            consolidacao.setCodSituacao(null);
        }
        // The responsável key is taken as the combo reports it; verificaDados does not check this
        // combo.
        consolidacao.setCodResponsavel((Integer)((QuasariaSQLComboBox)comboBoxResponsavel).getSelectedItemKey());
        // Leader and cell come from nacao rather than from a form field. The cell code stored is
        // nacao.getCodNacao().
        consolidacao.setCodCelula(nacao.getCodNacao());
        consolidacao.setDescricao(textAreaObservacoes.getText());
        
        // The entity is saved first because the phone rows below are keyed by getCodConsolidacao,
        // read right after the save.
        DBSession.save(consolidacao);

        Integer codConsolidacao = consolidacao.getCodConsolidacao();
        
        String sql = "";
        
        // Phones are replaced as a whole. All rows of this consolidação are deleted, one insert
        // per map entry is appended, and the script runs in a single executeSql call. Example: a
        // map {(42) 3222-0000 → 2} gives the delete plus values (codConsolidacao, 2, '(42)
        // 3222-0000').
        sql+="delete from icp.consolidacao_telefone where cod_consolidacao="+codConsolidacao+";\n";
        
        for(String s: mapTelefoneCodTipo.keySet())
        {
            sql+="insert into icp.consolidacao_telefone values ("+
                    codConsolidacao+", "+
                    mapTelefoneCodTipo.get(s)+", '"+
                    s+"');\n";
        }

        DBSession.executeSql(sql);

        // The log row holds a yyyy-MM-dd HH:mm timestamp and the logged-in user. The action is
        // 'Cadastro de Consolidação' for a new record or 'Edição de Consolidação' for an edit. The
        // getDados text has each single quote doubled so it stays inside the SQL literal; a'b
        // becomes a''b.
        sql = "insert into icp.log(data, usuario, acao, detalhe) values('" +
            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime())+"',"+
        	"'" +Acesso.getUsuario().getUsuarioPK().getUsuario() + "',"+        
        			""+(cadastro? "'Cadastro de Consolidação'" : "'Edição de Consolidação'")+
        			", '"+String.valueOf(consolidacao.getDados()).replace("'", "''")+"')";
            
    	DBSession.executeSql(sql);

        // The e-mail offer is shown only for an undelivered card. Option 0 is Sim. Não returns 1
        // and closing the dialog returns -1, and both skip sending.
        if(checkBoxEntregue.isSelected() == false)
        {
            int r = JOptionPane.showOptionDialog(this, 
                "Deseja enviar esta consolidação por e-mail para o líder?", 
                "Enviar Consolidação por e-mail", JOptionPane.DEFAULT_OPTION,
                 JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Sim", "Não"}, "Sim");
            if(r == 0)
            {
                // The leader is loaded by nacao.getCodLider. A leader without a valid address gets
                // an error message instead of a send attempt.
                Pessoa lider = (Pessoa)DBSession.getOne("from Pessoa where codPessoa="+
                        nacao.getCodLider());
                if(!QuasariaEmail.isValidEmailAddress(lider.getEmail()))
                {
                    JOptionPane.showMessageDialog(this.getParent(), 
                    "Este líder não possui um endereço de e-mail válido cadastrado.", "Erro", JOptionPane.ERROR_MESSAGE);
                } else
                {
                    enviarEmail(lider.getNome(), lider.getEmail());
                }
            }
        }
    }

    /**
     * Builds the HTML body, picks the sender address and name from the access cell, checks the
     * sender, and sends to the leader's address. Any exception during lookup or sending is printed
     * and reported in a dialog. The save done earlier by salvar is not affected by a failed
     * e-mail.
     */
    private void enviarEmail(String lider, String email)
    {
        String msg = QuasariaEmail.criaHTMLConsolidacao(consolidacao);
        try
        {
            //Define o e-mail de origem conforme a célula de acesso.
            String from = "";
            String fromName = "";
            Celula c = Acesso.getCelulaAcesso();
            
            if(c == null)
            {
                // With no access cell, the sender is chosen from every non-null icp.rede e-mail,
                // sorted. Cancelling the choice returns without sending.
                Object[] emails = DBSession.sqlGet("select email from icp.rede "+
                        "where email is not null order by raw_text(email)").toArray();
                if(emails.length > 0)
                {
                    from = (String)JOptionPane.showInputDialog(this,
                            "Selecione o e-mail de origem:", "E-mail", JOptionPane.PLAIN_MESSAGE,
                            null, emails, emails[0]);
                    if(from == null)
                    {
                        return;
                    }
                    // fromName is the name of the celula whose cod_celula equals the cod_rede of
                    // the chosen rede. If that query returns no row, indexing [0] throws and the
                    // catch below reports the error.
                    fromName = DBSession.sqlGet("select c.nome from icp.celula c "+
                            "join icp.rede r on (r.cod_rede=c.cod_celula) "+
                            "where r.email like '"+from+"'").toArray()[0].toString();
                } else
                {
                    // If no rede has an e-mail, the address is typed in instead and fromName stays
                    // empty.
                    from = JOptionPane.showInputDialog(this,
                            "Digite o e-mail de origem:", "E-mail");
                }
            } else if(c instanceof Rede)
            {
                // A Rede access cell sends from its own e-mail under its own name.
                from = ((Rede)c).getEmail();
                fromName = c.getNome();
            } else
            {
                // Any other access cell sends from the leader's own address and name, so sender
                // and recipient are the same.
                from = email;
                fromName = lider;
            }
            
            // The sender is rejected before any send when it is null (typed prompt cancelled),
            // empty or not a valid address.
            if((from == null) || from.isEmpty() || !QuasariaEmail.isValidEmailAddress(from))
            {
                System.out.println("Erro no email de destino: "+from);
                JOptionPane.showMessageDialog(this.getParent(), 
                        "O e-mail de destino não e válido.", "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The subject is 'Consolidação: ' followed by the person's name.
            QuasariaEmail.send(from, fromName, email, "Consolidação: "+consolidacao.getNome(), msg);
        } catch (Exception e)
        {
            System.out.println(e);
            JOptionPane.showMessageDialog(this.getParent(), 
                    "Erro ao enviar o e-mail. Por favor verifique o endereço de e-mail do líder.", "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Switches the form to edit mode by copying the stored fields into the widgets. Passing null
     * only stores null and leaves the setup defaults.
     */
    public void setConsolidacao(Consolidacao consolidacao)
    {
        this.consolidacao = consolidacao;
        if(consolidacao != null)
        {
            // nacao is loaded from the record's cod_celula, so an edited record can be saved again
            // without a new responsável lookup. The code below allows for a null result.
            nacao = (Celula) DBSession.getOne("from Celula where codCelula=" + consolidacao.getCodCelula());

            formattedTextFieldCodigo.setValue(consolidacao.getCodigo());
            // Read-only for an existing record because verificaDados checks duplicate numbers only
            // for new records.
            formattedTextFieldCodigo.setEditable(false);
            dateChooserVisita.setDate(consolidacao.getDataVisita());
            textFieldNome.setText(consolidacao.getNome());
            dateChooserDataNascimento.setDate(consolidacao.getDataNascimento());
            ((QuasariaSQLComboBox) comboBoxEstadoCivil).setSelectedItemKey(consolidacao.getCodEstadoCivil());
            ((QuasariaHQLComboBox)comboBoxLogradouro).setSelectedItemKey(consolidacao.getCodLogradouro());
            textFieldEndereco.setText(consolidacao.getEndereco());
            formattedTextFieldNumero.setValue(consolidacao.getNumero());
            // Only the vila code is stored, so the join that follows fetches its bairro and
            // cidade: dados[0] is cod_bairro and dados[1] is cod_cidade. They are set in the order
            // cidade, bairro, vila, following the query chain in which bairro depends on
            // $cod_cidade$ and vila on $cod_bairro$.
            textFieldComplemento.setText(consolidacao.getComplemento());
            //Seta cidade, bairro e vila.
            Object[] dados = (Object[])DBSession.sqlGetOne("select b.cod_bairro, c.cod_cidade from icp.vila v " +
                    "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) "+
                    "join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) "+
                    "where v.cod_vila="+consolidacao.getCodVila());
            ((QuasariaHQLComboBox)comboBoxCidade).setSelectedItemKey(dados[1]);
            ((QuasariaHQLComboBox)comboBoxBairro).setSelectedItemKey(dados[0]);
            ((QuasariaHQLComboBox)comboBoxVila).setSelectedItemKey(consolidacao.getCodVila());
            //Fim de setar vila.
            formattedTextFieldCEP.setValue(consolidacao.getCep());
            textFieldLatLong.setText(consolidacao.getLatlong());
            
            dateChooserSaida.setDate(consolidacao.getDataConsolidacao());
            dateChooserEntregarAte.setDate(consolidacao.getDataLimite());
            textFieldEmail.setText(consolidacao.getEmail());

            // A stored devolução date marks the card as delivered. Ticking the box enables the
            // date and situação through the change listener before their values are set.
            if(consolidacao.getDataDevolucao() != null)
            {
                checkBoxEntregue.setSelected(true);
                dateChooserEntregueEm.setDate(consolidacao.getDataDevolucao());
                ((QuasariaHQLComboBox) comboBoxSituacao).setSelectedItemKey(consolidacao.getCodSituacao());
            } else
            {
                checkBoxEntregue.setSelected(false);
                dateChooserEntregueEm.setDate(null);
                comboBoxSituacao.setSelectedItem(null);
            }

            // With no nacao the nação text is empty and the responsável list gets a null
            // $cod_nacao$. Otherwise the list is limited to that nação before the stored
            // responsável is selected.
            textFieldNacao.setText(nacao == null?"":nacao.getNomeLider());
            ((QuasariaSQLComboBox)comboBoxResponsavel).setParameter("$cod_nacao$",
                    nacao == null?null:nacao.getCodCelula());
            ((QuasariaSQLComboBox)comboBoxResponsavel).setSelectedItemKey(consolidacao.getCodResponsavel());
            textAreaObservacoes.setText(consolidacao.getDescricao());

            // Stored phones go both into the map and into the list as 'telefone - tipo name'. That
            // is the same format adicionarTelefone uses, so removerTelefone can cut the number
            // back out of an entry.
            ArrayList<ConsolidacaoTelefone> telefones = (ArrayList)DBSession.get(
            		"from ConsolidacaoTelefone where consolidacaoTelefonePK.codConsolidacao=" +
                    consolidacao.getCodConsolidacao());
            // A fresh model replaces the one setup installed before the entries are added.
            listTelefone.setModel(new DefaultListModel());
            
            for (ConsolidacaoTelefone t : telefones)
            {
                mapTelefoneCodTipo.put(t.getConsolidacaoTelefonePK().getTelefone(),
                        t.getConsolidacaoTelefonePK().getCodTipoTelefone());

                ((DefaultListModel) listTelefone.getModel()).addElement(t.getConsolidacaoTelefonePK().getTelefone() +
                        " - " + DBSession.sqlGetOne("select nome from filadelfia.tipo_telefone where cod_tipo_telefone="+
                        t.getConsolidacaoTelefonePK().getCodTipoTelefone()));
            }//fim for
        }
    }//fim setConsolidacao

    /**
     * Adiciona um novo telefone para contato da pessoa.
     */
    private void adicionarTelefone() {
        String telefone = formattedTextFieldTelefone.getText();
        Integer tt = (Integer)((QuasariaHQLComboBox)comboBoxTipoTelefone).getSelectedItemKey();

        // Nothing is added when no tipo is chosen, or when the field equals the blank mask
        // (parentheses, dash and spaces, 14 characters). A number already in the map is also
        // ignored, so each number appears once whatever its tipo.
        if (tt == null || telefone.equals("(  )     -    ") || mapTelefoneCodTipo.containsKey(telefone)) {
            return;
        } else {
              mapTelefoneCodTipo.put(telefone, tt);
              ((DefaultListModel) listTelefone.getModel()).addElement(telefone + " - " +
                      comboBoxTipoTelefone.getSelectedItem());
              // Both inputs are reset, ready for the next number.
              comboBoxTipoTelefone.setSelectedIndex(-1);
              formattedTextFieldTelefone.setText("");
        }
    }

    /**
     * Remove o telefone selecionado da pessoa.
     */
    private void removerTelefone() {
        String str = "";

        // With nothing selected there is nothing to remove. Otherwise the map key is the first 14
        // characters of the entry: '(42) 3222-0000 - ' plus a tipo name gives '(42) 3222-0000',
        // the length of the phone mask. The list entry is then removed by its full text.
        if (listTelefone.getSelectedIndex() < 0) {
            return;
        } else {
             //Retorna o número de telefone da string do listTelefone.
            str = listTelefone.getSelectedValue().toString().substring(0, 14);
            mapTelefoneCodTipo.remove(str);
            ((DefaultListModel) listTelefone.getModel()).
                    removeElement(listTelefone.getSelectedValue().toString());
        }
    }

    private void buscarLatLong()
    {
        // The access code is the current millisecond count followed by the user's cod_pessoa. For
        // example, 1234567890123 and 42 give 123456789012342. getLatLong later looks for an
        // icp.maps row under this code.
        codAcessoLatLong =  "" + System.currentTimeMillis() + Acesso.getUsuario().getUsuarioPK().getCodPessoa();
        labelSelecioneReferencia.setText("Selecione a referência geográfica no navegador e retorne para esta tela.");
        // The button stays disabled until getLatLong reads the answer, so only one LatLong lookup
        // is pending at a time.
        buttonBuscarLatLong.setEnabled(false);
        // The address passed is 'L E, N, C': the selected logradouro text, the street, the number
        // and the selected cidade text.
        GMaps.getLatLong(codAcessoLatLong, 
                comboBoxLogradouro.getSelectedItem()+" "+
                textFieldEndereco.getText()+", "+
                formattedTextFieldNumero.getValue()+", "+
                comboBoxCidade.getSelectedItem());
    }

    /**
     * Runs on each focus gain. If no row exists yet, the answer is still pending and nothing
     * changes. Once a row appears it is consumed: the hint is cleared, the button is re-enabled,
     * the row is deleted and the code is set to null, so later calls do nothing. The answer
     * 'cancelado' clears the field instead of storing that word.
     */
    private void getLatLong()
    {
        if(codAcessoLatLong != null)
        {
            String latlong = (String)DBSession.sqlGetOne("select latlong from icp.maps where cod_acesso='"+codAcessoLatLong+"'");
            if(latlong != null)
            {
                labelSelecioneReferencia.setText("");
                buttonBuscarLatLong.setEnabled(true);
                // The row is deleted as soon as it is read, so answered lookups do not accumulate
                // in icp.maps.
                DBSession.executeSql("delete from icp.maps where cod_acesso='"+codAcessoLatLong+"'");
                codAcessoLatLong = null;
                if(!latlong.equals("cancelado"))
                {
                    textFieldLatLong.setText(latlong);
                } else
                {
                    textFieldLatLong.setText("");
                }
            }
        }
    }//fim getLatLong()

    /**
     * Non-null only while a responsável lookup is pending. getResponsavel sets it back to null
     * after reading the answer.
     */
    private String codAcessoResponsavel;
    /**
     * Serve para buscar esta pessoa ao mapa para acessar a célula que selecionar.
     */
    private void buscarResponsavel()
    {
        // The cell search starts from the saved geographic reference, so LatLong must be filled
        // first.
        if(textFieldLatLong.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this.getParent(), 
                    "Selecione primeiro a referência do endereço da consolidação no campo \"LatLong\".", 
                    "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The code interleaves three zero-padded numbers: the 13-digit millisecond time, a 5-digit
        // cod_pessoa and a 5-digit cod_celula (0 when the user has none). Each round takes one
        // pessoa digit, one celula digit and two time digits, and the last round takes the
        // remaining five time digits. Example: time 1234567890123, pessoa 00042 and celula 00007
        // give 0012 0034 0056 4078 2790123, 23 characters in all.
        String time = new DecimalFormat("0000000000000").format(System.currentTimeMillis());
        String pes = new DecimalFormat("00000").format(Acesso.getUsuario().getUsuarioPK().getCodPessoa());
        String cel = new DecimalFormat("00000").format(Acesso.getUsuario().getCodCelula()==null?0:Acesso.getUsuario().getCodCelula());
        
        codAcessoResponsavel = pes.substring(0, 1)+cel.substring(0, 1)+time.substring(0, 2)+
                               pes.substring(1, 2)+cel.substring(1, 2)+time.substring(2,4)+
                               pes.substring(2, 3)+cel.substring(2, 3)+time.substring(4,6)+
                               pes.substring(3, 4)+cel.substring(3, 4)+time.substring(6,8)+
                               pes.substring(4, 5)+cel.substring(4, 5)+time.substring(8);
        // Stays disabled until getResponsavel consumes the answer.
        buttonBuscarResponsavel.setEnabled(false);
        GMaps.getCelulaConsolidacao(codAcessoResponsavel, textFieldLatLong.getText());
    }//fim buscarResponsavel
    
    /**
     * Reads the answer row under codAcessoResponsavel. Its latlong column carries a celula code as
     * text, or 'cancelado'. Any row, whatever it holds, is consumed: the button is re-enabled, the
     * row is deleted and the code is cleared.
     */
    private void getResponsavel()
    {
        if(codAcessoResponsavel != null)
        {
            String codCelulaStr = (String)DBSession.sqlGetOne("select latlong from icp.maps where cod_acesso='"+codAcessoResponsavel+"'");
            if(codCelulaStr != null)
            {
                buttonBuscarResponsavel.setEnabled(true);
                DBSession.executeSql("delete from icp.maps where cod_acesso='"+codAcessoResponsavel+"'");
                codAcessoResponsavel = null;
                Integer codCelula = null;
                // 'cancelado' and text that is not an integer after trimming both give null. For
                // example, ' 15 ' parses to 15 but 'abc' gives null.
                if(!codCelulaStr.equals("cancelado"))
                {
                    try
                    {
                        codCelula = Integer.valueOf(codCelulaStr.trim());
                    } catch (NumberFormatException e)
                    {
                        codCelula = null;
                    }
                }
                // For a valid cell, nacao becomes the cell named by its cod_nacao. The form shows
                // that nação's leader, limits the responsável list to that nação and preselects
                // the leader of the chosen cell.
                if(codCelula != null)
                {
                    //Obtém a célula no banco de dados.
                    Celula celula = (Celula)DBSession.getOne("from Celula where codCelula="+codCelula);
                    //Obtém a Nação
                    nacao = (Celula)DBSession.getOne("from Celula where codCelula="+celula.getCodNacao());
                    textFieldNacao.setText(nacao.getNomeLider());
                    ((QuasariaSQLComboBox)comboBoxResponsavel).setParameter("$cod_nacao$", nacao.getCodCelula());
                    //seta o líder desta celula
                    ((QuasariaSQLComboBox)comboBoxResponsavel).setSelectedItemKey(celula.getCodLider());
                } else
                {
                    // Otherwise nacao is cleared, so verificaDados blocks saving until a later
                    // lookup succeeds.
                    textFieldNacao.setText("");
                    nacao = null;
                    ((QuasariaSQLComboBox)comboBoxResponsavel).setParameter("$cod_nacao$", null);
                }
            }
        }
    }//fim getResponsavel()
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonAdicionarTelefone;
    private javax.swing.JButton buttonBuscarCEP;
    private javax.swing.JButton buttonBuscarLatLong;
    private javax.swing.JButton buttonBuscarResponsavel;
    /**
     * Protected, unlike the other components, so subclasses can reach the Cancelar and Salvar
     * buttons.
     */
    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JButton buttonRemoverTelefone;
    private javax.swing.JCheckBox checkBoxEntregue;
    private javax.swing.JComboBox comboBoxBairro;
    private javax.swing.JComboBox comboBoxCidade;
    private javax.swing.JComboBox comboBoxEstadoCivil;
    private javax.swing.JComboBox comboBoxLogradouro;
    private javax.swing.JComboBox comboBoxResponsavel;
    private javax.swing.JComboBox comboBoxSituacao;
    private javax.swing.JComboBox comboBoxTipoTelefone;
    private javax.swing.JComboBox comboBoxVila;
    private com.toedter.calendar.JDateChooser dateChooserDataNascimento;
    private com.toedter.calendar.JDateChooser dateChooserEntregarAte;
    private com.toedter.calendar.JDateChooser dateChooserEntregueEm;
    private com.toedter.calendar.JDateChooser dateChooserSaida;
    private com.toedter.calendar.JDateChooser dateChooserVisita;
    private javax.swing.JFormattedTextField formattedTextFieldCEP;
    private javax.swing.JFormattedTextField formattedTextFieldCodigo;
    private javax.swing.JFormattedTextField formattedTextFieldNumero;
    private javax.swing.JFormattedTextField formattedTextFieldTelefone;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelNacao;
    private javax.swing.JLabel labelBairro;
    private javax.swing.JLabel labelCEP;
    private javax.swing.JLabel labelCidade;
    private javax.swing.JLabel labelCodigoConsolidacao;
    private javax.swing.JLabel labelComplemento;
    private javax.swing.JLabel labelDataNascimento;
    private javax.swing.JLabel labelDataVisita;
    private javax.swing.JLabel labelEmail;
    private javax.swing.JLabel labelEndereco;
    private javax.swing.JLabel labelEntregarAte;
    private javax.swing.JLabel labelEstadoCivil;
    private javax.swing.JLabel labelLatLong;
    private javax.swing.JLabel labelNome;
    private javax.swing.JLabel labelNumero;
    private javax.swing.JLabel labelObservacoes;
    private javax.swing.JLabel labelSaida;
    private javax.swing.JLabel labelSelecioneReferencia;
    private javax.swing.JLabel labelSituacao;
    private javax.swing.JLabel labelTelefone;
    private javax.swing.JLabel labelTipo;
    private javax.swing.JLabel labelVila;
    private javax.swing.JList listTelefone;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelButtonsTelefone;
    private javax.swing.JPanel panelConsolidacao;
    private javax.swing.JPanel panelContato;
    private javax.swing.JPanel panelDados;
    private javax.swing.JPanel panelTelefone;
    private javax.swing.JScrollPane scrollPaneObservacoes;
    private javax.swing.JScrollPane scrollPaneTelefone;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTextArea textAreaObservacoes;
    private javax.swing.JTextField textFieldComplemento;
    private javax.swing.JTextField textFieldEmail;
    private javax.swing.JTextField textFieldEndereco;
    private javax.swing.JTextField textFieldLatLong;
    private javax.swing.JTextField textFieldNacao;
    private javax.swing.JTextField textFieldNome;
    // End of variables declaration//GEN-END:variables
    private boolean modalResult;
    /**
     * True only inside setup and updateVilas. The cidade and bairro item listeners do nothing
     * while it is set.
     */
    private boolean inserting;
    /**
     * HashMap para guardar os telefones para contato do(a) consolidacao.
     */
    private HashMap<String, Integer> mapTelefoneCodTipo = new HashMap<>();
    /**
     * Null in new-record mode. salvar replaces null with the saved entity, so a second save from
     * the same dialog edits that entity instead of inserting another.
     */
    private Consolidacao consolidacao;
    /**
     * Non-null only while a LatLong lookup is pending, from buscarLatLong until getLatLong
     * consumes the answer. formWindowClosing uses it to delete the pending row.
     */
    private String codAcessoLatLong;
    /**
     * The nação cell. salvar takes cod_lider and the stored cod_celula from it, and it must be
     * non-null for a save to pass verificaDados.
     */
    private Celula nacao;
}
