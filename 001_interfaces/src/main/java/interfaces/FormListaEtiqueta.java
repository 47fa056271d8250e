/*
 * Collects typed names in a list and prints one label per name through JasperReports, on a label
 * type picked from icp.etiqueta and in a font size from 8 to 36. Names enter through adicionar,
 * either from the Adicionar button or ENTER in the text field, and leave through remover; the list
 * model is the only place they are kept. okAction checks the input with verificaDados, loads the
 * Etiqueta entity, sorts the names and turns each into a one-field map row. It then compiles the
 * layout built by CriaJRXML, fills it and shows it in a modal viewer. Printing leaves the dialog
 * and its names in place, so the user can print again.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaNumberField;

import entidades.DBSession;
import entidades.Etiqueta;

import icp.CriaJRXML;
import icp.QuasariaSQLComboBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Modal dialog for the labels of the encontro's support team: names typed by the user, printed on
 * the chosen etiqueta with the layout of the encontro labels (CriaJRXML.criaEtiquetasEncontroJRXML).
 */
public class FormListaEtiqueta extends javax.swing.JDialog {

    /**
     * setup must run after initComponents, since it uses the combo box and text field created
     * there.
     */
    public FormListaEtiqueta(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
    }

    private void initComponents() {

        labelNome = new javax.swing.JLabel();
        textFieldNome = new javax.swing.JTextField();
        buttonAdicionar = new javax.swing.JButton();
        scrollPaneNomes = new javax.swing.JScrollPane();
        listNomes = new javax.swing.JList();
        buttonRemover = new javax.swing.JButton();
        labelEtiqueta = new javax.swing.JLabel();
        // The key column cod_etiqueta is what okAction reads to load the Etiqueta entity for the
        // chosen label type.
        comboBoxEtiqueta = new QuasariaSQLComboBox("select cod_etiqueta, descricao from icp.etiqueta order by raw_text(descricao)");
        labelFonte = new javax.swing.JLabel();
        formattedTextFieldFonte = new QuasariaNumberField();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Etiquetas do Apoio");
        setResizable(false);

        labelNome.setText("Nome:");

        buttonAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png"))); // NOI18N
        buttonAdicionar.setText("Adicionar");
        buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adicionar();
            }
        });

        // A DefaultListModel is set explicitly because adicionar and remover cast the list's model
        // to that class to add and remove names.
        listNomes.setModel(new DefaultListModel());
        scrollPaneNomes.setViewportView(listNomes);

        buttonRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png"))); // NOI18N
        buttonRemover.setText("Remover");
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remover();
            }
        });

        labelEtiqueta.setText("Etiqueta:");

        labelFonte.setText("Tamanho da Fonte:");

        // The default of 18 lies inside the 8 to 36 range that verificaDados accepts, so printing
        // works without editing the field.
        formattedTextFieldFonte.setValue(18);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/imprimir-icon.png"))); // NOI18N
        buttonOK.setText("Imprimir");
        buttonOK.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okAction();
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonCancelar.setText("Fechar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelAction();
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
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelNome)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldNome, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonAdicionar, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(scrollPaneNomes, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonRemover, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelEtiqueta)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(comboBoxEtiqueta, 0, 250, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(labelFonte)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(formattedTextFieldFonte, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNome)
                    .addComponent(textFieldNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAdicionar))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneNomes, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                    .addComponent(buttonRemover))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEtiqueta)
                    .addComponent(comboBoxEtiqueta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelFonte)
                    .addComponent(formattedTextFieldFonte, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-480)/2, (screenSize.height-360)/2, 480, 360);
    }

    public void setup() {
        // Clears any selection so that no label type is chosen until the user picks one.
        // verificaDados refuses to print while the selection stays null.
        comboBoxEtiqueta.setSelectedItem(null);
        // ENTER in the name field adds the name.
        textFieldNome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adicionar();
            }
        });
    }

    private void adicionar() {
        // Trimming means a name made only of spaces is ignored and the field is left as typed.
        // Duplicates are not checked, so a name added twice prints as two labels.
        String nome = textFieldNome.getText().trim();
        if (!nome.isEmpty()) {
            ((DefaultListModel) listNomes.getModel()).addElement(nome);
            textFieldNome.setText("");
        }
        // Focus returns to the field even when nothing was added, so names can be typed and
        // entered one after another.
        textFieldNome.requestFocus();
    }

    private void remover() {
        // An index of -1 means nothing is selected, and nothing is removed. With several names
        // selected, getSelectedIndex returns the lowest index, so only that one name is removed.
        if (listNomes.getSelectedIndex() >= 0) {
            ((DefaultListModel) listNomes.getModel()).remove(listNomes.getSelectedIndex());
        }
    }

    /**
     * The checks run in order: at least one name, a selected label type, and a font from 8 to 36
     * inclusive. The first failure shows its own message and returns false, so the user sees one
     * error at a time. For example, 7 and 37 fail, while 8 and 36 pass.
     */
    private boolean verificaDados() {
        if (listNomes.getModel().getSize() == 0) {
            JOptionPane.showMessageDialog(getParent(), "Adicione os nomes das etiquetas.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxEtiqueta.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(getParent(), "Selecione uma etiqueta.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The cast expects the number field to hold an Integer. A null value fails the check the
        // same way an out-of-range size does.
        Integer fonte = (Integer) formattedTextFieldFonte.getValue();
        if (fonte == null || fonte < 8 || fonte > 36) {
            JOptionPane.showMessageDialog(getParent(), "O tamanho da fonte deve estar entre 8 e 36.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Fills the label layout with the listed names, sorted, and shows it like Relatorio does. The
     * form stays open to print again.
     */
    private void okAction() {
        if (!verificaDados()) {
            return;
        }
        // The entity is looked up by the key of the selected combo row, bound as :cod.
        // verificaDados has already ensured that a row is selected.
        Etiqueta etiqueta = (Etiqueta) DBSession.getOne("from Etiqueta where codEtiqueta=:cod",
                new Object[][] {{"cod", ((QuasariaSQLComboBox) comboBoxEtiqueta).getSelectedItemKey()}});
        ArrayList<String> nomes = new ArrayList<>();
        for (int i = 0; i < listNomes.getModel().getSize(); i++) {
            nomes.add((String) listNomes.getModel().getElementAt(i));
        }
        // A Collator compares strings by the rules of the default locale rather than by raw char
        // codes, so names with accented initials are ordered as letters rather than by their code
        // values.
        Collections.sort(nomes, java.text.Collator.getInstance());
        // Each label becomes a map with the single key nome. JRMapCollectionDataSource exposes
        // each map key to the report as a field of that name.
        ArrayList<Map<String, ?>> linhas = new ArrayList<>();
        for (String nome : nomes) {
            HashMap<String, Object> linha = new HashMap<>();
            linha.put("nome", nome);
            linhas.add(linha);
        }
        try {
            // The layout is generated and compiled anew on every print, using the font size and
            // the Etiqueta read at that moment. A change to either therefore takes effect on the
            // next click.
            JasperReport jr = JasperCompileManager.compileReport(
                    CriaJRXML.criaEtiquetasEncontroJRXML((java.awt.Frame) getParent(), (Integer) formattedTextFieldFonte.getValue(), etiqueta));
            // No report parameters are passed; every value printed comes from the rows in the data
            // source.
            JasperPrint jasperPrint = JasperFillManager.fillReport(jr, new HashMap<String, Object>(), new JRMapCollectionDataSource(linhas));

            // The viewer's content pane is moved into a modal JDialog owned by a new JFrame.
            // Because the dialog is modal, setVisible blocks here until the user closes it.
            JDialog viewer = new JDialog(new JFrame(), "Etiquetas do Apoio", true);
            viewer.setLocationRelativeTo(null);
            JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            // The viewer takes the parent window's size and is placed at (0, 0), the top-left
            // corner of the screen.
            viewer.setSize(getParent().getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            // These run only after the modal viewer closes. They dispose the dialog, its owning
            // JFrame created above, and the JasperViewer window whose content pane was borrowed.
            viewer.dispose();
            viewer.getOwner().dispose();
            jrViewer.dispose();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(getParent(), "Erro ao gerar as etiquetas: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Only hides the dialog; the names stay in the list model.
     */
    private void cancelAction() {
        setVisible(false);
    }

    private javax.swing.JButton buttonAdicionar;
    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JComboBox comboBoxEtiqueta;
    private javax.swing.JFormattedTextField formattedTextFieldFonte;
    private javax.swing.JLabel labelEtiqueta;
    private javax.swing.JLabel labelFonte;
    private javax.swing.JLabel labelNome;
    private javax.swing.JList listNomes;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JScrollPane scrollPaneNomes;
    private javax.swing.JTextField textFieldNome;
}
