/*
 * A modal Swing dialog that creates or edits one Nacao record. The record holds a name, a leader,
 * a parent rede, a meeting day and time, a creation date, an address found by CEP, contact phones,
 * a logo and a latitude/longitude pair. The constructor builds the widgets and resets the combos;
 * callers may then call setNacao to load an existing record, show the dialog, and read
 * getModalResult after it hides. Cidade, bairro, vila and rede combos are chained: each takes a
 * query parameter from a choice made elsewhere, and the inserting flag stops item listeners from
 * firing that chain while values are set by code. On Salvar the dialog validates the fields, saves
 * the entity through DBSession, then rewrites its phone rows and its creation-history row with one
 * SQL batch. The lat/long lookup is asynchronous: it hands a key to GMaps, and every time the
 * window regains focus it polls the icp.maps table for a row under that key.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaNumberField;
import com.quasaria.formattedtextfield.QuasariaTimeField;

import controles.CadastroPessoa;
import controles.GMaps;

import entidades.DBSession;
import entidades.Nacao;
import entidades.Pessoa;

import icp.Acesso;
import icp.ImageManipulation;
import icp.QuasariaHQLComboBox;
import icp.WebServiceCepKingHost;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Dialog state lives in its widgets plus codNacao, codPessoa, mapTelefoneCodTipo and codAcesso;
 * none of it is reset between uses, so each edit should use a fresh instance.
 */
public class FormCadastroNacao extends JDialog {

    /**
     * The parent frame is passed to JDialog as owner, and true makes the dialog modal, so
     * setVisible(true) blocks the caller until okAction or cancelAction hides it.
     */
    public FormCadastroNacao(Frame parent) {
        super(parent, true);
        initComponents();
        // setup must run after initComponents, because it clears selections on combos that
        // initComponents creates.
        setup();
        // modalResult starts false and becomes true only in okAction after a successful save, so
        // closing by Cancelar or the window button leaves it false.
        this.modalResult = false;
    }

    /**
     * Builds every widget, wires each listener to a private handler, lays out the Nação and
     * Contatos tabs beside the logo panel, and sizes and centres the dialog.
     */
    private void initComponents() {
        panelButtons = new JPanel();
        buttonOK = new JButton();
        buttonCancelar = new JButton();
        panelLogo = new JPanel();
        panelImagem = new ImagePanel();
        panelLgoButtons = new JPanel();
        buttonBuscarImagem = new JButton();
        buttonRemover = new JButton();
        tabbedPane = new JTabbedPane();
        panelDados = new JPanel();
        labelHorario = new JLabel();
        // The time field is built with ':' as its separator; its initial text is set to 00:00
        // further down.
        formattedTextFieldHorario = new QuasariaTimeField(':');
        // The $cod_bairro$ placeholder starts as null and is filled by updateVilas when a bairro
        // is chosen, so vila options depend on the selected bairro.
        comboBoxVila = new QuasariaHQLComboBox("select cod_vila, nome from icp.vila where cod_bairro=$cod_bairro$ order by raw_text(nome)", new Object[][]{{"$cod_bairro$", null}}, "Vila", "codVila"
        );
        labelDiaSemana = new JLabel();
        // The two-string constructor form has no placeholders, so the day-of-week list does not
        // depend on other fields.
        comboBoxDiaSemana = new QuasariaHQLComboBox("select cod_dia_semana, nome from filadelfia.dia_semana order by cod_dia_semana", "DiaSemana", "codDiaSemana");
        textFieldLider = new JTextField();
        buttonBuscarLider = new JButton();
        labelLider = new JLabel();
        labelEndereco = new JLabel();
        textFieldEndereco = new JTextField();
        labelVila = new JLabel();
        textFieldNome = new JTextField();
        // Cidade options are limited by the query to rows with uf='PR'; a CEP lookup that returns
        // a city outside that set has no matching item to select.
        comboBoxCidade = new QuasariaHQLComboBox("select cod_cidade, nome from filadelfia.cidade where uf='PR' order by raw_text(nome)", "Cidade", "codCidade");
        labelNome = new JLabel();
        // $cod_cidade$ is filled by updateBairros from the selected cidade key, making bairro the
        // middle link of the cidade, bairro, vila chain.
        comboBoxBairro = new QuasariaHQLComboBox("select cod_bairro, nome from filadelfia.bairro where cod_cidade=$cod_cidade$ order by raw_text(nome)", new Object[][]{{"$cod_cidade$", null}}, "Bairro", "codBairro"
        );
        labelDataCriacao = new JLabel();
        formattedTextFieldDataCriacao = new QuasariaDateField('/'
        );
        comboBoxLogradouro = new QuasariaHQLComboBox("select cod_logradouro, nome from icp.logradouro order by raw_text(nome)", "Logradouro", "codLogradouro");
        formattedTextFieldNumero = new QuasariaNumberField();
        labelComplemento = new JLabel();
        textFieldComplemento = new JTextField();
        labelBairro = new JLabel();
        labelCidade = new JLabel();
        labelNumero = new JLabel();
        labelCEP = new JLabel();
        formattedTextFieldCEP = new JFormattedTextField();
        buttonBuscarCEP = new JButton();
        labelReferencia = new JLabel();
        textFieldReferencia = new JTextField();
        labelRede = new JLabel();
        // Redes are listed through their icp.celula row, filtered by that cell's cod_lider;
        // $cod_lider$ is set from the chosen leader's own cod_lider in
        // buttonBuscarLiderActionPerformed and setNacao.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where c.cod_lider=$cod_lider$ order by raw_text(c.nome)", new Object[][]{{"$cod_lider$", null}}, "Rede", "codCelula"
        );
        labelLatLong = new JLabel();
        textFieldLatLong = new JTextField();
        buttonBuscarLatLong = new JButton();
        labelSelecioneReferencia = new JLabel();
        panelContatos = new JPanel();
        labelEmail = new JLabel();
        textFieldEmail = new JTextField();
        panelTelefone = new JPanel();
        scrollPaneTelefone = new JScrollPane();
        listTelefone = new JList<>();
        labelTelefone = new JLabel();
        formattedTextFieldTelefone = new JFormattedTextField();
        labelTipo = new JLabel();
        // Phone types are sorted by the database function filadelfia.translatetosort, while the
        // other combos sort with raw_text.
        comboBoxTipoTelefone = new QuasariaHQLComboBox("select cod_tipo_telefone, nome from filadelfia.tipo_telefone order by filadelfia.translatetosort(nome)", "TipoTelefone", "codTipoTelefone");
        panelButtonsTelefone = new JPanel();
        buttonAdicionarTelefone = new JButton();
        buttonRemoverTelefone = new JButton();

        // DISPOSE_ON_CLOSE releases the dialog when the title-bar close button is used, and the
        // windowClosing listener below still runs first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro da Nação");
        setResizable(false);
        // Focus regain is the trigger for polling the lat/long result, because the user is told to
        // pick the point in a browser and return to this window.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {

            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }

            public void windowLostFocus(java.awt.event.WindowEvent evt) {
            }
        });
        // On closing, the listener drops any icp.maps row left under the current access key.
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Center alignment with a 15-pixel horizontal gap and no vertical gap between Salvar and
        // Cancelar.
        panelButtons.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 15, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("Salvar");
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

        panelLogo.setBorder(BorderFactory.createTitledBorder("Logo da Nação:"));

        // A white background shows in the logo area when no image is drawn.
        panelImagem.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout panelImagemLayout = new javax.swing.GroupLayout(panelImagem);
        panelImagem.setLayout(panelImagemLayout);
        panelImagemLayout.setHorizontalGroup(
                panelImagemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 224, Short.MAX_VALUE));
        panelImagemLayout.setVerticalGroup(
                panelImagemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 200, Short.MAX_VALUE));

        buttonBuscarImagem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png")));
        buttonBuscarImagem.setText("Buscar Imagem");
        buttonBuscarImagem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarImagemActionPerformed(evt);
            }
        });

        buttonRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemover.setText("Remover Imagem");
        buttonRemover.setPreferredSize(new java.awt.Dimension(105, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout panelLgoButtonsLayout = new javax.swing.GroupLayout(panelLgoButtons);
        panelLgoButtons.setLayout(panelLgoButtonsLayout);
        panelLgoButtonsLayout.setHorizontalGroup(
                panelLgoButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(buttonRemover, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE).addComponent(buttonBuscarImagem, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE));
        panelLgoButtonsLayout.setVerticalGroup(
                panelLgoButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelLgoButtonsLayout.createSequentialGroup().addComponent(buttonBuscarImagem).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonRemover, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(75, Short.MAX_VALUE)));

        javax.swing.GroupLayout panelLogoLayout = new javax.swing.GroupLayout(panelLogo);
        panelLogo.setLayout(panelLogoLayout);
        panelLogoLayout.setHorizontalGroup(
                panelLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(panelImagem, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(panelLgoButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        panelLogoLayout.setVerticalGroup(
                panelLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelLogoLayout.createSequentialGroup().addComponent(panelImagem, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(panelLgoButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        panelDados.setMinimumSize(new java.awt.Dimension(285, 271));
        panelDados.setPreferredSize(new java.awt.Dimension(462, 287));

        labelHorario.setText("Horário:");

        // Horário starts at midnight, so a save without editing stores whatever value the time
        // field parses from 00:00.
        formattedTextFieldHorario.setText("00:00");

        labelDiaSemana.setText("Dia da semana:");

        // The leader name cannot be typed; it is filled only by Buscar, which also records
        // codPessoa, or by setNacao.
        textFieldLider.setEditable(false);

        buttonBuscarLider.setText("Buscar");
        buttonBuscarLider.setPreferredSize(new java.awt.Dimension(75, 23));
        buttonBuscarLider.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarLiderActionPerformed(evt);
            }
        });

        labelLider.setText("Líder:");

        labelEndereco.setText("Endereço:");

        labelVila.setText("Vila:");

        comboBoxCidade.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelNome.setText("Nome:");

        comboBoxBairro.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        labelDataCriacao.setText("Data de criação:");

        comboBoxLogradouro.setPreferredSize(new java.awt.Dimension(50, 20));

        // Número starts at 0, so salvar reads the field's value rather than an empty one when the
        // user leaves it alone.
        formattedTextFieldNumero.setText("0");
        formattedTextFieldNumero.setPreferredSize(new java.awt.Dimension(50, 20));

        labelComplemento.setText("Complemento:");

        labelBairro.setText("Bairro:");

        labelCidade.setText("Cidade:");

        labelNumero.setText("Número:");

        labelCEP.setText("CEP:");
        // MaskFormatter throws ParseException only for an invalid pattern; if that happens, the
        // trace is printed and the field stays unmasked.
        try {
            // The mask takes eight digits shown as ##.###-###; verificaDados and buscaDadosCep
            // strip every non-digit to decide whether anything was typed.
            formattedTextFieldCEP.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##.###-###")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        buttonBuscarCEP.setText("Buscar");
        buttonBuscarCEP.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarCEPActionPerformed(evt);
            }
        });

        labelReferencia.setText("Referência:");

        labelRede.setText("Rede:");

        labelLatLong.setText("LatLong:");

        // Lat/long is read-only and is filled only by getLatLong or setNacao.
        textFieldLatLong.setEditable(false);

        buttonBuscarLatLong.setText("Buscar");
        buttonBuscarLatLong.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarLatLongActionPerformed(evt);
            }
        });

        // A single space keeps the label's row height when no message is shown.
        labelSelecioneReferencia.setText(" ");

        javax.swing.GroupLayout panelDadosLayout = new javax.swing.GroupLayout(panelDados);
        panelDados.setLayout(panelDadosLayout);
        panelDadosLayout.setHorizontalGroup(
                panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelDadosLayout.createSequentialGroup().addContainerGap().addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(labelSelecioneReferencia, javax.swing.GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE).addGroup(panelDadosLayout.createSequentialGroup().addComponent(labelDiaSemana).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(comboBoxDiaSemana, javax.swing.GroupLayout.PREFERRED_SIZE, 192, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(labelHorario, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(formattedTextFieldHorario, javax.swing.GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)).addGroup(panelDadosLayout.createSequentialGroup().addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(labelNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelLider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup().addComponent(textFieldLider, javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(buttonBuscarLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE).addComponent(comboBoxRede, 0, 440, Short.MAX_VALUE))).addGroup(panelDadosLayout.createSequentialGroup().addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addComponent(labelReferencia, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelVila, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelNumero, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelCidade, javax.swing.GroupLayout.Alignment.LEADING)).addGroup(javax.swing.GroupLayout.Alignment.LEADING, panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addComponent(labelCEP, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelEndereco, javax.swing.GroupLayout.Alignment.LEADING))).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(textFieldReferencia, javax.swing.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE).addGroup(panelDadosLayout.createSequentialGroup().addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addComponent(comboBoxVila, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(comboBoxCidade, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 153, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(labelBairro, javax.swing.GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(comboBoxBairro, javax.swing.GroupLayout.PREFERRED_SIZE, 189, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup().addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(formattedTextFieldNumero, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(comboBoxLogradouro, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(formattedTextFieldCEP, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelDadosLayout.createSequentialGroup().addGap(10, 10, 10).addComponent(labelComplemento).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(textFieldComplemento, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)).addGroup(panelDadosLayout.createSequentialGroup().addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(textFieldEndereco, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup().addComponent(buttonBuscarCEP).addGap(60, 60, 60).addComponent(labelDataCriacao).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(formattedTextFieldDataCriacao, javax.swing.GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)))))))).addGroup(panelDadosLayout.createSequentialGroup().addComponent(labelLatLong, javax.swing.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(textFieldLatLong, javax.swing.GroupLayout.PREFERRED_SIZE, 344, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(6, 6, 6).addComponent(buttonBuscarLatLong))).addContainerGap()));
        panelDadosLayout.setVerticalGroup(
                panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelDadosLayout.createSequentialGroup().addContainerGap().addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelNome).addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelLider).addComponent(textFieldLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(buttonBuscarLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelRede).addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(comboBoxDiaSemana, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(labelDiaSemana).addComponent(labelHorario).addComponent(formattedTextFieldHorario, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(3, 3, 3).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelCEP).addComponent(formattedTextFieldCEP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(buttonBuscarCEP).addComponent(formattedTextFieldDataCriacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(labelDataCriacao)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(comboBoxLogradouro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(labelEndereco).addComponent(textFieldEndereco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelNumero).addComponent(formattedTextFieldNumero, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(labelComplemento).addComponent(textFieldComplemento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelCidade).addComponent(comboBoxCidade, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(labelBairro).addComponent(comboBoxBairro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelVila).addComponent(comboBoxVila, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelReferencia).addComponent(textFieldReferencia, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDadosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(labelLatLong).addComponent(buttonBuscarLatLong).addComponent(textFieldLatLong, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(labelSelecioneReferencia).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        tabbedPane.addTab("Nação", panelDados);

        labelEmail.setText("E-mail:");

        textFieldEmail.setToolTipText("<html>Endereço eletrônico do aluno.<br/>Exemplo: aluno@hotmail.com</html>");

        panelTelefone.setBorder(BorderFactory.createTitledBorder("Telefone para Contato:"));

        listTelefone.setToolTipText("<html>Telefones para contato do aluno.<br/>\nPara adicionar um novo telefone para contato:\n<ol>\n<li>Preencha o campo \"Telefone\".</li>\n<li>Selecione no campo \"Tipo\" o tipo do telefone para contato.</li>\n<li>Clique no botão \"Adicionar\".</li>\n</ol>\n</html>");
        scrollPaneTelefone.setViewportView(listTelefone);

        labelTelefone.setText("Telefone:");
        try {
            // The phone mask (##) ####-#### is 14 characters long, and removerTelefone depends on
            // that length to cut the phone back out of a list entry.
            formattedTextFieldTelefone.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("(##) ####-####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        formattedTextFieldTelefone.setToolTipText("<html>Telefone do aluno.<br/>Exemplo: (42) 3222-0000</html>");

        labelTipo.setText("Tipo:");

        comboBoxTipoTelefone.setToolTipText("Tipo do telefone para contato.");

        panelButtonsTelefone.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 0, 10));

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
                panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelTelefoneLayout.createSequentialGroup().addContainerGap().addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addGroup(panelTelefoneLayout.createSequentialGroup().addComponent(labelTipo).addGap(2, 2, 2).addComponent(comboBoxTipoTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 209, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(labelTelefone)).addComponent(scrollPaneTelefone)).addGap(10, 10, 10).addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(formattedTextFieldTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE).addComponent(panelButtonsTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 138, Short.MAX_VALUE)).addContainerGap()));
        panelTelefoneLayout.setVerticalGroup(
                panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelTelefoneLayout.createSequentialGroup().addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(panelButtonsTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE).addComponent(scrollPaneTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(labelTipo, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE).addGroup(panelTelefoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(comboBoxTipoTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(labelTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)).addComponent(formattedTextFieldTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        javax.swing.GroupLayout panelContatosLayout = new javax.swing.GroupLayout(panelContatos);
        panelContatos.setLayout(panelContatosLayout);
        panelContatosLayout.setHorizontalGroup(
                panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelContatosLayout.createSequentialGroup().addContainerGap().addGroup(panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelContatosLayout.createSequentialGroup().addComponent(labelEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5).addComponent(textFieldEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)).addComponent(panelTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        panelContatosLayout.setVerticalGroup(
                panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(panelContatosLayout.createSequentialGroup().addContainerGap().addGroup(panelContatosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(labelEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(textFieldEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(panelTelefone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

        tabbedPane.addTab("Contatos", panelContatos);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addGap(17, 17, 17).addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 739, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(tabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(panelLogo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))).addGap(24, 24, 24)));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(panelLogo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(tabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Centres a fixed 785 by 444 dialog; on a 1920 by 1080 screen, x = (1920-785)/2 = 567 and
        // y = (1080-444)/2 = 318, with integer division dropping the half pixel.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 785) / 2, (screenSize.height - 444) / 2, 785, 444);
    }

    private void buttonOKActionPerformed(ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(ActionEvent evt) {
        cancelAction();
    }

    /**
     * Lets the user pick a person as leader, rejects people without a cod_lider, and re-targets
     * the rede combo at redes led by that cod_lider.
     */
    private void buttonBuscarLiderActionPerformed(ActionEvent evt) {
        // getMembro is called with the owner frame and yields a person code, or null when nothing
        // was picked, in which case nothing changes.
        Integer codPessoa = CadastroPessoa.getMembro((Frame) getOwner());
        if (codPessoa != null) {
            // The Pessoa entity is loaded before the check, and on the happy path its name and its
            // codLider are used.
            Pessoa pessoa = (Pessoa) DBSession.getOne("from Pessoa where codPessoa=" + codPessoa);
            // The eligibility check runs a direct SQL query on filadelfia.pessoa; a null cod_lider
            // stops the handler before codPessoa or the text field change.
            if (DBSession.sqlGetOne("select cod_lider from filadelfia.pessoa where cod_pessoa=" + codPessoa) == null) {
                JOptionPane.showMessageDialog(getParent(), "Este líder não possui um discipulador para poder possuir uma Nação.\nPor favor, selecione outro líder.", "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // codPessoa, not the text field, is what salvar stores as the leader, so the two are
            // set together here.
            this.codPessoa = codPessoa;
            textFieldLider.setText(pessoa.getNome());
            ((QuasariaHQLComboBox) comboBoxRede).setParameter("$cod_lider$", pessoa.getCodLider());
        }
    }

    /**
     * Only SELECTED events count; the DESELECTED event that Swing fires for the previous item is
     * ignored, and so is any event while inserting is true.
     */
    private void comboBoxCidadeItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateBairros();
        }
    }

    /**
     * Same guard as the cidade listener: a new bairro selection refreshes the vila parameter
     * unless code is setting values.
     */
    private void comboBoxBairroItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateVilas();
        }
    }

    private void buttonBuscarCEPActionPerformed(ActionEvent evt) {
        buscaDadosCep();
    }

    private void buttonBuscarImagemActionPerformed(ActionEvent evt) {
        buscarImagem();
    }

    /**
     * Clearing the image means salvar will write null for both the image and its thumbnail.
     */
    private void buttonRemoverActionPerformed(ActionEvent evt) {
        ((ImagePanel) panelImagem).setImage(null);
    }

    private void buttonAdicionarTelefoneActionPerformed(ActionEvent evt) {
        adicionarTelefone();
    }

    private void buttonRemoverTelefoneActionPerformed(ActionEvent evt) {
        removerTelefone();
    }

    private void buttonBuscarLatLongActionPerformed(ActionEvent evt) {
        buscarLatLong();
    }

    /**
     * codAcesso is the key of a pending lat/long request; the row is deleted so no leftover
     * survives the dialog.
     */
    private void formWindowClosing(WindowEvent evt) {
        DBSession.executeSql("delete from icp.maps where cod_acesso='" + codAcesso + "'");
    }

    /**
     * Fires on every focus gain; getLatLong returns at once when no request is pending or no
     * result has arrived.
     */
    private void formWindowGainedFocus(WindowEvent evt) {
        getLatLong();
    }

    /**
     * Checks the fields in a fixed order and shows a message for the first one that fails. It
     * returns true only when all checks pass, and okAction saves only then.
     */
    private boolean verificaDados() {
        if (textFieldNome.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Digite o nome da nação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (textFieldLider.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Selecione o líder da nação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxRede.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Selecione a rede a qual esta nação pertence.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxDiaSemana.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Selecione o dia da semana das reuniões da nação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // getValue is null when the date field never committed a valid date, even if some text was
        // typed.
        if (formattedTextFieldDataCriacao.getValue() == null) {
            JOptionPane.showMessageDialog(getParent(), "Digite a data de criação da nação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Logradouro, endereço, cidade and bairro are normally filled together by buscaDadosCep,
        // so one message sends the user back to the CEP lookup when any of them is missing.
        if (!(comboBoxLogradouro.getSelectedIndex() >= 0) || textFieldEndereco.getText().isEmpty()
                || !(comboBoxCidade.getSelectedIndex() >= 0) || !(comboBoxBairro.getSelectedIndex() >= 0)) {
            JOptionPane.showMessageDialog(getParent(), "Busque o endereço de reuniões da nação pelo CEP.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxVila.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Selecione a vila do endereço da nação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // With the mask, an empty field still shows its punctuation and blanks; stripping
        // non-digits leaves an empty string in that case, while any typed digit keeps the check
        // from firing.
        if (formattedTextFieldCEP.getText().replaceAll("[^0-9]", "").isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Digite o CEP do endereço das reuniões da nação.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The caller reads this after the modal dialog returns: true means salvar ran from the Salvar
     * button.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    private JButton buttonAdicionarTelefone;
    private JButton buttonBuscarCEP;
    private JButton buttonBuscarImagem;
    private JButton buttonBuscarLatLong;
    private JButton buttonBuscarLider;

    private JComboBox comboBoxBairro;
    private JComboBox comboBoxCidade;
    private JComboBox comboBoxDiaSemana;
    private JComboBox comboBoxLogradouro;
    private JComboBox comboBoxRede;
    private JComboBox comboBoxTipoTelefone;
    private JComboBox comboBoxVila;
    private JFormattedTextField formattedTextFieldCEP;
    private JFormattedTextField formattedTextFieldDataCriacao;
    private JFormattedTextField formattedTextFieldHorario;
    private JFormattedTextField formattedTextFieldNumero;
    private JFormattedTextField formattedTextFieldTelefone;
    private JLabel labelBairro;
    private JLabel labelCEP;
    private JLabel labelCidade;
    private JLabel labelComplemento;
    private JLabel labelDataCriacao;
    private JLabel labelDiaSemana;
    private JLabel labelEmail;
    private JLabel labelEndereco;
    private JLabel labelHorario;
    private JLabel labelLatLong;
    private JLabel labelLider;
    private JLabel labelNome;
    private JLabel labelNumero;
    private JLabel labelRede;
    private JLabel labelReferencia;
    private JLabel labelSelecioneReferencia;
    private JLabel labelTelefone;
    private JLabel labelTipo;
    private JLabel labelVila;
    private JList listTelefone;
    private JPanel panelButtons;
    private JPanel panelButtonsTelefone;
    private JPanel panelContatos;
    private JPanel panelDados;
    private JPanel panelImagem;
    private JPanel panelLgoButtons;
    private JPanel panelLogo;
    private JPanel panelTelefone;
    private JScrollPane scrollPaneTelefone;
    private JTabbedPane tabbedPane;
    private JTextField textFieldComplemento;
    private JTextField textFieldEmail;
    private JTextField textFieldEndereco;
    private JTextField textFieldLatLong;
    private JTextField textFieldLider;
    private JTextField textFieldNome;
    private JTextField textFieldReferencia;
    /**
     * Set only by okAction; stays false on cancel or window close.
     */
    private boolean modalResult;
    /**
     * While true, the cidade and bairro item listeners skip updateBairros and updateVilas; setup
     * and updateVilas raise it around their changes.
     */
    private boolean inserting;
    protected JButton buttonCancelar;
    protected JButton buttonOK;
    private JButton buttonRemover;
    private JButton buttonRemoverTelefone;
    /**
     * Person code of the leader, set by Buscar or setNacao and written to Nacao.codLider on save.
     */
    private Integer codPessoa;
    /**
     * Null for a new record; after the first save it holds the generated code, so a later save
     * updates the same row.
     */
    private Integer codNacao;
    /**
     * Logo preview that scales the chosen image into a 200 by 200 box and paints it centred at
     * point (100,100).
     */
    class ImagePanel extends JPanel {

        private static final long serialVersionUID = 1L;
        /**
         * Holds the scaled copy, not the original file, so salvar saves the scaled image.
         */
        public BufferedImage image = null;

        public ImagePanel() {
            this.setLayout(null);
        }

        /**
         * Null clears the preview at once. Any other image is scaled proportionally to fit 200 by
         * 200 before it is stored.
         */
        public void setImage(BufferedImage img) {
            // The null path keeps the current opacity and only clears the field and repaints.
            if (img == null) {
                image = img;
                repaint();
                return;
            }
            // resizeProportional is given 200 by 200 as the box size, the same box paintComponent
            // centres on.
            image = ImageManipulation.resizeProportional(img, 200, 200);
            // If scaling yields null, the panel becomes opaque and white so the blank area is
            // painted; otherwise it is made non-opaque.
            if (image == null) {
                setOpaque(true);
                setBackground(Color.white);
            } else {
                setOpaque(false);
            }
            repaint();
        }

        public BufferedImage getImage() {
            return image;
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponents(g);
            // Draws at the image's own size, offset so its centre falls on (100,100).
            if (image != null) {
                // Worked example: a scaled 200 by 120 image is drawn at x = 100-100 = 0 and y =
                // 100-60 = 40.
                g.drawImage(image, 100 - (image.getWidth() / 2), 100 - (image.getHeight() / 2), image.getWidth(), image.getHeight(), this);
            } else {
                // Without an image, the whole panel area is cleared to the graphics background
                // colour.
                g.clearRect(0, 0, getWidth(), getHeight());
            }
        }
    }

    /**
     * Clears the logradouro, cidade, dia da semana and rede selections and installs an empty phone
     * list model, with inserting raised so no listener runs the bairro or vila refresh meanwhile.
     */
    public void setup() {
        inserting = true;
        comboBoxLogradouro.setSelectedItem(null);
        comboBoxCidade.setSelectedItem(null);
        comboBoxDiaSemana.setSelectedItem(null);
        comboBoxRede.setSelectedItem(null);
        // The list must hold a DefaultListModel, because adicionarTelefone, removerTelefone and
        // setNacao cast getModel() to that class.
        listTelefone.setModel(new DefaultListModel<String>());
        // inserting is lowered again so later user choices trigger the cascade.
        inserting = false;
    }

    /**
     * Saves only when verificaDados passes; otherwise the dialog stays open with the error message
     * already shown.
     */
    private void okAction() {
        if (verificaDados()) {
            salvar();
            // modalResult is set after salvar returns, so an exception in salvar leaves it false
            // and the dialog visible.
            modalResult = true;
            setVisible(false);
        }
    }

    /**
     * Only hides the dialog; nothing typed is saved and modalResult keeps its value.
     */
    private void cancelAction() {
        setVisible(false);
    }

    /**
     * Looks up the CEP through WebServiceCepKingHost and, when found, fills the logradouro type,
     * street text, cidade and bairro.
     */
    private void buscaDadosCep() {
        // Without any digit there is nothing to look up, so it returns silently without calling
        // the service.
        if (formattedTextFieldCEP.getText().replaceAll("[^0-9]", "").isEmpty()) {
            return;
        }

        // The masked text, punctuation included, is what gets passed to searchCep.
        WebServiceCepKingHost webServiceCep = WebServiceCepKingHost.searchCep(formattedTextFieldCEP.getText());
        // A not-found result only shows an error; fields filled earlier stay as they were.
        if (webServiceCep.isCepNotFound()) {
            JOptionPane.showMessageDialog(getParent(), "CEP não encontrado.", "Erro", JOptionPane.ERROR_MESSAGE);
        } else {
            // Selection is by the item itself, so JComboBox selects nothing new unless the combo
            // holds an item equal to the returned value.
            comboBoxLogradouro.setSelectedItem(webServiceCep.getLogradouroType());
            textFieldEndereco.setText(webServiceCep.getLogradouro());
            // Cidade is chosen before bairro on purpose: the cidade item listener runs
            // updateBairros, which clears the bairro selection, so a bairro set first would be
            // wiped out.
            comboBoxCidade.setSelectedItem(webServiceCep.getCidade());
            comboBoxBairro.setSelectedItem(webServiceCep.getBairro());
        }
    }

    /**
     * Sets the selected cidade key as the bairro query's $cod_cidade$ value and then clears the
     * bairro selection, so a bairro from the previous city cannot stay selected.
     */
    private void updateBairros() {
        ((QuasariaHQLComboBox) comboBoxBairro).setParameter("$cod_cidade$", ((QuasariaHQLComboBox) comboBoxCidade).getSelectedItemKey());
        // Clearing bairro does not by itself call updateVilas, because the bairro listener acts
        // only on SELECTED events.
        comboBoxBairro.setSelectedItem(null);
    }

    /**
     * Sets the selected bairro key as the vila query's $cod_bairro$ value and clears the vila
     * choice, with inserting raised during the change.
     */
    private void updateVilas() {
        // Raising inserting here also makes the cidade and bairro listeners ignore any event fired
        // during this update.
        inserting = true;
        ((QuasariaHQLComboBox) comboBoxVila).setParameter("$cod_bairro$", ((QuasariaHQLComboBox) comboBoxBairro).getSelectedItemKey());
        comboBoxVila.setSelectedItem(null);
        inserting = false;
    }

    /**
     * Lets the user pick a PNG file and, when it can be read, shows it in the logo panel. A read
     * failure, or a file ImageIO cannot decode, gives an error dialog instead.
     */
    private void buscarImagem() {
        JFileChooser fc = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Imagem PNG (*.png)", "png");
        BufferedImage image = null;
        // The initial value is replaced by the showOpenDialog result before it is tested.
        int returnVal = JFileChooser.APPROVE_OPTION;

        fc.setFileFilter(filter);
        fc.setDialogTitle("Abrir Imagem");
        // The owner frame is the chooser's parent; cancelling returns a value other than
        // APPROVE_OPTION and the method does nothing more.
        returnVal = fc.showOpenDialog((Frame) getOwner());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The File is rebuilt from parent directory and name, which points to the same path as
            // the selected file.
            String dir = fc.getSelectedFile().getParent();
            String name = fc.getSelectedFile().getName();
            try {
                // ImageIO.read returns null for a format it cannot decode and throws on I/O
                // errors; both leave image null and lead to the error message below.
                image = ImageIO.read(new File(dir, name));
            } catch (Exception e) {
                System.out.println("FormCadastroRede.buscarImagem(): " + e);
            }
            if (image != null) {
                ((ImagePanel) panelImagem).setImage(image);
            } else {
                JOptionPane.showMessageDialog(getParent(), "Não foi possível abrir a imagem selecionada.", "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Copies every form field into a new or reloaded Nacao and saves it through DBSession. It then
     * runs one SQL batch that replaces the nacao's phone rows and its creation-history row.
     */
    private void salvar() {
        Nacao nacao = null;
        // A null codNacao means a new record; otherwise the entity is reloaded by codCelula, which
        // is also the nacao's own key.
        if (codNacao == null) {
            nacao = new Nacao();
        } else {
            nacao = (Nacao) DBSession.getOne("from Nacao where codCelula=" + codNacao);
        }
        nacao.setNome(textFieldNome.getText());
        // The leader comes from codPessoa, not from the name shown in textFieldLider.
        nacao.setCodLider(codPessoa);
        nacao.setDataCriacao((Date) formattedTextFieldDataCriacao.getValue());
        nacao.setHora((Date) formattedTextFieldHorario.getValue());
        nacao.setCodDiaSemana((Integer) ((QuasariaHQLComboBox) comboBoxDiaSemana).getSelectedItemKey());
        nacao.setCodLogradouro((Integer) ((QuasariaHQLComboBox) comboBoxLogradouro).getSelectedItemKey());
        nacao.setEndereco(textFieldEndereco.getText());
        // The cast assumes the number field's value is an Integer; a field whose value is some
        // other Number type would throw ClassCastException here.
        nacao.setNumero((Integer) formattedTextFieldNumero.getValue());
        nacao.setComplemento(textFieldComplemento.getText());
        nacao.setCodVila((Integer) ((QuasariaHQLComboBox) comboBoxVila).getSelectedItemKey());
        nacao.setReferencia(textFieldReferencia.getText());
        // getValue holds what the mask formatter committed, so the CEP is stored as a String with
        // its punctuation.
        nacao.setCep((String) formattedTextFieldCEP.getValue());
        // The selected rede key becomes codSuper, the parent link of this nacao.
        nacao.setCodSuper((Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
        // An empty lat/long field is saved as null rather than as an empty string.
        if (!textFieldLatLong.getText().isEmpty()) {
            nacao.setLatlong(textFieldLatLong.getText());
        } else {
            nacao.setLatlong(null);
        }
        // A logo produces two byte arrays: the 200-pixel preview image and a copy scaled to fit 16
        // by 16 for the thumbnail.
        if (((ImagePanel) panelImagem).getImage() != null) {
            nacao.setImagem(ImageManipulation.imageToByte(((ImagePanel) panelImagem).getImage()));
            nacao.setMiniatura(ImageManipulation.imageToByte(ImageManipulation.resizeProportional(((ImagePanel) panelImagem).getImage(), 16, 16)));
        } else {
            nacao.setImagem(null);
            nacao.setMiniatura(null);
        }
        nacao.setEmail(textFieldEmail.getText());
        // Save comes before the SQL batch because the batch needs codCelula, which a new entity
        // gets only when it is saved.
        DBSession.save(nacao);
        // Keeping the saved code means a second Salvar in the same dialog updates this record
        // instead of inserting another.
        codNacao = nacao.getCodCelula();
        String sql = "";
        // Every phone row of this nacao is deleted and then re-inserted from mapTelefoneCodTipo,
        // so phones removed from the list disappear on save and the map is the full source.
        sql += "delete from icp.nacao_telefone where cod_nacao=" + codNacao + ";\n";
        // Each insert writes, in column order, the nacao code, the phone type key from the map and
        // the phone text as a quoted string.
        for (String s : mapTelefoneCodTipo.keySet()) {
            sql += "insert into icp.nacao_telefone values (" + codNacao + ", " + mapTelefoneCodTipo.get(s) + ",'" + s + "');\n";
        }
        // Any earlier history row whose motivo matches 'Criação' is removed first, so editing the
        // creation date replaces that row rather than adding a second one.
        sql += "delete from icp.celula_historico where cod_celula=" + nacao.getCodCelula() + " and motivo like 'Criação';\n";
        // The date is written as text in the pattern yyyy-MM-dd HH:mm, followed by the literal
        // true and the 'Criação' reason.
        sql += "insert into icp.celula_historico values (" + nacao.getCodCelula() + ", '" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(nacao.getDataCriacao()) + "', true, 'Criação');";
        // All statements go to the database as one string separated by semicolons.
        DBSession.executeSql(sql);
    }

    /**
     * Remembers the code and, when it is not null, fills every field from the stored Nacao. With
     * null it only resets codNacao, so the form stays in create mode.
     */
    public void setNacao(Integer codNacao) {
        this.codNacao = codNacao;
        if (codNacao != null) {
            // Assumes the code exists; a null result from getOne would fail on the next line.
            Nacao nacao = (Nacao) DBSession.getOne("from Nacao where codCelula=" + codNacao);
            textFieldNome.setText(nacao.getNome());
            // codPessoa is restored so a save without a new Buscar keeps the same leader.
            codPessoa = nacao.getCodLider();
            ((QuasariaHQLComboBox) comboBoxRede).setParameter("$cod_lider$", DBSession.sqlGetOne("select cod_lider from filadelfia.pessoa where cod_pessoa=" + codPessoa));
            ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(nacao.getCodSuper());
            // The leader's name is read by SQL from filadelfia.pessoa, since the Nacao holds only
            // the leader's code.
            textFieldLider.setText((String) DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa=" + codPessoa));
            ((QuasariaHQLComboBox) comboBoxDiaSemana).setSelectedItemKey(nacao.getCodDiaSemana());
            formattedTextFieldHorario.setValue(nacao.getHora());
            formattedTextFieldDataCriacao.setValue(nacao.getDataCriacao());
            ((QuasariaHQLComboBox) comboBoxLogradouro).setSelectedItemKey(nacao.getCodLogradouro());
            textFieldEndereco.setText(nacao.getEndereco());
            formattedTextFieldNumero.setValue(nacao.getNumero());
            textFieldComplemento.setText(nacao.getComplemento());
            // Only the vila code is stored, so bairro and cidade are found by joining vila to
            // bairro to cidade. The result row holds the bairro code at index 0 and the cidade
            // code at index 1, and they are applied cidade first, then bairro, then vila, so each
            // combo follows the one it depends on.
            Object[] dados = (Object[]) (Object[]) DBSession.sqlGetOne("select b.cod_bairro, c.cod_cidade from icp.vila v join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) where v.cod_vila=" + nacao.getCodVila());
            ((QuasariaHQLComboBox) comboBoxCidade).setSelectedItemKey(dados[1]);
            ((QuasariaHQLComboBox) comboBoxBairro).setSelectedItemKey(dados[0]);
            ((QuasariaHQLComboBox) comboBoxVila).setSelectedItemKey(nacao.getCodVila());
            formattedTextFieldCEP.setValue(nacao.getCep());
            textFieldReferencia.setText(nacao.getReferencia());
            // With no stored image the preview keeps its current state.
            if (nacao.getImagem() != null) {
                ((ImagePanel) panelImagem).setImage(ImageManipulation.byteToImage(nacao.getImagem()));
            }
            textFieldEmail.setText(nacao.getEmail());

            // The phone is cast to text so each row's first column is a String that can key
            // mapTelefoneCodTipo. Each row also carries the type code and the type name for
            // display.
            ArrayList<Object[]> telefones = (ArrayList) DBSession.sqlGet("select cast(nt.telefone as character varying) , tt.cod_tipo_telefone, tt.nome from icp.nacao_telefone nt inner join filadelfia.tipo_telefone tt on (tt.cod_tipo_telefone=nt.cod_tipo_telefone) where cod_nacao=" + codNacao);
            // A fresh model replaces the list contents, so only stored phones are shown after
            // loading.
            listTelefone.setModel(new DefaultListModel<String>());
            // Each phone goes both into the map, which salvar writes back, and into the list as
            // "phone - type name", the layout adicionarTelefone also uses.
            for (Object[] array : telefones) {
                mapTelefoneCodTipo.put((String) array[0], (Integer) array[1]);
                ((DefaultListModel) listTelefone.getModel()).addElement(array[0] + " - " + array[2]);
            }

            // Lat/long is set last and directly, with no request pending.
            textFieldLatLong.setText(nacao.getLatlong());
        }
    }
    /**
     * Maps each phone text to its type key. It is the data salvar writes, while the list model
     * only mirrors it for display, and a phone can appear only once because it is the key.
     */
    private HashMap<String, Integer> mapTelefoneCodTipo = new HashMap<String, Integer>();

    /**
     * Adds the typed phone with the selected type to both the map and the list, then clears the
     * phone field and the type selection for the next entry.
     */
    private void adicionarTelefone() {
        // getText returns the masked text with punctuation, and that exact string becomes the map
        // key and the stored value.
        String telefone = formattedTextFieldTelefone.getText();
        Integer tt = (Integer) ((QuasariaHQLComboBox) comboBoxTipoTelefone).getSelectedItemKey();
        // "(  )     -    " is the text of the phone mask when nothing was typed
        if (tt == null || telefone.equals("(  )     -    ") || mapTelefoneCodTipo.containsKey(telefone)) {
            return;
        }
        // The map is updated before the list so both stay in step; a phone already in the map,
        // even with another type, was rejected above.
        mapTelefoneCodTipo.put(telefone, tt);
        ((DefaultListModel) listTelefone.getModel()).addElement(telefone + " - " + comboBoxTipoTelefone.getSelectedItem());
        // Index -1 clears the type, so the next add needs a fresh type choice.
        comboBoxTipoTelefone.setSelectedIndex(-1);
        formattedTextFieldTelefone.setText("");
    }

    /**
     * Removes the selected phone from the map and its entry from the list; it does nothing when no
     * row is selected.
     */
    private void removerTelefone() {
        String str = "";
        // getSelectedIndex is -1 with no selection, so the method returns without touching the
        // map.
        if (listTelefone.getSelectedIndex() < 0) {
            return;
        }

        // Entries look like "(42) 3222-0000 - Celular"; the first 14 characters are exactly the
        // masked phone, the key used in the map.
        str = listTelefone.getSelectedValue().toString().substring(0, 14);
        // Removing from the map is what keeps the phone out of the next save, which rewrites all
        // phone rows from the map.
        mapTelefoneCodTipo.remove(str);
        ((DefaultListModel) listTelefone.getModel()).removeElement(listTelefone.getSelectedValue().toString());
    }
    /**
     * Key of the pending lat/long request; null when none is pending, and getLatLong clears it
     * once a result is read.
     */
    private String codAcesso;

    /**
     * Starts a lat/long request: builds a new access key, shows the instruction label, disables
     * Buscar and passes the key and an address text to GMaps.getLatLong.
     */
    private void buscarLatLong() {
        // The leading "" makes this string concatenation, not addition: with 123456 ms and person
        // code 42 the key is "12345642".
        codAcesso = "" + System.currentTimeMillis() + Acesso.getUsuario().getUsuarioPK().getCodPessoa();
        labelSelecioneReferencia.setText("Selecione a referência geográfica no navegador e retorne para esta tela.");
        // Buscar stays disabled until getLatLong receives a result, so only one request is pending
        // at a time.
        buttonBuscarLatLong.setEnabled(false);
        // The address text is logradouro type, street, number and city; for example "Rua" + " " +
        // "X" + ", " + 10 + ", " + city name.
        GMaps.getLatLong(codAcesso, comboBoxLogradouro.getSelectedItem() + " " + textFieldEndereco.getText() + ", " + formattedTextFieldNumero.getValue() + ", " + comboBoxCidade.getSelectedItem());
    }

    /**
     * Polls icp.maps for the pending key. When a row exists, it ends the request and copies the
     * value into the lat/long field.
     */
    private void getLatLong() {
        // With no pending request there is nothing to poll, so ordinary focus changes do no
        // database work.
        if (codAcesso == null) {
            return;
        }
        // A single query per focus gain; the value is read as a String.
        String latlong = (String) DBSession.sqlGetOne("select latlong from icp.maps where cod_acesso='" + codAcesso + "'");
        // No row yet means the user has not finished in the browser; the label and disabled button
        // stay as they are.
        if (latlong == null) {
            return;
        }
        // From here the request is finished: the label and button are reset before the row is
        // removed.
        labelSelecioneReferencia.setText("");
        buttonBuscarLatLong.setEnabled(true);
        // Deleting the row and clearing codAcesso means the same result is never applied twice,
        // and windowClosing has nothing left to remove.
        DBSession.executeSql("delete from icp.maps where cod_acesso='" + codAcesso + "'");
        codAcesso = null;
        // The value "cancelado" marks a cancelled pick and empties the field; any other value is
        // shown as the new lat/long text.
        if (!latlong.equals("cancelado")) {
            textFieldLatLong.setText(latlong);
        } else {
            textFieldLatLong.setText("");
        }
    }
}
