/*
 * Provides a modal Swing dialog for creating or editing a célula record: its leader, parent
 * célula, meeting day and time, creation date, address and geographic reference. A caller uses
 * setCelula to load an existing record or leave the form empty for a new one, shows the dialog,
 * and afterwards reads getModalResult, which is true only when okAction validated and saved the
 * form. Address fields cascade: choosing a cidade resets the bairro list, and choosing a bairro
 * resets the vila list; the inserting flag mutes these listeners during programmatic resets. The
 * lat/long lookup is a round trip: buscarLatLong writes a request key to codAcesso and opens the
 * map, then each time the window regains focus getLatLong checks icp.maps for that key and fills
 * the field.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaNumberField;
import com.quasaria.formattedtextfield.QuasariaTimeField;

import controles.CadastroPessoa;
import controles.GMaps;

import entidades.Celula;
import entidades.DBSession;
import entidades.Pessoa;

import icp.Acesso;
import icp.QuasariaHQLComboBox;
import icp.WebServiceCepKingHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class FormCadastroCelula extends javax.swing.JDialog {

    /**
     * Starts false and becomes true only in okAction after a successful save, so Cancel, the
     * window close button, or a failed validation all leave it false for the caller.
     */
    private boolean modalResult;
    /**
     * While true, the cidade, bairro and célula mãe item listeners do nothing, so programmatic
     * selection changes do not cascade into reloading dependent lists.
     */
    private boolean inserting;
    /**
     * codCelula is null for a new record, which makes salvar create a new Celula instead of
     * loading one; codPessoa is the chosen leader's id, set by buscaLider or setCelula and written
     * to the record in salvar.
     */
    private Integer codCelula, codPessoa;
    /**
     * Key of the pending map request in icp.maps; null means no request is open, which stops
     * getLatLong from querying on every focus change.
     */
    private String codAcesso;

    /**
     * The dialog is modal, so a caller's setVisible(true) blocks until okAction or cancelAction
     * hides it; the caller can then read getModalResult.
     */
    public FormCadastroCelula(java.awt.Frame parent) {
        super(parent, true);
        initComponents();

        // setup must run after initComponents, because it clears selections on combo boxes that
        // initComponents creates.
        this.setup();
        this.modalResult = false;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds and lays out every control, wires each event to one of the handler methods below,
        // and sizes and centres the dialog.
        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        labelLider = new javax.swing.JLabel();
        textFieldLider = new javax.swing.JTextField();
        buttonBuscarLider = new javax.swing.JButton();
        labelDiaSemana = new javax.swing.JLabel();
        // The day combo loads key and name pairs from the given query; salvar and setCelula use
        // the key (codDiaSemana) rather than the displayed name.
        comboBoxDiaSemana = new QuasariaHQLComboBox("select cod_dia_semana, nome from filadelfia.dia_semana order by cod_dia_semana", "DiaSemana", "codDiaSemana");
        labelHorario = new javax.swing.JLabel();
        formattedTextFieldHorario = new QuasariaTimeField(':');
        labelEndereco = new javax.swing.JLabel();
        textFieldEndereco = new javax.swing.JTextField();
        labelNumero = new javax.swing.JLabel();
        formattedTextFieldNumero = new QuasariaNumberField();
        labelComplemento = new javax.swing.JLabel();
        textFieldComplemento = new javax.swing.JTextField();
        labelBairro = new javax.swing.JLabel();
        // The bairro query depends on the $cod_cidade$ placeholder, which starts as null;
        // updateBairros fills it from the selected cidade.
        comboBoxBairro = new QuasariaHQLComboBox("select cod_bairro, nome from filadelfia.bairro where cod_cidade=$cod_cidade$ order by raw_text(nome)", new Object[][]{{"$cod_cidade$",null}}, "Bairro", "codBairro");
        labelDataCriacao = new javax.swing.JLabel();
        formattedTextFieldDataCriacao = new QuasariaDateField('/');
        // Only the logradouro type (its key is codLogradouro) is chosen here; the street name
        // itself goes in textFieldEndereco.
        comboBoxLogradouro = new QuasariaHQLComboBox("select cod_logradouro, nome from icp.logradouro order by raw_text(nome)", "Logradouro", "codLogradouro");
        labelCidade = new javax.swing.JLabel();
        // Cities come only from rows whose uf is 'PR', so a CEP lookup that returns a city in
        // another state will not match any entry in this list.
        comboBoxCidade = new QuasariaHQLComboBox("select cod_cidade, nome from filadelfia.cidade where uf='PR' order by raw_text(nome)", "Cidade", "codCidade");
        labelVila = new javax.swing.JLabel();
        // The vila query depends on $cod_bairro$, which starts as null; updateVilas fills it from
        // the selected bairro.
        comboBoxVila = new QuasariaHQLComboBox("select cod_vila, nome from icp.vila where cod_bairro=$cod_bairro$ order by raw_text(nome)", new Object[][]{{"$cod_bairro$",null}}, "Vila", "codVila");
        labelCEP = new javax.swing.JLabel();
        formattedTextFieldCEP = new javax.swing.JFormattedTextField();
        buttonBuscarCEP = new javax.swing.JButton();
        textFieldReferencia = new javax.swing.JTextField();
        labelReferencia = new javax.swing.JLabel();
        textFieldRede = new javax.swing.JTextField();
        textFieldNacao = new javax.swing.JTextField();
        labelRede1 = new javax.swing.JLabel();
        // The parent célula list holds cells led by either the chosen leader ($cod_lider$) or that
        // leader's own leader ($cod_discipulador$); buscaLider and setCelula set both
        // placeholders.
        comboBoxCelulaMae = new QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c where c.cod_lider=$cod_lider$ or c.cod_lider=$cod_discipulador$ order by raw_text(c.nome)", new Object[][]{{"$cod_lider$",null},{"$cod_discipulador$",null}}, "Celula", "codCelula");
        labelLatLong = new javax.swing.JLabel();
        textFieldLatLong = new javax.swing.JTextField();
        buttonBuscarLatLong = new javax.swing.JButton();
        labelSelecioneReferencia = new javax.swing.JLabel();

        // DISPOSE_ON_CLOSE combined with the windowClosing handler below means closing with the
        // title-bar button deletes any pending map request and leaves modalResult false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro da Célula");
        setResizable(false);
        // Focus returns to this window when the user comes back from the browser map, and that is
        // when getLatLong checks whether a location has been stored.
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

        labelNome.setText("Nome:");

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
        buttonOK.setText("Salvar");
        buttonOK.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        labelRede.setText("Rede:");

        labelNacao.setText("Nação:");

        labelLider.setText("Líder:");

        textFieldLider.setEditable(false);

        buttonBuscarLider.setText("Buscar");
        buttonBuscarLider.setPreferredSize(new java.awt.Dimension(75, 23));
        buttonBuscarLider.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarLiderActionPerformed(evt);
            }
        });

        labelDiaSemana.setText("Dia da semana:");

        labelHorario.setText("Horário:");

        // The time field starts at "00:00" and the number field at "0", so both always hold a
        // parseable value even when the user never edits them.
        formattedTextFieldHorario.setText("00:00");

        labelEndereco.setText("Endereço:");

        labelNumero.setText("Número:");

        formattedTextFieldNumero.setText("0");

        labelComplemento.setText("Complemento:");

        labelBairro.setText("Bairro:");

        comboBoxBairro.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxBairroItemStateChanged(evt);
            }
        });

        labelDataCriacao.setText("Data de criação da célula:");

        labelCidade.setText("Cidade:");

        comboBoxCidade.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCidadeItemStateChanged(evt);
            }
        });

        labelVila.setText("Vila:");

        labelCEP.setText("CEP:");

        // MaskFormatter throws ParseException only for a bad mask pattern; with the fixed
        // "##.###-###" pattern the catch only logs.
        try {
            // With the mask's default space placeholder, an untouched CEP field reads "  .   -
            // ": two spaces, dot, three spaces, dash, three spaces. verificaDados and buscaLider
            // compare against exactly this text.
            formattedTextFieldCEP.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##.###-###")));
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

        textFieldRede.setEditable(false);

        textFieldNacao.setEditable(false);

        // The HTML text lets the "Célula Mãe" label wrap onto two lines inside the narrow label
        // column.
        labelRede1.setText("<html>Celula<br/>Mãe:</html>");

        comboBoxCelulaMae.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxCelulaMaeItemStateChanged(evt);
            }
        });

        labelLatLong.setText("LatLong:");

        textFieldLatLong.setEditable(false);

        buttonBuscarLatLong.setText("Buscar");
        buttonBuscarLatLong.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarLatLongActionPerformed(evt);
            }
        });

        // A single space keeps this label's row height reserved in the layout, so the dialog does
        // not jump when buscarLatLong sets the instruction text.
        labelSelecioneReferencia.setText(" ");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelSelecioneReferencia, javax.swing.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(labelDiaSemana)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboBoxDiaSemana, 0, 226, Short.MAX_VALUE))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(labelDataCriacao)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(formattedTextFieldDataCriacao, javax.swing.GroupLayout.PREFERRED_SIZE, 77, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labelHorario)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldHorario, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelLider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelRede1)
                            .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelNacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(textFieldLider, javax.swing.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonBuscarLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(textFieldRede, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                            .addComponent(comboBoxCelulaMae, javax.swing.GroupLayout.Alignment.TRAILING, 0, 359, Short.MAX_VALUE)
                            .addComponent(textFieldNome, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                            .addComponent(textFieldNacao, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(labelLatLong, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelCEP, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelNumero, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                            .addComponent(labelVila, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                            .addComponent(labelReferencia, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelBairro, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                            .addComponent(labelCidade, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                            .addComponent(labelEndereco, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldReferencia, javax.swing.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                            .addComponent(comboBoxCidade, javax.swing.GroupLayout.Alignment.TRAILING, 0, 337, Short.MAX_VALUE)
                            .addComponent(comboBoxBairro, javax.swing.GroupLayout.Alignment.TRAILING, 0, 337, Short.MAX_VALUE)
                            .addComponent(comboBoxVila, javax.swing.GroupLayout.Alignment.TRAILING, 0, 337, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(formattedTextFieldCEP, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldNumero, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                                    .addComponent(comboBoxLogradouro, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 82, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(buttonBuscarCEP)
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(labelComplemento)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(textFieldComplemento, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
                                    .addComponent(textFieldEndereco, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(textFieldLatLong, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonBuscarLatLong)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelLider)
                    .addComponent(textFieldLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(comboBoxCelulaMae, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelRede1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(textFieldRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(textFieldNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDiaSemana)
                    .addComponent(comboBoxDiaSemana, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(formattedTextFieldHorario, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelHorario))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDataCriacao)
                    .addComponent(formattedTextFieldDataCriacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCEP)
                    .addComponent(formattedTextFieldCEP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarCEP))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEndereco)
                    .addComponent(textFieldEndereco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxLogradouro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNumero)
                    .addComponent(formattedTextFieldNumero, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldComplemento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelComplemento))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCidade)
                    .addComponent(comboBoxCidade, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelBairro)
                    .addComponent(comboBoxBairro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelVila)
                    .addComponent(comboBoxVila, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelReferencia)
                    .addComponent(textFieldReferencia, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelLatLong)
                    .addComponent(textFieldLatLong, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBuscarLatLong))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelSelecioneReferencia)
                .addGap(4, 4, 4)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(29, 29, 29))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 425x501 dialog on the screen. For a 1920x1080 screen, x = (1920-425)/2 =
        // 747 and y = (1080-501)/2 = 289, using integer division.
        setBounds((screenSize.width-425)/2, (screenSize.height-501)/2, 425, 501);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        this.okAction();
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelarActionPerformed
        this.cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    private void buttonBuscarCEPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarCEPActionPerformed
        this.buscaDadosCep();
    }//GEN-LAST:event_buttonBuscarCEPActionPerformed

    private void buttonBuscarLiderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarLiderActionPerformed
        this.buscaLider();
    }//GEN-LAST:event_buttonBuscarLiderActionPerformed

    /**
     * A selection change fires both DESELECTED and SELECTED events; acting only on SELECTED
     * reloads the bairros once per change, and the inserting check skips programmatic resets.
     */
    private void comboBoxCidadeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxCidadeItemStateChanged
        if(evt.getStateChange()==evt.SELECTED && !this.inserting) this.updateBairros();
    }//GEN-LAST:event_comboBoxCidadeItemStateChanged

    /**
     * Same pattern as the cidade listener, one level down: a new bairro resets the vila list.
     */
    private void comboBoxBairroItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxBairroItemStateChanged
        if(evt.getStateChange()==evt.SELECTED && !this.inserting) this.updateVilas();
    }//GEN-LAST:event_comboBoxBairroItemStateChanged

    /**
     * Picking a parent célula refreshes the read-only rede and nação fields from that célula.
     */
    private void comboBoxCelulaMaeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxCelulaMaeItemStateChanged
        if(evt.getStateChange()==evt.SELECTED && !this.inserting) this.buscaNacaoRede();
    }//GEN-LAST:event_comboBoxCelulaMaeItemStateChanged

    private void buttonBuscarLatLongActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarLatLongActionPerformed
        this.buscarLatLong();
    }//GEN-LAST:event_buttonBuscarLatLongActionPerformed

    /**
     * The window can regain focus for reasons other than a map request; getLatLong does nothing
     * unless codAcesso is set.
     */
    private void formWindowGainedFocus(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowGainedFocus
        this.getLatLong();
    }//GEN-LAST:event_formWindowGainedFocus

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Removes the pending map request row so it is not left in icp.maps when the dialog closes
        // before the location arrives.
        DBSession.executeSql("delete from icp.maps where cod_acesso='"+codAcesso+"'");
    }//GEN-LAST:event_formWindowClosing

    /**
     * Checks fields in a fixed order and reports only the first problem found, then returns false.
     * The address check asks the user to search by CEP because buscaDadosCep is what fills
     * logradouro, endereço, cidade and bairro.
     */
    private boolean verificaDados(){

        if(textFieldNome.getText().isEmpty()){
            JOptionPane.showMessageDialog(getParent(), "Digite o nome da célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(textFieldLider.getText().isEmpty()){
            JOptionPane.showMessageDialog(getParent(), "Selecione o líder da célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(comboBoxCelulaMae.getSelectedIndex()<0){
            JOptionPane.showMessageDialog(getParent(), "Selecione a célula mãe da célula cadastrada.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(comboBoxDiaSemana.getSelectedIndex()<0){
            JOptionPane.showMessageDialog(getParent(), "Selecione o dia da semana das reuniões da célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A null value means the date field holds no parsed date, which also covers text the
        // formatter could not parse.
        if(formattedTextFieldDataCriacao.getValue()==null){
            JOptionPane.showMessageDialog(getParent(), "Digite a data de criação da célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(comboBoxLogradouro.getSelectedIndex()<0 || textFieldEndereco.getText().isEmpty() || comboBoxCidade.getSelectedIndex()<0 || comboBoxBairro.getSelectedIndex()<0){
            JOptionPane.showMessageDialog(getParent(), "Busque o endereço de reuniões da célula pelo CEP.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(comboBoxVila.getSelectedIndex()<0){
            JOptionPane.showMessageDialog(getParent(), "Selecione a vila do endereço da célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Catches both an empty field and the mask's blank text, so a CEP field with no digits
        // fails here.
        if(formattedTextFieldCEP.getText().isEmpty() || formattedTextFieldCEP.getText().equals("  .   -   ")){
            JOptionPane.showMessageDialog(getParent(), "Digite o CEP do endereço das reuniões da célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Meant to be read after the modal dialog returns: true means the record was saved, false
     * means nothing was written by okAction.
     */
    public boolean getModalResult(){
        return this.modalResult;
    }

    /**
     * Runs with inserting true so that clearing the combos does not trigger the cascade listeners,
     * and restores false when done; the bairro and vila lists stay on their null placeholders
     * until a cidade is picked.
     */
    public void setup(){
        this.inserting = true;
        comboBoxLogradouro.setSelectedItem(null);
        comboBoxCidade.setSelectedItem(null);
        comboBoxDiaSemana.setSelectedItem(null);
        this.inserting = false;
    }

    /**
     * modalResult is set only after salvar returns, and the dialog is hidden only on success; on a
     * validation failure it stays open for correction.
     */
    private void okAction(){
        if(this.verificaDados()){
            this.salvar();
            this.modalResult = true;
            this.setVisible(false);
        }
    }

    /**
     * Only hides the dialog; modalResult keeps its false value, so the caller treats this as no
     * change.
     */
    private void cancelAction(){
        this.setVisible(false);
    }

    /**
     * Opens the member picker; a null result means the user picked nobody and the form is left as
     * it was. The local codPessoa shadows the field and is copied into it only after the
     * active-cell check passes.
     */
    private void buscaLider(){
        Integer codPessoa = CadastroPessoa.getMembro((java.awt.Frame)getOwner());
        if(codPessoa!=null){
            Pessoa pessoa = (Pessoa)DBSession.getOne("from Pessoa where codPessoa="+codPessoa);
            // The chosen person's own leader must lead at least one célula that icp.is_ativa
            // reports as active; otherwise the person cannot be a leader here. A person with no
            // codLider skips this check.
            if(pessoa.getCodLider()!=null && DBSession.sqlGet("select c.cod_celula from icp.celula c where c.cod_lider="+pessoa.getCodLider()+" "+
                                                              "and icp.is_ativa(c.cod_celula)").isEmpty()){
                JOptionPane.showMessageDialog(getParent(), "Este líder não partcipa de nenhuma célula.\n"+
                                                           "Por favor, selecione outro líder.", "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            }
            this.codPessoa = codPessoa;
            ((QuasariaHQLComboBox)comboBoxCelulaMae).setParameter("$cod_lider$", pessoa.getCodPessoa());
            // When the person has no codLider, $cod_discipulador$ is cleared, so the célula mãe
            // list is reset to the new leader alone.
            if(pessoa.getCodLider()!=null)
                ((QuasariaHQLComboBox)comboBoxCelulaMae).setParameter("$cod_discipulador$", pessoa.getCodLider());
            else
                ((QuasariaHQLComboBox)comboBoxCelulaMae).setParameter("$cod_discipulador$", null);
            // Runs after both placeholders are set, so the rede and nação fields follow whatever
            // parent célula the refreshed list now has selected; it returns early if none is
            // selected.
            this.buscaNacaoRede();
            // The person's address prefills the célula's address: number, complement, logradouro
            // type and street, then the CEP lookup, which can overwrite logradouro, street, cidade
            // and bairro with the web-service values.
            formattedTextFieldNumero.setValue(pessoa.getNumero());
            textFieldComplemento.setText(pessoa.getComplemento());
            ((QuasariaHQLComboBox)comboBoxLogradouro).setSelectedItemKey(pessoa.getCodLogradouro());
            textFieldEndereco.setText(pessoa.getLogradouro());
            // A stored CEP equal to the blank mask text holds no digits, so it is neither copied
            // nor looked up.
            if(pessoa.getCep()!=null && !pessoa.getCep().equals("  .   -   ")){
                formattedTextFieldCEP.setText(pessoa.getCep());
                this.buscaDadosCep();
            }
            // Selects cidade, then bairro, then vila, in that order: each selection runs a
            // listener that resets the next list's placeholder and clears its selection, so a
            // different order would lose the later choices.
            if(pessoa.getCodVila()!=null){
                Object[] dados = (Object[])DBSession.sqlGetOne("select b.cod_bairro, c.cod_cidade from icp.vila v "+
                                                               "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) "+
                                                               "join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) "+
                                                               "where v.cod_vila="+pessoa.getCodVila());
                ((QuasariaHQLComboBox)comboBoxCidade).setSelectedItemKey(dados[1]);
                ((QuasariaHQLComboBox)comboBoxBairro).setSelectedItemKey(dados[0]);
                ((QuasariaHQLComboBox)comboBoxVila).setSelectedItemKey(pessoa.getCodVila());
            }
            // Set last; verificaDados treats an empty leader field as no leader chosen, and this
            // text is only filled once the whole prefill has run.
            textFieldLider.setText(pessoa.getNome());
        }
    }

    /**
     * Reads the parent célula's nação and rede through icp.celula_nacao_rede. The left outer joins
     * let a missing nação or rede come back as a null name instead of dropping the row.
     */
    private void buscaNacaoRede(){
        Integer codSuper = (Integer)((QuasariaHQLComboBox)comboBoxCelulaMae).getSelectedItemKey();
        if(codSuper==null) return;
        Object[] nacaoRede = (Object[])DBSession.sqlGetOne("select n.nome nacao, r.nome rede from icp.celula_nacao_rede cnr "+
                                                           "left outer join icp.celula n on (n.cod_celula=cnr.cod_nacao) "+
                                                           "left outer join icp.celula r on (r.cod_celula=cnr.cod_rede) "+
                                                           "where cnr.cod_celula="+codSuper);
        // Column 1 of the row is the rede name and column 0 is the nação name, matching the select
        // order "nacao, rede".
        textFieldRede.setText((String)nacaoRede[1]);
        textFieldNacao.setText((String)nacaoRede[0]);
    }

    /**
     * A CEP without digits skips the web lookup. When the CEP is not found, the fields stay as they
     * were.
     */
    private void buscaDadosCep(){
        // For example "80.010-000" strips to "80010000" and is looked up, while the blank "  .   -
        // " strips to "" and returns here.
        if(formattedTextFieldCEP.getText().replaceAll("[^0-9]", "").isEmpty()) return;
        WebServiceCepKingHost webServiceCep = WebServiceCepKingHost.searchCep(formattedTextFieldCEP.getText());
        if(webServiceCep.isCepNotFound()){
            JOptionPane.showMessageDialog(getParent(), "CEP não encontrado.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Selects by the values the web service returns rather than by keys. The cidade is set
        // before the bairro because selecting a cidade runs updateBairros, which clears the bairro
        // selection.
        comboBoxLogradouro.setSelectedItem(webServiceCep.getLogradouroType());
        textFieldEndereco.setText(webServiceCep.getLogradouro());
        comboBoxCidade.setSelectedItem(webServiceCep.getCidade());
        comboBoxBairro.setSelectedItem(webServiceCep.getBairro());
    }

    /**
     * Points the bairro query at the selected city's key and clears the bairro, so a bairro from
     * the previous city cannot stay selected.
     */
    private void updateBairros(){
        ((QuasariaHQLComboBox)comboBoxBairro).setParameter("$cod_cidade$", ((QuasariaHQLComboBox)comboBoxCidade).getSelectedItemKey());
        comboBoxBairro.setSelectedItem(null);
    }

    /**
     * Points the vila query at the selected bairro's key and clears the vila, with inserting
     * raised around the change the same way setup does.
     */
    private void updateVilas(){
        this.inserting = true;
        ((QuasariaHQLComboBox)comboBoxVila).setParameter("$cod_bairro$", ((QuasariaHQLComboBox)comboBoxBairro).getSelectedItemKey());
        comboBoxVila.setSelectedItem(null);
        this.inserting = false;
    }

    /**
     * Loads the existing row when codCelula is set, or starts a new Celula, then copies every form
     * field onto it. Keys come from the combos and typed values come from the formatted fields.
     */
    private void salvar(){
        Celula celula = null;
        if(codCelula==null) celula = new Celula();
        else celula = (Celula)DBSession.getOne("from Celula where codCelula="+codCelula);
        celula.setNome(textFieldNome.getText());
        celula.setCodLider(this.codPessoa);
        celula.setDataCriacao((Date)formattedTextFieldDataCriacao.getValue());
        celula.setHora((Date)formattedTextFieldHorario.getValue());
        celula.setCodDiaSemana((Integer)((QuasariaHQLComboBox)comboBoxDiaSemana).getSelectedItemKey());
        celula.setCodLogradouro((Integer)((QuasariaHQLComboBox)comboBoxLogradouro).getSelectedItemKey());
        celula.setEndereco(textFieldEndereco.getText());
        celula.setNumero((Integer)formattedTextFieldNumero.getValue());
        celula.setComplemento(textFieldComplemento.getText());
        celula.setCodVila((Integer)((QuasariaHQLComboBox)comboBoxVila).getSelectedItemKey());
        celula.setReferencia(textFieldReferencia.getText());
        celula.setCep(formattedTextFieldCEP.getText());
        celula.setCodSuper((Integer)((QuasariaHQLComboBox)comboBoxCelulaMae).getSelectedItemKey());
        // An empty lat/long text is stored as null rather than as an empty string.
        if(!textFieldLatLong.getText().isEmpty())celula.setLatlong(textFieldLatLong.getText());
        else celula.setLatlong(null);
        // The history statements below use celula.getCodCelula() read after this save, so for a
        // new célula they depend on save assigning the key.
        DBSession.save(celula);
        String sql = "";
        // Deleting first means that saving the same célula again replaces its 'Criação' history
        // row instead of adding a second one. The inserted row takes the creation date formatted
        // to minutes with "yyyy-MM-dd HH:mm", plus true and 'Criação' as the remaining columns.
        sql += "delete from icp.celula_historico where cod_celula="+celula.getCodCelula()+" and motivo like 'Criação';\n";
        sql += "insert into icp.celula_historico values ("+celula.getCodCelula()+", "+
               "'"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(celula.getDataCriacao())+"', "+
               "true, 'Criação');";
        DBSession.executeSql(sql);
    }

    /**
     * Stores the id, so a null id leaves the form blank and makes salvar insert a new row; a
     * non-null id loads the row and fills every control from it.
     */
    public void setCelula(Integer codCelula){
        this.codCelula = codCelula;
        if(codCelula!=null){
            Celula celula = (Celula)DBSession.getOne("from Celula where codCelula="+codCelula);
            textFieldNome.setText(celula.getNome());
            this.codPessoa = celula.getCodLider();
            ((QuasariaHQLComboBox)comboBoxCelulaMae).setParameter("$cod_lider$", celula.getCodLider());
            // The discipulador placeholder is the current leader's own cod_lider read from
            // filadelfia.pessoa, which reproduces the parent list that buscaLider would build for
            // this leader.
            if(celula.getCodLider()!=null)
                ((QuasariaHQLComboBox)comboBoxCelulaMae).setParameter("$cod_discipulador$",
                                                                   DBSession.sqlGetOne("select cod_lider from filadelfia.pessoa where cod_pessoa="+celula.getCodLider()));
            ((QuasariaHQLComboBox)comboBoxCelulaMae).setSelectedItemKey(celula.getCodSuper());
            textFieldLider.setText((String)DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa="+this.codPessoa));
            ((QuasariaHQLComboBox)comboBoxDiaSemana).setSelectedItemKey(celula.getCodDiaSemana());
            formattedTextFieldHorario.setValue(celula.getHora());
            formattedTextFieldDataCriacao.setValue(celula.getDataCriacao());
            ((QuasariaHQLComboBox)comboBoxLogradouro).setSelectedItemKey(celula.getCodLogradouro());
            textFieldEndereco.setText(celula.getEndereco());
            formattedTextFieldNumero.setValue(celula.getNumero());
            textFieldComplemento.setText(celula.getComplemento());
            // Looks up the vila's bairro and cidade to restore the three address combos;
            // verificaDados requires a vila before saving, so células saved through this dialog
            // have one to look up.
            Object[] dados = (Object[])DBSession.sqlGetOne("select b.cod_bairro, c.cod_cidade from icp.vila v "+
                                                                     "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) "+
                                                                     "join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) "+
                                                                     "where v.cod_vila="+celula.getCodVila());
            ((QuasariaHQLComboBox)comboBoxCidade).setSelectedItemKey(dados[1]);
            ((QuasariaHQLComboBox)comboBoxBairro).setSelectedItemKey(dados[0]);
            ((QuasariaHQLComboBox)comboBoxVila).setSelectedItemKey(celula.getCodVila());
            // The CEP is set directly without calling buscaDadosCep, so loading a record does not
            // overwrite the stored address with web-service data.
            formattedTextFieldCEP.setText(celula.getCep());
            textFieldReferencia.setText(celula.getReferencia());
            textFieldLatLong.setText(celula.getLatlong());
        }
    }

    /**
     * Builds a request key by joining the current time in milliseconds with the user's person id
     * as text; for example 1234567890123 and 42 give "123456789012342". It then disables the
     * button until getLatLong receives a reply.
     */
    private void buscarLatLong(){
        codAcesso = ""+System.currentTimeMillis()+Acesso.getUsuario().getUsuarioPK().getCodPessoa();
        labelSelecioneReferencia.setText("Selecione a referência geográfica no navegador e retorne para esta tela.");
        buttonBuscarLatLong.setEnabled(false);
        // The search text joins logradouro type, street, number and city, e.g. "Rua" + " " + "das
        // Flores" + ", " + "100" + ", " + the city name.
        GMaps.getLatLong(codAcesso, comboBoxLogradouro.getSelectedItem()+" "+textFieldEndereco.getText()+
                                    ", "+formattedTextFieldNumero.getValue()+", "+comboBoxCidade.getSelectedItem());
    }

    /**
     * Polls icp.maps for the pending key each time the window gains focus. While latlong is still
     * null the request stays open and the button stays disabled.
     */
    private void getLatLong(){
        if(codAcesso!=null){
            String latlong = (String)DBSession.sqlGetOne("select latlong from icp.maps where cod_acesso='"+this.codAcesso+"'");
            if(latlong!=null){
                labelSelecioneReferencia.setText("");
                buttonBuscarLatLong.setEnabled(true);
                // Once a reply arrives the row is deleted and the key cleared, so later focus
                // events stop querying. A reply of "cancelado" empties the field instead of
                // storing that word.
                DBSession.executeSql("delete from icp.maps where cod_acesso='"+codAcesso+"'");
                codAcesso = null;
                if(!latlong.equals("cancelado")) textFieldLatLong.setText(latlong);
                else textFieldLatLong.setText("");
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonBuscarCEP;
    private javax.swing.JButton buttonBuscarLatLong;
    private javax.swing.JButton buttonBuscarLider;
    /**
     * These two buttons are protected, unlike the other controls, so subclasses and classes in the
     * same package can reach OK and Cancel directly.
     */
    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxBairro;
    private javax.swing.JComboBox comboBoxCelulaMae;
    private javax.swing.JComboBox comboBoxCidade;
    private javax.swing.JComboBox comboBoxDiaSemana;
    private javax.swing.JComboBox comboBoxLogradouro;
    private javax.swing.JComboBox comboBoxVila;
    private javax.swing.JFormattedTextField formattedTextFieldCEP;
    private javax.swing.JFormattedTextField formattedTextFieldDataCriacao;
    private javax.swing.JFormattedTextField formattedTextFieldHorario;
    private javax.swing.JFormattedTextField formattedTextFieldNumero;
    private javax.swing.JLabel labelBairro;
    private javax.swing.JLabel labelCEP;
    private javax.swing.JLabel labelCidade;
    private javax.swing.JLabel labelComplemento;
    private javax.swing.JLabel labelDataCriacao;
    private javax.swing.JLabel labelDiaSemana;
    private javax.swing.JLabel labelEndereco;
    private javax.swing.JLabel labelHorario;
    private javax.swing.JLabel labelLatLong;
    private javax.swing.JLabel labelLider;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelNome;
    private javax.swing.JLabel labelNumero;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelRede1;
    private javax.swing.JLabel labelReferencia;
    private javax.swing.JLabel labelSelecioneReferencia;
    private javax.swing.JLabel labelVila;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JTextField textFieldComplemento;
    private javax.swing.JTextField textFieldEndereco;
    private javax.swing.JTextField textFieldLatLong;
    private javax.swing.JTextField textFieldLider;
    private javax.swing.JTextField textFieldNacao;
    private javax.swing.JTextField textFieldNome;
    private javax.swing.JTextField textFieldRede;
    private javax.swing.JTextField textFieldReferencia;
    // End of variables declaration//GEN-END:variables
}
