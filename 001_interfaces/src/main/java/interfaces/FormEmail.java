/*
 * Runs the compose step of an e-mail campaign: a modal dialog with a subject field and an HTML
 * editor, whose OK button drives a chain of further modal dialogs. okAction opens a recipient
 * search, then a selection over the names found, then a sending dialog given the subject, the
 * wrapped body and the remaining name-to-address map. Last, it offers to pass the names that
 * failed to controles.Relatorio.etiquetas. Each step runs only if the previous dialog's
 * getModalResult is true.
 */
package interfaces;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

public class FormEmail extends javax.swing.JDialog
{
  /**
   * Modal towards parent, so setVisible(true) blocks the caller until the dialog is hidden.
   * initComponents must run before setup, which puts the editor (already built by its field
   * initializer) into the scroll pane that initComponents creates.
   */
  public FormEmail(java.awt.Frame parent)
  {
    super(parent,true);
    initComponents();
    setup();
    modalResult=false;
  }

  private void initComponents()
  {
    panelButtons = new javax.swing.JPanel();
    buttonOK = new javax.swing.JButton();
    buttonCancelar = new javax.swing.JButton();
    scrollPaneHTML = new javax.swing.JScrollPane();
    labelAssunto = new javax.swing.JLabel();
    textFieldAssunto = new javax.swing.JTextField();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Criar E-mail para Campanha");
    setMinimumSize(new java.awt.Dimension(650, 390));

    panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

    buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
    buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
    buttonOK.setText("OK");
    buttonOK.setPreferredSize(new java.awt.Dimension(75, 23));
    buttonOK.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        buttonOKActionPerformed(evt);
      }
    });

    panelButtons.add(buttonOK);

    buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
    buttonCancelar.setText("Cancelar");
    buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
    buttonCancelar.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        buttonCancelarActionPerformed(evt);
      }
    });

    panelButtons.add(buttonCancelar);

    labelAssunto.setText("Assunto:");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addComponent(scrollPaneHTML, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE)
          .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE)
          .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
            .addComponent(labelAssunto)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(textFieldAssunto, javax.swing.GroupLayout.DEFAULT_SIZE, 631, Short.MAX_VALUE)))
        .addContainerGap())
    );
    // The subject row and the button row keep their preferred heights, so only the editor's scroll
    // pane grows when the dialog is resized.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(labelAssunto)
          .addComponent(textFieldAssunto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(scrollPaneHTML, javax.swing.GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
    );

    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 725x421 window; on a 1920x1080 screen x=(1920-725)/2=597 and y=(1080-421)/2=329.
    setBounds((screenSize.width-725)/2, (screenSize.height-421)/2, 725, 421);
  }

  private void buttonOKActionPerformed(java.awt.event.ActionEvent evt)
  {
    okAction();
  }

  private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt)
  {
    cancelAction();
  }

  /**
   * Accepts any input, so okAction always goes on to the recipient search.
   */
  private boolean verificaDados() {
    return true;
  }

  public boolean getModalResult() {
    return modalResult;
  }

  public void setup()
  {
    scrollPaneHTML.setViewportView(editor);
  }

  /**
   * Each dialog below is modal, so its result can be read right after setVisible(true) returns;
   * this dialog stays open whatever the outcome.
   */
  private void okAction() {
    if(verificaDados())
    {
      FormBuscarDestinatarios form = new FormBuscarDestinatarios((java.awt.Frame)this.getOwner());
      form.setVisible(true);
      if(form.getModalResult())
      {
        TreeMap<String,Boolean> mapNomeSelected = new TreeMap<String,Boolean>();
        TreeMap<String,String> mapNomeEmail = new TreeMap<String,String>();
        // Each row holds the name at index 0 and the address at index 1; both maps are keyed by
        // name, so a repeated name keeps only its last address.
        ArrayList<Object[]> list = form.getSelecao();
        for(Object[] array : list)
        {
          mapNomeSelected.put((String)array[0],true);
          mapNomeEmail.put((String)array[0],(String)array[1]);
        }
        // Every name found starts ticked; the edited map comes back through getMap.
        FormSelecionarDestinatarios formDest = new FormSelecionarDestinatarios((java.awt.Frame)this.getOwner(),mapNomeSelected);
        formDest.setVisible(true);
        if(formDest.getModalResult())
        {
          mapNomeSelected = formDest.getMap();
          String str = editor.getText();
          String html = "<html>"+str+"</html>";
          String assunto = textFieldAssunto.getText();
          // Unticked names are dropped from the address map, so only ticked names reach the
          // sending dialog.
          for(String nome : mapNomeSelected.keySet())
            if(!mapNomeSelected.get(nome))
              mapNomeEmail.remove(nome);
          FormEnviandoEmail formEnv = new FormEnviandoEmail((java.awt.Frame)this.getOwner(),assunto,html,mapNomeEmail);
          formEnv.setVisible(true);
          // True only when sending ran to the end and the user pressed Fechar; after a cancel,
          // failures are not offered for labels.
          if(formEnv.getModalResult())
          {
            TreeSet<String> erros = formEnv.getErros();
            if(!erros.isEmpty())
            {
              String nomes="";
              int op = JOptionPane.showOptionDialog(this, "Deseja criar etiquetas para o envio postal desta campanha\npara as pessoas que não receberam o e-mail?", "Atenção", javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim","Não"}, "Sim");
              // With custom options the dialog returns the chosen index, so Sim at index 0 equals
              // YES_OPTION; Não gives 1 and closing gives CLOSED_OPTION.
              if(op==javax.swing.JOptionPane.YES_OPTION)
              {
                for(String nome : erros)
                  nomes+=nome+",";
                // Cuts the trailing comma, e.g. {Ana, Bruno} builds "Ana,Bruno," and leaves
                // "Ana,Bruno"; erros is non-empty here, so a comma always exists.
                nomes = nomes.substring(0,nomes.lastIndexOf(','));
                controles.Relatorio.etiquetas((java.awt.Frame)this.getOwner(),nomes);
              }
            }
          }
        }
      }
    }
  }

  private void cancelAction()
  {
    setVisible(false);
  }

  protected javax.swing.JButton buttonCancelar;
  protected javax.swing.JButton buttonOK;
  private javax.swing.JLabel labelAssunto;
  private javax.swing.JPanel panelButtons;
  private javax.swing.JScrollPane scrollPaneHTML;
  private javax.swing.JTextField textFieldAssunto;
  private HTMLEditorPane editor = new HTMLEditorPane();
  /**
   * Set false in the constructor and not changed anywhere in this class.
   */
  private boolean modalResult;
}
