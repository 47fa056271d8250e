/*
 * Shows a modal dialog that enrolls a person in an encontro, or edits an existing enrolment, and
 * records their cell, room, bed and payment. The constructor builds the widgets, stores the
 * encontro and calls setup, which puts the encontro code into the SQL of the room and bed combos;
 * a caller may then call setPessoaEncontro to load a saved record before showing the dialog.
 * Property listeners on the payment fields keep saldo equal to the encontro value minus the amount
 * paid now and any amount carried over. Changing the room selection reloads the bed combo. OK
 * validates the form, saves the enrolment through DBSession, sets modalResult, prints a receipt
 * and hides the dialog, so the caller reads getModalResult once the modal call returns.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaMoneyField;

import controles.CadastroCelula;
import controles.CadastroPessoa;
import controles.Relatorio;

import entidades.Celula;
import entidades.DBSession;
import entidades.Encontro;
import entidades.Pessoa;
import entidades.PessoaEncontro;

import icp.QuasariaSQLComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Formulário para inclusão de encontristas em encontros.
 */
public class FormCadastroEncontrista extends JDialog
{
    /**
     * Construtor da classe.
     * @param parent Formulário pai.
     * @param encontro Encontro em que será cadastrado o encontrista.
     */
    public FormCadastroEncontrista(Frame parent,Encontro encontro)
    {
        // Passing true makes the dialog modal, so a caller's setVisible(true) blocks until
        // okAction or cancelAction hides it.
        super(parent,true);
        
        // Widgets are built before encontro is assigned, so nothing that initComponents triggers
        // may read this.encontro; the payment listeners, which do read it, are attached only after
        // any setValue made during construction.
        this.initComponents();
        this.encontro=encontro;
        // setup needs both the combos from initComponents and the encontro stored just above, so
        // these three calls must stay in this order.
        this.setup();
        // Starts false and becomes true only in okAction after a save, so closing the window or
        // pressing Cancelar reports no change.
        this.modalResult=false;
    }
    
    /**
     * Creates and wires every widget, lays them out with GroupLayout and centres the fixed-size
     * dialog on the screen; it sets no data from the encontro.
     */
    private void initComponents()
    {
        this.panelButtons = new JPanel();
        this.buttonOK = new JButton();
        this.buttonCancelar = new JButton();
        this.labelEncontrista = new JLabel();
        this.textFieldEncontrista = new JTextField();
        this.buttonBuscarEncontrista = new JButton();
        this.textFieldCelula = new JTextField();
        this.labelCelula = new JLabel();
        this.buttonBuscarCelula = new JButton();
        this.labelQuarto = new JLabel();
        this.labelCama = new JLabel();
        // Lists rooms still open for this encontro: every room, minus rooms whose count of
        // enrolments with a bed in this encontro is at least the room's number of beds, plus the
        // room already held by $cod_pessoa$. For example, a room with 4 beds and 4 enrolments
        // holding beds is dropped, one with 3 is kept, and the person being edited still sees
        // their own full room. count(pe.cod_cama) counts only rows with a bed, so enrolments
        // without a bed do not fill a room.
        this.comboBoxQuarto = new QuasariaSQLComboBox(
                      "select * from ("+
                      "  (select cod_quarto, nome "+
                      " from icp.quarto) "+
                      "except "+
                      " (select q.cod_quarto, q.nome "+
                      " from icp.quarto q "+
                      " inner join icp.pessoa_encontro pe on (pe.cod_quarto=q.cod_quarto) "+
                      " where pe.cod_encontro=$cod_encontro$ "+
                      " and (select count(pe.cod_cama) "+
                      "  from icp.pessoa_encontro pe "+
                      "   where pe.cod_encontro=$cod_encontro$ "+
                      "   and pe.cod_quarto=q.cod_quarto)>= "+
                      "  (select count(c.cod_cama) "+
                      "  from icp.cama c "+
                      "  where c.cod_quarto=q.cod_quarto)) "+
                      "union(select q.cod_quarto as cod_quarto, q.nome as nome "+
                      "from icp.quarto q "+
                      "inner join icp.pessoa_encontro pe on (pe.cod_quarto=q.cod_quarto) "+
                      "where pe.cod_encontro=$cod_encontro$ "+
                      "and pe.cod_pessoa=$cod_pessoa$)"+
                      ") as new_table "+
                      "order by cod_quarto"
                      ,new Object[][] {{"$cod_encontro$",null},{"$cod_pessoa$",null}});
        // Lists beds of room $cod_quarto$, minus every bed already taken by anyone in this
        // encontro, plus the bed of $cod_pessoa$ in that room, so an edited enrolment can keep its
        // own bed. EXCEPT and UNION are applied left to right here, so the person's own bed is
        // added back after the taken beds are removed.
        this.comboBoxCama = new QuasariaSQLComboBox(
                      "select * from ("+
                      "(select cod_cama, nome "+
                      "from icp.cama "+
                      "where cod_quarto=$cod_quarto$ "+
                      ")"+
                      "except "+
                      "(select c.cod_cama as cod_cama, c.nome as nome "+
                      "from icp.cama c "+
                      "inner join icp.pessoa_encontro pe on (pe.cod_cama=c.cod_cama) "+
                      "where pe.cod_encontro=$cod_encontro$)"+
                      "union"+
                      "(select c.cod_cama as cod_cama, c.nome as nome "+
                      "from icp.cama c "+
                      "inner join icp.pessoa_encontro pe on (pe.cod_cama=c.cod_cama) "+
                      "where pe.cod_encontro=$cod_encontro$ "+
                      "and pe.cod_pessoa=$cod_pessoa$ "+
                      "and c.cod_quarto=$cod_quarto$) "+
                      ") as new_table "+
                      "order by cod_cama"
                      ,new Object[][] {{"$cod_quarto$",null},{"$cod_encontro$",null},{"$cod_pessoa$",null}});
        this.labelValor = new JLabel();
        // The three amount fields and the carried-over field are money fields whose values the
        // handlers below cast to Double.
        this.formattedTextFieldValor = new QuasariaMoneyField();
        this.labelValorPago = new JLabel();
        this.formattedTextFieldValorPago = new QuasariaMoneyField();
        this.formattedTextFieldSaldo = new QuasariaMoneyField();
        this.labelValorSaldo = new JLabel();
        this.checkBoxPagoEncontroAnterior = new JCheckBox();
        this.formattedTextFieldValorPagoEncontroAnterior = new QuasariaMoneyField();


        // Closing the window disposes the dialog without touching modalResult, so it reads as a
        // cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastrar Encontrista");
        setResizable(false);
        
        // Centres the OK and Cancelar buttons with a 20-pixel horizontal gap between them.
        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new Font("Tahoma", 1, 11));
        buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new Dimension(115, 23));
        buttonOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new Dimension(115, 23));
        buttonCancelar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        labelEncontrista.setText("Encontrista:");

        // The person and cell names are shown read-only and change only through the search
        // buttons.
        textFieldEncontrista.setEditable(false);

        buttonBuscarEncontrista.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png")));
        buttonBuscarEncontrista.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonBuscarEncontristaActionPerformed(evt);
            }
        });

        textFieldCelula.setEditable(false);

        labelCelula.setText("Célula:");

        buttonBuscarCelula.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/buscar-icon.png")));
        // Cell search starts disabled; buscarEncontrista enables it only when the chosen person
        // has no cell of their own.
        buttonBuscarCelula.setEnabled(false);
        buttonBuscarCelula.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonBuscarCelulaActionPerformed(evt);
            }
        });

        labelQuarto.setText("Quarto:");

        labelCama.setText("Cama:");

        // A new room selection reloads the bed list through comboBoxQuartoItemStateChanged.
        comboBoxQuarto.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                comboBoxQuartoItemStateChanged(evt);
            }
        });

        labelValor.setText("Valor do encontro:");

        // The encontro value is display only; setup fills it once from encontro.getValor().
        formattedTextFieldValor.setEditable(false);

        labelValorPago.setText("Valor neste encontro:");

        // This 0.0 is set before the listener below is attached, because the listener reads
        // this.encontro, which is still null at this point in the constructor.
        formattedTextFieldValorPago.setValue(0.0);
        formattedTextFieldValorPago.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                formattedTextFieldValorPagoPropertyChange(evt);
            }
        });

        // Saldo is never typed; only the payment listeners and setup write it.
        formattedTextFieldSaldo.setEditable(false);

        labelValorSaldo.setText("Saldo:");

        checkBoxPagoEncontroAnterior.setText("Pago em encontro anterior o valor de:");
        // A ChangeListener runs on every button-model change such as rollover or press, not only
        // on toggling, so its handler reads the current selection rather than the event.
        checkBoxPagoEncontroAnterior.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                checkBoxPagoEncontroAnteriorStateChanged(evt);
            }
        });

        // The carried-over amount can be typed only while the checkbox is ticked.
        formattedTextFieldValorPagoEncontroAnterior.setEnabled(false);
        // Changing the carried-over amount recomputes saldo through
        // formattedTextFieldValorPagoEncontroAnteriorPropertyChange.
        formattedTextFieldValorPagoEncontroAnterior.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                formattedTextFieldValorPagoEncontroAnteriorPropertyChange(evt);
            }
        });

        // The layout places a row for the person, a row for the cell, a row for room and bed, a
        // row for the carried-over amount, a row for value, paid and saldo, and then the button
        // panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, labels sit in a leading column and the fields fill the rest; the text
        // fields stretch from 407 pixels while room and bed combos keep 114 and 130.
        layout.setHorizontalGroup(layout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.LEADING)
                                                .addComponent(panelButtons,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        522, Short.MAX_VALUE)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addGroup(
                                                                        layout.createParallelGroup(
                                                                                Alignment.TRAILING,
                                                                                false)
                                                                                .addGroup(
                                                                                        layout.createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        checkBoxPagoEncontroAnterior)
                                                                                                .addPreferredGap(
                                                                                                        ComponentPlacement.RELATED)
                                                                                                .addComponent(
                                                                                                        formattedTextFieldValorPagoEncontroAnterior))
                                                                                .addGroup(
                                                                                        Alignment.LEADING,
                                                                                        layout.createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        labelValor)
                                                                                                .addPreferredGap(
                                                                                                        ComponentPlacement.RELATED)
                                                                                                .addComponent(
                                                                                                        formattedTextFieldValor,
                                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                                        60,
                                                                                                        GroupLayout.PREFERRED_SIZE)
                                                                                                .addGap(18,
                                                                                                        18,
                                                                                                        18)
                                                                                                .addComponent(
                                                                                                        labelValorPago)))
                                                                .addPreferredGap(
                                                                        ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        formattedTextFieldValorPago,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        66,
                                                                        GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18,
                                                                        18)
                                                                .addComponent(
                                                                        labelValorSaldo)
                                                                .addPreferredGap(
                                                                        ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        formattedTextFieldSaldo,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        63,
                                                                        Short.MAX_VALUE))
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addGroup(
                                                                        layout.createParallelGroup(
                                                                                Alignment.TRAILING)
                                                                                .addComponent(
                                                                                        labelQuarto,
                                                                                        Alignment.LEADING)
                                                                                .addGroup(
                                                                                        Alignment.LEADING,
                                                                                        layout.createParallelGroup(
                                                                                                Alignment.TRAILING,
                                                                                                false)
                                                                                                .addComponent(
                                                                                                        labelCelula,
                                                                                                        Alignment.LEADING,
                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                        Short.MAX_VALUE)
                                                                                                .addComponent(
                                                                                                        labelEncontrista,
                                                                                                        Alignment.LEADING,
                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                        Short.MAX_VALUE)))
                                                                .addPreferredGap(
                                                                        ComponentPlacement.RELATED,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addGroup(
                                                                        layout.createParallelGroup(
                                                                                Alignment.LEADING)
                                                                                .addGroup(
                                                                                        layout.createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        textFieldEncontrista,
                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                        407,
                                                                                                        Short.MAX_VALUE)
                                                                                                .addPreferredGap(
                                                                                                        ComponentPlacement.RELATED)
                                                                                                .addComponent(
                                                                                                        buttonBuscarEncontrista,
                                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                                        29,
                                                                                                        GroupLayout.PREFERRED_SIZE))
                                                                                .addGroup(
                                                                                        layout.createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        comboBoxQuarto,
                                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                                        114,
                                                                                                        GroupLayout.PREFERRED_SIZE)
                                                                                                .addPreferredGap(
                                                                                                        ComponentPlacement.RELATED)
                                                                                                .addComponent(
                                                                                                        labelCama)
                                                                                                .addPreferredGap(
                                                                                                        ComponentPlacement.RELATED)
                                                                                                .addComponent(
                                                                                                        comboBoxCama,
                                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                                        130,
                                                                                                        GroupLayout.PREFERRED_SIZE))
                                                                                .addGroup(
                                                                                        layout.createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        textFieldCelula,
                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                        407,
                                                                                                        Short.MAX_VALUE)
                                                                                                .addPreferredGap(
                                                                                                        ComponentPlacement.RELATED)
                                                                                                .addComponent(
                                                                                                        buttonBuscarCelula,
                                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                                        29,
                                                                                                        GroupLayout.PREFERRED_SIZE)))))
                                .addContainerGap()));
        // Vertically, each row aligns its label and field on the text baseline, with related gaps
        // between rows.
        layout.setVerticalGroup(layout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.TRAILING)
                                                .addGroup(
                                                        layout.createParallelGroup(
                                                                Alignment.BASELINE)
                                                                .addComponent(
                                                                        labelEncontrista)
                                                                .addComponent(
                                                                        textFieldEncontrista,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addComponent(
                                                        buttonBuscarEncontrista))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.TRAILING)
                                                .addGroup(
                                                        layout.createParallelGroup(
                                                                Alignment.BASELINE)
                                                                .addComponent(
                                                                        labelCelula)
                                                                .addComponent(
                                                                        textFieldCelula,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addComponent(buttonBuscarCelula))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.BASELINE)
                                                .addComponent(labelQuarto)
                                                .addComponent(
                                                        comboBoxQuarto,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(labelCama)
                                                .addComponent(
                                                        comboBoxCama,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.BASELINE)
                                                .addComponent(
                                                        checkBoxPagoEncontroAnterior)
                                                .addComponent(
                                                        formattedTextFieldValorPagoEncontroAnterior,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.BASELINE)
                                                .addComponent(labelValor)
                                                .addComponent(
                                                        formattedTextFieldValor,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(
                                                        formattedTextFieldValorPago,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(
                                                        labelValorPago)
                                                .addComponent(labelValorSaldo)
                                                .addComponent(
                                                        formattedTextFieldSaldo,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(panelButtons,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)));

        
        // Centres the dialog using its fixed 554 by 228 size; on a 1366 by 768 screen it lands at
        // x=(1366-554)/2=406 and y=(768-228)/2=270.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-554)/2, (screenSize.height-228)/2, 554, 228);

    }
    
    /**
     * Each button handler only delegates, so the work lives in methods that can be called without
     * an event.
     */
    private void buttonOKActionPerformed(ActionEvent evt)
    {
        this.okAction();
    }
    
    private void buttonCancelarActionPerformed(ActionEvent evt)
    {
        this.cancelAction();
    }
    
    private void buttonBuscarEncontristaActionPerformed(ActionEvent evt)
    {
        this.buscarEncontrista();
    }
    
    private void buttonBuscarCelulaActionPerformed(ActionEvent evt)
    {
        this.buscarCelula();
    }
    
    /**
     * Only a SELECTED event reloads beds; the DESELECTED event that Swing also fires for the
     * previous item is ignored.
     */
    private void comboBoxQuartoItemStateChanged(ItemEvent evt)
    {
        // Evita reentrada enquanto o combo de camas é recarregado
        if (evt.getStateChange()==ItemEvent.SELECTED && !this.inserting)
        {
            // The flag is raised before the reload and lowered after it, and this method is the
            // only one that sets it.
            this.inserting=true;
            
            ((QuasariaSQLComboBox) this.comboBoxCama).setParameter("$cod_quarto$",((QuasariaSQLComboBox) this.comboBoxQuarto).getSelectedItemKey());
            // Setting the room parameter reloads the bed list, so the any-bed entry is appended
            // again and selected, and the bed choice falls back to any bed after each room change.
            this.comboBoxCama.addItem("Qualquer uma");
            this.comboBoxCama.setSelectedItem("Qualquer uma");
            
            this.inserting=false;
        }
    }
    
    /**
     * Applies a cap: the amount paid now plus any carried-over amount may not exceed the encontro
     * value. Any "value" or "text" change on the paid field runs it.
     */
    private void formattedTextFieldValorPagoPropertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("value") || evt.getPropertyName().equals("text"))
        {
            // Both amounts are read as Double and an empty field counts as 0.0.
            Double valor=(Double) this.formattedTextFieldValorPago.getValue();
            Double valorAnterior=(Double) this.formattedTextFieldValorPagoEncontroAnterior.getValue();
            valorAnterior=valorAnterior != null ? valorAnterior : 0.0;
            valor=valor != null ? valor : 0.0;
            
            // With an encontro of 150 and 50 carried over, typing 120 gives 170 > 150 and is
            // rejected, while typing 80 passes and leaves saldo at 150-80-50=20.
            if (valor+valorAnterior>this.encontro.getValor())
            {
                JOptionPane.showMessageDialog(this.getParent(),"O valor pago não pode ser maior que o valor do encontro.","Erro",JOptionPane.ERROR_MESSAGE);
                // Resetting the paid amount to 0.0 fires this listener again with 0, and saldo
                // becomes the encontro value minus only the carried-over amount, e.g. 150-50=100.
                this.formattedTextFieldValorPago.setValue(0.0);
                this.formattedTextFieldSaldo.setValue(this.encontro.getValor()-valorAnterior);
            }
            else
                this.formattedTextFieldSaldo.setValue(this.encontro.getValor()-valor-valorAnterior);
        }
    }
    
    /**
     * Runs on changes to the carried-over field and recomputes saldo as value minus paid minus
     * carried over, e.g. 150-80-50=20. The cap check is made only in the paid-field listener.
     */
    private void formattedTextFieldValorPagoEncontroAnteriorPropertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("value") || evt.getPropertyName().equals("text"))
        {
            Double valor=(Double) this.formattedTextFieldValorPago.getValue();
            Double valorAnterior=(Double) this.formattedTextFieldValorPagoEncontroAnterior.getValue();
            valorAnterior=valorAnterior != null ? valorAnterior : 0.0;
            valor=valor != null ? valor : 0.0;
            
            this.formattedTextFieldSaldo.setValue(this.encontro.getValor()-valor-valorAnterior);
        }
    }
    
    /**
     * Ticking only enables the carried-over field; unticking disables it and empties it.
     */
    private void checkBoxPagoEncontroAnteriorStateChanged(ChangeEvent evt)
    {
        if (this.checkBoxPagoEncontroAnterior.isSelected())
            this.formattedTextFieldValorPagoEncontroAnterior.setEnabled(true);
        else
        {
            this.formattedTextFieldValorPagoEncontroAnterior.setEnabled(false);
            // Clearing to null fires the carried-over listener, which treats null as 0.0 and
            // restores saldo to value minus paid, e.g. 150-80=70.
            this.formattedTextFieldValorPagoEncontroAnterior.setValue(null);
        }
    }
    
    /**
     * Validates before saving and reports the first problem found: a person must have been chosen,
     * and the paid amount must be present and not negative. Zero is accepted, and cell, room and
     * bed are optional.
     */
    private boolean verificaDados()
    {
        if (this.encontrista==null)
        {
            JOptionPane.showMessageDialog(this.getParent(),"Selecione o encontrista.","Erro",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The null test comes first so the cast to Double is reached only when a value exists.
        if (this.formattedTextFieldValorPago.getValue()==null || ((Double) this.formattedTextFieldValorPago.getValue())<0.0)
        {
            JOptionPane.showMessageDialog(this.getParent(),"Digite o valor pago.","Erro",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    /**
     * Callers read this after the modal setVisible(true) returns; it is true only when okAction
     * saved the enrolment.
     */
    public boolean getModalResult()
    {
        return this.modalResult;
    }
    
    /**
     * Puts the encontro code into both combo queries and adds the any-room and any-bed entries.
     * Value and saldo start equal because the paid amount is still 0.0.
     */
    private void setup()
    {
        ((QuasariaSQLComboBox)this.comboBoxQuarto).setParameter("$cod_encontro$",this.encontro.getCodEncontro());
        ((QuasariaSQLComboBox)this.comboBoxCama).setParameter("$cod_encontro$",this.encontro.getCodEncontro());
        
        // Adding and selecting the any-room entry may raise an item event that runs
        // comboBoxQuartoItemStateChanged, which is why the bed combo gets its any-bed entry only
        // afterwards.
        this.comboBoxQuarto.addItem("Qualquer um");
        this.comboBoxQuarto.setSelectedItem("Qualquer um");
        
        this.comboBoxCama.addItem("Qualquer uma");
        this.comboBoxCama.setSelectedItem("Qualquer uma");
        
        // Saldo starts at the full encontro value; the payment listeners take over from here.
        this.formattedTextFieldValor.setValue(this.encontro.getValor());
        this.formattedTextFieldSaldo.setValue(this.encontro.getValor());
    }
    
    /**
     * The order matters: validate, save, set modalResult, print the receipt, then hide. An
     * exception from salvar leaves modalResult false and the dialog open.
     */
    private void okAction()
    {
        if (this.verificaDados())
        {
            this.salvar();
            this.modalResult=true;
            
            // The receipt uses the encontro code and the person code, which together identify the
            // enrolment just saved.
            Relatorio.comprovanteEncontro((Frame) this.getOwner(),this.encontro.getCodEncontro(),this.encontrista.getCodPessoa());
            
            // Hiding rather than disposing ends the modal block in the caller and keeps the dialog
            // readable through getModalResult.
            this.setVisible(false);
        }
    }
    
    /**
     * Cancelar only hides; nothing is saved and modalResult keeps whatever value it had.
     */
    private void cancelAction()
    {
        this.setVisible(false);
    }
    
    /**
     * Lets the user pick a person, rejects someone already enrolled in this encontro, fills in
     * their cell (locked when they already have one) and offers to reuse an unspent payment from
     * an earlier encontro of the same type.
     */
    private void buscarEncontrista()
    {
        // The picker returns a person code, or null when the user picks nobody.
        Integer codEncontrista=CadastroPessoa.getPessoa((Frame) this.getOwner(),"");
        // When no person was picked, the query text contains cod_pessoa=null, which matches no row
        // in SQL, so the null case falls through to the next check and nothing changes.
        Integer codEncontro=(Integer) DBSession.sqlGetOne("select cod_encontro from icp.pessoa_encontro where cod_pessoa="+codEncontrista+" "+
                                                          "and cod_encontro="+this.encontro.getCodEncontro());
        
        // The duplicate check comes before the null check, so a person already enrolled in this
        // encontro is refused before any field changes.
        if (codEncontro!=null)
            JOptionPane.showMessageDialog(this.getParent(),"Este encontrista já esta inscrito neste encontro.","Erro",JOptionPane.ERROR_MESSAGE);
        else if (codEncontrista!=null)
        {
            this.encontrista=(Pessoa) DBSession.getOne("from Pessoa where codPessoa="+codEncontrista);
            this.textFieldEncontrista.setText(this.encontrista.getNome());
            
            // A person without a cell may have one chosen by hand; a person with a cell always
            // shows it and the search button stays disabled.
            if (this.encontrista.getCodCelula()==null)
            {
                this.buttonBuscarCelula.setEnabled(true);
                // The previous person's cell is cleared, so a new person without a cell does not
                // inherit it.
                this.celula=null;
                this.textFieldCelula.setText("");
            }
            else
            {
                this.buttonBuscarCelula.setEnabled(false);
                
                this.celula=(Celula) DBSession.getOne("from Celula where codCelula="+this.encontrista.getCodCelula());
                
                // The cell is shown as "cell name - leader name", with the leader's name read from
                // filadelfia.pessoa by the leader code.
                String lider=(String) DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa="+this.celula.getCodLider());
                
                this.textFieldCelula.setText(this.celula.getNome()+" - "+lider);
            }
            
            // Valor pago no último encontro do mesmo tipo do qual o encontrista não participou
            Double pago=(Double) DBSession.sqlGetOne("with data_encontro as ( "+
                                                                "select data_inicio "+
                                                                " from icp.encontro e "+
                                                                " inner join icp.pessoa_encontro pe on (pe.cod_encontro=e.cod_encontro) "+
                                                                " where pe.cod_pessoa="+this.encontrista.getCodPessoa()+" "+
                                                                " and e.cod_tipo_encontro="+this.encontro.getCodTipoEncontro()+" "+
                                                                " and e.cod_encontro!="+this.encontro.getCodEncontro()+" "+
                                                                ") "+
                                                                "select pe.valor_pago "+
                                                                "from icp.pessoa_encontro pe "+
                                                                "inner join icp.encontro e on (e.cod_encontro=pe.cod_encontro) "+
                                                                "where pe.cod_pessoa="+this.encontrista.getCodPessoa()+" "+
                                                                "and e.data_inicio = (select max(data_inicio) from data_encontro) "+
                                                                "and not participou ");
            
            // pago holds the valor_pago of this person's enrolment in the most recent other
            // encontro of this type, found by latest start date, only when they did not take part
            // in it. For example, with two earlier enrolments where the later one has participou
            // false and 100 paid, pago is 100; if they took part in the later one, pago is null.
            // The checkbox is cleared first so an offer made for a previous person does not carry
            // over.
            this.checkBoxPagoEncontroAnterior.setSelected(false);
            
            if (pago!=null)
            {
                // The buttons are given as an array, so the returned index is 0 for "Sim", 1 for
                // "Não" and -1 when the dialog is closed.
                int resp=JOptionPane.showOptionDialog(this,"Este encontrista pagou outro encontro e não participou dele.\nDeseja utilizar o pagamento do encontro anterior?","Atenção",JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null,new Object[] { "Sim","Não" },"Sim");
                if (resp==0)
                {
                    // Ticking first enables the field; setting the amount then fires the
                    // carried-over listener, e.g. saldo 150-0-100=50.
                    this.checkBoxPagoEncontroAnterior.setSelected(true);
                    this.formattedTextFieldValorPagoEncontroAnterior.setValue(pago);
                }
            }
        }
    }
    
    /**
     * Replaces the cell with one chosen in the cell picker and shows it as cell name and leader;
     * cancelling the picker clears the cell.
     */
    private void buscarCelula()
    {
        Integer codCelula=CadastroCelula.getCelula((Frame) this.getParent());
        
        if (codCelula!=null)
        {
            this.celula=(Celula) DBSession.getOne("from Celula where codCelula="+codCelula);
            
            String lider=(String) DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa="+this.celula.getCodLider());
            
            this.textFieldCelula.setText(this.celula.getNome()+" - "+lider);
        }
        else
        {
            // A null pick clears the cell, so the saved enrolment gets no cell code.
            this.celula=null;
            this.textFieldCelula.setText("");
        }
    }
    
    /**
     * Copies the form into the PessoaEncontro and saves it. A new record is created keyed by
     * person and encontro; an existing one from setPessoaEncontro is updated.
     */
    private void salvar()
    {
        // A new enrolment starts as not participated; an edit keeps what is stored.
        if (this.pessoaEncontro==null)
        {
            this.pessoaEncontro=new PessoaEncontro(this.encontrista.getCodPessoa(),this.encontro.getCodEncontro());
            this.pessoaEncontro.setParticipou(false);
        }
        
        // The cell code follows the current selection, so a cleared cell is stored as null.
        if (this.celula!=null)
            this.pessoaEncontro.setCodCelula(this.celula.getCodCelula());
        else
            this.pessoaEncontro.setCodCelula(null);
        
        // Room and bed are saved as whatever keys the combos report for their current selections,
        // including the any-room and any-bed entries.
        this.pessoaEncontro.setCodQuarto((Integer) ((QuasariaSQLComboBox) this.comboBoxQuarto).getSelectedItemKey());
        this.pessoaEncontro.setCodCama((Integer) ((QuasariaSQLComboBox) this.comboBoxCama).getSelectedItemKey());
        // verificaDados has already made sure this value exists and is not negative.
        this.pessoaEncontro.setValorPago((Double) this.formattedTextFieldValorPago.getValue());

        // When the box is unticked, the stored carried-over amount on the record is left as it
        // was.
        if (this.checkBoxPagoEncontroAnterior.isSelected())
            this.pessoaEncontro.setValorPagoEncontroAnterior((Double) this.formattedTextFieldValorPagoEncontroAnterior.getValue());
        
        // Only this call persists; up to here the changes exist only on the in-memory object.
        DBSession.save(this.pessoaEncontro);
    }
    
    /**
     * Switches the dialog to editing an existing enrolment: loads its person and cell, selects its
     * room and bed, fills the amounts and locks both search buttons. It must follow the
     * constructor, because the combos and the payment listeners need encontro to be set.
     */
    public void setPessoaEncontro(PessoaEncontro pessoaEncontro)
    {
        this.pessoaEncontro=pessoaEncontro;
        
        if (this.pessoaEncontro!=null)
        {
            // The person is found from the record's composite key, not from a search.
            this.encontrista=(Pessoa) DBSession.getOne("from Pessoa where codPessoa="+this.pessoaEncontro.getPessoaEncontroPK().getCodPessoa());
            this.celula=(Celula) DBSession.getOne("from Celula where codCelula="+this.pessoaEncontro.getCodCelula());
            
            this.textFieldEncontrista.setText(this.encontrista.getNome());
            // With no cell loaded, the cell field is left empty.
            if (this.celula!=null)
            {
                String lider=(String) DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa="+this.celula.getCodLider());
                this.textFieldCelula.setText(this.celula.getNome()+" - "+lider);
            }
            
            // The room is selected before the bed because any new room selection runs
            // comboBoxQuartoItemStateChanged, which reloads beds and resets the choice to any bed.
            // Setting $cod_pessoa$ first adds the person's own room to the list even when it is
            // full.
            if (this.pessoaEncontro.getCodQuarto()==null)
                this.comboBoxQuarto.setSelectedItem("Qualquer um");
            else
            {
                ((QuasariaSQLComboBox) this.comboBoxQuarto).setParameter("$cod_pessoa$",this.pessoaEncontro.getPessoaEncontroPK().getCodPessoa());
                ((QuasariaSQLComboBox) this.comboBoxQuarto).setSelectedItemKey(this.pessoaEncontro.getCodQuarto());
            }
            
            // Setting $cod_pessoa$ on the bed combo adds back the person's own bed, which
            // otherwise is excluded as already taken in this encontro.
            if (this.pessoaEncontro.getCodCama()==null)
                this.comboBoxCama.setSelectedItem("Qualquer uma");
            else
            {
                ((QuasariaSQLComboBox) this.comboBoxCama).setParameter("$cod_pessoa$",this.pessoaEncontro.getPessoaEncontroPK().getCodPessoa());
                ((QuasariaSQLComboBox) this.comboBoxCama).setSelectedItemKey(this.pessoaEncontro.getCodCama());
            }
            
            // The carried-over amount is filled before the paid amount, so the cap check in the
            // paid listener already counts it, e.g. 150 total, 50 carried over and 100 paid leaves
            // saldo 0.
            if (this.pessoaEncontro.getValorPagoEncontroAnterior()!=null)
            {
                this.checkBoxPagoEncontroAnterior.setSelected(true);
                this.formattedTextFieldValorPagoEncontroAnterior.setValue(this.pessoaEncontro.getValorPagoEncontroAnterior());
            }
            
            this.formattedTextFieldValorPago.setValue(this.pessoaEncontro.getValorPago());
            
            // In edit mode the person and cell cannot be changed, so the enrolment key and its
            // cell stay as loaded.
            this.buttonBuscarEncontrista.setEnabled(false);
            this.buttonBuscarCelula.setEnabled(false);
        }
    }
    
    /**
     * Raised only while the bed combo is being reloaded, so a nested room selection event is
     * ignored.
     */
    private boolean inserting=false;
    private boolean modalResult;
    
    /**
     * The chosen person; null until buscarEncontrista or setPessoaEncontro sets it, and
     * verificaDados refuses to save without it.
     */
    private Pessoa encontrista;
    /**
     * Null for a new enrolment; salvar creates it then, and setPessoaEncontro sets it for an edit.
     */
    private PessoaEncontro pessoaEncontro;
    /**
     * Set once in the constructor; its code and value feed the combo queries, the payment limits
     * and the receipt.
     */
    private Encontro encontro;
    /**
     * The optional cell; null saves the enrolment without a cell code.
     */
    private Celula celula;
    
    
    
    private JButton buttonBuscarCelula;
    private JButton buttonBuscarEncontrista;
    protected JButton buttonCancelar;
    protected JButton buttonOK;
    private JCheckBox checkBoxPagoEncontroAnterior;
    private JComboBox comboBoxCama;
    private JComboBox comboBoxQuarto;
    private JFormattedTextField formattedTextFieldSaldo;
    private JFormattedTextField formattedTextFieldValor;
    private JFormattedTextField formattedTextFieldValorPago;
    private JFormattedTextField formattedTextFieldValorPagoEncontroAnterior;
    private JLabel labelCama;
    private JLabel labelCelula;
    private JLabel labelEncontrista;
    private JLabel labelQuarto;
    private JLabel labelValor;
    private JLabel labelValorPago;
    private JLabel labelValorSaldo;
    private JPanel panelButtons;
    private JTextField textFieldCelula;
    private JTextField textFieldEncontrista;
    
}
