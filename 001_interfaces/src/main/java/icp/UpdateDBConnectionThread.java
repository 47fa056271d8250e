/*
 * Periodically stores the program's log file into the log table for this run. On start it deletes
 * log rows older than seven days, numbers this run as the highest stored execution code plus one,
 * and opens ./log.txt. It then inserts whatever new text the file holds every five minutes until
 * finish is called, and finish writes one last entry.
 */
package icp;

import entidades.DBSession;
import entidades.HibernateUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.hibernate.Session;

public class UpdateDBConnectionThread extends Thread implements Runnable {

    private boolean stop = false;
    private Integer cod = null;
    private BufferedReader in = null;
    
    @Override
    public void run() {
        
        DBSession.executeSql("delete from log where CURRENT_TIMESTAMP - hora  >  interval '7 day'");
        
        // Starts the sequence at 1 on an empty table, since max returns null there.
        cod = (Integer) DBSession.sqlGetOne("select max(cod_execucao) from log;");
        if (cod == null) {
            cod = 0;
        }
        cod++;
        DBSession.setCodExecucao(cod);
        
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream("./log.txt"), "ISO-8859-1"));
            while (!stop) {
                log();
                try {
                    // 300000 ms is five minutes; stop is checked only after this sleep returns.
                    sleep(300000L);
                    DBSession.getUsedMemory();
                } catch (Exception e) {
                    System.out.println(e);
                } 
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Flushes any pending log text at once instead of waiting for the next cycle.
     */
    public void finish() {
        stop = true;
        System.out.println("Finalizado");
        log();
        synchronized (this) {
            this.notify();
        }
    }
    
    /**
     * Reads only the lines the reader reports as available, so each call appends the text written
     * since the last one. That text is inserted with this run's code, the current time formatted
     * for the timestamp cast, and software code 2.
     */
    private void log() {
        String str = "";
        Session s = null;
        Connection c = null;
        int min = -5;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            while (in.ready()) {
                str += in.readLine() + "\n";
            }
            
            try {
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                PreparedStatement st = c.prepareStatement("insert into log (cod_execucao, hora, log, cod_software) values(?, cast(? as timestamp), ?, 2)");
                st.setObject(1, cod, Types.INTEGER);
                st.setString(2, format.format(new GregorianCalendar().getTime()));
                st.setString(3, str);
                st.execute();
                c.commit();
                System.out.println("Conexão atualizada - " + (min +=5) + "min.");
            } catch (Exception e) {
                System.out.println(e);
            } finally {
                s.clear();
                s.close();
            }
            
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
}
