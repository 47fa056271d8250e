/*
 * A modal dialog for creating or editing a Rede record. The caller may pass an existing code to
 * setRede to fill the form, the user edits the fields, and Salvar runs verificaDados; only when
 * every check passes does salvar write the entity, after which modalResult is set and the dialog
 * hides. The Cidade, Bairro and Vila combo boxes form a cascade in which each selection fills a
 * placeholder in the next combo's query, and the shared inserting flag stops that cascade while
 * code changes selections. The CEP button fills the address from WebServiceCepKingHost. The
 * LatLong button starts a GMaps lookup keyed by codAcesso, and its answer is read from the
 * icp.maps table the next time the window gains focus.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaNumberField;
import com.quasaria.formattedtextfield.QuasariaTimeField;

import controles.CadastroPessoa;
import controles.GMaps;

import entidades.DBSession;
import entidades.Rede;

import icp.Acesso;
import icp.ImageManipulation;
import icp.QuasariaHQLComboBox;
import icp.WebServiceCepKingHost;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Callers show the dialog and, once the modal call returns, read getModalResult to learn whether a
 * record was written.
 */
public class FormCadastroRede extends javax.swing.JDialog {

    /**
     * Passing true to the JDialog constructor makes the dialog modal, so showing it blocks the
     * caller until OK or Cancel hides it or the user closes the window.
     */
    public FormCadastroRede(Frame parent) {
        super(parent, true);

        // Every component must exist before setup clears their selections, so this call has to
        // come first.
        initComponents();
        
        // Leaves Logradouro, Cidade and Dia da semana with no selection, so verificaDados rejects
        // a form that was never filled in.
        setup();
        // modalResult is assigned true only in okAction, so a dialog that is cancelled or closed
        // reports that nothing was saved.
        modalResult = false;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelLogo = new JPanel();
        // panelImagem is declared as a plain JPanel but holds an ImagePanel, which is why every
        // later use casts it back to ImagePanel.
        panelImagem = new ImagePanel();
        panelLgoButtons = new JPanel();
        buttonBuscarImagem = new JButton();
        buttonRemover = new JButton();
        panelDados = new JPanel();
        labelHorario = new JLabel();
        // The time field uses ':' as its separator; its text is set to "00:00" further down so it
        // starts with a complete value.
        formattedTextFieldHorario = new QuasariaTimeField(':');
        // The Vila query carries a $cod_bairro$ placeholder that starts as null and is filled by
        // updateVilas from the key of the selected Bairro.
        comboBoxVila = new QuasariaHQLComboBox(
            "select cod_vila, nome from icp.vila where cod_bairro=$cod_bairro$ order by raw_text(nome)",
            new Object[][] {
            { "$cod_bairro$", null }
            },
            "Vila",
            "codVila");
        labelDiaSemana = new JLabel();
        // Week days are listed in code order rather than by name, and salvar stores the selected
        // key as codDiaSemana.
        comboBoxDiaSemana = new QuasariaHQLComboBox(
            "select cod_dia_semana, nome from filadelfia.dia_semana order by cod_dia_semana",
            "DiaSemana",
            "codDiaSemana");
        textFieldLider = new JTextField();
        buttonBuscarLider = new JButton();
        labelLider = new JLabel();
        labelEndereco = new JLabel();
        textFieldEndereco = new JTextField();
        labelVila = new JLabel();
        textFieldNome = new JTextField();
        // Cities come from the literal uf='PR' filter, sorted by raw_text(nome). The query has no
        // placeholder, so this combo is the root of the Cidade, Bairro, Vila cascade.
        comboBoxCidade = new QuasariaHQLComboBox(
            "select cod_cidade, nome from filadelfia.cidade where uf='PR' order by raw_text(nome)",
            "Cidade",
            "codCidade"
        );
        labelNome = new JLabel();
        // The Bairro query depends on $cod_cidade$, which starts as null and is set by
        // updateBairros from the key of the selected city.
        comboBoxBairro = new QuasariaHQLComboBox(
            "select cod_bairro, nome from filadelfia.bairro where cod_cidade=$cod_cidade$ order by raw_text(nome)",
            new Object[][] {
                { "$cod_cidade$", null }
            },
            "Bairro",
            "codBairro");
        labelDataCriacao = new JLabel();
        // The creation date field uses '/' as its separator; verificaDados requires its committed
        // value to be non-null, and salvar casts that value to Date.
        formattedTextFieldDataCriacao = new QuasariaDateField('/');
        // The street-type list does not depend on the city. buscaDadosCep selects an entry from
        // the lookup result, and salvar stores its key.
        comboBoxLogradouro = new QuasariaHQLComboBox("select cod_logradouro, nome from icp.logradouro order by raw_text(nome)",
            "Logradouro",
            "codLogradouro");
        // salvar casts this field's value to Integer for the Rede number.
        formattedTextFieldNumero = new QuasariaNumberField();
        labelComplemento = new JLabel();
        textFieldComplemento = new JTextField();
        labelBairro = new JLabel();
        labelCidade = new JLabel();
        labelNumero = new JLabel();
        labelCEP = new JLabel();
        // A plain formatted field whose mask is installed further down, once the other components
        // exist.
        formattedTextFieldCEP = new JFormattedTextField();
        buttonBuscarCEP = new JButton();
        labelReferencia = new JLabel();
        textFieldReferencia = new JTextField();
        labelEmail = new JLabel();
        textFieldEmail = new JTextField();
        labelLatLong = new JLabel();
        textFieldLatLong = new JTextField();
        buttonBuscarLatLong = new JButton();
        labelSelecioneReferencia = new JLabel();
        panelButtons = new JPanel();
        buttonOK = new JButton();
        buttonCancelar = new JButton();

        // With DISPOSE_ON_CLOSE, a close through the window frame first runs the windowClosing
        // listener below and then releases the dialog.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Cadastro da Rede");
        // Each time the dialog regains focus, for example when the user comes back from the
        // browser, getLatLong checks whether a pending map lookup has been answered.
        addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(WindowEvent evt) {
            }
        });
        // A close through the window frame deletes the icp.maps row of any map lookup that is
        // still pending.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The titled border groups the logo preview and its two buttons on the right side of the
        // dialog.
        panelLogo.setBorder(BorderFactory.createTitledBorder("Logo da Rede:"));

        panelImagem.setBackground(new Color(255, 255, 255));

        // The 200 by 200 preferred area matches both the box ImagePanel.setImage scales into and
        // the point 100,100 that paintComponent centres the image on.
        GroupLayout panelImagemLayout = new GroupLayout(panelImagem);
        panelImagem.setLayout(panelImagemLayout);
        panelImagemLayout.setHorizontalGroup(
                panelImagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 200, Short.MAX_VALUE)
        );
        panelImagemLayout.setVerticalGroup(
                panelImagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 200, Short.MAX_VALUE)
        );

        // Button icons are loaded from the classpath under /interfaces/resources, so these files
        // must ship with the classes.
        buttonBuscarImagem.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png")));
        buttonBuscarImagem.setText("Buscar Imagem");
        buttonBuscarImagem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBuscarImagemActionPerformed(evt);
            }
        });

        buttonRemover.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemover.setText("Remover Imagem");
        buttonRemover.setPreferredSize(new Dimension(105, 23));
        buttonRemover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });

        // The two logo buttons are stacked vertically and both stretch to the 200-pixel width of
        // the preview.
        GroupLayout panelLgoButtonsLayout = new GroupLayout(panelLgoButtons);
        panelLgoButtons.setLayout(panelLgoButtonsLayout);
        panelLgoButtonsLayout.setHorizontalGroup(
                panelLgoButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(buttonBuscarImagem, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addComponent(buttonRemover, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
        );
        panelLgoButtonsLayout.setVerticalGroup(
                panelLgoButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelLgoButtonsLayout.createSequentialGroup()
                        .addComponent(buttonBuscarImagem)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The preview sits above the buttons, with a flexible gap of at least 57 pixels that
        // absorbs extra height.
        GroupLayout panelLogoLayout = new GroupLayout(panelLogo);
        panelLogo.setLayout(panelLogoLayout);
        panelLogoLayout.setHorizontalGroup(
                panelLogoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelLogoLayout.createSequentialGroup()
                        .addGroup(panelLogoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(panelLgoButtons, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(panelImagem, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelLogoLayout.setVerticalGroup(
                panelLogoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelLogoLayout.createSequentialGroup()
                        .addComponent(panelImagem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 57, Short.MAX_VALUE)
                        .addComponent(panelLgoButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The minimum size keeps the data panel from being squeezed below 285 by 271 pixels when
        // the dialog shrinks.
        panelDados.setMinimumSize(new Dimension(285, 271));

        labelHorario.setText("Horário:");

        // Starts the meeting time at "00:00" so the field always shows a value in its expected
        // shape.
        formattedTextFieldHorario.setText("00:00");

        labelDiaSemana.setText("Dia da semana:");

        // The leader name is read-only. It changes only through the Buscar button or setRede, and
        // both also set codPessoa, which is what salvar actually stores.
        textFieldLider.setEditable(false);

        buttonBuscarLider.setText("Buscar");
        buttonBuscarLider.setPreferredSize(new Dimension(110, 23));
        buttonBuscarLider.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBuscarLiderActionPerformed(evt);
            }
        });

        labelLider.setText("Líder:");

        labelEndereco.setText("Endereço:");

        labelVila.setText("Vila:");

        // Routes the city's item events to the handler that re-parameterises the Bairro combo.
        comboBoxCidade.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelNome.setText("Nome:");

        // Routes the Bairro combo's item events to the handler that re-parameterises the Vila
        // combo.
        comboBoxBairro.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        labelDataCriacao.setText("Data de criação:");

        comboBoxLogradouro.setPreferredSize(new Dimension(50, 20));

        // The number starts as "0", so an address without a number still carries a numeric value.
        formattedTextFieldNumero.setText("0");
        formattedTextFieldNumero.setPreferredSize(new Dimension(50, 20));

        labelComplemento.setText("Complemento:");

        labelBairro.setText("Bairro:");

        labelCidade.setText("Cidade:");

        labelNumero.setText("Número:");

        labelCEP.setText("CEP:");

        try {
            // The mask "##.###-###" takes eight digits, so typing 12345678 displays 12.345-678.
            // The MaskFormatter constructor throws ParseException only when it rejects the mask
            // text itself.
            formattedTextFieldCEP.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##.###-###")));
        } catch (ParseException ex) {
            // If the mask were rejected, the field would keep working as an unmasked text field.
            ex.printStackTrace();
        }

        buttonBuscarCEP.setText("Buscar");
        buttonBuscarCEP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBuscarCEPActionPerformed(evt);
            }
        });

        labelReferencia.setText("Referência:");

        labelEmail.setText("E-mail:");

        labelLatLong.setText("LatLong:");

        // The LatLong field is read-only; only getLatLong and setRede write to it.
        textFieldLatLong.setEditable(false);

        buttonBuscarLatLong.setText("Buscar");
        buttonBuscarLatLong.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBuscarLatLongActionPerformed(evt);
            }
        });

        // A single space rather than empty text keeps a line's height reserved for the instruction
        // that buscarLatLong writes here later.
        labelSelecioneReferencia.setText(" ");

        // The data panel runs top to bottom: nome, líder, dia and horário, CEP with data de
        // criação, endereço, número with complemento, cidade with bairro, vila, referência,
        // e-mail, latlong, and then the instruction label.
        GroupLayout panelDadosLayout = new GroupLayout(panelDados);
        panelDados.setLayout(panelDadosLayout);
        panelDadosLayout.setHorizontalGroup(
                panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelDadosLayout.createSequentialGroup()
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(panelDadosLayout.createSequentialGroup()
                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(labelLider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(labelNome))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup()
                                                        .addComponent(textFieldLider, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(buttonBuscarLider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(textFieldNome, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)))
                                .addGroup(panelDadosLayout.createSequentialGroup()
                                        .addComponent(labelDiaSemana)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(comboBoxDiaSemana, 0, 195, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(labelHorario, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(formattedTextFieldHorario, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE))
                                .addComponent(labelSelecioneReferencia, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
                                .addGroup(panelDadosLayout.createSequentialGroup()
                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(labelLatLong, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(labelCEP, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                                                .addComponent(labelReferencia, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(labelVila, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                                                .addComponent(labelEndereco, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                                                .addComponent(labelNumero, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                                                .addComponent(labelCidade, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                                                .addComponent(labelEmail, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(GroupLayout.Alignment.TRAILING, panelDadosLayout.createSequentialGroup()
                                                        .addComponent(textFieldLatLong, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(buttonBuscarLatLong))
                                                .addGroup(panelDadosLayout.createSequentialGroup()
                                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                .addComponent(comboBoxVila, GroupLayout.Alignment.LEADING, 0, 170, Short.MAX_VALUE)
                                                                .addComponent(comboBoxCidade, GroupLayout.Alignment.LEADING, 0, 170, Short.MAX_VALUE))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(labelBairro, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(8, 8, 8)
                                                        .addComponent(comboBoxBairro, 0, 206, Short.MAX_VALUE))
                                                .addComponent(textFieldReferencia, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
                                                .addGroup(panelDadosLayout.createSequentialGroup()
                                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                .addComponent(comboBoxLogradouro, GroupLayout.Alignment.LEADING, 0, 113, Short.MAX_VALUE)
                                                                .addComponent(formattedTextFieldNumero, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                                                                .addComponent(formattedTextFieldCEP, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE))
                                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(panelDadosLayout.createSequentialGroup()
                                                                        .addGap(10, 10, 10)
                                                                        .addComponent(labelComplemento)
                                                                        .addGap(8, 8, 8)
                                                                        .addComponent(textFieldComplemento, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
                                                                .addGroup(panelDadosLayout.createSequentialGroup()
                                                                        .addGap(9, 9, 9)
                                                                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addGroup(panelDadosLayout.createSequentialGroup()
                                                                                        .addComponent(buttonBuscarCEP)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(labelDataCriacao)
                                                                                        .addGap(13, 13, 13)
                                                                                        .addComponent(formattedTextFieldDataCriacao, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE))
                                                                                .addComponent(textFieldEndereco, GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)))))
                                                .addComponent(textFieldEmail, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE))))
                        .addContainerGap())
        );
        panelDadosLayout.setVerticalGroup(
                panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelDadosLayout.createSequentialGroup()
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelNome)
                                .addComponent(textFieldNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(buttonBuscarLider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(textFieldLider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(labelLider))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelDiaSemana)
                                .addComponent(comboBoxDiaSemana, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(formattedTextFieldHorario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(labelHorario))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(labelCEP)
                                .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(formattedTextFieldCEP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(formattedTextFieldDataCriacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttonBuscarCEP)
                                        .addComponent(labelDataCriacao)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelEndereco)
                                .addComponent(textFieldEndereco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxLogradouro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelNumero)
                                .addComponent(formattedTextFieldNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(labelComplemento)
                                .addComponent(textFieldComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelCidade)
                                .addComponent(comboBoxCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxBairro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(labelBairro))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelVila)
                                .addComponent(comboBoxVila, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelReferencia)
                                .addComponent(textFieldReferencia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(textFieldEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(labelEmail))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDadosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelLatLong)
                                .addComponent(buttonBuscarLatLong)
                                .addComponent(textFieldLatLong, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labelSelecioneReferencia)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Centres the Salvar and Cancelar buttons with 15 pixels between them and no vertical gap.
        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 0));

        // Style 1 is Font.BOLD, which makes Salvar the visually emphasised button.
        buttonOK.setFont(new Font("Tahoma", 1, 11));
        buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("Salvar");
        buttonOK.setPreferredSize(new Dimension(110, 23));
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new Dimension(110, 23));
        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        // The data panel sits on the left with the buttons below it; the logo panel, fixed at 216
        // pixels wide, sits on the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(panelDados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelLogo, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(panelLogo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(panelDados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(23, 23, 23))
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 748 by 403 dialog on the screen. On a 1366 by 768 screen, x = (1366 - 748) / 2
        // = 309 and y = (768 - 403) / 2 = 182.
        setBounds((screenSize.width-748)/2, (screenSize.height-403)/2, 748, 403);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Salvar delegates to okAction, which validates before anything is written.
     */
    private void buttonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        okAction();
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCancelarActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    /**
     * The CEP button delegates to buscaDadosCep, which fills the street type, street, city and
     * Bairro.
     */
    private void buttonBuscarCEPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonBuscarCEPActionPerformed
        buscaDadosCep();
    }//GEN-LAST:event_buttonBuscarCEPActionPerformed

    /**
     * Runs for every change of the city selection, including the setSelectedItem call made by
     * buscaDadosCep whenever inserting is false.
     */
    private void comboBoxCidadeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_comboBoxCidadeItemStateChanged
        // Only ItemEvent.SELECTED counts, so deselection events are ignored. The inserting flag
        // suppresses the cascade while selections are being changed programmatically.
        if ((evt.getStateChange() == ItemEvent.SELECTED) && (!inserting)){
            updateBairros();
        }
    }//GEN-LAST:event_comboBoxCidadeItemStateChanged

    /**
     * Uses the same guard as the city handler: a newly selected Bairro re-parameterises the Vila
     * combo unless selections are being changed by code.
     */
    private void comboBoxBairroItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_comboBoxBairroItemStateChanged
        if ((evt.getStateChange() == ItemEvent.SELECTED) && (!inserting)){
            updateVilas();
        }
    }//GEN-LAST:event_comboBoxBairroItemStateChanged

    private void buttonBuscarLiderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonBuscarLiderActionPerformed
        // The chosen person's code and name are only stored when a person was returned, so a
        // cancelled search keeps the previous leader.
        Integer codEscolhido = CadastroPessoa.getMembro((Frame)getOwner());

        if (codEscolhido != null) {
            codPessoa = codEscolhido;
            // Reads the name with an HQL query on the Pessoa entity built from the chosen code;
            // setRede reads the same name with SQL on filadelfia.pessoa.
            textFieldLider.setText((String)DBSession.getOne("select nome from Pessoa where codPessoa=" + codPessoa));
        }
    }//GEN-LAST:event_buttonBuscarLiderActionPerformed

    private void buttonBuscarImagemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonBuscarImagemActionPerformed
        buscarImagem();
    }//GEN-LAST:event_buttonBuscarImagemActionPerformed

    /**
     * An empty preview makes salvar store null for both imagem and miniatura.
     */
    private void buttonRemoverActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        ((ImagePanel)panelImagem).setImage(null);
    }//GEN-LAST:event_buttonRemoverActionPerformed

    private void buttonBuscarLatLongActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonBuscarLatLongActionPerformed
        buscarLatLong();
    }//GEN-LAST:event_buttonBuscarLatLongActionPerformed

    /**
     * Runs on every focus gain, but getLatLong does nothing unless codAcesso marks a lookup as
     * pending.
     */
    private void formWindowGainedFocus(WindowEvent evt) {//GEN-FIRST:event_formWindowGainedFocus
        getLatLong();
    }//GEN-LAST:event_formWindowGainedFocus

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Runs only for a close through the window frame. OK and Cancel hide the dialog with
        // setVisible(false) and never reach this statement.
        DBSession.executeSql("delete from icp.maps where cod_acesso='" + codAcesso + "'");
    }//GEN-LAST:event_formWindowClosing

    // VARIABLES - DO NOT MODIFY
    private JButton buttonBuscarCEP;
    private JButton buttonBuscarImagem;
    private JButton buttonBuscarLatLong;
    private JButton buttonBuscarLider;
    protected JButton buttonCancelar;
    protected JButton buttonOK;
    private JButton buttonRemover;
    /**
     * The combo fields are typed JComboBox but hold QuasariaHQLComboBox instances, so every
     * key-based call casts them first.
     */
    private JComboBox comboBoxBairro;
    private JComboBox comboBoxCidade;
    private JComboBox comboBoxDiaSemana;
    private JComboBox comboBoxLogradouro;
    private JComboBox comboBoxVila;
    /**
     * The committed value of the CEP field is what verificaDados checks for null and what salvar
     * stores as a String.
     */
    private JFormattedTextField formattedTextFieldCEP;
    private JFormattedTextField formattedTextFieldDataCriacao;
    /**
     * salvar stores this field's value as the Rede hora, cast to Date.
     */
    private JFormattedTextField formattedTextFieldHorario;
    private JFormattedTextField formattedTextFieldNumero;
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
    private JLabel labelReferencia;
    /**
     * Shows the instruction while a map lookup is pending; getLatLong blanks it once an answer
     * arrives.
     */
    private JLabel labelSelecioneReferencia;
    private JLabel labelVila;
    private JPanel panelButtons;
    private JPanel panelDados;
    private JPanel panelImagem;
    private JPanel panelLgoButtons;
    private JPanel panelLogo;
    private JTextField textFieldComplemento;
    private JTextField textFieldEmail;
    private JTextField textFieldEndereco;
    private JTextField textFieldLatLong;
    private JTextField textFieldLider;
    private JTextField textFieldNome;
    private JTextField textFieldReferencia;
    // End of variables declaration//GEN-END:variables
    
    public boolean     getModalResult(){ return modalResult; }
    
    /**
     * Raises inserting while clearing the three selections, so that clearing the city cannot run
     * updateBairros.
     */
    public void setup() {
        inserting = true;
        
        // Limpa Logradouro, Cidade e Dia semana.
        comboBoxLogradouro.setSelectedItem(null);
        comboBoxCidade.setSelectedItem(null);
        comboBoxDiaSemana.setSelectedItem(null);
        
        // The flag has to be lowered again, otherwise every later user selection in Cidade or
        // Bairro would skip its cascade.
        inserting = false;
    }
    
    /**
     * The order matters here. salvar runs only after every check passes, and modalResult is set
     * before the dialog hides, so the unblocked caller already sees true.
     */
    private void        okAction()
    {
        if (verificaDados()) {
            salvar();
            modalResult = true;
            setVisible(false);
        }
    }
    
    /**
     * Cancel only hides the dialog: modalResult stays false and nothing is written.
     */
    private void cancelAction()        { setVisible(false); }
    
    /**
     * Looks up the typed CEP and copies the street type, street, city and Bairro from the result
     * into the form; the address number, complemento and vila are left to the user.
     */
    private void buscaDadosCep()
    {
        // No lookup is made when the field holds no digit.
        if (formattedTextFieldCEP.getText().replaceAll("[^0-9]", "").isEmpty())
            return;
        
        // The full masked text, literals included, is passed to searchCep.
        WebServiceCepKingHost webServiceCep = WebServiceCepKingHost.searchCep(formattedTextFieldCEP.getText());
        
        // When the CEP is not found, an error is shown and every address field keeps its previous
        // content.
        if (webServiceCep.isCepNotFound()) {
            JOptionPane.showMessageDialog(getParent(), "CEP não encontrado.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Seta dados encontrados nos comboboxes.
        comboBoxLogradouro.setSelectedItem(webServiceCep.getLogradouroType());
        // The street name goes into free text, while its type is chosen in the Logradouro combo
        // above.
        textFieldEndereco.setText(webServiceCep.getLogradouro());
        
        // The city must be set before the Bairro. Changing the city fires
        // comboBoxCidadeItemStateChanged, whose updateBairros clears the Bairro selection, so the
        // reverse order would lose the Bairro.
        comboBoxCidade.setSelectedItem(webServiceCep.getCidade());
        // Vila is not set here. Selecting the Bairro runs updateVilas, which resets Vila, so
        // verificaDados then asks the user to pick one.
        comboBoxBairro.setSelectedItem(webServiceCep.getBairro());
    }
    
    /**
     * Copies the selected city's key into the $cod_cidade$ placeholder of the Bairro query and
     * clears the Bairro selection, so a Bairro from the previous city cannot stay selected.
     * inserting is not raised here, and the Bairro handler acts only on SELECTED events.
     */
    private void  updateBairros()
    {
        ((QuasariaHQLComboBox)comboBoxBairro).setParameter("$cod_cidade$", ((QuasariaHQLComboBox)comboBoxCidade).getSelectedItemKey());
        comboBoxBairro.setSelectedItem(null);
    }
    
    /**
     * Copies the selected Bairro's key into the $cod_bairro$ placeholder of the Vila query and
     * clears the Vila selection, keeping inserting raised while it does so.
     */
    private void updateVilas()
    {
        inserting = true;
        
        ((QuasariaHQLComboBox)comboBoxVila).setParameter("$cod_bairro$", ((QuasariaHQLComboBox)comboBoxBairro).getSelectedItemKey());
        comboBoxVila.setSelectedItem(null);
        
        inserting = false;
    }
    
    /**
     * Checks the form in a fixed order and stops at the first failure, showing one error per
     * attempt. For example, if a name is filled but no leader is chosen, only the leader message
     * appears and the later fields are not examined.
     */
    private boolean     verificaDados()
    {
        if (textFieldNome.getText().isEmpty()){
            JOptionPane.showMessageDialog(getParent(), "Digite o nome da rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The leader is checked through its read-only name text, which is only ever filled
        // together with codPessoa.
        if (textFieldLider.getText().isEmpty()){
            JOptionPane.showMessageDialog(getParent(), "Selecione o líder da rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // getSelectedIndex returns -1 when nothing is selected, which is the state setup leaves
        // this combo in.
        if (comboBoxDiaSemana.getSelectedIndex() < 0 ){
            JOptionPane.showMessageDialog(getParent(), "Selecione o dia da semana das reuniões da rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // getValue stays null until a date has been committed to the field, so text that was typed
        // but not committed does not count.
        if (formattedTextFieldDataCriacao.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a data de criação da rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // These four address parts are checked together because buscaDadosCep fills them together,
        // which is why the message sends the user to the CEP search.
        if ((comboBoxLogradouro.getSelectedIndex() < 0)                 ||
                 (textFieldEndereco.getText().isEmpty())                ||
                  (comboBoxCidade.getSelectedIndex() < 0)               ||
                   (comboBoxBairro.getSelectedIndex() < 0))
        {
            JOptionPane.showMessageDialog(getParent(), "Busque o endereço de reuniões da rede pelo CEP.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

         // Vila is checked separately because the CEP lookup never fills it, and it must be chosen
         // after the Bairro.
         if (comboBoxVila.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Selecione a vila do endereço da rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The CEP is checked last, so a complete address with an uncommitted CEP still fails here.
        if (formattedTextFieldCEP.getValue() == null) {
             JOptionPane.showMessageDialog(getParent(), "Digite o CEP do endereço das reuniões da rede.", "Erro", JOptionPane.ERROR_MESSAGE);
             return false;
        }

        // Reached only when all seven checks pass.
        return true;
    }
    
    /**
     * Holds the logo as a BufferedImage and paints it centred on the point 100,100, which matches
     * the 200-pixel preview area laid out in initComponents.
     */
    class ImagePanel extends JPanel{
        private static final long serialVersionUID = 1L;
        /**
         * Public and returned by getImage; salvar reads it to decide whether to store an image at
         * all.
         */
        public  BufferedImage   image = null;

        /**
         * The null layout reflects that this panel has no child components, only its own painting.
         */
        public ImagePanel(){ setLayout(null); }

        /**
         * A null argument clears the logo and repaints. Any other image is replaced by the result
         * of resizeProportional with a 200 by 200 bound before it is kept.
         */
        public void     setImage(BufferedImage img)
        {
            if (img == null) {
                image = null;
                repaint();
                return;
            } else
                image = ImageManipulation.resizeProportional(img, 200, 200);

            // If resizeProportional yields null, the panel becomes opaque white; otherwise it is
            // made non-opaque so only the drawn image covers the parent.
            if (image == null){
                setOpaque(true);
                setBackground(Color.white);
            } else
                setOpaque(false);
            
            repaint();
        }
        
        public BufferedImage    getImage(){ return image; }

        /**
         * Centres the image on 100,100. A 200 by 120 image is drawn at x = 100 - 200/2 = 0 and y =
         * 100 - 120/2 = 40; with no image, the whole area is cleared.
         */
        public void     paintComponent(Graphics g)
        {
            super.paintComponents(g);
            if (image != null)
                g.drawImage(image, 100 - image.getWidth() / 2, 100 - image.getHeight() / 2, image.getWidth(),
                                image.getHeight(), this);
            else
                g.clearRect(0, 0, getWidth(), getHeight());
        }
    }
    
    /**
     * Raised by setup and updateVilas while they change selections in code; both item handlers
     * skip their cascade while it is true.
     */
    private boolean     inserting = false;
    /**
     * True only after okAction has validated and saved, which is what getModalResult reports to
     * the caller.
     */
    private boolean     modalResult;
    /**
     * The leader code that salvar writes to the entity; the Buscar Líder handler and setRede are
     * what set it.
     */
    private Integer     codPessoa;
    /**
     * Null means salvar creates a new Rede; setRede stores a non-null code so salvar updates the
     * stored record instead.
     */
    private Integer     codRede;
    /**
     * Key of the pending map lookup. buscarLatLong creates it, getLatLong uses it to find the
     * answer row and clears it once that row is read, and the close handler deletes by it.
     */
    private String      codAcesso;
    
    /**
     * Fills either a fresh Rede or the stored one with every form value, saves it, and then
     * rewrites its creation history row.
     */
    private void salvar()
    {        
        Rede    rede = null;
        
        // A null codRede, as left by the constructor or by setRede(null), leads to a new entity;
        // otherwise the stored entity is loaded and overwritten.
        if (codRede == null)
            rede = new Rede();
        else
           rede = ((Rede)DBSession.getOne("from Rede where codCelula=" + codRede));

        rede.setNome(textFieldNome.getText());
        rede.setCodLider(codPessoa);
        rede.setDataCriacao((Date)formattedTextFieldDataCriacao.getValue());
        rede.setHora((Date)formattedTextFieldHorario.getValue());
        rede.setCodDiaSemana((Integer)((QuasariaHQLComboBox)comboBoxDiaSemana).getSelectedItemKey());
        rede.setCodLogradouro((Integer)((QuasariaHQLComboBox)comboBoxLogradouro).getSelectedItemKey());
        rede.setEndereco(textFieldEndereco.getText());
        // The number field's value is cast to Integer, so the field's formatter decides the type
        // that reaches the entity.
        rede.setNumero((Integer)formattedTextFieldNumero.getValue());
        rede.setComplemento(textFieldComplemento.getText());
        rede.setCodVila((Integer)((QuasariaHQLComboBox)comboBoxVila).getSelectedItemKey());
        rede.setReferencia(textFieldReferencia.getText());
        rede.setCep((String)formattedTextFieldCEP.getValue());
        
        // An empty LatLong is stored as null rather than as an empty string.
        if (!textFieldLatLong.getText().isEmpty())
            rede.setLatlong(textFieldLatLong.getText());
        else
            rede.setLatlong(null);
        
        // Without a logo, both the image and its thumbnail are set to null, which removes any
        // previously stored logo.
        if (((ImagePanel)panelImagem).getImage() == null) {
            rede.setImagem(null);
            rede.setMiniatura(null);
        }
        else
        {
            // The stored image is the panel's copy, already bounded by setImage to 200 by 200; the
            // thumbnail comes from a second resizeProportional call on that copy with a 16 by 16
            // bound.
            rede.setImagem(ImageManipulation.imageToByte(((ImagePanel)panelImagem).getImage()));
            rede.setMiniatura(ImageManipulation.imageToByte(ImageManipulation.resizeProportional(((ImagePanel)panelImagem).getImage(), 16, 16)));
        }
        
        rede.setEmail(textFieldEmail.getText());
        
        // The entity is saved before the history statements run, and those statements read
        // getCodCelula from the saved entity.
        DBSession.save(rede);
        
        String sql = "";
        
        // The old creation entry is deleted first, so saving the same record again leaves a single
        // 'Criação' row. Both statements are sent as one string separated by ";\n".
        sql += "delete from icp.celula_historico where cod_celula=" + rede.getCodCelula() + " and motivo like 'Criação';\n";
        // The new row holds the code, the creation date formatted as yyyy-MM-dd HH:mm, the value
        // true and the reason 'Criação', in the column order of icp.celula_historico.
        sql += "insert into icp.celula_historico values (" + rede.getCodCelula() + ", '" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(rede.getDataCriacao()) + "', true, 'Criação');";
        DBSession.executeSql(sql);
    }
    
    /**
     * Lets the user pick a PNG file and puts it in the preview; a cancelled chooser changes
     * nothing, and an unreadable file shows an error while the current logo stays.
     */
    private void buscarImagem()
    {
        JFileChooser                fc = new JFileChooser();
        // The extension filter only narrows what the chooser lists; the file is not checked again
        // before it is read.
        FileNameExtensionFilter     filter = new FileNameExtensionFilter("Imagem PNG (*.png)", "png");
        BufferedImage               image = null;
        // The starting value is overwritten by showOpenDialog before it is tested.
        int                         returnVal = JFileChooser.APPROVE_OPTION;

        fc.setFileFilter(filter);
        fc.setDialogTitle("Abrir Imagem");

        returnVal = fc.showOpenDialog((java.awt.Frame)getOwner());

        if (returnVal == JFileChooser.APPROVE_OPTION){
            // The selected file is rebuilt from its parent directory and name before it is read.
            String  dir = fc.getSelectedFile().getParent();
            String  name = fc.getSelectedFile().getName();
            try {
                // If the read fails the error is printed and image stays null, and the current logo
                // is kept. ImageIO.read also returns null for content it cannot decode.
                image = ImageIO.read(new File(dir, name));
            } catch (Exception e) {
                System.out.println("FormCadastroRede.buscarImagem(): " + e);
            }
            if (image != null) {
                ((ImagePanel)panelImagem).setImage(image);
            } else {
                JOptionPane.showMessageDialog(getParent(), "Não foi possível abrir a imagem selecionada.", "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Call after construction and before showing the dialog. With null, it only clears codRede so
     * salvar creates a record; otherwise it loads the record and copies each column into its
     * field.
     */
    public void    setRede(Integer codRede)
    {
        this.codRede = codRede;
        
        if (codRede != null)
        {
           Rede rede = ((Rede)DBSession.getOne("from Rede where codCelula=" + codRede));
           
            textFieldNome.setText(rede.getNome());
            codPessoa = rede.getCodLider();
            // The leader name is read from filadelfia.pessoa with the stored leader code and shown
            // in the read-only field.
            textFieldLider.setText((String)DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa=" + codPessoa));
            ((QuasariaHQLComboBox)comboBoxDiaSemana).setSelectedItemKey(rede.getCodDiaSemana());
            formattedTextFieldHorario.setValue(rede.getHora());
            formattedTextFieldDataCriacao.setValue(rede.getDataCriacao());
            ((QuasariaHQLComboBox)comboBoxLogradouro).setSelectedItemKey(rede.getCodLogradouro());
            textFieldEndereco.setText(rede.getEndereco());
            formattedTextFieldNumero.setValue(rede.getNumero());
            textFieldComplemento.setText(rede.getComplemento());  
            // Only the vila code is stored on the Rede, so this join walks from vila to bairro to
            // cidade to recover the two parent keys: dados[0] is cod_bairro and dados[1] is
            // cod_cidade. Keys are then set parent first, city, Bairro and then Vila, following
            // the query placeholders.
            Object[]    dados = (Object[])DBSession.sqlGetOne("select b.cod_bairro, c.cod_cidade from icp.vila v join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) where v.cod_vila=" + rede.getCodVila());
            ((QuasariaHQLComboBox)comboBoxCidade).setSelectedItemKey(dados[1]);
            ((QuasariaHQLComboBox)comboBoxBairro).setSelectedItemKey(dados[0]);
            ((QuasariaHQLComboBox)comboBoxVila).setSelectedItemKey(rede.getCodVila());
            // The CEP is set as the field's value rather than as text, so verificaDados sees it as
            // committed.
            formattedTextFieldCEP.setValue(rede.getCep());
            textFieldReferencia.setText(rede.getReferencia());
            // The logo is set only when bytes are stored, so a record without one keeps the blank
            // preview.
            if (rede.getImagem() != null)
                ((ImagePanel)panelImagem).setImage(ImageManipulation.byteToImage(rede.getImagem()));
            textFieldEmail.setText(rede.getEmail());
            // A stored null latlong leaves the field empty, which salvar turns back into null.
            textFieldLatLong.setText(rede.getLatlong());
        }
    }
    
    /**
     * Starts a coordinate lookup for the current address and leaves the dialog waiting until
     * getLatLong reads the answer.
     */
    private void buscarLatLong()
    {
        // The key joins the current time in milliseconds and the user's person code as text; for
        // example, 1000 ms and code 7 give "10007".
        codAcesso = "" + System.currentTimeMillis() + Acesso.getUsuario().getUsuarioPK().getCodPessoa();
        labelSelecioneReferencia.setText("Selecione a referência geográfica no navegador e retorne para esta tela.");
        // The button stays disabled until getLatLong finds the answer row, so only one lookup is
        // pending at a time.
        buttonBuscarLatLong.setEnabled(false);
        // The address text is the street type, the street, the number and the city, the last three
        // separated by ", ", each taken from the selected item or value as a string.
        GMaps.getLatLong(codAcesso, comboBoxLogradouro.getSelectedItem() + " "
                                               + textFieldEndereco.getText() + ", "
                                               + formattedTextFieldNumero.getValue() + ", "
                                               + comboBoxCidade.getSelectedItem());
    }
    
    /**
     * Polls icp.maps for the answer to the pending lookup. Once an answer is found, it restores
     * the label and button, deletes the row, clears codAcesso and fills the field.
     */
    private void getLatLong()
    {
        // With no lookup pending, focus events cause no database query.
        if (codAcesso != null) {
            String latlong = (String)DBSession.sqlGetOne("select latlong from icp.maps where cod_acesso='" + codAcesso + "'");
            
            // A null result means no answer has been written yet; the dialog keeps waiting, and
            // the next focus gain tries again.
            if (latlong != null) {
                labelSelecioneReferencia.setText("");
                buttonBuscarLatLong.setEnabled(true);
                
                // The row is deleted once it has been read, so the same answer is never consumed
                // twice.
                DBSession.executeSql("delete from icp.maps where cod_acesso='" + codAcesso + "'");
                
                // Clearing codAcesso makes later focus events skip the query.
                codAcesso = null;
                
                // The literal "cancelado" marks an abandoned lookup; it empties the field instead
                // of storing that word as coordinates.
                if (!latlong.equals("cancelado"))
                    textFieldLatLong.setText(latlong);                
                else
                    textFieldLatLong.setText("");                
            }
        }
    }
}
