/*
 * Collects filters for a ranking report of cell openings and renders it with JasperReports in a
 * modal viewer. setup fills the year list from the distinct creation years of active cells and
 * selects the rede, locking it to the user's own rede when access is restricted. Choosing a rede
 * passes its key to the nação combo as the $cod_rede$ query parameter, and choosing a nação
 * decides whether the leader ranking is forced. okAction validates the selections, builds the
 * report parameters, picks one of three compiled reports from the filters and shows the filled
 * result. The inserting flag stops the item listeners from reacting to selections the code makes
 * itself.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;
import entidades.Nacao;
import entidades.Rede;

import icp.Acesso;
import icp.Configuracao;
import icp.QuasariaHQLComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

public class FormRelatorioAbertura extends javax.swing.JDialog {

    public FormRelatorioAbertura(Frame parent) {
        super(parent, true);
        initComponents();
        setup();

        // Set after setup, so the dialog opens reporting that no report has been produced yet.
        modalResult = false;
    }

   private void initComponents() {
      buttonGroupRanking = new ButtonGroup();
      panelButtons = new JPanel();
      buttonOK = new JButton();
      buttonCancelar = new JButton();
      panelFiltro = new JPanel();
      labelRede = new JLabel();
      // Lists active redes by the name of their cell, sorted on raw_text of that name; cod_rede is
      // the key column that getSelectedItemKey and setSelectedItemKey work with.
      comboBoxRede = new QuasariaHQLComboBox(
         "select r.cod_rede, c.nome from icp.rede r " +
         "join icp.celula c on (c.cod_celula=r.cod_rede) " +
         "and icp.is_ativa(c.cod_celula) " +
         "order by raw_text(c.nome) ",
         "Rede",
         "codCelula"
         );
      labelAno = new JLabel();
      comboBoxAno = new QuasariaComboBox();
      labelNacao = new JLabel();
      // Lists the active nações of one rede, labelled "leader name - cell name"; $cod_rede$ in the
      // SQL is a placeholder that the rede listener fills through setParameter, and it starts with
      // no value.
      comboBoxNacao = new QuasariaHQLComboBox(
         "select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n " +
         "join icp.celula c on (c.cod_celula=n.cod_nacao) " +
         "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) " +
         "where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) " +
         "order by raw_text(l.nome || ' - ' || c.nome) ",
         new Object[][] {{"$cod_rede$", null}},
         "Nacao",
         "codCelula"
          );
      checkBoxLider = new JCheckBox();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Ranking - Abertura de Células");
      setResizable(false);

      panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

      buttonOK.setFont(new Font("Tahoma", 1, 11)); // NOI18N
      buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
      buttonOK.setText("OK");
      buttonOK.setPreferredSize(new Dimension(95, 23));
      buttonOK.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            buttonOKActionPerformed(evt);
         }
      });
      panelButtons.add(buttonOK);

      buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
      buttonCancelar.setText("Cancelar");
      buttonCancelar.setPreferredSize(new Dimension(115, 23));
      buttonCancelar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            buttonCancelarActionPerformed(evt);
         }
      });
      panelButtons.add(buttonCancelar);

      panelFiltro.setBorder(BorderFactory.createTitledBorder("Filtro"));

      labelRede.setText("Rede:");

      comboBoxRede.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt) {
            comboBoxRedeItemStateChanged(evt);
         }
      });

      labelAno.setText("Ano:");

      labelNacao.setText("Nação:");

      comboBoxNacao.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt) {
            comboBoxNacaoItemStateChanged(evt);
         }
      });

      checkBoxLider.setText("Ranking por Líder");

      GroupLayout panelFiltroLayout = new GroupLayout(panelFiltro);
      panelFiltro.setLayout(panelFiltroLayout);
      panelFiltroLayout.setHorizontalGroup(
         panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            panelFiltroLayout.createSequentialGroup().addContainerGap().addGroup(
               panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                  checkBoxLider, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE).addGroup(
                     panelFiltroLayout.createSequentialGroup().addGroup(
                        panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                           labelAno, GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE).addComponent(
                              labelRede, GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE).addComponent(
                                 labelNacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(
                                    LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                       panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                                          comboBoxAno, 0, 208, Short.MAX_VALUE).addComponent(
                                             comboBoxRede, 0, 208, Short.MAX_VALUE).addComponent(
                                                comboBoxNacao, GroupLayout.Alignment.LEADING, 0, 208, Short.MAX_VALUE)))).addContainerGap()));
      panelFiltroLayout.setVerticalGroup(
         panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            panelFiltroLayout.createSequentialGroup().addGroup(
               panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                  labelRede).addComponent(
                     comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED).addGroup(
                           panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                              labelNacao).addComponent(
                                 comboBoxNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                                    LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                       panelFiltroLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                          labelAno).addComponent(
                                             comboBoxAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                                   checkBoxLider).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            layout.createSequentialGroup().addContainerGap().addGroup(
               layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                  panelFiltro, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                     panelButtons, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)).addContainerGap()));
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            layout.createSequentialGroup().addContainerGap().addComponent(
               panelFiltro, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
                  LayoutStyle.ComponentPlacement.RELATED).addComponent(
                     panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the fixed 310×213 dialog; on a 1920×1080 screen the origin is ((1920-310)/2,
      // (1080-213)/2) = (805, 433) with integer division.
      setBounds((screenSize.width - 310) / 2, (screenSize.height - 213) / 2, 310, 213);
    } 

   private void buttonOKActionPerformed(ActionEvent evt) {
      okAction();
   }

   private void buttonCancelarActionPerformed(ActionEvent evt) {
      cancelAction();
   }

   private void comboBoxRedeItemStateChanged(ItemEvent evt) {
      // Only SELECTED events are handled, and only while inserting is false; the flag stays set
      // while the nação combo is refiltered, so the "Todas" selection made here does not reach
      // comboBoxNacaoItemStateChanged.
      if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
         inserting = true;
         // Define o cód. da rede como critério de filtro para o comboBoxNacao.
         ((QuasariaHQLComboBox)comboBoxNacao).setParameter(
            "$cod_rede$",
            ((QuasariaHQLComboBox)comboBoxRede).getSelectedItemKey());
         // A change of rede resets the nação choice to "Todas"; the checkbox is then re-enabled
         // because an earlier choice of one nação may have locked it.
         comboBoxNacao.addItem("Todas");
         comboBoxNacao.setSelectedItem("Todas");
         inserting = false;
         checkBoxLider.setEnabled(true);
      }
   }

   private void comboBoxNacaoItemStateChanged(ItemEvent evt) {
      if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
         // Choosing one nação forces the leader ranking: the checkbox is ticked and locked, so
         // okAction uses the leader report. Going back to "Todas" unlocks the checkbox but leaves
         // it ticked.
         if (comboBoxNacao.getSelectedItem().equals("Todas")) {
            checkBoxLider.setEnabled(true);
         } else {
            checkBoxLider.setEnabled(false);
            checkBoxLider.setSelected(true);
         }
      }
   }

   private boolean verificaDados() {
      boolean retorno = true;
      // Checks rede first, then ano, and reports only the first one missing; nação is not
      // required.
      if (comboBoxRede.getSelectedItem() == null) {
         JOptionPane.showMessageDialog(getParent(), "Selecione uma rede.",
            "Erro", JOptionPane.ERROR_MESSAGE);
         retorno = false;
      } else if (comboBoxAno.getSelectedItem() == null) {
         JOptionPane.showMessageDialog(getParent(), "Selecione um ano.",
            "Erro", JOptionPane.ERROR_MESSAGE);
         retorno = false;
      }
      return retorno;
   }

   public boolean getModalResult() {
      return modalResult;
   }

   public void setup() {
      // Carrega o combo dos anos.
      ArrayList listAno = (ArrayList)DBSession.sqlGet(
         "select distinct cast(extract(year from c.data_criacao) as integer) as ano from icp.celula c where icp.is_ativa(c.cod_celula) order by ano;");
      inserting = true;
      ((QuasariaComboBox)comboBoxAno).addElements(listAno);
      // The years are sorted ascending, so the last index picks the most recent one. With no rows
      // the index is -1, which leaves no year selected, and verificaDados then rejects OK with
      // "Selecione um ano.".
      comboBoxAno.setSelectedIndex(comboBoxAno.getItemCount()-1);
      inserting = false;

      // Carrega combo rede.
      comboBoxRede.addItem("Todas");
      // "Todas" is the default rede; if this raises a SELECTED event, the rede listener sends its
      // key to the nação query and resets the nação choice.
      comboBoxRede.setSelectedItem("Todas");

      // When the current access is tied to a rede, that rede replaces "Todas" by key and the combo
      // is disabled, so the report can only cover the user's own rede.
      Celula celula = Acesso.getCelulaAcesso();

      // Verifica se há restrições de acesso aos dados.
      if ((celula != null) && (celula.getCodRede() != null)) {
         // Seleciona a rede do usuário.
         ((QuasariaHQLComboBox)comboBoxRede).setSelectedItemKey(celula.getCodRede());
         // Bloqueia a troca da rede.
         comboBoxRede.setEnabled(false);
      }
   }

   /**
    * Does nothing unless verificaDados passes. The dialog stays visible after a report is shown,
    * so several reports can be run before it is closed.
    */
   private void okAction() {
      JasperPrint jasperPrint = null;
      HashMap parameters = new HashMap();
      Rede rede = null;
      Nacao nacao = null;
      Celula celula = null;
      Integer ano = null;
      if (verificaDados()) {
         // When no entity is behind a selection (getSelectedEntity returns null), its image
         // parameter is left out and its code parameter is sent as null.
         rede = (Rede)((QuasariaHQLComboBox)comboBoxRede).getSelectedEntity();
         nacao = (Nacao)((QuasariaHQLComboBox)comboBoxNacao).getSelectedEntity();

         // Any selected year is sent.
         if (comboBoxAno.getSelectedIndex() >= 0) {
            ano = (Integer)comboBoxAno.getSelectedItem();
         } else {
            ano = null;
         }

         // Parâmetros do report.
         if (rede != null) {
            parameters.put("rede_image", rede.getImagem());
         }
         if (nacao != null) {
             parameters.put("nacao_image", nacao.getImagem());
         }
         // ano, cod_rede and cod_nacao are always put, as null when unset, so every report finds
         // these keys; the image keys exist only for a chosen entity.
         parameters.put("ano", ano);
         if (rede != null) {
            parameters.put("cod_rede", rede.getCodCelula());
         } else {
            parameters.put("cod_rede", null);
         }
         if (nacao != null) {
            parameters.put("cod_nacao", nacao.getCodCelula());
         } else {
            parameters.put("cod_nacao", null);
         }

         Session s = null;
         Connection c = null;
         try {
            s = HibernateUtil.getSessionFactory().openSession();
            // The report runs its queries on this session's JDBC connection, passed as
            // REPORT_CONNECTION; the session is closed in finally, after the viewer has been
            // closed or the fill has failed.
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            parameters.put("tema", Configuracao.getTema());

            // Report choice: unticked with rede "Todas" gives the rede ranking, unticked with one
            // rede gives the nação ranking, and ticked gives the leader ranking whatever rede or
            // nação is chosen.
            if (!checkBoxLider.isSelected()) {
               if (comboBoxRede.getSelectedItem().equals("Todas")) {
                  jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader()
                     .getResourceAsStream("relatorios/ReportRankingAberturaCelulaRede.jasper"),
                     parameters);
               } else {
                  jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader()
                     .getResourceAsStream("relatorios/ReportRankingAberturaCelulaNacao.jasper"),
                     parameters);
               }
            } else {
               jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader()
                  .getResourceAsStream("relatorios/ReportRankingAberturaCelulaLider.jasper"),
                  parameters);
            }

            // Gera o relatório na tela.
            JDialog viewer = new JDialog(new JFrame(), "Ranking", true);
            viewer.setLocationRelativeTo(null);
            // The JasperViewer frame is used only as a source of content: its content pane is
            // moved into a modal JDialog sized to the parent window, placed at the top-left corner
            // and shown at 80% zoom.
            JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(jrViewer.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(getParent().getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            // setVisible blocks until the viewer dialog is closed; only then are its owner frame,
            // which is never shown, and the JasperViewer disposed.
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();

         } catch (Exception e) {
            // Fill and display errors are printed and shown, and leave modalResult as it was.
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            return;
         } finally {
            if (s != null) {
               s.close();
            }
         }

         // Reached only after a report was filled and shown, so modalResult records that at least
         // one report was produced.
         modalResult = true;
      }
   }

   private void cancelAction() {
      // Only hides the dialog, which is not disposed, and modalResult keeps any earlier true
      // value.
      setVisible(false);
   }

// Variables declaration - do not modify
   protected JButton buttonCancelar;
   private ButtonGroup buttonGroupRanking;
   protected JButton buttonOK;
   private JCheckBox checkBoxLider;
   private JComboBox comboBoxAno;
   private JComboBox comboBoxNacao;
   private JComboBox comboBoxRede;
   private JLabel labelAno;
   private JLabel labelNacao;
   private JLabel labelRede;
   private JPanel panelButtons;
   private JPanel panelFiltro;
   private boolean modalResult;
// End of variables declaration
   private boolean inserting = false;
}
