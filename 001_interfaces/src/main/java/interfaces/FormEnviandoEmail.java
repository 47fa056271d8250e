/*
 * Sends one campaign e-mail per contact on a background thread, while a modal dialog shows a log,
 * a progress bar and a single button. The constructor stores the subject, body and name-to-address
 * map, then starts the thread, which walks the map, records failed names in erros and posts every
 * UI change to the Swing event thread. The button's label holds the state: as Cancelar it asks for
 * confirmation and stops the thread; as Fechar, set once the loop ends, it closes with a true
 * result so the caller can read getErros.
 */
package interfaces;

import java.util.TreeMap;
import java.util.TreeSet;

public class FormEnviandoEmail extends javax.swing.JDialog
{
  /**
   * The fields must be assigned before setup starts the thread, which reads html, assunto and
   * contatos right away; initComponents comes first because the thread updates progressBar and
   * textArea.
   */
  public FormEnviandoEmail(java.awt.Frame parent, String assunto, String html, TreeMap<String,String> contatos)
  {
    super(parent,true);
    initComponents();
    this.html = html;
    this.contatos = contatos;
    this.assunto = assunto;
    setup();
    modalResult=false;
  }

  private void initComponents()
  {
    panelButtons = new javax.swing.JPanel();
    buttonCancelar = new javax.swing.JButton();
    jScrollPane1 = new javax.swing.JScrollPane();
    textArea = new javax.swing.JTextArea();
    progressBar = new javax.swing.JProgressBar();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Enviando E-mails");
    setResizable(false);

    panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

    buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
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

    textArea.setColumns(20);
    textArea.setEditable(false);
    textArea.setRows(5);
    jScrollPane1.setViewportView(textArea);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE)
          .addComponent(panelButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE)
          .addComponent(progressBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
    );

    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 625x452 window; on a 1920x1080 screen x=(1920-625)/2=647 and y=(1080-452)/2=314.
    setBounds((screenSize.width-625)/2, (screenSize.height-452)/2, 625, 452);
  }

  private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt)
  {
    cancelAction();
  }

  /**
   * Always shows an error message and returns false, so okAction never sets modalResult or hides
   * the dialog.
   */
  private boolean verificaDados() {
    javax.swing.JOptionPane.showMessageDialog(this.getParent(), "Erro", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
    return false;
  }

  public boolean getModalResult() {
    return modalResult;
  }

  public void setup() {
    thread.start();
  }

  private void okAction() {
    if(verificaDados()) {
      modalResult=true;
      setVisible(false);
    }
  }

  /**
   * The button label tells the two states apart. While it reads Cancelar, only a confirmed Sim
   * stops the thread and returns false; once it reads Fechar, the dialog closes and returns true.
   */
  private void cancelAction() {
    if(buttonCancelar.getText().equals("Cancelar"))
    {
      int op = javax.swing.JOptionPane.showOptionDialog(this,
                                                        "Tem certeza que deseja cancelar o envio?",
                                                        "Atenção",
                                                        javax.swing.JOptionPane.DEFAULT_OPTION,
                                                        javax.swing.JOptionPane.WARNING_MESSAGE,
                                                        null,
                                                        new Object[]{"Sim","Não"},
                                                        "Sim");
      if(op==javax.swing.JOptionPane.YES_OPTION)
      {
        // die only clears a flag, so the contact in progress and its progress update finish before
        // the thread returns.
        thread.die();
        modalResult = false;
        setVisible(false);
      }
    }
    else if(buttonCancelar.getText().equals("Fechar"))
    {
      modalResult = true;
      setVisible(false);
    }
  }

  /**
   * Returns the set the thread fills, not a copy; it is complete only after the loop has ended,
   * which the Fechar path ensures.
   */
  public TreeSet<String> getErros()
  {
    return erros;
  }
  
  protected javax.swing.JButton buttonCancelar;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JPanel panelButtons;
  private javax.swing.JProgressBar progressBar;
  private javax.swing.JTextArea textArea;
  private EnviaEmailThread thread = new EnviaEmailThread();
  private boolean modalResult;
  private String html;
  private String assunto;
  private TreeMap<String,String> contatos;
  private TreeSet<String> erros = new TreeSet<String>();
  
  // Sends the campaign to each contact in turn, logging progress and collecting failed names.
  class EnviaEmailThread extends Thread
  {
    /**
     * Checked after each contact; once cleared, run returns without relabelling the button to
     * Fechar.
     */
    private boolean alive = true;

    public void die()
    {
      alive=false;
    }

    // Swing components are changed only on the event thread, in the order the calls are made.
    private void ui(Runnable r)
    {
      javax.swing.SwingUtilities.invokeLater(r);
    }

    private void log(final String texto)
    {
      ui(new Runnable() { public void run() { textArea.append(texto); } });
    }

    @Override
    public void run()
    {
      int i=0;
      ui(new Runnable() { public void run() {
        progressBar.setMinimum(0);
        // With 3 contacts the bar shows 0/3 at the start and 2/3 after the second contact, whether
        // that one was sent or failed.
        progressBar.setMaximum(contatos.size());
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setString("0/"+contatos.size());
      } });
      // TreeMap keys come in String order, so contacts are handled sorted by name.
      for(String nome : contatos.keySet())
      {
        log("Enviando para "+nome+"...\n");
        // An invalid address is logged and counted as failed without attempting a send.
        if(!icp.QuasariaEmail.isValidEmailAddress(contatos.get(nome)))
        {
          log("Erro ao enviar para "+nome+"<"+contatos.get(nome)+">: E-mail inválido.\n");
          erros.add(nome);
        }
        else
        {
          try
          {
            icp.QuasariaEmail.sendCampanha("campanha@remetente.example","Comunidade Exemplo",contatos.get(nome),assunto,html);
            log("E-mail enviado com sucesso para "+nome+"<"+contatos.get(nome)+">.\n");
          }
          catch(Exception e)
          {
            // Any exception marks only this contact as failed, and the loop goes on with the next
            // one.
            System.out.println(e);
            log("Erro ao enviar para "+nome+"<"+contatos.get(nome)+">.\n");
            erros.add(nome);
          }
        }
        // The anonymous Runnable can capture only final locals, and i keeps changing before the
        // event thread runs it.
        final int enviados=++i;
        ui(new Runnable() { public void run() {
          progressBar.setValue(enviados);
          progressBar.setString(enviados+"/"+contatos.size());
        } });
        // Checked after the progress update, so stopping never skips reporting the contact just
        // handled.
        if(!alive) return;
      }
      // Reached only when every contact has been handled; the relabelled button then closes with a
      // true result.
      ui(new Runnable() { public void run() { buttonCancelar.setText("Fechar"); } });
    }
  }
}
