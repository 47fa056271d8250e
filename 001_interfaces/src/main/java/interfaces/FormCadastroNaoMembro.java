/*
 * Three-tab dialog (personal data, address, contacts) that fills a PessoaFisica, checks it and
 * saves it with its phones. setPessoa loads an existing person into the fields; without it the
 * dialog creates a new one. Address data comes from a CEP lookup that sets the logradouro type,
 * street, cidade and bairro. The cidade, bairro and vila combos cascade through item listeners
 * that rebind each list's query parameter, and the inserting flag silences those listeners while
 * code changes the combos itself. Phones live in mapTelefoneCodTipo, number text to tipo code,
 * with listTelefone only showing them; on save the stored phones are deleted and the map written
 * again.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaNumberField;

import entidades.DBSession;
import entidades.PessoaFisica;
import entidades.Telefone;

import icp.QuasariaHQLComboBox;
import icp.WebServiceCepKingHost;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

/**
 * Adds or edits a non-member: a PessoaFisica with membro false, so "Tornar membro" can open it in
 * FormCadastroMembro. The member form without discipulador, célula, ministérios or access.
 */
public class FormCadastroNaoMembro extends javax.swing.JDialog {

    /**
     * Modal over parent. setup runs after initComponents to clear the combos and give the phone
     * list a model the phone methods can cast; modalResult starts false until a save succeeds.
     */
    public FormCadastroNaoMembro(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();

        modalResult = false;
    }

    /**
     * Builds the three tabs and the button row, wires the listeners and centers the dialog.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        tabbedPane = new javax.swing.JTabbedPane();
        panelDadosPessoais = new javax.swing.JPanel();
        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        labelDataNascimento = new javax.swing.JLabel();
        // Date field using '/' as separator; its empty text is set below as two, two and four
        // blank positions.
        formattedTextFieldNascimento = new QuasariaDateField('/');
        panelEndereco = new javax.swing.JPanel();
        labelEndereco = new javax.swing.JLabel();
        textFieldEndereco = new javax.swing.JTextField();
        labelNumero = new javax.swing.JLabel();
        labelComplemento = new javax.swing.JLabel();
        textFieldComplemento = new javax.swing.JTextField();
        // Only cities with uf='PR' are loaded, so a CEP lookup can select only those cities.
        comboBoxCidade = new QuasariaHQLComboBox("select cod_cidade, nome from filadelfia.cidade where uf='PR' order by raw_text(nome)","Cidade","codCidade");
        labelCidade = new javax.swing.JLabel();
        labelBairro = new javax.swing.JLabel();
        // Starts with $cod_cidade$ bound to null; updateBairros binds it to the selected cidade's
        // key, so the bairro list follows the cidade.
        comboBoxBairro = new QuasariaHQLComboBox("select cod_bairro, nome from filadelfia.bairro where cod_cidade=$cod_cidade$ order by raw_text(nome)",new Object[][]{{"$cod_cidade$", null}},"Bairro","codBairro");
        labelCEP = new javax.swing.JLabel();
        formattedTextFieldCEP = new javax.swing.JFormattedTextField();
        formattedTextFieldNumero = new QuasariaNumberField();
        buttonBuscarCEP = new javax.swing.JButton();
        // Same pattern one level down: updateVilas binds $cod_bairro$ from the selected bairro.
        comboBoxVila = new QuasariaHQLComboBox("select cod_vila, nome from icp.vila where cod_bairro=$cod_bairro$ order by raw_text(nome)",new Object[][]{{"$cod_bairro$", null}},"Vila","codVila");
        labelVila = new javax.swing.JLabel();
        // Every logradouro type is listed; buscaDadosCep selects one by the lookup's type and
        // salvar stores its key.
        comboBoxLogradouro = new QuasariaHQLComboBox("select cod_logradouro, nome from icp.logradouro order by raw_text(nome)","Logradouro","codLogradouro");
        panelContatos = new javax.swing.JPanel();
        labelEmail = new javax.swing.JLabel();
        textFieldEmail = new javax.swing.JTextField();
        panelTelefone = new javax.swing.JPanel();
        scrollPaneTelefone = new javax.swing.JScrollPane();
        listTelefone = new javax.swing.JList();
        labelTelefone = new javax.swing.JLabel();
        formattedTextFieldTelefone = new javax.swing.JFormattedTextField();
        labelTipo = new javax.swing.JLabel();
        comboBoxTipoTelefone = new QuasariaHQLComboBox("select cod_tipo_telefone, nome from filadelfia.tipo_telefone order by filadelfia.translatetosort(nome)","TipoTelefone","codTipoTelefone");
        panelButtonsTelefone = new javax.swing.JPanel();
        buttonAdicionarTelefone = new javax.swing.JButton();
        buttonRemoverTelefone = new javax.swing.JButton();
        panelButtons = new javax.swing.JPanel();
        buttonSalvar = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Não-Membro");
        setIconImage(null);
        setResizable(false);

        // Tabs stay on one row and scroll instead of wrapping.
        tabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);

        labelNome.setText("Nome:");

        labelDataNascimento.setText("Data de Nascimento:");

        formattedTextFieldNascimento.setText("  /  /    ");

        javax.swing.GroupLayout panelDadosPessoaisLayout = new javax.swing.GroupLayout(panelDadosPessoais);
        panelDadosPessoais.setLayout(panelDadosPessoaisLayout);
        panelDadosPessoaisLayout.setHorizontalGroup(
            panelDadosPessoaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDadosPessoaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDadosPessoaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelDadosPessoaisLayout.createSequentialGroup()
                        .addComponent(labelNome)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE))
                    .addGroup(panelDadosPessoaisLayout.createSequentialGroup()
                        .addComponent(labelDataNascimento)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldNascimento, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        panelDadosPessoaisLayout.setVerticalGroup(
            panelDadosPessoaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDadosPessoaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDadosPessoaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDadosPessoaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDataNascimento)
                    .addComponent(formattedTextFieldNascimento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        tabbedPane.addTab("Dados Pessoais", panelDadosPessoais);

        labelEndereco.setText("Endereço:");

        textFieldEndereco.setToolTipText("Logradouro da residência da pessoa.");

        labelNumero.setText("Número:");

        labelComplemento.setText("Complemento:");

        textFieldComplemento.setToolTipText("<html>Complemento do endereço de residência da pessoa.<br /> Exemplo: Apt 2</html>");

        comboBoxCidade.setToolTipText("Cidade em que a pessoa reside.");
        comboBoxCidade.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelCidade.setText("Cidade:");

        labelBairro.setText("Bairro:");

        comboBoxBairro.setToolTipText("Bairro em que a pessoa reside.");
        comboBoxBairro.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        labelCEP.setText("CEP:");

        // The mask takes eight digits shown as ##.###-###, so 84010000 is displayed as 84.010-000.
        // A ParseException can come only from an invalid mask text, and it is printed.
        try {
            formattedTextFieldCEP.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##.###-###")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        formattedTextFieldCEP.setToolTipText("Código de Enderçamento Postal da pessoa.");

        buttonBuscarCEP.setText("Buscar");
        buttonBuscarCEP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarCEPActionPerformed(evt);
            }
        });

        comboBoxVila.setToolTipText("Bairro em que a pessoa reside.");

        labelVila.setText("Vila:");

        javax.swing.GroupLayout panelEnderecoLayout = new javax.swing.GroupLayout(panelEndereco);
        panelEndereco.setLayout(panelEnderecoLayout);
        panelEnderecoLayout.setHorizontalGroup(
            panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelEnderecoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(labelVila, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelBairro, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelEndereco, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelCEP, javax.swing.GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                    .addComponent(labelNumero, javax.swing.GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                    .addComponent(labelCidade, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(comboBoxVila, javax.swing.GroupLayout.Alignment.TRAILING, 0, 295, Short.MAX_VALUE)
                    .addComponent(comboBoxCidade, javax.swing.GroupLayout.Alignment.TRAILING, 0, 295, Short.MAX_VALUE)
                    .addComponent(comboBoxBairro, 0, 295, Short.MAX_VALUE)
                    .addGroup(panelEnderecoLayout.createSequentialGroup()
                        .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(comboBoxLogradouro, javax.swing.GroupLayout.Alignment.LEADING, 0, 88, Short.MAX_VALUE)
                            .addComponent(formattedTextFieldCEP, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
                            .addComponent(formattedTextFieldNumero, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE))
                        .addGap(12, 12, 12)
                        .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(buttonBuscarCEP)
                            .addComponent(textFieldEndereco, javax.swing.GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
                            .addGroup(panelEnderecoLayout.createSequentialGroup()
                                .addComponent(labelComplemento)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFieldComplemento, javax.swing.GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        panelEnderecoLayout.setVerticalGroup(
            panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelEnderecoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCEP)
                    .addComponent(formattedTextFieldCEP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarCEP))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEndereco, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxLogradouro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldEndereco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(formattedTextFieldNumero, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldComplemento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelNumero, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelComplemento, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCidade, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxCidade, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(comboBoxBairro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelBairro, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(comboBoxVila, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelVila, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(42, Short.MAX_VALUE))
        );

        tabbedPane.addTab("Endereço", panelEndereco);

        labelEmail.setText("E-mail:");

        textFieldEmail.setToolTipText("<html>Endereço eletrônico da pessoa.<br/>Exemplo: pessoa@exemplo.example</html>");

        panelTelefone.setBorder(javax.swing.BorderFactory.createTitledBorder("Telefone para Contato:"));

        listTelefone.setToolTipText("<html>Telefones para contato da pessoa.<br/>\nPara adicionar um novo telefone para contato:\n<ol>\n<li>Preencha o campo \"Telefone\".</li>\n<li>Selecione no campo \"Tipo\" o tipo do telefone para contato.</li>\n<li>Clique no botão \"Adicionar\".</li>\n</ol>\n</html>");
        scrollPaneTelefone.setViewportView(listTelefone);

        labelTelefone.setText("Telefone:");

        try {
            // Fourteen characters, as in (42) 3222-0000. With nothing typed the text is the mask's
            // blank form, which adicionarTelefone rejects, and removerTelefone cuts the number out
            // of a list entry by taking its first 14 characters.
            formattedTextFieldTelefone.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("(##) ####-####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        formattedTextFieldTelefone.setToolTipText("<html>Telefone da pessoa.<br/>Exemplo: (42) 3222-0000</html>");

        labelTipo.setText("Tipo:");

        comboBoxTipoTelefone.setToolTipText("Tipo do telefone para contato.");

        panelButtonsTelefone.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 10));

        buttonAdicionarTelefone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionarTelefone.setText("Adicionar");
        buttonAdicionarTelefone.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonAdicionarTelefone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarTelefoneActionPerformed(evt);
            }
        });
        panelButtonsTelefone.add(buttonAdicionarTelefone);

        buttonRemoverTelefone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemoverTelefone.setText("Remover");
        buttonRemoverTelefone.setToolTipText("Remove o telefone para contato selecionado na lista a cima.");
        buttonRemoverTelefone.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonRemoverTelefone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverTelefoneActionPerformed(evt);
            }
        });
        panelButtonsTelefone.add(buttonRemoverTelefone);

        javax.swing.GroupLayout panelTelefoneLayout = new javax.swing.GroupLayout(panelTelefone);
        panelTelefone.setLayout(panelTelefoneLayout);
        panelTelefoneLayout.setHorizontalGroup(
            panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTelefoneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelTelefoneLayout.createSequentialGroup()
                        .addComponent(scrollPaneTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelButtonsTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelTelefoneLayout.createSequentialGroup()
                        .addComponent(labelTipo)
                        .addGap(2, 2, 2)
                        .addComponent(comboBoxTipoTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(labelTelefone)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelTelefoneLayout.setVerticalGroup(
            panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelTelefoneLayout.createSequentialGroup()
                .addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(panelTelefoneLayout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(panelButtonsTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE))
                    .addComponent(scrollPaneTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelTipo, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(comboBoxTipoTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(formattedTextFieldTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        javax.swing.GroupLayout panelContatosLayout = new javax.swing.GroupLayout(panelContatos);
        panelContatos.setLayout(panelContatosLayout);
        panelContatosLayout.setHorizontalGroup(
            panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelContatosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelContatosLayout.createSequentialGroup()
                        .addComponent(labelEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(textFieldEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE))
                    .addComponent(panelTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelContatosLayout.setVerticalGroup(
            panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelContatosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabbedPane.addTab("Contatos", panelContatos);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonSalvar.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonSalvar.setText("Salvar");
        buttonSalvar.setToolTipText("Salva as informações da pessoa no banco de dados.");
        buttonSalvar.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSalvarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonSalvar);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setToolTipText("Cancelar todas as alterações realizadas neste cadastro.");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 261, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(14, Short.MAX_VALUE))
        );

        // Centers a 425 by 350 window: on a 1366 by 768 screen, x = (1366-425)/2 = 470 and y =
        // (768-350)/2 = 209 with integer division.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-425)/2, (screenSize.height-350)/2, 425, 350);
    }// </editor-fold>

    /**
     * The button handlers below only forward to the action methods.
     */
    private void buttonSalvarActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    private void buttonBuscarCEPActionPerformed(java.awt.event.ActionEvent evt) {
        buscaDadosCep();
    }

    /**
     * Acts only on SELECTED, because a change also fires a DESELECTED event for the old item. It
     * also does nothing while inserting is set, so code that sets combos itself can suppress the
     * bairro reload.
     */
    private void comboBoxCidadeItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange()==ItemEvent.SELECTED && !inserting) {
            updateBairros();
        }
    }

    /**
     * Same filter as the cidade listener; a newly selected bairro reloads the vila list.
     */
    private void comboBoxBairroItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange()==ItemEvent.SELECTED && !inserting) {
            updateVilas();
        }
    }

    private void buttonAdicionarTelefoneActionPerformed(java.awt.event.ActionEvent evt) {
        adicionarTelefone();
    }

    private void buttonRemoverTelefoneActionPerformed(java.awt.event.ActionEvent evt) {
        removerTelefone();
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false: name
     * present, no other person with a matching name, logradouro type, street, cidade and bairro
     * filled, vila chosen, CEP complete. Birth date, number, complemento, e-mail and phones are
     * optional.
     */
    private boolean verificaDados() {
        if(textFieldNome.getText()==null || textFieldNome.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Digite o nome da pessoa.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // raw_text is applied to both the column and the typed name. When editing, the person's
        // own code is excluded: saving person 7 with its unchanged name finds no conflict, while a
        // new person with that name is refused.
        HashMap<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("n", textFieldNome.getText());
        if(codPessoa!=null) {
            parametros.put("c", codPessoa);
        }
        // The cod_pessoa filter is appended only when :c was put in the map; the two conditions
        // must stay in step, or the query would name a parameter with no value.
        if(!DBSession.sqlGet("select cod_pessoa from filadelfia.pessoa where raw_text(nome) like raw_text(:n) "+(codPessoa!=null?"and cod_pessoa!=:c":""), parametros).isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Já existe uma pessoa cadastrada com este nome.\n" +
                    "Por favor, verifique se este não é um cadastro duplicado \n" +
                    "ou altere seu nome.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // All four values come from buscaDadosCep, so the message points the user to the CEP
        // lookup even when only one is missing.
        if(comboBoxLogradouro.getSelectedIndex()<0 || textFieldEndereco.getText().isEmpty() || comboBoxCidade.getSelectedIndex()<0 || comboBoxBairro.getSelectedIndex()<0) {
            JOptionPane.showMessageDialog(getParent(), "Busque o endereço da pessoa pelo CEP.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(comboBoxVila.getSelectedIndex()<0) {
            JOptionPane.showMessageDialog(getParent(), "Selecione a vila do endereço da pessoa.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // getValue is checked rather than the text, because the value stays null until the field
        // holds a complete CEP.
        if(formattedTextFieldCEP.getValue()==null) {
            JOptionPane.showMessageDialog(getParent(), "Digite o CEP do endereço da pessoa.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * True only after okAction validated and saved; false after Cancelar or closing the window.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * inserting is raised while clearing the combos so the cidade listener does not rebind the
     * bairro list. The phone list gets a DefaultListModel because JList's no-argument constructor
     * gives a read-only model, and the phone methods cast the model to DefaultListModel.
     */
    private void setup() {
        inserting = true;
        comboBoxLogradouro.setSelectedItem(null);
        comboBoxCidade.setSelectedItem(null);
        comboBoxTipoTelefone.setSelectedItem(null);

        listTelefone.setModel(new DefaultListModel());

        inserting = false;
    }

    /**
     * Saves before setting modalResult; if salvar throws, the dialog stays open and modalResult
     * stays false. The dialog is only hidden, not disposed.
     */
    private void okAction() {
        if(verificaDados()) {
            salvar();

            modalResult = true;
            setVisible(false);
        }
    }

    /**
     * Only hides the dialog; nothing is written, because salvar runs only from okAction.
     */
    private void cancelAction() {
        setVisible(false);
    }

    /**
     * Must be called before the modal dialog is shown, since setVisible(true) blocks until it
     * closes. null keeps the blank form for a new person; a code loads that person and fills every
     * tab.
     */
    public void setPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
        if(codPessoa!=null) {
            PessoaFisica pessoa = (PessoaFisica)DBSession.getOne("from PessoaFisica where codPessoa=:c", new Object[][]{{"c", codPessoa}});
            textFieldNome.setText(pessoa.getNome());
            formattedTextFieldNascimento.setValue(pessoa.getDataNascimento());

            // The stored CEP is set as the field's value, which is what verificaDados checks.
            formattedTextFieldCEP.setValue(pessoa.getCep());
            ((QuasariaHQLComboBox)comboBoxLogradouro).setSelectedItemKey(pessoa.getCodLogradouro());
            textFieldEndereco.setText(pessoa.getLogradouro());
            formattedTextFieldNumero.setValue(pessoa.getNumero());
            textFieldComplemento.setText(pessoa.getComplemento());

            // The bairro and cidade codes are read through the vila's joins. They are selected in
            // cidade, bairro, vila order: inserting is false here, so selecting the cidade rebinds
            // the bairro list and selecting the bairro rebinds the vila list before the next key
            // is chosen.
            if(pessoa.getCodVila()!=null) {
                HashMap<String, Object> parametros = new HashMap<String, Object>();
                parametros.put("v", pessoa.getCodVila());
                Object[] dados = (Object[])DBSession.sqlGet("select b.cod_bairro, c.cod_cidade from icp.vila v " +
                        "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) " +
                        "join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) " +
                        "where v.cod_vila=:v", parametros).get(0);
                ((QuasariaHQLComboBox)comboBoxCidade).setSelectedItemKey(dados[1]);
                ((QuasariaHQLComboBox)comboBoxBairro).setSelectedItemKey(dados[0]);
                ((QuasariaHQLComboBox)comboBoxVila).setSelectedItemKey(pessoa.getCodVila());
            }

            textFieldEmail.setText(pessoa.getEmail());

            // The phones are copied into mapTelefoneCodTipo and shown as "number - tipo name", the
            // same shape adicionarTelefone uses, so removerTelefone can find the number in either
            // kind of entry.
            ArrayList<entidades.Telefone> telefones = (ArrayList<entidades.Telefone>)DBSession.get("from Telefone where telefonePK.codPessoa=:c", new Object[][]{{"c", codPessoa}});
            listTelefone.setModel(new DefaultListModel());
            for(entidades.Telefone t : telefones) {
                mapTelefoneCodTipo.put(t.getTelefonePK().getTelefone(), t.getTipoTelefone().getCodTipoTelefone());
                ((DefaultListModel)listTelefone.getModel()).addElement(t.getTelefonePK().getTelefone() + " - " + t.getTipoTelefone().getNome());
            }
        }
    }

    /**
     * Starts from a new PessoaFisica or the stored one, copies every field from the form and
     * saves. membro is set false and ativo true on every save, for new and existing persons alike.
     */
    private void salvar() {
        PessoaFisica pessoa = null;
        if(codPessoa==null) {
            pessoa = new PessoaFisica();
        } else {
            pessoa = (PessoaFisica)DBSession.getOne("from PessoaFisica where codPessoa=:c", new Object[][]{{"c", codPessoa}});
        }

        pessoa.setNome(textFieldNome.getText());
        pessoa.setDataNascimento((java.util.Date)formattedTextFieldNascimento.getValue());
        pessoa.setCep((String)formattedTextFieldCEP.getValue());
        pessoa.setCodLogradouro((Integer)((QuasariaHQLComboBox)comboBoxLogradouro).getSelectedItemKey());
        pessoa.setLogradouro(textFieldEndereco.getText());
        pessoa.setNumero((Integer)formattedTextFieldNumero.getValue());
        pessoa.setComplemento(textFieldComplemento.getText());
        pessoa.setCodVila((Integer)((QuasariaHQLComboBox)comboBoxVila).getSelectedItemKey());
        pessoa.setEmail(textFieldEmail.getText());
        pessoa.setMembro(false);
        pessoa.setAtivo(true);

        DBSession.save(pessoa);
        // The saved entity supplies the code. For a new person the phones below get the key the
        // save assigned, and a later save from the same dialog loads and updates that person
        // instead of creating another.
        codPessoa = pessoa.getCodPessoa();

        // the phones are rewritten, as the member form does
        for(Object t : DBSession.get("from Telefone where telefonePK.codPessoa=:c", new Object[][]{{"c", codPessoa}})) {
            DBSession.delete(t);
        }
        // One Telefone per map entry; the map keys are unique, so each number is saved once for
        // this person.
        for(String s : mapTelefoneCodTipo.keySet()) {
            DBSession.save(new Telefone(s, mapTelefoneCodTipo.get(s), codPessoa));
        }
    }
    /**
     * Does nothing when the CEP field has no digits, as with the blank mask; otherwise the masked
     * text is passed to the lookup as shown. When found, the logradouro type, street, cidade and
     * bairro are set in that order. Selecting the cidade fires its listener, which rebinds the
     * bairro list before the bairro is selected, and the bairro then reloads the vilas. Number,
     * complemento and vila are left for the user.
     */
    private void buscaDadosCep() {
    if(formattedTextFieldCEP.getText().replaceAll("[^0-9]", "").isEmpty()) {
        return;
    }

    WebServiceCepKingHost webServiceCep = WebServiceCepKingHost.searchCep(formattedTextFieldCEP.getText());

    if(webServiceCep.isCepNotFound()) {
        JOptionPane.showMessageDialog(getParent(), "CEP não encontrado.", "Erro", JOptionPane.ERROR_MESSAGE);
        return;
    }

    comboBoxLogradouro.setSelectedItem(webServiceCep.getLogradouroType());
    textFieldEndereco.setText(webServiceCep.getLogradouro());
    comboBoxCidade.setSelectedItem(webServiceCep.getCidade());
    comboBoxBairro.setSelectedItem(webServiceCep.getBairro());
}

    /**
     * Rebinds the bairro query to the selected cidade's key and clears the bairro, so a bairro
     * from the previous cidade does not stay selected.
     */
    private void updateBairros() {
        ((QuasariaHQLComboBox)comboBoxBairro).setParameter("$cod_cidade$", ((QuasariaHQLComboBox)comboBoxCidade).getSelectedItemKey());
        comboBoxBairro.setSelectedItem(null);
    }

    /**
     * Rebinds the vila query to the selected bairro's key and clears the vila; inserting is raised
     * meanwhile so any cidade or bairro item event fired during the update is ignored.
     */
    private void updateVilas() {
        inserting = true;
        ((QuasariaHQLComboBox)comboBoxVila).setParameter("$cod_bairro$", ((QuasariaHQLComboBox)comboBoxBairro).getSelectedItemKey());
        comboBoxVila.setSelectedItem(null);
        inserting = false;
    }

    /**
     * Needs a tipo, and rejects the blank mask text and any number already in the map whatever its
     * tipo. It then stores number to tipo key and shows "number - tipo". The getText form, with
     * mask literals, is the key, as in "(42) 3222-0000".
     */
    private void adicionarTelefone() {
        String telefone = formattedTextFieldTelefone.getText();
        Integer tt = (Integer)((QuasariaHQLComboBox)comboBoxTipoTelefone).getSelectedItemKey();
        if(tt==null) {
            return;
        }
        // Campo com a máscara vazia
        if(telefone.equals("(  )     -    ") || mapTelefoneCodTipo.containsKey(telefone)) {
            return;
        }

        mapTelefoneCodTipo.put(telefone, tt);
        ((DefaultListModel)listTelefone.getModel()).addElement(
                telefone+" - "+comboBoxTipoTelefone.getSelectedItem());
        // Clears the tipo and empties the number field, ready for the next phone.
        comboBoxTipoTelefone.setSelectedIndex(-1);
        formattedTextFieldTelefone.setText("");
    }

    /**
     * A list entry starts with the 14-character masked number, so its first 14 characters are the
     * map key: "(42) 3222-0000 - tipo" gives "(42) 3222-0000". The entry itself is then removed
     * from the list by its text.
     */
    private void removerTelefone() {
        String str = "";
        if(listTelefone.getSelectedIndex()<0) {
            return;
        }
        str = listTelefone.getSelectedValue().toString().substring(0, 14);
        mapTelefoneCodTipo.remove(str);

        ((DefaultListModel)listTelefone.getModel()).removeElement(listTelefone.getSelectedValue().toString());
    }

    private javax.swing.JButton buttonAdicionarTelefone;
    private javax.swing.JButton buttonBuscarCEP;
    private javax.swing.JButton buttonCancelar;
    private javax.swing.JButton buttonRemoverTelefone;
    private javax.swing.JButton buttonSalvar;
    private javax.swing.JComboBox comboBoxBairro;
    private javax.swing.JComboBox comboBoxCidade;
    private javax.swing.JComboBox comboBoxLogradouro;
    private javax.swing.JComboBox comboBoxTipoTelefone;
    private javax.swing.JComboBox comboBoxVila;
    private javax.swing.JFormattedTextField formattedTextFieldCEP;
    private javax.swing.JFormattedTextField formattedTextFieldNascimento;
    private javax.swing.JFormattedTextField formattedTextFieldNumero;
    private javax.swing.JFormattedTextField formattedTextFieldTelefone;
    private javax.swing.JLabel labelBairro;
    private javax.swing.JLabel labelCEP;
    private javax.swing.JLabel labelCidade;
    private javax.swing.JLabel labelComplemento;
    private javax.swing.JLabel labelDataNascimento;
    private javax.swing.JLabel labelEmail;
    private javax.swing.JLabel labelEndereco;
    private javax.swing.JLabel labelNome;
    private javax.swing.JLabel labelNumero;
    private javax.swing.JLabel labelTelefone;
    private javax.swing.JLabel labelTipo;
    private javax.swing.JLabel labelVila;
    private javax.swing.JList listTelefone;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelButtonsTelefone;
    private javax.swing.JPanel panelContatos;
    private javax.swing.JPanel panelDadosPessoais;
    private javax.swing.JPanel panelEndereco;
    private javax.swing.JPanel panelTelefone;
    private javax.swing.JScrollPane scrollPaneTelefone;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTextField textFieldComplemento;
    private javax.swing.JTextField textFieldEmail;
    private javax.swing.JTextField textFieldEndereco;
    private javax.swing.JTextField textFieldNome;
    // End of variables declaration

    private boolean modalResult;
    /**
     * True while code sets combos itself; the cidade and bairro listeners do nothing while it is
     * set.
     */
    private boolean inserting;
    /**
     * null for a new person until the first salvar; set by setPessoa when editing and used to
     * exclude the person from the duplicate-name check.
     */
    private Integer codPessoa;
    /**
     * Phone text with mask mapped to cod_tipo_telefone; salvar writes phones from this map, and
     * listTelefone only displays them.
     */
    private HashMap<String, Integer> mapTelefoneCodTipo = new HashMap<String, Integer>();
}
