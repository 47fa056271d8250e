package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

/**
 * Drives the program's modal Swing forms from a test: private members by reflection, blocking calls
 * in the background, and the JOptionPane messages and report viewers they open.
 */
public final class Gui
{
    private static final long TIMEOUT_MS = 20000;
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gui-test");
        t.setDaemon(true);
        return t;
    });

    private Gui()
    {
    }

    /** A parent frame for the forms, as FormPrincipal passes its own. */
    public static JFrame frame()
    {
        return new JFrame("test");
    }

    /** Calls a method (private too) by name and argument count, throwing what it throws. */
    public static Object call(Object target, String name, Object... args) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    try
                    {
                        return m.invoke(target, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
        throw new NoSuchMethodException(name);
    }

    /** A field (private too) of the object, or a static one when target is a Class. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) throws Exception
    {
        return (T) field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception
    {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException
    {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        throw new NoSuchFieldException(name);
    }

    /** Runs a call that blocks (a modal dialog, an action that shows a message) in the background. */
    public static <T> Future<T> async(Callable<T> action)
    {
        return BACKGROUND.submit(action);
    }

    /** Calls a method in the background; see {@link #call}. */
    public static Future<Object> asyncCall(final Object target, final String name, final Object... args)
    {
        return async(() -> call(target, name, args));
    }

    /** Waits for what {@link #async} started to end, and gives its result. */
    public static <T> T await(Future<T> future) throws Exception
    {
        return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** Waits until the condition holds, e.g. a table that QuasariaSQLTable fills in its own thread. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met");
            Thread.sleep(50);
        }
    }

    /**
     * Waits until a form's table, which QuasariaSQLTable fills in its own thread, lists just the row
     * whose first column is this text, and selects it once that thread is done with the table.
     */
    public static void selectOnly(Object form, String first) throws Exception
    {
        javax.swing.JTable table = get(form, "table");
        until(() -> {
            synchronized (table) // held by the filling thread while it replaces rows and columns
            {
                if (table.getRowCount() != 1 || !first.equals(table.getValueAt(0, 0)))
                    return false;
                table.setRowSelectionInterval(0, 0);
                return true;
            }
        });
    }

    /** Waits until a dialog of this class (or titled so, for a String) is showing, and gives it. */
    @SuppressWarnings("unchecked")
    public static <T extends Window> T window(Object classOrTitle) throws InterruptedException
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (classOrTitle instanceof Class ? ((Class<?>) classOrTitle).isInstance(w)
                        : w instanceof JDialog && classOrTitle.equals(((JDialog) w).getTitle())))
                    return (T) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + classOrTitle);
    }

    /**
     * Waits for a JOptionPane, answers it with the option of that index (0 = first button, "Sim"
     * or OK; for an input dialog, the text typed and OK, or null for Cancel) and gives its message.
     */
    public static String answer(Object choice) throws InterruptedException
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end)
        {
            for (Window w : Window.getWindows())
            {
                JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
                if (pane != null)
                {
                    // A dialog shown off the event thread is showing a moment before its show()
                    // waits; an answer in that moment can leave show() blocked.
                    Thread.sleep(200);
                    String message = String.valueOf(pane.getMessage());
                    // Answered on the event thread: the pane's own listener then hides the dialog
                    // and JOptionPane disposes it, as a click would.
                    try
                    {
                        java.awt.EventQueue.invokeAndWait(() -> {
                            if (pane.getWantsInput())
                            {
                                Object value = choice;
                                // From a list, the first entry with that text is chosen, as a click
                                // on it would.
                                if (pane.getSelectionValues() != null)
                                    for (Object v : pane.getSelectionValues())
                                        if (String.valueOf(v).equals(choice))
                                        {
                                            value = v;
                                            break;
                                        }
                                if (choice != null)
                                    pane.setInputValue(value);
                                pane.setValue(choice == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
                            }
                            else if (pane.getOptions() != null)
                                pane.setValue(pane.getOptions()[(Integer) choice]);
                            else
                                pane.setValue((Integer) choice == 0 ? JOptionPane.OK_OPTION : JOptionPane.NO_OPTION);
                        });
                    }
                    catch (InvocationTargetException e)
                    {
                        throw new AssertionError(e.getCause());
                    }
                    hideAgain(w);
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message dialog");
    }

    /**
     * A modal dialog hidden before its show() has entered its event loop stays blocked (it happens
     * to the first dialogs of a JVM): hiding it again until JOptionPane has disposed it releases it.
     */
    private static void hideAgain(final Window w)
    {
        BACKGROUND.submit(() -> {
            for (int i = 0; i < 100 && w.isDisplayable(); i++)
            {
                Thread.sleep(100);
                java.awt.EventQueue.invokeLater(() -> w.setVisible(false));
            }
            return null;
        });
    }

    /** Waits for a JOptionPane, closes it with its first button and gives its message. */
    public static String message() throws InterruptedException
    {
        return answer(0);
    }

    /** Waits for a report viewer window, closes it and gives the report it showed. */
    public static JasperPrint report() throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end)
        {
            for (Window w : Window.getWindows())
            {
                JRViewer viewer = w.isShowing() ? find(w, JRViewer.class) : null;
                if (viewer != null)
                {
                    Field f = JRViewer.class.getDeclaredField("viewerContext");
                    f.setAccessible(true);
                    JasperPrint print = ((net.sf.jasperreports.swing.JRViewerController) f.get(viewer)).getJasperPrint();
                    w.dispose();
                    // A modal dialog shown off the event thread is showing a moment before its
                    // show() starts waiting, and a dispose in that moment doesn't end the wait:
                    // dispose it once more a little later.
                    BACKGROUND.submit(() -> {
                        Thread.sleep(300);
                        w.dispose();
                        return null;
                    });
                    return print;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report viewer");
    }

    /** All the text of a filled report, one element a line, in page order. */
    public static String text(JasperPrint print)
    {
        StringBuilder sb = new StringBuilder();
        for (JRPrintPage page : print.getPages())
            for (JRPrintElement e : page.getElements())
                text(e, sb);
        return sb.toString();
    }

    private static void text(JRPrintElement e, StringBuilder sb)
    {
        if (e instanceof JRPrintText)
            sb.append(((JRPrintText) e).getFullText()).append('\n');
        else if (e instanceof JRPrintFrame)
            for (JRPrintElement child : ((JRPrintFrame) e).getElements())
                text(child, sb);
    }

    /** The first component of this class inside a container, or null. */
    public static <T> T find(Component root, Class<T> type)
    {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents())
            {
                T found = find(c, type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
