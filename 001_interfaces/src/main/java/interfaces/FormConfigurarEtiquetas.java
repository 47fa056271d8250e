/*
 * Modal dialog for editing the label sheet layout: sheet width and height, label width and height,
 * row and column spacing, top and left margins, and labels per row. The constructor builds the
 * widgets, then setup fills each field from the static getters of Configuracao. Pressing OK runs
 * verificaDados, which requires every field to hold a value and one row of labels to fit across
 * the sheet. Only when that passes does salvar send the values to Configuracao.saveConfiguration,
 * after which modalResult becomes true and the dialog hides. The caller shows the dialog, waits
 * while it is modal, then reads getModalResult.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaNumberField;

import icp.Configuracao;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Form para configuracao das etiquetas.
 */
public class FormConfigurarEtiquetas extends JDialog {

    /** Armazena o valor de retorno do form. */
    private boolean modalResult;
    protected JButton buttonCancelar;
    private ButtonGroup buttonGroup1;
    protected JButton buttonOK;
    /**
     * The eight measurement fields are built with argument 2, and verificaDados casts their values
     * to Double; getValue stays null while a field holds no committed value.
     */
    private JFormattedTextField formattedTextFieldAlturaEtiqueta;
    private JFormattedTextField formattedTextFieldAlturaFolha;
    private JFormattedTextField formattedTextFieldEspacoColunas;
    private JFormattedTextField formattedTextFieldEspacoLinha;
    /**
     * Built with the no-argument constructor, unlike the other fields, because verificaDados casts
     * its value to Integer rather than Double.
     */
    private JFormattedTextField formattedTextFieldEtiquetasLinha;
    private JFormattedTextField formattedTextFieldLarguraEtiqueta;
    private JFormattedTextField formattedTextFieldLarguraFolha;
    private JFormattedTextField formattedTextFieldMargemEsquerda;
    private JFormattedTextField formattedTextFieldMargemSuperior;
    private JLabel labelAlturaEtiqueta;
    private JLabel labelAlturaFolha;
    private JLabel labelEspacoColuna;
    private JLabel labelEspacoLinha;
    private JLabel labelEtiquetasLinha;
    private JLabel labelLarguraEtiqueta;
    private JLabel labelLarguraFolha;
    private JLabel labelMargemEsqerda;
    private JLabel labelMargemSuperior;
    private JPanel panelButtons;

    /**
     * The parent frame owns the dialog and is also the parent of the error messages, through
     * getParent().
     */
    public FormConfigurarEtiquetas(Frame parent) {
        // true makes the dialog modal, so a caller's setVisible(true) blocks until okAction or
        // cancelAction hides it.
        super(parent, true);
        initComponents();
        // Must run after initComponents, because it writes into the fields created there.
        setup();
        // Set after setup so that a new dialog reports nothing saved until OK succeeds.
        this.modalResult = false;
    }

    private void initComponents() {
        this.buttonGroup1 = new ButtonGroup();
        this.panelButtons = new JPanel();
        this.buttonOK = new JButton();
        this.buttonCancelar = new JButton();
        this.labelLarguraFolha = new JLabel();
        this.formattedTextFieldLarguraFolha = new QuasariaNumberField(2);
        this.formattedTextFieldAlturaFolha = new QuasariaNumberField(2);
        this.labelAlturaFolha = new JLabel();
        this.formattedTextFieldLarguraEtiqueta = new QuasariaNumberField(2);
        this.labelLarguraEtiqueta = new JLabel();
        this.labelAlturaEtiqueta = new JLabel();
        this.formattedTextFieldAlturaEtiqueta = new QuasariaNumberField(2);
        this.formattedTextFieldEspacoLinha = new QuasariaNumberField(2);
        this.labelEspacoColuna = new JLabel();
        this.labelEspacoLinha = new JLabel();
        this.formattedTextFieldEspacoColunas = new QuasariaNumberField(2);
        this.labelMargemSuperior = new JLabel();
        this.formattedTextFieldMargemSuperior = new QuasariaNumberField(2);
        this.labelMargemEsqerda = new JLabel();
        this.formattedTextFieldMargemEsquerda = new QuasariaNumberField(2);
        this.labelEtiquetasLinha = new JLabel();
        this.formattedTextFieldEtiquetasLinha = new QuasariaNumberField();
        // Closing through the window frame disposes the dialog without running cancelAction, and
        // modalResult stays false, so the caller treats it as a cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configurar Etiquetas");
        setResizable(false);
        // Alignment 1 is FlowLayout.CENTER, with a 20-pixel horizontal gap between the two buttons
        // and no vertical gap.
        this.panelButtons.setLayout(new FlowLayout(1, 20, 0));
        // Style 1 is Font.BOLD.
        this.buttonOK.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        // The icon must be on the classpath at this path; otherwise getResource returns null and
        // building the ImageIcon fails during construction.
        this.buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
        this.buttonOK.setText("OK");
        this.buttonOK.setPreferredSize(new Dimension(75, 23));
        this.buttonOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        this.panelButtons.add(this.buttonOK);
        this.buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        this.buttonCancelar.setText("Cancelar");
        this.buttonCancelar.setPreferredSize(new Dimension(115, 23));
        this.buttonCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        this.panelButtons.add(this.buttonCancelar);
        this.labelLarguraFolha.setText("Largura da Folha (cm):");
        this.labelLarguraFolha.setPreferredSize(new Dimension(132, 14));
        this.labelAlturaFolha.setText("Altura da Folha (cm):");
        this.labelAlturaFolha.setPreferredSize(new Dimension(132, 14));
        this.labelLarguraEtiqueta.setText("Largura da Etiqueta (cm):");
        this.labelLarguraEtiqueta.setPreferredSize(new Dimension(132, 14));
        this.labelAlturaEtiqueta.setText("Altura da Etiqueta (cm):");
        this.labelAlturaEtiqueta.setPreferredSize(new Dimension(132, 14));
        this.labelEspacoColuna.setText("Espaço entre Colunas (cm):");
        this.labelEspacoLinha.setText("Espaço entre Linhas (cm):");
        this.labelEspacoLinha.setPreferredSize(new Dimension(132, 14));
        this.labelMargemSuperior.setText("Margem Superior (cm):");
        this.labelMargemEsqerda.setText("Margem Esquerda (cm):");
        this.labelMargemEsqerda.setPreferredSize(new Dimension(132, 14));
        this.labelEtiquetasLinha.setText("Etiquetas por Linha:");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In both layout groups -1 is GroupLayout.DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
        // Short.MAX_VALUE. Horizontally, the width, spacing and margin labels share one column
        // beside their 56-pixel fields. The height labels and fields form a second column pair,
        // the left margin sits beside the top margin, and the labels-per-row field stands alone.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.panelButtons, GroupLayout.Alignment.TRAILING, -1, 472, 32767).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(this.labelEtiquetasLinha, -1, -1, 32767).addComponent(this.labelMargemSuperior, GroupLayout.Alignment.LEADING, -1, -1, 32767).addComponent(this.labelLarguraFolha, GroupLayout.Alignment.LEADING, -1, -1, 32767).addComponent(this.labelLarguraEtiqueta, GroupLayout.Alignment.LEADING, -1, -1, 32767).addComponent(this.labelEspacoColuna, -1, -1, 32767)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.formattedTextFieldLarguraFolha, -2, 56, -2).addComponent(this.formattedTextFieldLarguraEtiqueta, -2, 56, -2).addComponent(this.formattedTextFieldEspacoColunas, -2, 56, -2)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.labelEspacoLinha, -1, 148, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.formattedTextFieldEspacoLinha, -2, 56, -2)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(this.labelAlturaEtiqueta, GroupLayout.Alignment.LEADING, -1, 148, 32767).addComponent(this.labelAlturaFolha, -1, 148, 32767)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.formattedTextFieldAlturaFolha, -2, 56, -2).addComponent(this.formattedTextFieldAlturaEtiqueta, -2, 56, -2))))).addGroup(layout.createSequentialGroup().addComponent(this.formattedTextFieldMargemSuperior, -2, 56, -2).addGap(18, 18, 18).addComponent(this.labelMargemEsqerda, -1, 148, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.formattedTextFieldMargemEsquerda, -2, 56, -2))).addGap(14, 14, 14)).addComponent(this.formattedTextFieldEtiquetasLinha, -2, 56, -2)))).addContainerGap()));
        // Vertically, the width column and the height column run side by side as three
        // baseline-aligned rows each. The margins row comes next, then the labels-per-row row, a
        // stretchable gap, the button panel and a 64-pixel bottom gap.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelLarguraFolha, -2, -1, -2).addComponent(this.formattedTextFieldLarguraFolha, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelLarguraEtiqueta, -2, -1, -2).addComponent(this.formattedTextFieldLarguraEtiqueta, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelEspacoColuna).addComponent(this.formattedTextFieldEspacoColunas, -2, -1, -2))).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelAlturaFolha, -2, -1, -2).addComponent(this.formattedTextFieldAlturaFolha, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelAlturaEtiqueta, -2, -1, -2).addComponent(this.formattedTextFieldAlturaEtiqueta, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelEspacoLinha, -2, -1, -2).addComponent(this.formattedTextFieldEspacoLinha, -2, -1, -2)))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelMargemSuperior).addComponent(this.formattedTextFieldMargemSuperior, -2, -1, -2).addComponent(this.labelMargemEsqerda, -2, -1, -2).addComponent(this.formattedTextFieldMargemEsquerda, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.labelEtiquetasLinha).addComponent(this.formattedTextFieldEtiquetasLinha, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(this.panelButtons, -2, -1, -2).addGap(64, 64, 64)));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 504 by 213 window; on a 1920 by 1080 screen x is (1920 - 504) / 2 = 708
        // and y is (1080 - 213) / 2 = 433 after integer division.
        setBounds((screenSize.width - 504) / 2, (screenSize.height - 213) / 2, 504, 213);
    }

    private void buttonOKActionPerformed(ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(ActionEvent evt) {
        cancelAction();
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, showing one error message
     * (type 0 is JOptionPane.ERROR_MESSAGE) and returning false. When it returns false the dialog
     * stays open and nothing is saved.
     */
    private boolean verificaDados() {
        // A null value means the field was left empty or never held a valid number.
        if (this.formattedTextFieldLarguraFolha.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a largura da folha.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldAlturaFolha.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a altura da folha.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldLarguraEtiqueta.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a largura da etiqueta.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldAlturaEtiqueta.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a altura da etiqueta.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldEspacoLinha.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite o espaço entre as linhas.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldEspacoColunas.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite o espaço entre as colunas.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldMargemSuperior.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a margem superior.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldMargemEsquerda.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite a margem esquerda.", "Erro", 0);
            return false;
        }
        if (this.formattedTextFieldEtiquetasLinha.getValue() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Digite o número de etiquetas por linha.", "Erro", 0);
            return false;
        }
        // The nulls were ruled out above, so these unboxings succeed as long as the fields hold
        // Double and Integer values.
        Double margemEsquerda = (Double) this.formattedTextFieldMargemEsquerda.getValue();
        Double larguraEtiqueta = (Double) this.formattedTextFieldLarguraEtiqueta.getValue();
        Double espacoColuna = (Double) this.formattedTextFieldEspacoColunas.getValue();
        Integer nEtiquetas = (Integer) this.formattedTextFieldEtiquetasLinha.getValue();
        Double larguraFolha = (Double) this.formattedTextFieldLarguraFolha.getValue();
        // Only the horizontal fit is tested: left margin plus n label widths plus n - 1 column
        // gaps must not exceed the sheet width. With margin 0.5, three labels of 6.0 and a gap of
        // 0.3, the total is 0.5 + 18.0 + 0.6 = 19.1. That passes on a 21.0 sheet and fails on a
        // 19.0 sheet. With zero labels the gap term becomes -0.3, so the total is 0.5 - 0.3 = 0.2.
        if ((margemEsquerda + ((double) nEtiquetas * larguraEtiqueta) + ((double) (nEtiquetas - 1) * espacoColuna)) > larguraFolha) {
            JOptionPane.showMessageDialog(this.getParent(), "Não existe espaço suficiente na folha para estas dimensões de etiqueta.\nPor favor, verifique os dados inseridos.", "Erro", 0);
            return false;
        }
        // Sheet height, label height, row spacing and top margin only need to be present to reach
        // here.
        return true;
    }

    /**
     * Meant to be read after the modal setVisible(true) returns: true only when the values passed
     * verificaDados and were handed to Configuracao.
     */
    public boolean getModalResult() {
        return this.modalResult;
    }

    /**
     * Overwrites whatever the user typed with the values Configuracao currently returns, so
     * calling it again discards unsaved edits.
     */
    public void setup() {
        this.formattedTextFieldLarguraFolha.setValue(Configuracao.getLarguraFolha());
        this.formattedTextFieldAlturaFolha.setValue(Configuracao.getAlturaFolha());
        this.formattedTextFieldAlturaEtiqueta.setValue(Configuracao.getAlturaEtiqueta());
        this.formattedTextFieldLarguraEtiqueta.setValue(Configuracao.getLarguraEtiqueta());
        this.formattedTextFieldEspacoColunas.setValue(Configuracao.getEspacoColuna());
        this.formattedTextFieldEspacoLinha.setValue(Configuracao.getEspacoLinha());
        this.formattedTextFieldMargemSuperior.setValue(Configuracao.getMargemSuperior());
        this.formattedTextFieldMargemEsquerda.setValue(Configuracao.getMargemEsquerda());
        this.formattedTextFieldEtiquetasLinha.setValue(Configuracao.getEtiquetasLinha());
    }

    /**
     * OK does nothing beyond the error message when validation fails, so the user can correct the
     * field and press OK again.
     */
    private void okAction() {
        if (verificaDados()) {
            // Saving comes first, so a failure in salvar leaves modalResult false and the dialog
            // still visible.
            salvar();
            // Must be set before hiding, because hiding a modal dialog releases the caller, which
            // then reads getModalResult.
            this.modalResult = true;
            setVisible(false);
        }
    }

    private void cancelAction() {
        // Only hides the dialog, so it can be shown again with its current field contents;
        // modalResult is not reset and keeps any true set by an earlier OK on this instance.
        setVisible(false);
    }

    /**
     * Converts each field value to text with toString, so a Double of 21 is stored as "21.0" and
     * the Integer count as plain digits. The keys must match what Configuracao.saveConfiguration
     * expects.
     */
    private void salvar() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Always written as "0"; the dialog has no field for this key.
        map.put("orientacao", "0");
        map.put("larguraFolha", this.formattedTextFieldLarguraFolha.getValue().toString());
        map.put("alturaFolha", this.formattedTextFieldAlturaFolha.getValue().toString());
        map.put("larguraEtiqueta", this.formattedTextFieldLarguraEtiqueta.getValue().toString());
        map.put("alturaEtiqueta", this.formattedTextFieldAlturaEtiqueta.getValue().toString());
        map.put("espacoColuna", this.formattedTextFieldEspacoColunas.getValue().toString());
        map.put("espacoLinha", this.formattedTextFieldEspacoLinha.getValue().toString());
        map.put("margemSuperior", this.formattedTextFieldMargemSuperior.getValue().toString());
        map.put("margemEsquerda", this.formattedTextFieldMargemEsquerda.getValue().toString());
        map.put("etiquetasLinha", this.formattedTextFieldEtiquetasLinha.getValue().toString());
        // Receives every key at once; nothing else in this class persists the values.
        Configuracao.saveConfiguration(map);
    }
}
