/*
 * Shows a modal wait dialog after the database connection is lost, and retries the connection on a
 * background thread until a test query succeeds or the dialog is disposed. The constructor builds
 * the widgets, loads the spinner frames and creates the animation timer, then calls setup, which
 * starts ReconectThread. That order matters, because the thread reads busyIconTimer as soon as it
 * runs. The thread changes the status label, spinner and OK button only through
 * SwingUtilities.invokeLater. OK becomes usable only after a successful probe and then sets
 * modalResult; Cancelar can end the whole program; dispose stops the retry loop.
 */
package interfaces;

import entidades.HibernateUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.exception.SQLGrammarException;

public class FormReconectando extends javax.swing.JDialog {

   public FormReconectando(Frame parent, Exception e) {
      super(parent, true);
      // The exception plays no part in the retry logic; it is only shown by the Ctrl+Shift+Alt+E
      // action bound below.
      exception = e;
      initComponents();

      // Load busy icons.
      for (int i = 0; i < busyIcons.length; i++) {
         // Frames busy-icon0.png through busy-icon14.png are read from the classpath, one for each
         // slot of the 15-element array.
         busyIcons[i] = new ImageIcon(
            getClass().getClassLoader().getResource("icp/resources/busyicons/busy-icon" + i + ".png"));
      }
      // Every 30 ms the timer advances one frame and wraps with the modulo, e.g. index 14 becomes
      // (14+1)%15 = 0, so a full cycle takes 15 × 30 = 450 ms. A Swing Timer fires on the event
      // thread, so busyIconIndex is only changed there.
      busyIconTimer = new Timer(30, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
            labelAnimation.setIcon(busyIcons[busyIconIndex]);
         }
      });
      
      // Starts the retry thread; this must come after busyIconTimer is assigned, because run reads
      // the timer at once.
      setup();
      // Starting from false means a caller reading getModalResult after the dialog closes sees
      // true only when OK was pressed.
      modalResult = false;

      InputMap inputMap = getRootPane().getInputMap();
      ActionMap actionMap = getRootPane().getActionMap();
      if ((inputMap != null) && (actionMap != null)) {
         // Ctrl+Shift+Alt+E is bound on the root pane to show the stored exception, a diagnostic
         // shortcut with no visible control.
         inputMap.put(KeyStroke.getKeyStroke(
            KeyEvent.VK_E, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "showException");
         actionMap.put("showException", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // For an SQLGrammarException the failing SQL is shown under the message in a
               // read-only 600×400 HTML pane, with newlines turned into <br/> so multi-line
               // statements keep their line breaks; any other exception goes to a plain message
               // dialog.
               if (getException() instanceof SQLGrammarException) {
                  JTextPane jTextPane = new JTextPane();
                  jTextPane.setPreferredSize(new Dimension(600, 400));
                  jTextPane.setContentType("text/html");
                  jTextPane.setEditable(false);
                  jTextPane.setText("<html><p>" + getException() + "<br/>" +
                     ((SQLGrammarException)getException()).getSQL().replace("\n", "<br/>") +
                     "</p></html>");
                  JOptionPane.showMessageDialog(null, jTextPane);
               } else {
                  JOptionPane.showMessageDialog(null, getException());
               }
            }
         });
      }
   }

   public Exception getException() {
      return exception;
   }

   private void initComponents() {
      panelButtons = new JPanel();
      buttonOK = new JButton();
      buttonCancelar = new JButton();
      jLabel1 = new JLabel();
      panelStatus = new JPanel();
      labelAnimation = new JLabel();
      labelCarregando = new JLabel();

      // Closing the window disposes the dialog, and through the dispose override this also stops
      // the retry thread.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Reconectando...");
      setResizable(false);

      panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

      buttonOK.setFont(new Font("Tahoma", 1, 11)); // NOI18N
      buttonOK.setText("OK");
      // OK stays disabled until ReconectThread reports a working connection.
      buttonOK.setEnabled(false);
      buttonOK.setPreferredSize(new Dimension(75, 23));
      buttonOK.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            buttonOKActionPerformed(evt);
         }
      });
      panelButtons.add(buttonOK);

      buttonCancelar.setText("Cancelar");
      buttonCancelar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            buttonCancelarActionPerformed(evt);
         }
      });
      panelButtons.add(buttonCancelar);

      jLabel1.setText("<html>A conexão com o banco de dados foi perdida.<br/>\nPor favor, aguarde.</html>");

      labelCarregando.setHorizontalTextPosition(SwingConstants.RIGHT);

      GroupLayout panelStatusLayout = new GroupLayout(panelStatus);
      panelStatus.setLayout(panelStatusLayout);
      panelStatusLayout.setHorizontalGroup(
         panelStatusLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            panelStatusLayout.createSequentialGroup().addComponent(
               labelCarregando, GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE).addPreferredGap(
                  LayoutStyle.ComponentPlacement.RELATED).addComponent(
                     labelAnimation, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)));
      panelStatusLayout.setVerticalGroup(
         panelStatusLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
            labelAnimation, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE).addComponent(
               labelCarregando, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            layout.createSequentialGroup().addContainerGap().addGroup(
               layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                  panelStatus, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                     panelButtons, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE).addComponent(
                        jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)).addContainerGap()));
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            layout.createSequentialGroup().addContainerGap().addComponent(
               jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                  LayoutStyle.ComponentPlacement.RELATED).addComponent(
                     panelStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                           panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the fixed 285×170 window; on a 1280×800 screen the origin is ((1280-285)/2,
      // (800-170)/2) = (497, 315).
      setBounds((screenSize.width - 285) / 2, (screenSize.height - 170) / 2, 285, 170);
   }

   private void buttonOKActionPerformed(ActionEvent evt) {
      okAction();
   }

   private void buttonCancelarActionPerformed(ActionEvent evt) {
      cancelAction();
   }

   /**
    * Always returns true, so pressing OK once it is enabled always closes the dialog.
    */
   private boolean verificaDados() {
      boolean retorno = true;
      // Sem validação.
      return retorno;
   }

   public boolean getModalResult() {
      return modalResult;
   }

/**
    * Inicia o thread de reconexão automática.
    */
   public void setup() {
      thread = new FormReconectando.ReconectThread();
      thread.start();
   }

   @Override
   public void dispose() {
      // The thread is told to stop before the superclass dispose; its loop then ends at its next
      // condition check.
      if (thread != null) {
         thread.die();
      }
      super.dispose();
   }

   /**
    * Hides rather than disposes, so a caller blocked in the modal setVisible(true) resumes and can
    * read getModalResult; the retry thread has already finished by the time OK is enabled.
    */
   private void okAction() {
      if (verificaDados()) {
         modalResult = true;
         setVisible(false);
      }
   }

   private void cancelAction() {
      // showOptionDialog returns the index of the chosen option; 0 is "Sim", which ends the JVM
      // with status 0, while "Não" or closing the prompt (-1) leaves the dialog waiting.
      if (JOptionPane.showOptionDialog(null, "Tem certeza que deseja fechar o programa?.", "Atenção",
         JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, 
         null, new Object[] {"Sim", "Não"}, "Sim") == 0) {
         System.exit(0);
      }
   }
   
// Variables declaration - do not modify
   protected JButton buttonCancelar;
   protected JButton buttonOK;
   private JLabel jLabel1;
   private JLabel labelAnimation;
   private JLabel labelCarregando;
   private JPanel panelButtons;
   private JPanel panelStatus;
   private boolean modalResult;

   /**
    * Fifteen spinner frames, shared by the timer and by the thread's start-up step.
    */
   private final Icon[] busyIcons = new Icon[15];
   private final Timer busyIconTimer;
   private int busyIconIndex = 0;
   private ReconectThread thread;
   private Exception exception;

   /**
    * Thread que verifica o estabelecimento da conexão
    * com o banco de dados.
    */
   private class ReconectThread extends Thread implements Runnable {
      /**
       * volatile so that the flag cleared by die from another thread is seen by the loop in run.
       */
      private volatile boolean alive;

      public ReconectThread() {
         alive = true;
      }

      /**
       * Only clears the flag; the loop notices it at its next test, so a thread inside the
       * 15-second wait finishes that pause first.
       */
      public void die() {
         alive = false;
      }

      @Override
      public void run() {
         // i counts attempts for the status text; the first attempt is shown as (1), and each
         // failed attempt raises the count.
         int i = 1;
         // Set-up and start busy icon animation, if not already happening.
         if (!busyIconTimer.isRunning()) {
            final int n = i++;
            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  labelAnimation.setIcon(busyIcons[0]);
                  busyIconIndex = 0;
                  busyIconTimer.start();
                  labelCarregando.setText("Restabelecendo conexão...(" + n + ")");
               }
            });
            System.out.println("Restabelecendo conexão...(" + i + ")");
         }

         boolean ok = false;
         // Each pass calls HibernateUtil.reconnect, opens a fresh session and runs select 1. The
         // loop ends on the first query that returns without an exception, or once die has cleared
         // alive.
         while (!ok && alive) {
            // Restabelece a conexão com o banco de dados.
            HibernateUtil.reconnect();
            Session s = HibernateUtil.getSessionFactory().openSession();
            try {
               // Testando se a conexão voltou a estabelecer.
               Query q = s.createSQLQuery("select 1");
               q.uniqueResult();
               // Se não houver nenhuma exception, permita a efetivação da
               // conexão.
               ok = true;
            } catch (Exception e1) {
               // After a failed probe the thread waits 15 seconds on its own monitor before the
               // next attempt, then posts the next attempt number; e.g. after the first failure
               // the label reads (2).
               synchronized (this) {
                  try {
                     wait(15000);
                     final int n = i++;
                     SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                           labelCarregando.setText("Restabelecendo conexão...(" + n + ")");
                        }
                     });
                     System.out.println("Restabelecendo conexão...(" + i + ")");
                  } catch (Exception e) {
                     System.out.println(e);
                  }
               }
               ok = false;
            } finally {
               // The session is cleared and closed after every attempt, successful or not, so
               // failed retries do not leave sessions open.
               s.clear();
               s.close();
            }
         }

         // conectado is false only when the loop ended through die; in that case the animation is
         // stopped without enabling OK.
         final boolean conectado = ok;
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               // Stop busy icon animation.
               busyIconTimer.stop();
               if (conectado) {
                  labelCarregando.setText("Conexão restabelecida.");
                  buttonOK.setEnabled(true);
               }
            }
         });
      }
   }
}
