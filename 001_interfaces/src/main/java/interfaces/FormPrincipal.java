/*
 * Builds and drives the main window of a cell-management desktop application on a FrameView. A
 * card deck switches between an empty screen shown during login, a leader screen and a logo
 * screen, chosen from the logged-in user's permission. On the leader screen, a database-backed
 * tree of networks, nations and cells drives everything else. Selecting a node sets codCelula, and
 * the meeting summary, its statistics and the six ranking tables all query by that code and the
 * year chosen in the combo box. Menu items open dialogs and reports implemented in other classes.
 * Static members let any code animate the status bar while work is loading.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import controles.CadastroCelula;
import controles.CadastroConsolidacao;
import controles.CadastroEncontro;
import controles.CadastroEtiqueta;
import controles.CadastroNacao;
import controles.CadastroPessoa;
import controles.CadastroRede;
import controles.CadastroReuniao;
import controles.CadastroVila;
import controles.Campanha;
import controles.GMaps;
import controles.Login;
import controles.Relatorio;

import entidades.Celula;
import entidades.DBSession;
import entidades.Oferta;
import entidades.OfertaPK;
import entidades.Reuniao;
import entidades.ReuniaoPK;
import entidades.Usuario;

import icp.Acesso;
import icp.Configuracao;
import icp.ImageManipulation;
import icp.QuasariaSQLTable;
import icp.UpdateDBConnectionThread;
import icp.Versao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame.
 */
public class FormPrincipal extends FrameView {

    /**
     * Order matters here. initComponents must run before getFrame() is customised and before
     * setup(), because setup fills the year combo, attaches the tree listeners and installs row
     * formatters on tables created there. Work that needs a visible window is deferred to
     * windowOpened: the version check, login and the background thread. This lets the frame be
     * built before any user has logged in.
     */
    public FormPrincipal(SingleFrameApplication app) {
        super(app);

        /* Inicializa os componentes do formulário */
        initComponents();
        
        /* Define o título o formulário */ 
        getFrame().setTitle("Sistema de Gerenciamento de Células - Igreja Exemplo");
        
        /* Define o ícone do formulário */
        getFrame().setIconImage(new ImageIcon(this.getClass().getClassLoader().getResource("interfaces/resources/icp-icon.png")).getImage());
        
        /* Maximizar formulário */
        getFrame().setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
        
        /* Configura as ações que serão executadas na inicialização da aplicação */
        getFrame().addWindowListener(new WindowListener() {

            // Only windowOpened and windowClosing do real work. The other callbacks are empty
            // because WindowListener requires all seven methods to be implemented.
            @Override
            public void windowClosed(WindowEvent e) {
                
            }

            @Override
            public void windowActivated(WindowEvent e) {
                
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                
            }

            @Override
            public void windowIconified(WindowEvent e) {

            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                
            }

            // Runs when the frame first appears. The steps run in a fixed order: version check,
            // login, start of the background thread, then the theme labels. Because realizarLogin
            // blocks inside its dialog, the thread starts only after a user has logged in or the
            // application has been asked to exit.
            @Override
            public void windowOpened(WindowEvent e) {
                //Verifica a versão do programa
                if (!Versao.checkVersion()) {
                    // showOptionDialog returns the index of the chosen option, so 0 means the
                    // first button, "Sim". Whatever the answer, an outdated version ends the
                    // process at System.exit(0) below. Choosing "Sim" only opens the download page
                    // in the system browser before that exit.
                    if (JOptionPane.showOptionDialog(null, "A versão do seu software está desatualizada.\nDeseja fazer o download da versão atualizada?", "Atenção", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Sim") == 0) {
                        Desktop desktop = null;
                        desktop = Desktop.getDesktop();

                        URI uri = null;
                        // Failures to build the URI or to launch the browser are only printed to
                        // standard output. The program still exits afterwards, because System.exit
                        // sits outside the try block.
                        try {
                            uri = new URI("http://www.updates.example/downloads/");
                            desktop.browse(uri);
                        } catch (IOException ioe) {
                            System.out.println(ioe);
                        } catch (URISyntaxException use) {
                            System.out.println(use);
                        }

                    }
                    System.exit(0);
                }

                //Inicia a telade login
                realizarLogin();

                //Inicia a thread que grava o log da execução
                thread = new UpdateDBConnectionThread();
                // The thread is kept in a field so that windowClosing can call finish() on the
                // same instance. windowClosing therefore depends on windowOpened having run first
                // and having reached this assignment.
                thread.start();

                //Define o tema do programa
                labelTema.setText(Configuracao.getTema());
                // Both theme labels are filled from the saved configuration: labelTema on the
                // leader card and labelTemaLogo on the logo card. Afterwards,
                // menuItemOpcoesActionPerformed rewrites labelTema when the options dialog reports
                // a change.
                labelTemaLogo.setText(Configuracao.getTema());
            }

            @Override
            public void windowClosing(WindowEvent e) {
                thread.finish();
            }
        });

        //Cria os ícones animados
        for (int i = 0; i < busyIcons.length; i++) {
            // Loads busy-icon0.png through busy-icon14.png, one per slot of the fifteen-element
            // busyIcons array. The static timer cycles through these images, so they must be
            // loaded before startLoading is first called by any code.
            busyIcons[i] = new ImageIcon(this.getClass().getClassLoader().getResource("icp/resources/busyicons/busy-icon" + i + ".png"));
        }

        // setup() needs both the components built by initComponents and a working database
        // session. It reads the meeting years and installs listeners, renderer and formatters.
        setup();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every Swing component and connects each menu item, button, radio and the combo
        // to its handler method. It lays out the three cards of panelPrincipal, the leader card's
        // split pane and the status bar. Texts, icons and fonts come from the ResourceMap through
        // explicit keys built from component names, such as "menuSistema.text". Renaming a
        // component's resource keys therefore also means editing the resource file.
        menuBar = new javax.swing.JMenuBar();
        menuSistema = new javax.swing.JMenu();
        menuItemLogoff = new javax.swing.JMenuItem();
        // menuCadastro is a local variable, unlike the other menus, so it cannot be shown or
        // hidden later. realizarLogin instead toggles its items one by one according to the user's
        // permissions.
        javax.swing.JMenu menuCadastro = new javax.swing.JMenu();
        menuItemRede = new javax.swing.JMenuItem();
        menuItemNacao = new javax.swing.JMenuItem();
        menuItemCelula = new javax.swing.JMenuItem();
        menuItemMembro = new javax.swing.JMenuItem();
        menuItemNaoMembro = new javax.swing.JMenuItem();
        menuItemReuniao = new javax.swing.JMenuItem();
        menuItemConsolidacao = new javax.swing.JMenuItem();
        menuItemEncontro = new javax.swing.JMenuItem();
        menuItemVila = new javax.swing.JMenuItem();
        menuRelatorio = new javax.swing.JMenu();
        menuItemLideres = new javax.swing.JMenuItem();
        menuItemRanking = new javax.swing.JMenuItem();
        menuItemReunioes = new javax.swing.JMenuItem();
        menuItemCelulasSemReuniao = new javax.swing.JMenuItem();
        menuItemCelulasSemOferta = new javax.swing.JMenuItem();
        menuItemGraficos = new javax.swing.JMenuItem();
        menuItemRelatorioArvore = new javax.swing.JMenuItem();
        menuItemRankingAbertura = new javax.swing.JMenuItem();
        menuItemRankingConsolidacoes = new javax.swing.JMenuItem();
        menuItemConsolidacoes = new javax.swing.JMenuItem();
        menuItemResumoGeral = new javax.swing.JMenuItem();
        menuItemRelatorioEncontro = new javax.swing.JMenuItem();
        menuItemReunioesPorMinisterio = new javax.swing.JMenuItem();
        menuItemRelatorioAluno = new javax.swing.JMenuItem();
        menuIgreja = new javax.swing.JMenu();
        menuCampanha = new javax.swing.JMenu();
        menuItemCampanhaEmail = new javax.swing.JMenuItem();
        menuItemCampanhaEtiquetas = new javax.swing.JMenuItem();
        menuItemHistoricoIgreja = new javax.swing.JMenuItem();
        menuItemConsolidacoesGeral = new javax.swing.JMenuItem();
        menuItemControleGeral = new javax.swing.JMenuItem();
        menuItemMapa = new javax.swing.JMenuItem();
        menuFerramentas = new javax.swing.JMenu();
        menuItemAlterarSenha = new javax.swing.JMenuItem();
        menuItemConfigurarEtiquetas = new javax.swing.JMenuItem();
        menuItemOpcoes = new javax.swing.JMenuItem();
        menuAjuda = new javax.swing.JMenu();
        menuItemSobre = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        panelVazio = new javax.swing.JPanel();
        panelLider = new javax.swing.JPanel();
        splitPane = new javax.swing.JSplitPane();
        panelEsquerda = new javax.swing.JPanel();
        panelLogoRede = new BackgroundPanel();
        panelGeral = new javax.swing.JPanel();
        labelReuniao = new javax.swing.JLabel();
        scrollPaneReuniao = new javax.swing.JScrollPane();
        tableReuniao = new QuasariaSQLTable();
        labelRankingVisitantes = new javax.swing.JLabel();
        scrollPaneVisitas = new javax.swing.JScrollPane();
        tableVisitas = new QuasariaSQLTable();
        scrollPanePresentes = new javax.swing.JScrollPane();
        tableDiscipulosPresentes = new QuasariaSQLTable();
        labelDiscipulosPresentes = new javax.swing.JLabel();
        labelOferta = new javax.swing.JLabel();
        scrollPaneOfertas = new javax.swing.JScrollPane();
        tableOfertas = new QuasariaSQLTable();
        scrollPaneGeral = new javax.swing.JScrollPane();
        tableGeral = new QuasariaSQLTable();
        labelGeral = new javax.swing.JLabel();
        labelDiscipulosAusentes = new javax.swing.JLabel();
        scrollPaneAusentes = new javax.swing.JScrollPane();
        tableDiscipulosAusentes = new QuasariaSQLTable();
        buttonBuscarRanking = new javax.swing.JButton();
        panelDireita = new javax.swing.JPanel();
        scrollPaneArvore = new javax.swing.JScrollPane();
        arvore = new javax.swing.JTree();
        panelReunioes = new javax.swing.JPanel();
        radioButtonReuniao = new javax.swing.JRadioButton();
        radioButtonMediaMensal = new javax.swing.JRadioButton();
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new com.quasaria.combobox.QuasariaComboBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        tableResumo = new QuasariaSQLTable();
        labelCelula = new javax.swing.JLabel();
        textFieldCelula = new javax.swing.JTextField();
        labelLider = new javax.swing.JLabel();
        labelHorario = new javax.swing.JLabel();
        textFieldLider = new javax.swing.JTextField();
        textFieldHorario = new javax.swing.JTextField();
        labelReunioes = new javax.swing.JLabel();
        textFieldReunioes = new javax.swing.JTextField();
        textFieldOfertas = new javax.swing.JTextField();
        labelOfertas = new javax.swing.JLabel();
        textFieldPresentes = new javax.swing.JTextField();
        labelPresentes = new javax.swing.JLabel();
        textFieldVisitantes = new javax.swing.JTextField();
        textFieldAusentes = new javax.swing.JTextField();
        labelAusentes = new javax.swing.JLabel();
        labelVisitantes = new javax.swing.JLabel();
        panelButtonsReuniao = new javax.swing.JPanel();
        buttonAdicionar = new javax.swing.JButton();
        buttonEditar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        labelTema = new javax.swing.JLabel();
        panelConsolidacao = new javax.swing.JPanel();
        labelTemaLogo = new javax.swing.JLabel();
        panelLogo = new BackgroundPanel();
        buttonGroupResumo = new javax.swing.ButtonGroup();
        panelStatus = new javax.swing.JPanel();
        labelAnimation = new javax.swing.JLabel();
        labelCarregando = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();

        menuBar.setName("menuBar"); // NOI18N

        // The ResourceMap is fetched from the running application instance of icp.Main for the
        // FormPrincipal class. Every getString, getIcon and getFont key below is resolved against
        // that map.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(icp.Main.class).getContext().getResourceMap(FormPrincipal.class);
        menuSistema.setText(resourceMap.getString("menuSistema.text")); // NOI18N
        menuSistema.setName("menuSistema"); // NOI18N

        menuItemLogoff.setText(resourceMap.getString("menuItemLogoff.text")); // NOI18N
        menuItemLogoff.setName("menuItemLogoff"); // NOI18N
        // Each anonymous menu listener only forwards the event to a named handler method further
        // down, where the actual behaviour lives. To change what an item does, edit the handler
        // rather than this wiring.
        menuItemLogoff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemLogoffActionPerformed(evt);
            }
        });
        menuSistema.add(menuItemLogoff);

        menuBar.add(menuSistema);

        menuCadastro.setMnemonic('C');
        menuCadastro.setText(resourceMap.getString("menuCadastro.text")); // NOI18N
        menuCadastro.setName("menuCadastro"); // NOI18N

        menuItemRede.setMnemonic('R');
        menuItemRede.setText(resourceMap.getString("menuItemRede.text")); // NOI18N
        menuItemRede.setToolTipText(resourceMap.getString("menuItemRede.toolTipText")); // NOI18N
        menuItemRede.setName("menuItemRede"); // NOI18N
        menuItemRede.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRedeActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemRede);

        menuItemNacao.setText(resourceMap.getString("menuItemNacao.text")); // NOI18N
        menuItemNacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemNacaoActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemNacao);

        menuItemCelula.setText(resourceMap.getString("menuItemCelula.text")); // NOI18N
        menuItemCelula.setName("menuItemCelula"); // NOI18N
        menuItemCelula.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCelulaActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemCelula);

        menuItemMembro.setText(resourceMap.getString("menuItemMembro.text")); // NOI18N
        menuItemMembro.setName("menuItemMembro"); // NOI18N
        menuItemMembro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemMembroActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemMembro);

        menuItemNaoMembro.setText(resourceMap.getString("menuItemNaoMembro.text")); // NOI18N
        menuItemNaoMembro.setName("menuItemNaoMembro"); // NOI18N
        menuItemNaoMembro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemNaoMembroActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemNaoMembro);

        menuItemReuniao.setText(resourceMap.getString("menuItemReuniao.text")); // NOI18N
        menuItemReuniao.setName("menuItemReuniao"); // NOI18N
        menuItemReuniao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemReuniaoActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemReuniao);

        menuItemConsolidacao.setText(resourceMap.getString("menuItemConsolidacao.text")); // NOI18N
        menuItemConsolidacao.setName("menuItemConsolidacao"); // NOI18N
        menuItemConsolidacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemConsolidacaoActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemConsolidacao);

        menuItemEncontro.setText(resourceMap.getString("menuItemEncontro.text")); // NOI18N
        menuItemEncontro.setName("menuItemEncontro"); // NOI18N
        menuItemEncontro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The Encontro item forwards to menuItemEncontroActionPerformed1. Both Encontro
                // handler methods make the same call to CadastroEncontro.buscarEncontro.
                menuItemEncontroActionPerformed1(evt);
            }
        });
        menuCadastro.add(menuItemEncontro);

        menuItemVila.setText(resourceMap.getString("menuItemVila.text")); // NOI18N
        menuItemVila.setName("menuItemVila"); // NOI18N
        menuItemVila.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemVilaActionPerformed(evt);
            }
        });
        menuCadastro.add(menuItemVila);

        menuBar.add(menuCadastro);

        menuRelatorio.setText(resourceMap.getString("menuRelatorio.text")); // NOI18N
        menuRelatorio.setName("menuRelatorio"); // NOI18N

        menuItemLideres.setText(resourceMap.getString("menuItemLideres.text")); // NOI18N
        menuItemLideres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemLideresActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemLideres);

        menuItemRanking.setText(resourceMap.getString("menuItemRanking.text")); // NOI18N
        menuItemRanking.setName("menuItemDiscipulos"); // NOI18N
        menuItemRanking.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRankingActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemRanking);

        menuItemReunioes.setText(resourceMap.getString("menuItemReunioes.text")); // NOI18N
        menuItemReunioes.setName("menuItemReunioes"); // NOI18N
        menuItemReunioes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemReunioesActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemReunioes);

        menuItemCelulasSemReuniao.setText(resourceMap.getString("menuItemCelulasSemReuniao.text")); // NOI18N
        menuItemCelulasSemReuniao.setName("menuItemCelulasSemReuniao"); // NOI18N
        menuItemCelulasSemReuniao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCelulasSemReuniaoActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemCelulasSemReuniao);

        menuItemCelulasSemOferta.setText(resourceMap.getString("menuItemCelulasSemOferta.text")); // NOI18N
        menuItemCelulasSemOferta.setName("menuItemCelulasSemOferta"); // NOI18N
        menuItemCelulasSemOferta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCelulasSemOfertaActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemCelulasSemOferta);

        menuItemGraficos.setText(resourceMap.getString("menuItemGraficos.text")); // NOI18N
        menuItemGraficos.setName("menuItemGraficos"); // NOI18N
        menuItemGraficos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemGraficosActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemGraficos);

        menuItemRelatorioArvore.setText(resourceMap.getString("menuItemRelatorioArvore.text")); // NOI18N
        menuItemRelatorioArvore.setName("menuItemRelatorioArvore"); // NOI18N
        menuItemRelatorioArvore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRelatorioArvoreActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemRelatorioArvore);

        menuItemRankingAbertura.setText(resourceMap.getString("menuItemRankingAbertura.text")); // NOI18N
        menuItemRankingAbertura.setActionCommand(resourceMap.getString("menuItemRankingAbertura.actionCommand")); // NOI18N
        menuItemRankingAbertura.setName("menuItemRankingAbertura"); // NOI18N
        menuItemRankingAbertura.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRankingAberturaActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemRankingAbertura);

        menuItemRankingConsolidacoes.setText(resourceMap.getString("menuItemRankingConsolidacoes.text")); // NOI18N
        menuItemRankingConsolidacoes.setName("menuItemRankingConsolidacoes"); // NOI18N
        menuItemRankingConsolidacoes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRankingConsolidacoesActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemRankingConsolidacoes);

        menuItemConsolidacoes.setText(resourceMap.getString("menuItemConsolidacoes.text")); // NOI18N
        menuItemConsolidacoes.setName("menuItemConsolidacoes"); // NOI18N
        menuItemConsolidacoes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemConsolidacoesActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemConsolidacoes);

        menuItemResumoGeral.setText(resourceMap.getString("menuItemResumoGeral.text")); // NOI18N
        menuItemResumoGeral.setName("menuItemResumoGeral"); // NOI18N
        menuItemResumoGeral.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemResumoGeralActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemResumoGeral);

        menuItemRelatorioEncontro.setText(resourceMap.getString("menuItemRelatorioEncontro.text")); // NOI18N
        menuItemRelatorioEncontro.setName("menuItemRelatorioEncontro"); // NOI18N
        menuItemRelatorioEncontro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRelatorioEncontroActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemRelatorioEncontro);

        menuItemReunioesPorMinisterio.setText(resourceMap.getString("menuItemReunioesPorMinisterio.text")); // NOI18N
        menuItemReunioesPorMinisterio.setName("menuItemReunioesPorMinisterio"); // NOI18N
        menuItemReunioesPorMinisterio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemReunioesPorMinisterioActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemReunioesPorMinisterio);

        menuItemRelatorioAluno.setText(resourceMap.getString("menuItemRelatorioAluno.text")); // NOI18N
        menuItemRelatorioAluno.setName("menuItemRelatorioAluno"); // NOI18N
        menuItemRelatorioAluno.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRelatorioAlunoActionPerformed(evt);
            }
        });
        menuRelatorio.add(menuItemRelatorioAluno);

        menuBar.add(menuRelatorio);

        menuIgreja.setText(resourceMap.getString("menuIgreja.text")); // NOI18N
        menuIgreja.setName("menuIgreja"); // NOI18N

        menuCampanha.setText(resourceMap.getString("menuCampanha.text")); // NOI18N
        menuCampanha.setName("menuCampanha"); // NOI18N

        menuItemCampanhaEmail.setText(resourceMap.getString("menuItemCampanhaEmail.text")); // NOI18N
        menuItemCampanhaEmail.setToolTipText(resourceMap.getString("menuItemCampanhaEmail.toolTipText")); // NOI18N
        menuItemCampanhaEmail.setName("menuItemCampanhaEmail"); // NOI18N
        menuItemCampanhaEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCampanhaEmailActionPerformed(evt);
            }
        });
        menuCampanha.add(menuItemCampanhaEmail);

        menuItemCampanhaEtiquetas.setText(resourceMap.getString("menuItemCampanhaEtiquetas.text")); // NOI18N
        menuItemCampanhaEtiquetas.setName("menuItemCampanhaEtiquetas"); // NOI18N
        menuItemCampanhaEtiquetas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCampanhaEtiquetasActionPerformed(evt);
            }
        });
        menuCampanha.add(menuItemCampanhaEtiquetas);

        menuIgreja.add(menuCampanha);

        menuItemHistoricoIgreja.setText(resourceMap.getString("menuItemHistoricoIgreja.text")); // NOI18N
        menuItemHistoricoIgreja.setName("menuItemHistoricoIgreja"); // NOI18N
        menuItemHistoricoIgreja.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemHistoricoIgrejaActionPerformed(evt);
            }
        });
        menuIgreja.add(menuItemHistoricoIgreja);

        menuItemConsolidacoesGeral.setText(resourceMap.getString("menuItemConsolidacoesGeral.text")); // NOI18N
        menuItemConsolidacoesGeral.setName("menuItemConsolidacoesGeral"); // NOI18N
        menuItemConsolidacoesGeral.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemConsolidacoesGeralActionPerformed(evt);
            }
        });
        menuIgreja.add(menuItemConsolidacoesGeral);

        menuItemControleGeral.setText(resourceMap.getString("menuItemControleGeral.text")); // NOI18N
        menuItemControleGeral.setName("menuItemControleGeral"); // NOI18N
        menuItemControleGeral.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemControleGeralActionPerformed(evt);
            }
        });
        menuIgreja.add(menuItemControleGeral);

        menuItemMapa.setText(resourceMap.getString("menuItemMapa.text")); // NOI18N
        menuItemMapa.setName("menuItemMapa"); // NOI18N
        menuItemMapa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemMapaActionPerformed(evt);
            }
        });
        menuIgreja.add(menuItemMapa);

        menuBar.add(menuIgreja);

        menuFerramentas.setText(resourceMap.getString("menuFerramentas.text")); // NOI18N
        menuFerramentas.setName("menuFerramentas"); // NOI18N

        menuItemAlterarSenha.setText(resourceMap.getString("menuItemAlterarSenha.text")); // NOI18N
        menuItemAlterarSenha.setName("menuItemAlterarSenha"); // NOI18N
        menuItemAlterarSenha.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAlterarSenhaActionPerformed(evt);
            }
        });
        menuFerramentas.add(menuItemAlterarSenha);

        menuItemConfigurarEtiquetas.setText(resourceMap.getString("menuItemConfigurarEtiquetas.text")); // NOI18N
        menuItemConfigurarEtiquetas.setName("menuItemConfigurarEtiquetas"); // NOI18N
        menuItemConfigurarEtiquetas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemConfigurarEtiquetasActionPerformed(evt);
            }
        });
        menuFerramentas.add(menuItemConfigurarEtiquetas);

        menuItemOpcoes.setText(resourceMap.getString("menuItemOpcoes.text")); // NOI18N
        menuItemOpcoes.setName("menuItemOpcoes"); // NOI18N
        menuItemOpcoes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemOpcoesActionPerformed(evt);
            }
        });
        menuFerramentas.add(menuItemOpcoes);

        menuBar.add(menuFerramentas);

        menuAjuda.setText(resourceMap.getString("menuAjuda.text")); // NOI18N
        menuAjuda.setName("menuAjuda"); // NOI18N

        menuItemSobre.setText(resourceMap.getString("menuItemSobre.text")); // NOI18N
        menuItemSobre.setName("menuItemSobre"); // NOI18N
        menuItemSobre.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSobreActionPerformed(evt);
            }
        });
        menuAjuda.add(menuItemSobre);

        menuBar.add(menuAjuda);

        panelPrincipal.setName("panelPrincipal"); // NOI18N
        // panelPrincipal is a CardLayout deck. The string passed with each add below is the card
        // name that realizarLogin uses with show: "panelVazio", "panelLider" and
        // "panelConsolidacao". The two sets of strings must stay identical.
        panelPrincipal.setLayout(new java.awt.CardLayout());

        panelVazio.setName("panelVazio"); // NOI18N

        javax.swing.GroupLayout panelVazioLayout = new javax.swing.GroupLayout(panelVazio);
        panelVazio.setLayout(panelVazioLayout);
        panelVazioLayout.setHorizontalGroup(
            panelVazioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 919, Short.MAX_VALUE)
        );
        panelVazioLayout.setVerticalGroup(
            panelVazioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 863, Short.MAX_VALUE)
        );

        panelPrincipal.add(panelVazio, "panelVazio");

        panelLider.setName("panelLider"); // NOI18N
        panelLider.setPreferredSize(new java.awt.Dimension(856, 728));

        // The divider starts 425 pixels from the left edge. A resize weight of 0.3 gives the left
        // component 30 percent of any extra width, so widening the window by 100 pixels moves the
        // divider 30 pixels.
        splitPane.setDividerLocation(425);
        splitPane.setResizeWeight(0.3);
        splitPane.setName("splitPane"); // NOI18N

        panelEsquerda.setName("panelEsquerda"); // NOI18N
        // panelEsquerda is a second CardLayout deck with the cards "logoRede" and "ranking".
        // realizarLogin shows the logo to the network secretary permission and the ranking tables
        // to everyone else on the leader card.
        panelEsquerda.setLayout(new java.awt.CardLayout());

        panelLogoRede.setName("panelLogoRede"); // NOI18N

        javax.swing.GroupLayout panelLogoRedeLayout = new javax.swing.GroupLayout(panelLogoRede);
        panelLogoRede.setLayout(panelLogoRedeLayout);
        panelLogoRedeLayout.setHorizontalGroup(
            panelLogoRedeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 468, Short.MAX_VALUE)
        );
        panelLogoRedeLayout.setVerticalGroup(
            panelLogoRedeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 830, Short.MAX_VALUE)
        );

        panelEsquerda.add(panelLogoRede, "logoRede");

        panelGeral.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("panelGeral.border.title"))); // NOI18N
        panelGeral.setMinimumSize(new java.awt.Dimension(550, 180));
        panelGeral.setName("panelGeral"); // NOI18N
        panelGeral.setPreferredSize(new java.awt.Dimension(231, 580));
        panelGeral.setLayout(new java.awt.GridBagLayout());

        labelReuniao.setText(resourceMap.getString("labelReuniao.text")); // NOI18N
        labelReuniao.setName("labelReuniao"); // NOI18N
        labelReuniao.setPreferredSize(new java.awt.Dimension(237, 15));
        // panelGeral uses a two-column GridBagLayout. Row 0 holds the search button spanning both
        // columns, and rows 1 to 6 alternate a label row and a table row in each column. Labels
        // get weighty 0.1 and tables 1.1, so a table row receives eleven times a label row's share
        // of extra height.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        panelGeral.add(labelReuniao, gridBagConstraints);

        scrollPaneReuniao.setName("scrollPaneReuniao"); // NOI18N
        scrollPaneReuniao.setPreferredSize(new java.awt.Dimension(105, 15));

        tableReuniao.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Célula", "Reuniões"
            }
        ) {
            // Every summary and ranking table uses a DefaultTableModel subclass whose canEdit
            // flags are all false, so no cell can be edited in place. Later setSQL and setData
            // calls pass the same column headers again.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableReuniao.setName("tableReuniao"); // NOI18N
        scrollPaneReuniao.setViewportView(tableReuniao);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelGeral.add(scrollPaneReuniao, gridBagConstraints);

        labelRankingVisitantes.setText(resourceMap.getString("labelRankingVisitantes.text")); // NOI18N
        labelRankingVisitantes.setName("labelRankingVisitantes"); // NOI18N
        labelRankingVisitantes.setPreferredSize(new java.awt.Dimension(237, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 10);
        panelGeral.add(labelRankingVisitantes, gridBagConstraints);

        scrollPaneVisitas.setName("scrollPaneVisitas"); // NOI18N
        scrollPaneVisitas.setPreferredSize(new java.awt.Dimension(105, 15));

        tableVisitas.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Célula", "Total"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableVisitas.setName("tableVisitas"); // NOI18N
        scrollPaneVisitas.setViewportView(tableVisitas);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 10);
        panelGeral.add(scrollPaneVisitas, gridBagConstraints);

        scrollPanePresentes.setName("scrollPanePresentes"); // NOI18N
        scrollPanePresentes.setPreferredSize(new java.awt.Dimension(105, 15));

        tableDiscipulosPresentes.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Célula", "Média"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableDiscipulosPresentes.setName("tableDiscipulosPresentes"); // NOI18N
        scrollPanePresentes.setViewportView(tableDiscipulosPresentes);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelGeral.add(scrollPanePresentes, gridBagConstraints);

        labelDiscipulosPresentes.setText(resourceMap.getString("labelDiscipulosPresentes.text")); // NOI18N
        labelDiscipulosPresentes.setName("labelDiscipulosPresentes"); // NOI18N
        labelDiscipulosPresentes.setPreferredSize(new java.awt.Dimension(237, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelGeral.add(labelDiscipulosPresentes, gridBagConstraints);

        labelOferta.setText(resourceMap.getString("labelOferta.text")); // NOI18N
        labelOferta.setName("labelOferta"); // NOI18N
        labelOferta.setPreferredSize(new java.awt.Dimension(237, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 10);
        panelGeral.add(labelOferta, gridBagConstraints);

        scrollPaneOfertas.setName("scrollPaneOfertas"); // NOI18N
        scrollPaneOfertas.setPreferredSize(new java.awt.Dimension(105, 15));

        tableOfertas.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Célula", "Total"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableOfertas.setName("tableOfertas"); // NOI18N
        scrollPaneOfertas.setViewportView(tableOfertas);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 10);
        panelGeral.add(scrollPaneOfertas, gridBagConstraints);

        scrollPaneGeral.setName("scrollPaneGeral"); // NOI18N
        scrollPaneGeral.setPreferredSize(new java.awt.Dimension(105, 15));

        tableGeral.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Célula", "Total"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableGeral.setName("tableGeral"); // NOI18N
        scrollPaneGeral.setViewportView(tableGeral);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 10);
        panelGeral.add(scrollPaneGeral, gridBagConstraints);

        labelGeral.setText(resourceMap.getString("labelGeral.text")); // NOI18N
        labelGeral.setName("labelGeral"); // NOI18N
        labelGeral.setPreferredSize(new java.awt.Dimension(237, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 10);
        panelGeral.add(labelGeral, gridBagConstraints);

        labelDiscipulosAusentes.setText(resourceMap.getString("labelDiscipulosAusentes.text")); // NOI18N
        labelDiscipulosAusentes.setName("labelDiscipulosAusentes"); // NOI18N
        labelDiscipulosAusentes.setPreferredSize(new java.awt.Dimension(237, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelGeral.add(labelDiscipulosAusentes, gridBagConstraints);

        scrollPaneAusentes.setName("scrollPaneAusentes"); // NOI18N
        scrollPaneAusentes.setPreferredSize(new java.awt.Dimension(105, 15));

        tableDiscipulosAusentes.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Célula", "Média"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableDiscipulosAusentes.setName("tableDiscipulosAusentes"); // NOI18N
        scrollPaneAusentes.setViewportView(tableDiscipulosAusentes);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
        panelGeral.add(scrollPaneAusentes, gridBagConstraints);

        buttonBuscarRanking.setText(resourceMap.getString("buttonBuscarRanking.text")); // NOI18N
        buttonBuscarRanking.setName("buttonBuscarRanking"); // NOI18N
        buttonBuscarRanking.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBuscarRankingActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        // With gridwidth 2 and no fill, the search button sits centred across both ranking columns
        // at the top of the grid.
        panelGeral.add(buttonBuscarRanking, gridBagConstraints);

        panelEsquerda.add(panelGeral, "ranking");

        // The ranking or logo deck becomes the split pane's right component. panelDireita, holding
        // the tree and the meeting panel, is set as its left component further down.
        splitPane.setRightComponent(panelEsquerda);

        panelDireita.setName("panelDireita"); // NOI18N

        scrollPaneArvore.setName("scrollPaneArvore"); // NOI18N

        // This fixed initial tree model is only shown until updateTree builds the hierarchy from
        // the database after login and installs it with setModel.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("ICP");
        javax.swing.tree.DefaultMutableTreeNode treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Rede Jeová Shamá");
        javax.swing.tree.DefaultMutableTreeNode treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("Nação 1");
        javax.swing.tree.DefaultMutableTreeNode treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 11");
        treeNode3.add(treeNode4);
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 12");
        treeNode3.add(treeNode4);
        treeNode2.add(treeNode3);
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("Nação 2");
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 21");
        treeNode3.add(treeNode4);
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 22");
        treeNode3.add(treeNode4);
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 23");
        treeNode3.add(treeNode4);
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Rede Koinonia");
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("Nação 1");
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 11");
        treeNode3.add(treeNode4);
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 12");
        treeNode3.add(treeNode4);
        treeNode2.add(treeNode3);
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("Nação 2");
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 21");
        treeNode3.add(treeNode4);
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 22");
        treeNode3.add(treeNode4);
        treeNode4 = new javax.swing.tree.DefaultMutableTreeNode("Célula 23");
        treeNode3.add(treeNode4);
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        arvore.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        arvore.setName("arvore"); // NOI18N
        scrollPaneArvore.setViewportView(arvore);

        panelReunioes.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("panelReunioes.border.title"))); // NOI18N
        panelReunioes.setMinimumSize(new java.awt.Dimension(400, 0));
        panelReunioes.setName("panelReunioes"); // NOI18N

        // radioButtonReuniao and radioButtonMediaMensal share buttonGroupResumo, and one starts
        // selected, so one of the two is always selected. updateResumo reads radioButtonReuniao to
        // choose between per-date rows and monthly aggregates.
        buttonGroupResumo.add(radioButtonReuniao);
        radioButtonReuniao.setSelected(true);
        radioButtonReuniao.setText(resourceMap.getString("radioButtonReuniao.text")); // NOI18N
        radioButtonReuniao.setName("radioButtonReuniao"); // NOI18N
        radioButtonReuniao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioButtonReuniaoActionPerformed(evt);
            }
        });

        buttonGroupResumo.add(radioButtonMediaMensal);
        radioButtonMediaMensal.setText(resourceMap.getString("radioButtonMediaMensal.text")); // NOI18N
        radioButtonMediaMensal.setName("radioButtonMediaMensal"); // NOI18N
        // The two radios are wired differently. radioButtonReuniao reacts to user clicks through
        // an ActionListener. This one uses a ChangeListener, which also fires when the selection
        // changes programmatically, such as when clearScreen selects radioButtonReuniao.
        radioButtonMediaMensal.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioButtonMediaMensalStateChanged(evt);
            }
        });

        labelAno.setText(resourceMap.getString("labelAno.text")); // NOI18N
        labelAno.setName("labelAno"); // NOI18N

        // The two fixed years only exist until setup() clears the model and refills it from the
        // meeting dates stored in the database.
        comboBoxAno.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "2010", "2011" }));
        comboBoxAno.setName("comboBoxAno"); // NOI18N
        // A selection change produces a DESELECTED event for the old item and a SELECTED event for
        // the new one. The handler only reacts to SELECTED, so each change triggers one refresh.
        comboBoxAno.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxAnoItemStateChanged(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The five columns match the row formatters installed by updateResumo, which always build
        // five-element rows. Column 0 holds the formatted date that getReuniao and getOferta read
        // back.
        tableResumo.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Data", "Presentes", "Ausentes", "Visitantes", "Ofertas"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableResumo.setName("tableResumo"); // NOI18N
        jScrollPane1.setViewportView(tableResumo);

        labelCelula.setText(resourceMap.getString("labelCelula.text")); // NOI18N
        labelCelula.setName("labelCelula"); // NOI18N

        // The cell details and statistics fields are display-only. The tree selection listener,
        // updateEstatisticaResumo and clearScreen write them.
        textFieldCelula.setEditable(false);
        textFieldCelula.setText(resourceMap.getString("textFieldCelula.text")); // NOI18N
        textFieldCelula.setName("textFieldCelula"); // NOI18N

        labelLider.setText(resourceMap.getString("labelLider.text")); // NOI18N
        labelLider.setName("labelLider"); // NOI18N

        labelHorario.setText(resourceMap.getString("labelHorario.text")); // NOI18N
        labelHorario.setName("labelHorario"); // NOI18N

        textFieldLider.setEditable(false);
        textFieldLider.setName("textFieldLider"); // NOI18N

        textFieldHorario.setEditable(false);
        textFieldHorario.setName("textFieldHorario"); // NOI18N

        labelReunioes.setText(resourceMap.getString("labelReunioes.text")); // NOI18N
        labelReunioes.setName("labelReunioes"); // NOI18N

        textFieldReunioes.setEditable(false);
        textFieldReunioes.setText(resourceMap.getString("textFieldReunioes.text")); // NOI18N
        textFieldReunioes.setName("textFieldReunioes"); // NOI18N

        textFieldOfertas.setEditable(false);
        textFieldOfertas.setText(resourceMap.getString("textFieldOfertas.text")); // NOI18N
        textFieldOfertas.setName("textFieldOfertas"); // NOI18N

        labelOfertas.setText(resourceMap.getString("labelOfertas.text")); // NOI18N
        labelOfertas.setName("labelOfertas"); // NOI18N

        textFieldPresentes.setEditable(false);
        textFieldPresentes.setName("textFieldPresentes"); // NOI18N
        textFieldPresentes.setPreferredSize(new java.awt.Dimension(40, 20));

        labelPresentes.setText(resourceMap.getString("labelPresentes.text")); // NOI18N
        labelPresentes.setName("labelPresentes"); // NOI18N

        textFieldVisitantes.setEditable(false);
        textFieldVisitantes.setName("textFieldVisitantes"); // NOI18N

        textFieldAusentes.setEditable(false);
        textFieldAusentes.setName("textFieldAusentes"); // NOI18N
        textFieldAusentes.setPreferredSize(new java.awt.Dimension(40, 20));

        labelAusentes.setText(resourceMap.getString("labelAusentes.text")); // NOI18N
        labelAusentes.setName("labelAusentes"); // NOI18N

        labelVisitantes.setText(resourceMap.getString("labelVisitantes.text")); // NOI18N
        labelVisitantes.setName("labelVisitantes"); // NOI18N

        panelButtonsReuniao.setName("panelButtonsReuniao"); // NOI18N
        // The FlowLayout centres the three meeting buttons with a 5-pixel horizontal gap and no
        // vertical gap, so they sit directly between the table and the statistics rows.
        panelButtonsReuniao.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        buttonAdicionar.setIcon(resourceMap.getIcon("buttonAdicionar.icon")); // NOI18N
        buttonAdicionar.setText(resourceMap.getString("buttonAdicionar.text")); // NOI18N
        buttonAdicionar.setName("buttonAdicionar"); // NOI18N
        buttonAdicionar.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtonsReuniao.add(buttonAdicionar);

        buttonEditar.setIcon(resourceMap.getIcon("buttonEditar.icon")); // NOI18N
        buttonEditar.setText(resourceMap.getString("buttonEditar.text")); // NOI18N
        buttonEditar.setName("buttonEditar"); // NOI18N
        buttonEditar.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonEditar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonEditarActionPerformed(evt);
            }
        });
        panelButtonsReuniao.add(buttonEditar);

        buttonRemover.setIcon(resourceMap.getIcon("buttonRemover.icon")); // NOI18N
        buttonRemover.setText(resourceMap.getString("buttonRemover.text")); // NOI18N
        buttonRemover.setName("buttonRemover"); // NOI18N
        buttonRemover.setPreferredSize(new java.awt.Dimension(110, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtonsReuniao.add(buttonRemover);

        javax.swing.GroupLayout panelReunioesLayout = new javax.swing.GroupLayout(panelReunioes);
        panelReunioes.setLayout(panelReunioesLayout);
        panelReunioesLayout.setHorizontalGroup(
            panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelReunioesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                    .addComponent(radioButtonReuniao)
                    .addComponent(radioButtonMediaMensal)
                    .addGroup(panelReunioesLayout.createSequentialGroup()
                        .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(labelAno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelCelula, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelLider, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelHorario, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldCelula, javax.swing.GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                            .addComponent(textFieldLider, javax.swing.GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                            .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(textFieldHorario, javax.swing.GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelReunioesLayout.createSequentialGroup()
                        .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelReunioes)
                            .addComponent(labelVisitantes))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldReunioes, javax.swing.GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                            .addComponent(textFieldVisitantes, javax.swing.GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(panelReunioesLayout.createSequentialGroup()
                                .addComponent(labelOfertas)
                                .addGap(15, 15, 15))
                            .addGroup(panelReunioesLayout.createSequentialGroup()
                                .addComponent(labelPresentes)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)))
                        .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelReunioesLayout.createSequentialGroup()
                                .addComponent(textFieldPresentes, javax.swing.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelAusentes)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFieldAusentes, javax.swing.GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE))
                            .addComponent(textFieldOfertas, javax.swing.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)))
                    .addComponent(panelButtonsReuniao, javax.swing.GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top to bottom, the meeting panel stacks cell, leader, schedule and year rows, then the
        // two radios and the summary table. The table absorbs spare height starting from 387
        // pixels. Below it come the button row and two rows of statistics fields.
        panelReunioesLayout.setVerticalGroup(
            panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelReunioesLayout.createSequentialGroup()
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCelula)
                    .addComponent(textFieldCelula, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelLider)
                    .addComponent(textFieldLider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelHorario)
                    .addComponent(textFieldHorario, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAno)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonReuniao)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonMediaMensal)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtonsReuniao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelReunioes)
                    .addComponent(textFieldPresentes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldAusentes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelPresentes)
                    .addComponent(labelAusentes)
                    .addComponent(textFieldReunioes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelReunioesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelVisitantes)
                    .addComponent(labelOfertas)
                    .addComponent(textFieldOfertas, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldVisitantes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        javax.swing.GroupLayout panelDireitaLayout = new javax.swing.GroupLayout(panelDireita);
        panelDireita.setLayout(panelDireitaLayout);
        panelDireitaLayout.setHorizontalGroup(
            panelDireitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDireitaLayout.createSequentialGroup()
                .addGroup(panelDireitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPaneArvore, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                    .addComponent(panelReunioes, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The tree's scroll pane is fixed at 173 pixels high. The meeting panel below it takes all
        // remaining height of the left side of the split pane.
        panelDireitaLayout.setVerticalGroup(
            panelDireitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDireitaLayout.createSequentialGroup()
                .addComponent(scrollPaneArvore, javax.swing.GroupLayout.PREFERRED_SIZE, 173, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelReunioes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        splitPane.setLeftComponent(panelDireita);

        labelTema.setFont(resourceMap.getFont("labelTema.font")); // NOI18N
        labelTema.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelTema.setText(resourceMap.getString("labelTema.text")); // NOI18N
        labelTema.setName("labelTema"); // NOI18N

        javax.swing.GroupLayout panelLiderLayout = new javax.swing.GroupLayout(panelLider);
        panelLider.setLayout(panelLiderLayout);
        panelLiderLayout.setHorizontalGroup(
            panelLiderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelTema, javax.swing.GroupLayout.DEFAULT_SIZE, 919, Short.MAX_VALUE)
            .addGroup(panelLiderLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 899, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        // The leader card puts a 14-pixel theme label above the split pane. The split pane keeps
        // 10-pixel margins on each side and grows with the window.
        panelLiderLayout.setVerticalGroup(
            panelLiderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLiderLayout.createSequentialGroup()
                .addComponent(labelTema, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 832, Short.MAX_VALUE)
                .addContainerGap())
        );

        panelPrincipal.add(panelLider, "panelLider");

        panelConsolidacao.setName("panelConsolidacao"); // NOI18N

        labelTemaLogo.setFont(resourceMap.getFont("labelTemaLogo.font")); // NOI18N
        labelTemaLogo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelTemaLogo.setText(resourceMap.getString("labelTemaLogo.text")); // NOI18N
        labelTemaLogo.setName("labelTemaLogo"); // NOI18N

        panelLogo.setName("panelLogo"); // NOI18N

        javax.swing.GroupLayout panelLogoLayout = new javax.swing.GroupLayout(panelLogo);
        panelLogo.setLayout(panelLogoLayout);
        panelLogoLayout.setHorizontalGroup(
            panelLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 919, Short.MAX_VALUE)
        );
        panelLogoLayout.setVerticalGroup(
            panelLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 843, Short.MAX_VALUE)
        );

        // The logo card is the theme label over a BackgroundPanel that fills the rest of the card.
        // This card is shown to the consolidation and Encontro permissions.
        javax.swing.GroupLayout panelConsolidacaoLayout = new javax.swing.GroupLayout(panelConsolidacao);
        panelConsolidacao.setLayout(panelConsolidacaoLayout);
        panelConsolidacaoLayout.setHorizontalGroup(
            panelConsolidacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelTemaLogo, javax.swing.GroupLayout.DEFAULT_SIZE, 919, Short.MAX_VALUE)
            .addComponent(panelLogo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        panelConsolidacaoLayout.setVerticalGroup(
            panelConsolidacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelConsolidacaoLayout.createSequentialGroup()
                .addComponent(labelTemaLogo, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelLogo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelPrincipal.add(panelConsolidacao, "panelConsolidacao");

        panelStatus.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelStatus.setName("panelStatus"); // NOI18N
        panelStatus.setPreferredSize(new java.awt.Dimension(856, 23));

        labelAnimation.setName("labelAnimation"); // NOI18N

        labelCarregando.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        labelCarregando.setName("labelCarregando"); // NOI18N

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator1.setName("jSeparator1"); // NOI18N

        javax.swing.GroupLayout panelStatusLayout = new javax.swing.GroupLayout(panelStatus);
        panelStatus.setLayout(panelStatusLayout);
        // In the status bar, a container gap of at least 807 pixels pushes the separator, the
        // 70-pixel text label and the 26-pixel animation label against the right edge.
        panelStatusLayout.setHorizontalGroup(
            panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelStatusLayout.createSequentialGroup()
                .addContainerGap(807, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelCarregando, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelAnimation, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        panelStatusLayout.setVerticalGroup(
            panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelAnimation, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
            .addComponent(labelCarregando, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
            .addComponent(jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
        );

        // Hands the card deck, menu bar and status panel to FrameView, which places them in the
        // application frame.
        setComponent(panelPrincipal);
        setMenuBar(menuBar);
        setStatusBar(panelStatus);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The network, nation and cell dialogs can change the hierarchy, so the tree is rebuilt
     * afterwards. This only happens while the leader card is visible, because only that card shows
     * the tree.
     */
    private void menuItemRedeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRedeActionPerformed
        CadastroRede.buscarRede(getFrame());
        if (panelLider.isVisible()) {
            updateTree();
        }
    }//GEN-LAST:event_menuItemRedeActionPerformed

    /**
     * Same refresh rule as the network item: the tree is rebuilt only when the leader card is
     * showing.
     */
    private void menuItemNacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemNacaoActionPerformed
        CadastroNacao.buscarNacao(getFrame());
        if (panelLider.isVisible()) {
            updateTree();
        }
    }//GEN-LAST:event_menuItemNacaoActionPerformed

    /**
     * Same refresh rule again: cell edits can change names, leaders or parents, which are the keys
     * of the tree's maps.
     */
    private void menuItemCelulaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemCelulaActionPerformed
        CadastroCelula.buscarCelula(getFrame());
        if (panelLider.isVisible()) {
            updateTree();
        }
    }//GEN-LAST:event_menuItemCelulaActionPerformed

    private void menuItemMembroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemMembroActionPerformed
        CadastroPessoa.buscarMembro(getFrame());
    }//GEN-LAST:event_menuItemMembroActionPerformed

    private void menuItemReuniaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemReuniaoActionPerformed
        // This overload takes only the frame. buttonAdicionar uses the overload that also passes
        // codCelula for the selected cell.
        CadastroReuniao.cadastrarReuniao(getFrame());
    }//GEN-LAST:event_menuItemReuniaoActionPerformed

    private void menuItemSobreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemSobreActionPerformed
        new FormSobre(getFrame()).setVisible(true);
    }//GEN-LAST:event_menuItemSobreActionPerformed

    private void menuItemLideresActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemLideresActionPerformed
        Relatorio.visualizarLideres(getFrame());
    }//GEN-LAST:event_menuItemLideresActionPerformed

    private void menuItemRankingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRankingActionPerformed
        Relatorio.visualizarRanking(getFrame());
    }//GEN-LAST:event_menuItemRankingActionPerformed

    private void menuItemReunioesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemReunioesActionPerformed
        Relatorio.visualizarReunioesMensal(getFrame());
    }//GEN-LAST:event_menuItemReunioesActionPerformed

    /**
     * Changing the year refreshes only the meeting summary and its statistics. The six ranking
     * tables keep their previous figures until buttonBuscarRanking is pressed. The inserting check
     * skips the refresh while the tree selection listener is running.
     */
    private void comboBoxAnoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxAnoItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && !inserting) {
            updateDados();
        }
    }//GEN-LAST:event_comboBoxAnoItemStateChanged

    /**
     * Acts only when this radio ends up selected, so switching back from the monthly view reloads
     * the per-date rows.
     */
    private void radioButtonReuniaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioButtonReuniaoActionPerformed
        if (!inserting && radioButtonReuniao.isSelected()) {
            updateDados();
        }
    }//GEN-LAST:event_radioButtonReuniaoActionPerformed

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAdicionarActionPerformed
        adicionarReuniao();
    }//GEN-LAST:event_buttonAdicionarActionPerformed

    private void buttonEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonEditarActionPerformed
        editarReuniao();
    }//GEN-LAST:event_buttonEditarActionPerformed

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRemoverActionPerformed
        removerReuniao();
    }//GEN-LAST:event_buttonRemoverActionPerformed

    /**
     * Monthly rows carry a "MMMM/yyyy" date that getReuniao and getOferta cannot parse as
     * dd/MM/yyyy. For that reason the add, edit and remove buttons are disabled while the monthly
     * view is selected. Unlike the other two handlers, this one does not check inserting and runs
     * on every ChangeEvent of the button.
     */
    private void radioButtonMediaMensalStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_radioButtonMediaMensalStateChanged
        buttonAdicionar.setEnabled(!radioButtonMediaMensal.isSelected());
        buttonEditar.setEnabled(!radioButtonMediaMensal.isSelected());
        buttonRemover.setEnabled(!radioButtonMediaMensal.isSelected());
        updateDados();
    }//GEN-LAST:event_radioButtonMediaMensalStateChanged

    /**
     * The graphics report is an instance method, so a Relatorio object is created here. The other
     * report items call static Relatorio methods.
     */
    private void menuItemGraficosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemGraficosActionPerformed
        Relatorio relatorio = new Relatorio();
        relatorio.vizualizarGraficos(getFrame());
    }//GEN-LAST:event_menuItemGraficosActionPerformed

    private void menuItemAlterarSenhaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemAlterarSenhaActionPerformed
        CadastroPessoa.alterarSenha(getFrame());
    }//GEN-LAST:event_menuItemAlterarSenhaActionPerformed

    /**
     * Logging off reuses the whole login sequence. The menu is hidden, the empty card is shown,
     * and the new user's permissions rebuild menus and tree. Cancelling the dialog exits the
     * application.
     */
    private void menuItemLogoffActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemLogoffActionPerformed
        realizarLogin();
    }//GEN-LAST:event_menuItemLogoffActionPerformed

    private void menuItemRelatorioArvoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRelatorioArvoreActionPerformed
        Relatorio.visualizarArvore(getFrame());
    }//GEN-LAST:event_menuItemRelatorioArvoreActionPerformed

    private void menuItemRankingAberturaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRankingAberturaActionPerformed
        Relatorio.visualizarRankingAbertura(getFrame());
    }//GEN-LAST:event_menuItemRankingAberturaActionPerformed

    private void menuItemConsolidacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemConsolidacaoActionPerformed
        CadastroConsolidacao.buscarConsolidacao(getFrame());
    }//GEN-LAST:event_menuItemConsolidacaoActionPerformed

    private void menuItemConsolidacoesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemConsolidacoesActionPerformed
        Relatorio.visualizarConsolidacao(getFrame());
    }//GEN-LAST:event_menuItemConsolidacoesActionPerformed

    private void menuItemOpcoesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemOpcoesActionPerformed
        FormOpcoes form = new FormOpcoes(getFrame());
        form.setVisible(true);
        // getModalResult is read once setVisible returns. Only a true result refreshes labelTema
        // from the configuration.
        if (form.getModalResult()) {
            labelTema.setText(Configuracao.getTema());
        }
    }//GEN-LAST:event_menuItemOpcoesActionPerformed

    private void menuItemResumoGeralActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemResumoGeralActionPerformed
        FormRelatorioGeral form = new FormRelatorioGeral(getFrame());
        form.setVisible(true);
    }//GEN-LAST:event_menuItemResumoGeralActionPerformed

    private void menuItemCelulasSemReuniaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemCelulasSemReuniaoActionPerformed
        Relatorio.vizualizarCelulasSemReuniao(getFrame());
    }//GEN-LAST:event_menuItemCelulasSemReuniaoActionPerformed

    private void menuItemEncontroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemEncontroActionPerformed
        CadastroEncontro.buscarEncontro(getFrame());
    }//GEN-LAST:event_menuItemEncontroActionPerformed

    private void menuItemNaoMembroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemNaoMembroActionPerformed
        CadastroPessoa.buscarNaoMembro(getFrame());
    }//GEN-LAST:event_menuItemNaoMembroActionPerformed

    private void menuItemRelatorioEncontroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRelatorioEncontroActionPerformed
        FormRelatorioEncontros form = new FormRelatorioEncontros(getFrame());
        form.setVisible(true);
    }//GEN-LAST:event_menuItemRelatorioEncontroActionPerformed

    private void menuItemEncontroActionPerformed1(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemEncontroActionPerformed1
        CadastroEncontro.buscarEncontro(getFrame());
    }//GEN-LAST:event_menuItemEncontroActionPerformed1

    private void menuItemCampanhaEmailActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemCampanhaEmailActionPerformed
        Campanha.enviarEmail(getFrame());
    }//GEN-LAST:event_menuItemCampanhaEmailActionPerformed

    private void menuItemCampanhaEtiquetasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemCampanhaEtiquetasActionPerformed
        Campanha.imprimirEtiquetas(getFrame());
    }//GEN-LAST:event_menuItemCampanhaEtiquetasActionPerformed

    private void menuItemHistoricoIgrejaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemHistoricoIgrejaActionPerformed
        FormHistoricoIgreja form = new FormHistoricoIgreja(getFrame());
        form.setVisible(true);
    }//GEN-LAST:event_menuItemHistoricoIgrejaActionPerformed

    private void menuItemControleGeralActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemControleGeralActionPerformed
        Relatorio.relatorioControleGeral(getFrame());
    }//GEN-LAST:event_menuItemControleGeralActionPerformed

    private void menuItemConfigurarEtiquetasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemConfigurarEtiquetasActionPerformed
        CadastroEtiqueta.buscar(getFrame());
    }//GEN-LAST:event_menuItemConfigurarEtiquetasActionPerformed

    private void menuItemCelulasSemOfertaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemCelulasSemOfertaActionPerformed
        Relatorio.vizualizarCelulasSemOferta(getFrame());
    }//GEN-LAST:event_menuItemCelulasSemOfertaActionPerformed

    private void buttonBuscarRankingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBuscarRankingActionPerformed
        // Rankings are computed only on demand here, for the selected cell and year, because they
        // run six database queries.
        updateRanking();
    }//GEN-LAST:event_buttonBuscarRankingActionPerformed

    private void menuItemReunioesPorMinisterioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemReunioesPorMinisterioActionPerformed
        Relatorio.visualizarReunioesMinisterio(getFrame());
    }//GEN-LAST:event_menuItemReunioesPorMinisterioActionPerformed

    private void menuItemRankingConsolidacoesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRankingConsolidacoesActionPerformed
        Relatorio.visualizarRankingConsolidacoes(getFrame());
    }//GEN-LAST:event_menuItemRankingConsolidacoesActionPerformed

    private void menuItemVilaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemVilaActionPerformed
        CadastroVila.buscarVila(getFrame());
    }//GEN-LAST:event_menuItemVilaActionPerformed

    private void menuItemConsolidacoesGeralActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemConsolidacoesGeralActionPerformed
        FormRelatorioConsolidacoes form = new FormRelatorioConsolidacoes(getFrame());
        form.setVisible(true);
    }//GEN-LAST:event_menuItemConsolidacoesGeralActionPerformed

    private void menuItemRelatorioAlunoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemRelatorioAlunoActionPerformed
        FormRelatorioAluno form = new FormRelatorioAluno(getFrame());
        form.setVisible(true);
    }//GEN-LAST:event_menuItemRelatorioAlunoActionPerformed

    private void menuItemMapaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemMapaActionPerformed
        GMaps.showMap();
    }//GEN-LAST:event_menuItemMapaActionPerformed

    /**
     * Rebuilds the tree from one query over active cells. Each row gives a display name "cell -
     * leader", the cell code, network code, nation code and parent code. The three maps are
     * cleared and refilled first, then the tree is built two levels deep from them.
     * CelulasTreeWillExpandListener adds deeper levels later from the same maps. A user without an
     * access cell sees every network under an "ICP" root; otherwise that cell is the root.
     */
    private void updateTree() {
        System.out.println("updateTree()");
        Celula celulaAcesso = Acesso.getCelulaAcesso();
        // The SQL order decides the order of children in each mapSuper list, because names are
        // appended in row order. mapCelulaCodigo is a TreeMap, so its own keys are iterated in
        // plain String order instead.
        ArrayList<Object[]> list = (ArrayList<Object[]>) DBSession.sqlGet("select c.nome || ' - ' || l.nome as nome, c.cod_celula, cnr.cod_rede as rede, cnr.cod_nacao as nacao, c.cod_super from icp.celula c join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) where icp.is_ativa(c.cod_celula) order by filadelfia.translatetosort(c.nome || ' - ' || l.nome)");

        mapCelulaCodigo.clear();
        mapTipo.clear();
        mapSuper.clear();
        for (Object[] array : list) {
            // The map keys are the display strings. Two rows with the same cell and leader names
            // would therefore share one key, and the later row's code overwrites the earlier one.
            mapCelulaCodigo.put((String) array[0], (Integer) array[1]);

            //define o tipo de célula
            if ((array[2] != null) && (((Integer) array[2]).equals(array[1]))) {
                mapTipo.put((String) array[0], "rede");
            } else if (array[3] != null && ((Integer) array[3]).equals(array[1])) {
                mapTipo.put((String) array[0], "nacao");
            } else {
                mapTipo.put((String) array[0], "celula");
            }

            // Every cell gets a list, possibly empty, so a later mapSuper.get for a leaf returns
            // an empty list rather than null. A parent's list may be created before the parent's
            // own row is read. For example, rows for code 20 with parent 10, then code 10, leave
            // mapSuper[10] holding the first row's name.
            if (!mapSuper.containsKey(((Integer) array[1]))) {
                mapSuper.put((Integer) array[1], new ArrayList<String>());
            }
            if (array[4] != null) {
                if (!mapSuper.containsKey(((Integer) array[4]))) {
                    mapSuper.put((Integer) array[4], new ArrayList<String>());
                }
                mapSuper.get((Integer) array[4]).add((String) array[0]);
            }
        }

        // Without an access cell, the root is "ICP" and only network heads are placed under it,
        // each with its direct children. The networks appear in mapCelulaCodigo's String order.
        if (celulaAcesso == null) {
            DefaultMutableTreeNode icpTreeNode = new DefaultMutableTreeNode("ICP");
            DefaultMutableTreeNode redeTreeNode = null;
            for (String celula : mapCelulaCodigo.keySet()) {
                if (mapTipo.get(celula).equals("rede")) {
                    redeTreeNode = new DefaultMutableTreeNode(celula);
                    // mapCelulaExpanded records which nodes already have their children inserted.
                    // Networks are marked true because their children are added now. Their
                    // children are marked false, so the will-expand listener fills them when a
                    // network opens.
                    mapCelulaExpanded.put(celula, true);

                    for (String child : mapSuper.get(mapCelulaCodigo.get(celula))) {
                        redeTreeNode.add(new DefaultMutableTreeNode(child));
                        mapCelulaExpanded.put(child, false);
                    }
                    icpTreeNode.add(redeTreeNode);
                }
            }
            arvore.setModel(new DefaultTreeModel(icpTreeNode));
        } else {
            // The root label is rebuilt as the cell name, " - " and the leader's name so that it
            // matches the key format of mapCelulaCodigo. The lookup below depends on that exact
            // string.
            String nome = celulaAcesso.getNome() + " - " + DBSession.sqlGetOne("select nome from filadelfia.pessoa where cod_pessoa=" + celulaAcesso.getCodLider());
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(nome);
            DefaultMutableTreeNode node = null;

            // Two levels are built here. The root's children are marked true because their own
            // children are added immediately. The grandchildren are marked false so they load
            // lazily.
            for (String child : mapSuper.get(mapCelulaCodigo.get(nome))) {
                node = new DefaultMutableTreeNode(child);

                mapCelulaExpanded.put(child, true);

                for (String child2 : mapSuper.get(mapCelulaCodigo.get(child))) {
                    node.add(new DefaultMutableTreeNode(child2));
                    mapCelulaExpanded.put(child2, false);

                }
                root.add(node);
            }
            arvore.setModel(new DefaultTreeModel(root));
        }
    }

    private void updateResumo() {
        String sql = "";
        Object[] columnName = new Object[0];

        if (radioButtonReuniao.isSelected()) {
            if (comboBoxAno.getSelectedIndex() == 0) {
                sql = "select o.data, r.discipulos_presentes, r.discipulos_ausentes, r.visitantes, o.valor "
                        + "from icp.oferta o left outer join icp.reuniao r on (r.cod_celula=o.cod_celula and r.data=o.data) "
                        + "where o.cod_celula=" + codCelula + " "
                        + "order by o.data;";
            } else {
                sql = "select o.data, r.discipulos_presentes, r.discipulos_ausentes, r.visitantes, o.valor "
                        + "from icp.oferta o left outer join icp.reuniao r on (r.cod_celula=o.cod_celula and r.data=o.data) "
                        + "where extract(year from o.data)=" + comboBoxAno.getSelectedItem() + " "
                        + "and o.cod_celula=" + codCelula + " "
                        + "order by o.data;";
            }

            columnName = new Object[]{"Data", "Presentes", "Ausentes", "Visitantes", "Ofertas"};

            /* Define um rowFormater para a tabela */
            ((QuasariaSQLTable) tableResumo).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
                // Turns the raw date into dd/MM/yyyy text, which getReuniao and getOferta later
                // parse back from column 0. The offering is formatted with the default locale's
                // currency, and a null offering stays null. For example, a row dated 7 March 2011
                // becomes "07/03/2011".
                public Object[] format(Object[] row, int index) {
                    Object[] newRow = new Object[5];
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
                    newRow[0] = dateFormat.format((Date) row[0]);
                    newRow[1] = row[1];
                    newRow[2] = row[2];
                    newRow[3] = row[3];
                    newRow[4] = row[4] == null ? null : moneyFormat.format((Double) row[4]);
                    return newRow;
                }
            });
        } else {
            if (comboBoxAno.getSelectedIndex() == 0) {
                // date_trunc groups offering dates by month. Presentes, ausentes and visitantes
                // are averages over the month's meetings cast to integer, while the offering is
                // the month's sum. The truncated year is selected too, so rows can be ordered by
                // year and then month.
                sql = "select date_trunc('month', o.data) as data_r, cast(avg(r.discipulos_presentes) as integer) as presentes, "
                        + "cast(avg(r.discipulos_ausentes) as integer) as ausentes, cast(avg(r.visitantes) as integer) as visitantes, "
                        + "cast(sum(o.valor) as double precision) as valor, date_trunc('year', o.data) as ano "
                        + "from icp.oferta o left outer join icp.reuniao r on (r.cod_celula=o.cod_celula and r.data=o.data) "
                        + "where o.cod_celula=" + codCelula + " "
                        + "group by data_r, ano "
                        + "order by ano, data_r;";
            } else {
                sql = "select date_trunc('month', o.data) as data_r, cast(avg(r.discipulos_presentes) as integer) as presentes, "
                        + "cast(avg(r.discipulos_ausentes) as integer) as ausentes, cast(avg(r.visitantes) as integer) as visitantes, "
                        + "cast(sum(o.valor) as double precision) as valor, date_trunc('year', o.data) as ano "
                        + "from icp.oferta o left outer join icp.reuniao r on (r.cod_celula=o.cod_celula and r.data=o.data) "
                        + "where extract(year from o.data)=" + comboBoxAno.getSelectedItem() + " "
                        + "and o.cod_celula=" + codCelula + " "
                        + "group by data_r, ano "
                        + "order by ano, data_r;";
            }
            columnName = new Object[]{"Mês", "Presentes", "Ausentes", "Visitantes", "Ofertas"};

            /* Define um rowFormater para a tabela */
            ((QuasariaSQLTable) tableResumo).setRowFormatter(new QuasariaSQLTable.RowFormatter() {
                public Object[] format(Object[] row, int index) {
                    Object[] newRow = new Object[5];
                    // MMMM/yyyy prints the full month name in the default locale, for example
                    // "March/2011" under an English locale. This is why the monthly rows cannot be
                    // reparsed as meeting dates.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM/yyyy");
                    NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
                    newRow[0] = dateFormat.format((Date) row[0]);
                    newRow[1] = row[1];
                    newRow[2] = row[2];
                    newRow[3] = row[3];
                    newRow[4] = row[4] == null ? null : moneyFormat.format((Double) row[4]);
                    return newRow;
                }
            });
        }
        ((QuasariaSQLTable) tableResumo).setSQL(sql, columnName);
        updateEstatisticaResumo();
    }

    /**
     * Computes one aggregate row using the same cell and year filter as updateResumo.
     * count(r.data) counts only offering dates that also have a meeting. Presentes and ausentes
     * are averages, visitantes is a total, and ofertas sums every offering. For example, three
     * offering dates, two with meetings of 10 and 13 present, give reunioes 2 and an average of
     * 11.5 before the integer cast.
     */
    private void updateEstatisticaResumo() {
        Object[] result = null;
        NumberFormat integerFormat = NumberFormat.getIntegerInstance();
        NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();

        if (comboBoxAno.getSelectedIndex() == 0) {
            result = (Object[]) DBSession.sqlGetOne("select coalesce(count(r.data),0) as reunioes, "
                    + "coalesce(cast(avg(r.discipulos_presentes) as integer),0) as presentes, "
                    + "coalesce(cast(avg(r.discipulos_ausentes) as integer),0) as ausentes, "
                    + "coalesce(cast(sum(r.visitantes) as integer),0) as visitantes, "
                    + "coalesce(sum(o.valor),0) as ofertas "
                    + "from icp.oferta o left outer join icp.reuniao r on (r.cod_celula=o.cod_celula and r.data=o.data) "
                    + "where o.cod_celula=" + codCelula + ";");
        } else {
            result = (Object[]) DBSession.sqlGetOne("select coalesce(count(r.data),0) as reunioes, "
                    + "coalesce(cast(avg(r.discipulos_presentes) as integer),0) as presentes, "
                    + "coalesce(cast(avg(r.discipulos_ausentes) as integer),0) as ausentes, "
                    + "coalesce(cast(sum(r.visitantes) as integer),0) as visitantes, "
                    + "coalesce(sum(o.valor),0) as ofertas "
                    + "from icp.oferta o left outer join icp.reuniao r on (r.cod_celula=o.cod_celula and r.data=o.data) "
                    + "where extract(year from o.data)=" + comboBoxAno.getSelectedItem() + " "
                    + "and o.cod_celula=" + codCelula + ";");
        }
        // If no row comes back, every field shows zero. Otherwise each column is formatted on its
        // own, and a null column is shown as 0.
        if (result == null) {
            textFieldReunioes.setText("0");
            textFieldPresentes.setText("0");
            textFieldAusentes.setText("0");
            textFieldVisitantes.setText("0");
            textFieldOfertas.setText(moneyFormat.format(0.0));

        } else {
            textFieldReunioes.setText(result[0] == null ? "0" : integerFormat.format(result[0]));
            textFieldPresentes.setText(result[1] == null ? "0" : integerFormat.format(result[1]));
            textFieldAusentes.setText(result[2] == null ? "0" : integerFormat.format(result[2]));
            textFieldVisitantes.setText(result[3] == null ? "0" : integerFormat.format(result[3]));
            textFieldOfertas.setText(result[0] == null ? moneyFormat.format(0.0) : moneyFormat.format(result[4]));
        }
    }

    /**
     * The single refresh entry point used by the handlers and after adds, edits and removals. It
     * only refreshes the summary and its statistics; the rankings are refreshed separately.
     */
    private void updateDados() {
        updateResumo();
    }

    /**
     * The six ranking tables are reloaded one after another, each by its own query built from
     * codCelula and the selected year.
     */
    private void updateRanking() {
        updateRankingReunioes();
        updateRankingPresentes();
        updateRankingAusentes();
        updateRankingVisitantes();
        updateRankingOfertas();
        updateRankingGeral();
    }

    /**
     * Every ranking method follows the same pattern. A database rank function is joined on cell
     * code, with codCelula as first argument and the year, or null for index 0, as second. Only
     * cells active in that year are kept, and rows are ordered by value descending with the name
     * as tie-breaker. This method ranks by number of meetings.
     */
    private void updateRankingReunioes() {
        String sql = "";
        if (comboBoxAno.getSelectedIndex() == 0) {
            sql = "select c.nome as cel_nome, r.valor as t "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_reunioes(" + codCelula + ",null,null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, null, null, null) "
                    + "order by t desc, raw_text(c.nome) asc";
        } else {
            sql = "select c.nome as cel_nome, r.valor as t "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_reunioes(" + codCelula + ", " + comboBoxAno.getSelectedItem() + ",null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, " + comboBoxAno.getSelectedItem() + ", null, null) "
                    + "order by t desc, raw_text(c.nome) asc";
        }
        ((QuasariaSQLTable) tableReuniao).setSQL(sql, new Object[]{"Célula", "Reuniões"});
    }

    /**
     * Ranks by the presentes value, shown under the "Média" header with the integer formatter from
     * setup.
     */
    private void updateRankingPresentes() {
        String sql = "";
        if (comboBoxAno.getSelectedIndex() == 0) {
            sql = "select c.nome as cel_nome, r.valor as p "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_presentes(" + codCelula + ",null,null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, null, null, null) "
                    + "order by p desc, raw_text(c.nome) asc";
        } else {
            sql = "select c.nome as cel_nome, r.valor as p "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_presentes(" + codCelula + ", " + comboBoxAno.getSelectedItem() + ",null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, " + comboBoxAno.getSelectedItem() + ", null, null) "
                    + "order by p desc, raw_text(c.nome) asc";
        }
        ((QuasariaSQLTable) tableDiscipulosPresentes).setSQL(sql, new Object[]{"Célula", "Média"});
    }

    /**
     * Ranks by the ausentes value, using the same integer formatter and ordering as the presentes
     * ranking.
     */
    private void updateRankingAusentes() {
        String sql = "";
        if (comboBoxAno.getSelectedIndex() == 0) {
            sql = "select c.nome as cel_nome, r.valor as a "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_ausentes(" + codCelula + ",null,null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, null, null, null) "
                    + "order by a desc, raw_text(c.nome) asc";
        } else {
            sql = "select c.nome as cel_nome, r.valor as a "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_ausentes(" + codCelula + ", " + comboBoxAno.getSelectedItem() + ",null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, " + comboBoxAno.getSelectedItem() + ", null, null) "
                    + "order by a desc, raw_text(c.nome) asc";
        }
        ((QuasariaSQLTable) tableDiscipulosAusentes).setSQL(sql, new Object[]{"Célula", "Média"});
    }

    /**
     * Ranks by visitors, shown under the "Total" header with the integer formatter.
     */
    private void updateRankingVisitantes() {
        String sql = "";
        if (comboBoxAno.getSelectedIndex() == 0) {
            sql = "select c.nome as cel_nome, r.valor as v "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_visitantes(" + codCelula + ",null,null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, null, null, null) "
                    + "order by v desc, raw_text(c.nome) asc";
        } else {
            sql = "select c.nome as cel_nome, r.valor as v "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_visitantes(" + codCelula + ", " + comboBoxAno.getSelectedItem() + ",null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, " + comboBoxAno.getSelectedItem() + ", null, null) "
                    + "order by v desc, raw_text(c.nome) asc";
        }
        ((QuasariaSQLTable) tableVisitas).setSQL(sql, new Object[]{"Célula", "Total"});
    }

    /**
     * Ranks by offerings; setup installs a currency formatter for tableOfertas instead of an
     * integer one.
     */
    private void updateRankingOfertas() {
        String sql = "";
        if (comboBoxAno.getSelectedIndex() == 0) {
            sql = "select c.nome as cel_nome, r.valor as t "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_ofertas(" + codCelula + ",null,null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, null, null, null) "
                    + "order by t desc, raw_text(c.nome) asc";
        } else {
            sql = "select c.nome as cel_nome, r.valor as t "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_ofertas(" + codCelula + ", " + comboBoxAno.getSelectedItem() + ",null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, " + comboBoxAno.getSelectedItem() + ", null, null) "
                    + "order by t desc, raw_text(c.nome) asc";
        }
        ((QuasariaSQLTable) tableOfertas).setSQL(sql, new Object[]{"Célula", "Total"});
    }

    /**
     * Ranks by the general value returned by get_rank_geral, which the tableGeral formatter scales
     * by 100 before display.
     */
    private void updateRankingGeral() {
        String sql = "";
        if (comboBoxAno.getSelectedIndex() == 0) {
            sql = "select c.nome as cel_nome, r.valor as rank "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_geral(" + codCelula + ",null,null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, null, null, null) "
                    + "order by rank desc, raw_text(c.nome) asc";
        } else {
            sql = "select c.nome as cel_nome, r.valor as rank "
                    + "from icp.celula c join filadelfia.pessoa l on (c.cod_lider=l.cod_pessoa) "
                    + "join icp.get_rank_geral(" + codCelula + ", " + comboBoxAno.getSelectedItem() + ",null,null) r on (r.cod_celula=c.cod_celula) "
                    + "where icp.is_ativa(c.cod_celula, " + comboBoxAno.getSelectedItem() + ", null, null) "
                    + "order by rank desc, raw_text(c.nome) asc";
        }
        ((QuasariaSQLTable) tableGeral).setSQL(sql, new Object[]{"Célula", "Total"});
    }

    private void setup() {
        //Preenche a combo lista de anos.

        ArrayList<Integer> anoList = null;

        anoList = (ArrayList<Integer>) DBSession.sqlGet("select distinct cast(extract(year from data) as integer) as ano from icp.reuniao order by ano;");
        comboBoxAno.removeAllItems();
        comboBoxAno.addItem("Todos");
        ((QuasariaComboBox) comboBoxAno).addElements(anoList);
        comboBoxAno.setSelectedIndex(comboBoxAno.getItemCount() - 1);

        // adiciona os listeners e o renderizador da árvore.
        arvore.addTreeSelectionListener(new CelulasTreeSelectionListener());
        arvore.addTreeWillExpandListener(new CelulasTreeWillExpandListener());
        arvore.setCellRenderer(new CustomIconRenderer());

        /* Define um rowFormater para a tabela */
        ((QuasariaSQLTable) tableReuniao).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            // Ranking rows are (name, value). The name passes through unchanged, and the value is
            // formatted as an integer with grouping, so 1234 becomes "1,234" under an English
            // locale.
            public Object[] format(Object[] row, int index) {
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                newRow[1] = integerFormat.format(row[1]);
                return newRow;

            }
        });

        /* Define um rowFormater para a tabela */
        ((QuasariaSQLTable) tableDiscipulosPresentes).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            public Object[] format(Object[] row, int index) {
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                newRow[1] = integerFormat.format(row[1]);
                return newRow;
            }
        });

        /* Define um rowFormater para a tabela */
        ((QuasariaSQLTable) tableDiscipulosAusentes).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            public Object[] format(Object[] row, int index) {
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                newRow[1] = integerFormat.format(row[1]);
                return newRow;
            }
        });

        /* Define um rowFormater para a tabela */
        ((QuasariaSQLTable) tableVisitas).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            public Object[] format(Object[] row, int index) {
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                newRow[1] = integerFormat.format(row[1]);
                return newRow;
            }
        });

        /* Define um rowFormater para a tabela */
        ((QuasariaSQLTable) tableOfertas).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            // Offerings are shown as currency in the default locale instead of as integers.
            public Object[] format(Object[] row, int index) {
                NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                newRow[1] = moneyFormat.format(row[1]);
                return newRow;
            }
        });

        /* Define um rowFormater para a tabela */
        ((QuasariaSQLTable) tableGeral).setRowFormatter(new QuasariaSQLTable.RowFormatter() {

            public Object[] format(Object[] row, int index) {
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                Object[] newRow = new Object[2];
                newRow[0] = row[0];
                // The general value is multiplied by 100 and shown as an integer, so 0.473 becomes
                // "47". The cast requires the database value to arrive as a Double.
                newRow[1] = integerFormat.format(((Double) row[1]) * 100);
                return newRow;
            }
        });
    }

    /**
     * Turns the selected tableResumo row back into a meeting key. Column 0 holds dd/MM/yyyy text,
     * which is reparsed and rewritten as yyyy-MM-dd for the query, so "07/03/2011" becomes
     * '2011-03-07'. It returns null without a selected cell or row, when parsing or the query
     * throws, or when no meeting exists for that date.
     */
    private ReuniaoPK getReuniao() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat systemFormat = new SimpleDateFormat("yyyy-MM-dd");
        Reuniao reuniao = null;
        if (codCelula != null && tableResumo.getSelectedRow() >= 0) {
            try {
                reuniao = (Reuniao) DBSession.getOne("from Reuniao where reuniaoPK.codCelula=" + codCelula + " "
                        + "and reuniaoPK.data='" + systemFormat.format(dateFormat.parse((String) tableResumo.getValueAt(tableResumo.getSelectedRow(), 0))) + "'");
            } catch (Exception e) {
                System.out.println(e);
                return null;
            }
        } else {
            return null;
        }
        if (reuniao == null) {
            return null;
        } else {
            return reuniao.getReuniaoPK();
        }
    }

    /**
     * Same lookup as getReuniao, but against Oferta. Because tableResumo rows are built from
     * offerings, a selected per-date row can yield an offering key even when getReuniao returns
     * null.
     */
    private OfertaPK getOferta() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat systemFormat = new SimpleDateFormat("yyyy-MM-dd");
        Oferta oferta = null;
        if (codCelula != null && tableResumo.getSelectedRow() >= 0) {
            try {
                oferta = (Oferta) DBSession.getOne("from Oferta where ofertaPK.codCelula=" + codCelula + " "
                        + "and ofertaPK.data='" + systemFormat.format(dateFormat.parse((String) tableResumo.getValueAt(tableResumo.getSelectedRow(), 0))) + "'");
            } catch (Exception e) {
                System.out.println(e);
                return null;
            }
        } else {
            return null;
        }
        if (oferta == null) {
            return null;
        } else {
            return oferta.getOfertaPK();
        }
    }

    /**
     * Before opening the meeting dialog, checks the selected cell's leader. The query returns rows
     * when the leader has a school-situation row for school 1 with one of four listed situation
     * codes, or when the cell belongs to network 126. An empty result blocks registration with an
     * error dialog.
     */
    private void adicionarReuniao() {
        // verifica se o líder está regular na escola
        String sql = "select p.cod_pessoa from filadelfia.pessoa p "
                + "left outer join filadelfia.aluno_escola_situacao aes on (aes.cod_aluno=p.cod_pessoa) "
                + "inner join icp.celula c on (c.cod_lider=p.cod_pessoa) "
                + "inner join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                + "where c.cod_celula=" + codCelula + " "
                + "and (((aes.cod_situacao=2 or aes.cod_situacao=4 "
                + "or aes.cod_situacao=1 or aes.cod_situacao=6) "
                + "and aes.cod_escola=1) "
                + "or cnr.cod_rede=126)";

        if (DBSession.sqlGet(sql).isEmpty()) {
            JOptionPane.showMessageDialog(getFrame(), "Este líder não pode registrar reuniões pois apresenta irregulariedades na Escola Ministerial.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // cadastrarReuniao returns true when something was saved. Only then is the summary
        // reloaded.
        if (CadastroReuniao.cadastrarReuniao(getFrame(), codCelula)) {
            updateDados();
        }
    }

    private void editarReuniao() {
        // Either key may be null; an offering date without a meeting, for example, passes a null
        // ReuniaoPK. A true result from the dialog reloads the summary.
        if (CadastroReuniao.editarReuniao(getFrame(), getReuniao(), getOferta())) {
            updateDados();
        }
    }

    /**
     * A row can hold a meeting, an offering or both, so each key is looked up and deleted
     * independently. The date in the confirmation prefers the meeting key and falls back to the
     * offering key. With neither key, the method returns without asking.
     */
    private void removerReuniao() {
        ReuniaoPK reuniaoPK = getReuniao();
        OfertaPK ofertaPK = getOferta();
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        if (reuniaoPK == null && ofertaPK == null) {
            return;
        } else if (reuniaoPK != null) {
            date = reuniaoPK.getData();
        } else {
            date = ofertaPK.getData();
        }

        if (JOptionPane.showOptionDialog(getFrame(), "Tem certeza que deseja remover a reunião do dia " + format.format(date) + "?", "Atenção", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Sim", "Não"}, "Sim") == 0) {
            if (reuniaoPK != null) {
                // The entity is fetched again by its key because DBSession.delete takes the entity
                // rather than the key.
                Reuniao reuniao = (Reuniao) DBSession.getOne("from Reuniao where reuniaoPK=:reuniaoPK",
                        new Object[][]{{"reuniaoPK", reuniaoPK}});
                DBSession.delete(reuniao);
            }

            if (ofertaPK != null) {
                Oferta oferta = (Oferta) DBSession.getOne("from Oferta where ofertaPK=:ofertaPK",
                        new Object[][]{{"ofertaPK", ofertaPK}});
                DBSession.delete(oferta);
            }

            updateDados();
        }
    }

    /**
     * Resets the leader card to its no-selection state. codCelula becomes null and the text fields
     * are emptied. The per-meeting radio is selected, and every table is emptied while keeping its
     * column headers.
     */
    private void clearScreen() {
        codCelula = null;
        textFieldCelula.setText("");
        textFieldLider.setText("");
        textFieldHorario.setText("");
        radioButtonReuniao.setSelected(true);
        ((QuasariaSQLTable) tableResumo).setData(new Object[0][], new Object[]{"Data", "Presentes", "Ausentes", "Visitantes", "Ofertas"});
        textFieldReunioes.setText("");
        textFieldPresentes.setText("");
        textFieldAusentes.setText("");
        textFieldVisitantes.setText("");
        textFieldOfertas.setText("");
        ((QuasariaSQLTable) tableReuniao).setData(new Object[0][], new Object[]{"Célula", "Reuniões"});
        ((QuasariaSQLTable) tableDiscipulosPresentes).setData(new Object[0][], new Object[]{"Célula", "Média"});
        ((QuasariaSQLTable) tableDiscipulosAusentes).setData(new Object[0][], new Object[]{"Célula", "Média"});
        ((QuasariaSQLTable) tableVisitas).setData(new Object[0][], new Object[]{"Célula", "Total"});
        ((QuasariaSQLTable) tableOfertas).setData(new Object[0][], new Object[]{"Célula", "Total"});
        ((QuasariaSQLTable) tableGeral).setData(new Object[0][], new Object[]{"Célula", "Total"});
    }

    /**
     * Blocks on the login dialog with the menu hidden and the empty card shown, so nothing is
     * usable without a user. A null user exits the application. Otherwise each menu item and the
     * meeting buttons are shown or hidden from Acesso's flags, and the card is chosen from the
     * permission name. The tree and screen are then reset, and the menu bar reappears at the end.
     */
    private void realizarLogin() {
        /* Ocultar menu */
        menuBar.setVisible(false);
        ((java.awt.CardLayout) panelPrincipal.getLayout()).show(panelPrincipal, "panelVazio");

        /* Inicia Tela de Login */
        Usuario usuario = Login.realizarLogin(getFrame());

        if (usuario == null) {
            getApplication().exit();
            return;
        }

        System.out.println("Usuário Logado: " + usuario.getUsuarioPK().getUsuario() + " - " + usuario.getUsuarioPK().getCodPessoa());

        /* Atualizar menu */
        menuItemRede.setVisible(Acesso.getCadastroRede() || Acesso.getRemocaoRede());
        menuItemNacao.setVisible(Acesso.getCadastroNacao() || Acesso.getRemocaoNacao());
        menuItemCelula.setVisible(Acesso.getCadastroCelula() || Acesso.getRemocaoCelula());
        menuItemReuniao.setVisible(Acesso.getCadastroReuniao());
        menuItemMembro.setVisible(Acesso.getCadastroMembro());
        menuItemNaoMembro.setVisible(Acesso.getCadastroMembro());
        menuItemConsolidacao.setVisible(Acesso.getCadastroConsolidacao());
        menuItemEncontro.setVisible(Acesso.getCadastroEncontro());
        menuItemVila.setVisible(Acesso.getCadastroVila());
        menuItemRelatorioEncontro.setVisible(Acesso.getRelatorioEncontro());
        menuItemLideres.setVisible(Acesso.getRelatorioLideres());
        menuItemRanking.setVisible(Acesso.getRelatorioRanking());
        menuItemReunioes.setVisible(Acesso.getRelatorioReunioes());
        menuItemGraficos.setVisible(Acesso.getRelatorioGraficos());
        menuItemRelatorioArvore.setVisible(Acesso.getRelatorioArvore());
        menuItemRankingAbertura.setVisible(Acesso.getRankingAbertura());
        menuItemConsolidacoes.setVisible(Acesso.getRelatorioConsolidacao());
        menuItemOpcoes.setVisible(Acesso.getEditarTema());
        menuItemResumoGeral.setVisible(Acesso.getResumoGeral());
        menuItemCelulasSemReuniao.setVisible(Acesso.getRelatorioSemReuniao());
        // The no-offering report uses the same permission as the no-meeting report. The whole
        // church menu, including its campaign submenu, history, control and map items, depends on
        // the campaign permission.
        menuItemCelulasSemOferta.setVisible(Acesso.getRelatorioSemReuniao());
        menuIgreja.setVisible(Acesso.getCampanha());
        menuItemConfigurarEtiquetas.setVisible(Acesso.getCampanha());

        buttonAdicionar.setVisible(Acesso.getCadastroReuniao());
        buttonEditar.setVisible(Acesso.getCadastroReuniao());
        buttonRemover.setVisible(Acesso.getCadastroReuniao());

        this.menuItemReunioesPorMinisterio.setVisible(Acesso.getRelatorioMinisterio());
        this.menuItemRankingConsolidacoes.setVisible(Acesso.getRankingConsolidacoes());
        this.menuItemRelatorioAluno.setVisible(Acesso.getRelatorioAluno());

        /* Gerenciar status */
        if ((Acesso.getPermissao().equals("Secretário de Consolidação")) || Acesso.getPermissao().equals("Encontro")) {
            ((java.awt.CardLayout) panelPrincipal.getLayout()).show(panelPrincipal, "panelConsolidacao");
        } else {
            ((java.awt.CardLayout) panelPrincipal.getLayout()).show(panelPrincipal, "panelLider");

            // The tree is only built for the leader card; users sent to the logo card never
            // trigger its queries.
            updateTree();

            // On the leader card, the network secretary permission sees the logo in place of the
            // ranking tables; every other permission sees the rankings.
            if (Acesso.getPermissao().equals("Secretário da Rede")) {
                ((java.awt.CardLayout) panelEsquerda.getLayout()).show(panelEsquerda, "logoRede");
            } else {
                ((java.awt.CardLayout) panelEsquerda.getLayout()).show(panelEsquerda, "ranking");
            }
        }
        // Clearing the selection fires the selection listener with no node, which leaves the
        // fields untouched. clearScreen then empties them and forgets the previous user's
        // codCelula.
        arvore.clearSelection();
        clearScreen();
        menuBar.setVisible(true);
    }

    /**
     * Static so other classes can show activity without a reference to this form. It relies on the
     * constructor having loaded busyIcons and on initComponents having assigned the static labels.
     * A running timer is left alone, so nested calls don't restart the animation from frame 0.
     */
    public static void startLoading() {
        if (!busyIconTimer.isRunning()) {
            labelAnimation.setIcon(busyIcons[0]);
            busyIconIndex = 0;
            busyIconTimer.start();
            labelCarregando.setText("Carregando...");
        }
    }

    public static void stopLoading() {
        // Stops the timer, leaving the current frame's icon visible, and replaces the loading text
        // with "Pronto.".
        busyIconTimer.stop();
        labelCarregando.setText("Pronto.");
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTree arvore;
    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonBuscarRanking;
    private javax.swing.JButton buttonEditar;
    private javax.swing.ButtonGroup buttonGroupResumo;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JComboBox comboBoxAno;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    /**
     * labelAnimation and labelCarregando are static so the static loading methods and the timer
     * can reach them. They are assigned inside the instance method initComponents, so the most
     * recently built form owns them.
     */
    private static javax.swing.JLabel labelAnimation;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelAusentes;
    private static javax.swing.JLabel labelCarregando;
    private javax.swing.JLabel labelCelula;
    private javax.swing.JLabel labelDiscipulosAusentes;
    private javax.swing.JLabel labelDiscipulosPresentes;
    private javax.swing.JLabel labelGeral;
    private javax.swing.JLabel labelHorario;
    private javax.swing.JLabel labelLider;
    private javax.swing.JLabel labelOferta;
    private javax.swing.JLabel labelOfertas;
    private javax.swing.JLabel labelPresentes;
    private javax.swing.JLabel labelRankingVisitantes;
    private javax.swing.JLabel labelReuniao;
    private javax.swing.JLabel labelReunioes;
    private javax.swing.JLabel labelTema;
    private javax.swing.JLabel labelTemaLogo;
    private javax.swing.JLabel labelVisitantes;
    private javax.swing.JMenu menuAjuda;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu menuCampanha;
    private javax.swing.JMenu menuFerramentas;
    private javax.swing.JMenu menuIgreja;
    private javax.swing.JMenuItem menuItemAlterarSenha;
    private javax.swing.JMenuItem menuItemCampanhaEmail;
    private javax.swing.JMenuItem menuItemCampanhaEtiquetas;
    private javax.swing.JMenuItem menuItemCelula;
    private javax.swing.JMenuItem menuItemCelulasSemOferta;
    private javax.swing.JMenuItem menuItemCelulasSemReuniao;
    private javax.swing.JMenuItem menuItemConfigurarEtiquetas;
    private javax.swing.JMenuItem menuItemConsolidacao;
    private javax.swing.JMenuItem menuItemConsolidacoes;
    private javax.swing.JMenuItem menuItemConsolidacoesGeral;
    private javax.swing.JMenuItem menuItemControleGeral;
    private javax.swing.JMenuItem menuItemEncontro;
    private javax.swing.JMenuItem menuItemGraficos;
    private javax.swing.JMenuItem menuItemHistoricoIgreja;
    private javax.swing.JMenuItem menuItemLideres;
    private javax.swing.JMenuItem menuItemLogoff;
    private javax.swing.JMenuItem menuItemMapa;
    private javax.swing.JMenuItem menuItemMembro;
    private javax.swing.JMenuItem menuItemNacao;
    private javax.swing.JMenuItem menuItemNaoMembro;
    private javax.swing.JMenuItem menuItemOpcoes;
    private javax.swing.JMenuItem menuItemRanking;
    private javax.swing.JMenuItem menuItemRankingAbertura;
    private javax.swing.JMenuItem menuItemRankingConsolidacoes;
    private javax.swing.JMenuItem menuItemRede;
    private javax.swing.JMenuItem menuItemRelatorioAluno;
    private javax.swing.JMenuItem menuItemRelatorioArvore;
    private javax.swing.JMenuItem menuItemRelatorioEncontro;
    private javax.swing.JMenuItem menuItemResumoGeral;
    private javax.swing.JMenuItem menuItemReuniao;
    private javax.swing.JMenuItem menuItemReunioes;
    private javax.swing.JMenuItem menuItemReunioesPorMinisterio;
    private javax.swing.JMenuItem menuItemSobre;
    private javax.swing.JMenuItem menuItemVila;
    private javax.swing.JMenu menuRelatorio;
    private javax.swing.JMenu menuSistema;
    private javax.swing.JPanel panelButtonsReuniao;
    private javax.swing.JPanel panelConsolidacao;
    private javax.swing.JPanel panelDireita;
    private javax.swing.JPanel panelEsquerda;
    private javax.swing.JPanel panelGeral;
    private javax.swing.JPanel panelLider;
    private javax.swing.JPanel panelLogo;
    private javax.swing.JPanel panelLogoRede;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelReunioes;
    private javax.swing.JPanel panelStatus;
    private javax.swing.JPanel panelVazio;
    private javax.swing.JRadioButton radioButtonMediaMensal;
    private javax.swing.JRadioButton radioButtonReuniao;
    private javax.swing.JScrollPane scrollPaneArvore;
    private javax.swing.JScrollPane scrollPaneAusentes;
    private javax.swing.JScrollPane scrollPaneGeral;
    private javax.swing.JScrollPane scrollPaneOfertas;
    private javax.swing.JScrollPane scrollPanePresentes;
    private javax.swing.JScrollPane scrollPaneReuniao;
    private javax.swing.JScrollPane scrollPaneVisitas;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JTable tableDiscipulosAusentes;
    private javax.swing.JTable tableDiscipulosPresentes;
    private javax.swing.JTable tableGeral;
    private javax.swing.JTable tableOfertas;
    private javax.swing.JTable tableResumo;
    private javax.swing.JTable tableReuniao;
    private javax.swing.JTable tableVisitas;
    private javax.swing.JTextField textFieldAusentes;
    private javax.swing.JTextField textFieldCelula;
    private javax.swing.JTextField textFieldHorario;
    private javax.swing.JTextField textFieldLider;
    private javax.swing.JTextField textFieldOfertas;
    private javax.swing.JTextField textFieldPresentes;
    private javax.swing.JTextField textFieldReunioes;
    private javax.swing.JTextField textFieldVisitantes;
    // End of variables declaration//GEN-END:variables
    private boolean inserting = false;
    /**
     * Maps each tree label, "cell - leader", to its cell code. The selection listener, the
     * renderer and the expand listener all look nodes up through these display strings.
     */
    private TreeMap<String, Integer> mapCelulaCodigo = new TreeMap<String, Integer>();
    /**
     * True once a node's children have been inserted into the tree model. The expand listener only
     * loads children of nodes marked false or missing.
     */
    private HashMap<String, Boolean> mapCelulaExpanded = new HashMap<String, Boolean>();
    /**
     * The node type by label: "rede", "nacao" or "celula". The icon renderer uses it to pick the
     * table for the thumbnail and the fallback icon.
     */
    private HashMap<String, String> mapTipo = new HashMap<String, String>();
    /**
     * Caches the icon chosen for each label so thumbnails are read from the database once per
     * label. updateTree does not clear it, so cached icons persist across tree rebuilds and
     * logins.
     */
    private HashMap<String, ImageIcon> mapIconSet = new HashMap<String, ImageIcon>();
    /**
     * Parent cell code to the labels of its direct children, in query order. Every cell code has
     * an entry, possibly empty.
     */
    private HashMap<Integer, ArrayList<String>> mapSuper = new HashMap<Integer, ArrayList<String>>();
    /**
     * The selected cell's code, set by the tree selection listener and cleared by clearScreen.
     * Every summary, statistics and ranking query concatenates it.
     */
    private Integer codCelula;
    private UpdateDBConnectionThread thread;
    /* Icones animados para a barra de status */
    private static final Icon[] busyIcons = new Icon[15];
    /**
     * javax.swing.Timer fires its listener on the event dispatch thread every 30 milliseconds, so
     * the icon update runs on the Swing thread. With fifteen frames, one cycle takes about 450
     * milliseconds.
     */
    private static final Timer busyIconTimer = new Timer(30, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            // The modulo wraps the index, so after frame 14 comes (14 + 1) % 15 = 0.
            busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
            labelAnimation.setIcon(busyIcons[busyIconIndex]);
        }
    });
    private static int busyIconIndex = 0;

    /**
     * Reacts to tree selection by loading the selected cell's name, leader and meeting day and
     * time into the text fields, then refreshing the summary. The inserting flag is true for the
     * duration, which keeps the combo and radio handlers from running updateDados a second time.
     */
    public class CelulasTreeSelectionListener implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            DefaultMutableTreeNode node = null;

            // Set before the checks. It is reset to false when the listener finishes.
            inserting = true;

            // pega o nó selecionado
            node = (DefaultMutableTreeNode) arvore.getLastSelectedPathComponent();

            // Only nodes whose label is a key of mapCelulaCodigo load data. The "ICP" root and a
            // cleared selection fall through without changing codCelula or the fields.
            if (node != null && node.getUserObject() != null && node.getUserObject() instanceof String && mapCelulaCodigo.get((String) node.getUserObject()) != null) {

                codCelula = mapCelulaCodigo.get((String) node.getUserObject());

                if (codCelula == null) {
                    return;
                }

                // The query joins the weekday table, so the schedule arrives as weekday name, " -
                // " and the time as HH24:MI.
                Object dados[] = (Object[]) DBSession.sqlGetOne(
                        "select c.nome as celula, l.nome as lider, ds.nome || ' - ' || to_char(c.hora,'HH24:MI') as horario "
                        + "from icp.celula c "
                        + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                        + "join filadelfia.dia_semana ds on (ds.cod_dia_semana=c.cod_dia_semana) "
                        + "where c.cod_celula=" + mapCelulaCodigo.get((String) node.getUserObject()));

                // preenche os campos com os dados da célula selecionada
                textFieldCelula.setText((String) dados[0]);
                textFieldLider.setText((String) dados[1]);
                // A null schedule is shown as an empty field.
                if (dados[2] != null) {
                    textFieldHorario.setText((String) dados[2]);
                } else {
                    textFieldHorario.setText("");
                }

                updateDados();
            }
            inserting = false;
        }
    }

    /**
     * Chooses each node's icon. A cached icon is used first, and "ICP" gets the church icon.
     * Network and nation heads use a thumbnail stored in the database, falling back to a bundled
     * icon, and ordinary cells use the cell icon. Each choice is stored in mapIconSet so the
     * database is queried once per label.
     */
    class CustomIconRenderer extends DefaultTreeCellRenderer {

        /**
         * The four bundled icons are loaded from the classpath when the renderer is created; the
         * network and cell icons are loaded in its constructor.
         */
        ImageIcon icpIcon = new ImageIcon(this.getClass().getClassLoader().getResource("interfaces/resources/icp-icon.png"));
        ImageIcon redeIcon;
        ImageIcon nacaoIcon = new ImageIcon(this.getClass().getClassLoader().getResource("interfaces/resources/nacao-icon.png"));
        ImageIcon celulaIcon;

        public CustomIconRenderer() {
            redeIcon = new ImageIcon(this.getClass().getClassLoader().getResource("interfaces/resources/rede-icon.png"));
            celulaIcon = new ImageIcon(this.getClass().getClassLoader().getResource("interfaces/resources/celula-icon.png"));
        }

        @Override
        public Component getTreeCellRendererComponent(javax.swing.JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {

            // Calling the superclass first sets the label text, colours and default icon. The code
            // below only overrides the icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            Object nodeObj = ((DefaultMutableTreeNode) value).getUserObject();

            byte[] miniatura;
            BufferedImage bi;
            ImageIcon ii;


            // Nodes without a user object keep the default icon set by the superclass.
            if (nodeObj == null) {
                return this;
            }

            // A cached non-null icon is reused directly, so repaints don't query the database
            // again.
            if (nodeObj instanceof String && mapIconSet.get((String) nodeObj) != null) {
                setIcon(mapIconSet.get((String) nodeObj));
                return this;
            } else if (nodeObj instanceof String && mapIconSet.containsKey((String) nodeObj)
                    && mapIconSet.get((String) nodeObj) == null) {
                if (mapTipo.get((String) nodeObj).compareToIgnoreCase("nacao") == 0) {
                    setIcon(nacaoIcon);
                }
                if (mapTipo.get((String) nodeObj).compareToIgnoreCase("rede") == 0) {
                    setIcon(redeIcon);
                }
                return this;
            } else if (nodeObj instanceof String && ((String) nodeObj).compareToIgnoreCase("ICP") == 0) {
                setIcon(icpIcon);
                mapIconSet.put((String) nodeObj, icpIcon);
                return this;
            }
            // A network head's own code is also its network code, so the cell code can be used as
            // cod_rede. The same holds for nation heads and cod_nacao below.
            if (nodeObj instanceof String && mapTipo.get((String) nodeObj) != null && mapTipo.get((String) nodeObj).compareToIgnoreCase("rede") == 0) {
                miniatura = (byte[]) DBSession.sqlGetOne("select miniatura from icp.rede where cod_rede=" + mapCelulaCodigo.get((String) nodeObj));
                if (miniatura != null) {
                    // The stored thumbnail bytes are decoded into an image by ImageManipulation
                    // and wrapped as an icon. That icon is then cached under the node's label.
                    bi = ImageManipulation.byteToImage(miniatura);
                    ii = new ImageIcon(bi);
                    setIcon(ii);
                    mapIconSet.put((String) nodeObj, ii);
                } else {
                    setIcon(redeIcon);
                    mapIconSet.put((String) nodeObj, redeIcon);
                }


            } else if (nodeObj instanceof String && mapTipo.get((String) nodeObj) != null && mapTipo.get((String) nodeObj).compareToIgnoreCase("nacao") == 0) {
                miniatura = (byte[]) DBSession.sqlGetOne("select miniatura from icp.nacao where cod_nacao=" + mapCelulaCodigo.get((String) nodeObj));

                if (miniatura != null) {
                    bi = ImageManipulation.byteToImage(miniatura);
                    ii = new ImageIcon(bi);
                    setIcon(ii);
                    mapIconSet.put((String) nodeObj, ii);
                } else {

                    setIcon(nacaoIcon);
                    mapIconSet.put((String) nodeObj, nacaoIcon);
                }

            } else {
                // Everything else, including labels missing from mapTipo, gets the cell icon.
                setIcon(celulaIcon);
                mapIconSet.put((String) nodeObj, celulaIcon);
            }

            return this;
        }
    }

    /**
     * Renders summary cells as opaque labels. Column 0 is left-aligned and columns 1 to 4 are
     * right-aligned. The selected row gets a blue background with white text, and other rows
     * alternate white on even indexes and light blue on odd ones.
     */
    private class ResumoTableCellRenderer extends JLabel implements TableCellRenderer {

        public ResumoTableCellRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (value != null) {
                // A null value is rendered as empty text rather than the string "null".
                setText(value.toString());
            } else {
                setText("");
            }

            switch (column) {
                case 0:
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                case 1:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
                case 2:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
                case 3:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
                case 4:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
            }

            // Selection is detected by comparing with the table's selected row. With multiple
            // selection, only the lead selected row is highlighted.
            if (table.getSelectedRow() == row) {
                setBackground(new Color(49, 106, 197));
                setForeground(new Color(255, 255, 255));
                setOpaque(true);
            } else {
                // For example, rows 0 and 2 are white and rows 1 and 3 are light blue.
                if (row % 2 == 0) {
                    setBackground(new Color(255, 255, 255));
                } else {
                    setBackground(new Color(219, 229, 241));
                }

                setForeground(new Color(0, 0, 0));
                setOpaque(true);
            }

            return this;
        }
    }

    /**
     * Loads the tree lazily, one level ahead. When a node is about to expand, each of its children
     * whose own children are not yet loaded receives them from mapSuper. This way the children
     * always show an expand handle before the user opens them.
     */
    private class CelulasTreeWillExpandListener implements TreeWillExpandListener {

        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        }

        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            Object o = event.getPath().getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode) o;

                // For example, expanding a network whose nation child is marked false inserts that
                // nation's cells under it and marks the nation true. Those cells are marked false,
                // to be filled when the nation opens.
                for (int i = 0; i < tn.getChildCount(); i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) tn.getChildAt(i);

                    String celula = (String) child.getUserObject();
                    // A missing flag counts as not loaded, so nodes added by any path still get
                    // their children the first time their parent expands.
                    if (mapCelulaExpanded.get(celula) == null || !mapCelulaExpanded.get(celula)) {
                        mapCelulaExpanded.put(celula, true);

                        // insertNodeInto notifies the tree through the model, so new nodes appear
                        // without resetting the model. The mapSuper lookup expects every child
                        // label to have a code and every code to have a list, which updateTree
                        // provides.
                        for (String c : mapSuper.get(mapCelulaCodigo.get(celula))) {
                            ((DefaultTreeModel) arvore.getModel()).insertNodeInto(new DefaultMutableTreeNode(c), child, child.getChildCount());

                            mapCelulaExpanded.put(c, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * A panel that paints the logo image centred at its natural size. It backs both the network
     * logo card and the logo card.
     */
    class BackgroundPanel extends JPanel {

        BufferedImage image;

        public BackgroundPanel() {
            try {
                // If the logo cannot be read, the exception is printed and image stays null.
                // paintComponent then clears the panel instead of drawing.
                image = ImageIO.read(this.getClass().getClassLoader().getResourceAsStream("icp/resources/icp-logo.png"));
            } catch (Exception e) {
                System.out.println(e);
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (image != null) {
                // The image is centred. For example, an 800-pixel-wide panel with a 300-pixel-wide
                // image draws it at x = 400 - 150 = 250, and the vertical position is computed the
                // same way.
                g.drawImage(image, (this.getWidth() / 2) - (image.getWidth() / 2), (this.getHeight() / 2) - (image.getHeight() / 2), image.getWidth(), image.getHeight(), this);
            } else {
                // Without an image, the whole panel area is cleared to the background colour.
                g.clearRect(0, 0, this.getWidth(), this.getHeight());
            }
        }
    }
}
