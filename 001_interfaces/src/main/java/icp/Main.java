/*
 * Starts the desktop application on the Swing Application Framework. main first sends standard
 * output and error to log.txt, then loads the layout configuration and launches this class.
 * startup chooses the Windows look and feel, falling back to Metal, and shows FormPrincipal. The
 * nested PrintStream writes to a file like any PrintStream, and it also copies print and println
 * text into a maximized Terminal window; closing that window ends the process.
 */
package icp;

import interfaces.FormPrincipal;

import java.awt.Window;
import java.io.PrintStream;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class Main extends SingleFrameApplication {
   
    @Override 
    protected void startup() {
        try{
            // This look and feel only loads on Windows runtimes. Elsewhere it throws and Metal is
            // tried; if that fails too, the default stays in place.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }catch(Exception e){
            System.out.println(e);
            try{
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }catch(Exception ex){
                System.out.println(ex);
            }
        }

        show(new FormPrincipal(this));
    }

    @Override 
    protected void configureWindow(Window root) {
    }

    public static Main getApplication() {
        // Returns the instance that launch created for this class.
        return Application.getInstance(Main.class);
    }

    public static void main(String[] args) {
        PrintStream ps = null;

        try {
            // The file is relative to the working directory and is truncated on each start. If it
            // cannot be opened, the message goes to the console and output stays there.
            ps = new PrintStream("./log.txt", "ISO-8859-1");
            System.setOut(ps);
            System.setErr(ps);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // Loaded before launch so the layout values are in the map before any form is built.
        Configuracao.loadConfiguration();
        launch(Main.class, args);
    }

    public static class QuasariaPrintStream extends PrintStream{
        private JTextArea textArea = null;
        /**
         * dispose is overridden to exit the JVM. Because of DISPOSE_ON_CLOSE below, closing this
         * window calls it, so closing the terminal ends the whole application.
         */
        private JFrame frame = new JFrame("Terminal"){
                @Override
                public void dispose() {
                    super.dispose();
                    System.exit(0);
                }
            };
        
        public QuasariaPrintStream(String fileName, String charset) throws Exception{
            // Opens the file in the given charset first; if that throws, no window is created.
            super(fileName, charset);
            textArea = new JTextArea();
            textArea.setEditable(false);
            JScrollPane pane = new JScrollPane(textArea);
            frame.add(pane, java.awt.BorderLayout.CENTER);
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            // The window is shown as soon as the stream is constructed.
            frame.setVisible(true);
        }

        /**
         * These overrides only delegate to PrintStream and add no text-area write of their own.
         */
        @Override
        public PrintStream append(CharSequence csq) {
            return super.append(csq);
        }

        @Override
        public PrintStream append(CharSequence csq, int start, int end) {
            return super.append(csq, start, end);
        }

        @Override
        public PrintStream append(char c) {
            return super.append(c);
        }

        @Override
        public boolean checkError() {
            return super.checkError();
        }

        @Override
        protected void clearError() {
            super.clearError();
        }

        @Override
        public void close() {
            super.close();
        }

        @Override
        public void flush() {
            super.flush();
        }

        @Override
        public PrintStream format(String format, Object... args) {
            return super.format(format, args);
        }

        @Override
        public PrintStream format(Locale l, String format, Object... args) {
            return super.format(l, format, args);
        }

        @Override
        public void print(boolean b) {
            // Each print override first appends the text form of the value to the window, then
            // writes it to the file.
            textArea.append(String.valueOf(b));
            super.print(b);
        }

        @Override
        public void print(char c) {
            textArea.append(String.valueOf(c));
            super.print(c);
        }

        @Override
        public void print(int i) {
            textArea.append(String.valueOf(i));
            super.print(i);
        }

        @Override
        public void print(long l) {
            textArea.append(String.valueOf(l));
            super.print(l);
        }

        @Override
        public void print(float f) {
            textArea.append(String.valueOf(f));
            super.print(f);
        }

        @Override
        public void print(double d) {
            textArea.append(String.valueOf(d));
            super.print(d);
        }

        @Override
        public void print(char[] s) {
            textArea.append(String.valueOf(s));
            super.print(s);
        }

        @Override
        public void print(String s) {
            textArea.append(s);
            super.print(s);
        }

        @Override
        public void print(Object obj) {
            // String.valueOf turns a null object into the text null before it reaches the window.
            textArea.append(String.valueOf(obj));
            super.print(obj);
        }

        @Override
        public PrintStream printf(String format, Object... args) {
            return super.printf(format, args);
        }

        @Override
        public PrintStream printf(Locale l, String format, Object... args) {
            return super.printf(l, format, args);
        }

        @Override
        public void println() {
            // The window always receives \n, while the file receives the platform line separator
            // that PrintStream writes.
            textArea.append("\n");
            super.println();
        }

        @Override
        public void println(boolean x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(char x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(int x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(long x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(float x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(double x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(char[] x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        public void println(String x) {
            textArea.append(x+"\n");
            super.println(x);
        }

        @Override
        public void println(Object x) {
            textArea.append(String.valueOf(x)+"\n");
            super.println(x);
        }

        @Override
        protected void setError() {
            super.setError();
        }

        
    }
}
