/*
 * Static gateway for Hibernate work. Each data operation (save, delete, the get, sqlGet and getOne
 * variants, and executeSql) opens its own session from HibernateUtil and first runs testSession, a
 * "select 1" probe. It then performs one save, delete, HQL or native query, or native update, and
 * clears and closes the session in a finally block. Exceptions raised after the session opens do
 * not reach the caller: they go to handleError, which shows FormReconectando and copies ./log.txt
 * into the log table. The method then returns an empty list, null or nothing. Call setCodExecucao
 * early so that log rows carry the right code.
 */
package entidades;

import interfaces.FormReconectando;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDialog;

import org.hibernate.Query;
import org.hibernate.Session;

public class DBSession
{

    /**
     * Execution code that handleError writes into every log row. It stays 0 until setCodExecucao
     * is called.
     */
    private static int codExecucao;
    /**
     * Switch for getUsedMemory. While it is false, every call returns before reading any runtime
     * figures.
     */
    private static boolean showUsedMemory = false;

    /**
     * Inserts or updates o with saveOrUpdate inside its own transaction. On error, a started
     * transaction is rolled back, handleError runs, and the method returns normally with no signal
     * to the caller.
     */
    public static void save(Object o)
    {
        System.out.println("void save(Object o)");
        getUsedMemory();
        Session s = HibernateUtil.getSessionFactory().openSession();

        org.hibernate.Transaction t = null;
        try
        {
            // The probe uses a separate session. If it fails, handleError runs and control still
            // comes back here, so the transaction below is attempted anyway.
            testSession();
            t = s.beginTransaction();
            s.saveOrUpdate(o);

            t.commit();
        } catch (Exception e)
        {
            // t is still null when beginTransaction itself threw, and then there is nothing to
            // roll back.
            if (t != null)
            {
                try
                {
                    t.rollback();
                } catch (Exception er)
                {
                    // A failed rollback is only printed, so that handleError below still runs.
                    System.out.println(er);
                }
            }

            handleError(e);
        } finally
        {
            // Clearing before closing detaches every entity the session touched, so objects passed
            // in or returned are no longer bound to any session.
            s.clear();
            s.close();
        }
    }

    /**
     * Removes the row for o in its own transaction. Rollback and error handling follow the same
     * path as save.
     */
    public static void delete(Object o)
    {
        System.out.println("void delete(Object o)");
        getUsedMemory();
        Session s = HibernateUtil.getSessionFactory().openSession();

        org.hibernate.Transaction t = null;

        try
        {
            testSession();
            t = s.beginTransaction();
            s.delete(o);

            t.commit();
        } catch (Exception e)
        {
            if (t != null)
            {
                try
                {
                    t.rollback();
                } catch (Exception er)
                {
                    System.out.println(er);
                }
            }

            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
    }

    /**
     * Copies the HQL result rows into a fresh list. On any error the list stays empty, so an empty
     * result can mean either no rows or a failed query.
     */
    @SuppressWarnings("unchecked")
    public static List get(String hql)
    {
        System.out.println("List get(String hql)");
        getUsedMemory();
        List result = new ArrayList();

        Session s = HibernateUtil.getSessionFactory().openSession();

        try
        {
            testSession();
            Query q = s.createQuery(hql);

            result.addAll(q.list());
        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List get(String hql, Object[][] dataType)
    {
        System.out.println("List get(String hql, Object[][] dataType)");
        getUsedMemory();
        List result = new ArrayList();

        Session s = HibernateUtil.getSessionFactory().openSession();

        try
        {
            testSession();
            Query q = s.createQuery(hql);

            // Each row binds one named parameter. For example, {{"cod", 3}} binds :cod to 3, and
            // an empty array binds nothing.
            for (int i = 0; i < dataType.length; i++)
            {
                q.setParameter(dataType[i][0].toString(), dataType[i][1]);  //dataType[i][0] - string contendo nome do parâmetro;  dataType[i][1] - objeto a ser inserido no parâmetro
            }

            result.addAll(q.list());
        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return result;
    }

    /**
     * Native SQL query. Following Hibernate's usual rule, a row with one column comes back as that
     * value, and a row with several columns comes back as an Object[].
     */
    @SuppressWarnings("unchecked")
    public static List sqlGet(String sql)
    {
        System.out.println("List sqlGet(String sql)");
        getUsedMemory();
        List result = new ArrayList();

        Session s = HibernateUtil.getSessionFactory().openSession();

        try
        {
            testSession();
            Query q = s.createSQLQuery(sql);

            result.addAll(q.list());
        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List sqlGet(String sql, HashMap<String, Object> parameters)
    {
        System.out.println("List sqlGet(String sql)");
        getUsedMemory();
        List result = new ArrayList();

        Session s = HibernateUtil.getSessionFactory().openSession();

        try
        {
            testSession();
            Query q = s.createSQLQuery(sql);

            // Every map entry binds the named parameter with the same key. A null map throws
            // inside the try, so handleError runs and an empty list is returned.
            for (String p : parameters.keySet())
            {
                q = q.setParameter(p, parameters.get(p));
            }

            result.addAll(q.list());
        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return result;
    }

    /**
     * Reads at most one HQL result inside a transaction. The method returns null both when no row
     * matches and when an error reached handleError; more than one matching row is such an error,
     * because uniqueResult rejects it.
     */
    public static Object getOne(String hql)
    {
        System.out.println("Object getOne(String hql)");
        getUsedMemory();
        Session s = HibernateUtil.getSessionFactory().openSession();

        org.hibernate.Transaction t = null;
        Object o = null;

        try
        {
            testSession();
            t = s.beginTransaction();

            Query q = s.createQuery(hql);

            o = q.uniqueResult();

            t.commit();

        } catch (Exception e)
        {
            if (t != null)
            {
                try
                {
                    t.rollback();
                } catch (Exception er)
                {
                    System.out.println(er);
                }
            }
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return o;
    }

    /**
     * Native-SQL form of getOne. It has no transaction, and a single-column row comes back as that
     * column's value.
     */
    public static Object sqlGetOne(String sql)
    {
        System.out.println("Object sqlGetOne(String sql)");
        getUsedMemory();
        Session s = HibernateUtil.getSessionFactory().openSession();

        Object o = null;

        try
        {
            testSession();
            Query q = s.createSQLQuery(sql);

            o = q.uniqueResult();

        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return o;
    }

    /**
     * Binds parameters with the same [name, value] row rule as get(String, Object[][]), then reads
     * at most one result, returning null on no match or on error.
     */
    public static Object getOne(String hql, Object[][] dataType)
    {
        System.out.println("Object getOne(String hql, Object[][] dataType)");
        getUsedMemory();
        Session s = HibernateUtil.getSessionFactory().openSession();

        Object o = null;

        try
        {
            testSession();
            Query q = s.createQuery(hql);

            for (int i = 0; i < dataType.length; i++)
            {
                q.setParameter(dataType[i][0].toString(), dataType[i][1]);  //dataType[i][0] - string contendo nome do parâmetro;  dataType[i][1] - objeto a ser inserido no parâmetro
            }

            o = q.uniqueResult();

        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
        return o;
    }

    /**
     * Runs a native insert, update or delete in its own transaction. A null or empty string
     * returns at once, before any session or probe is opened.
     */
    public static void executeSql(String sql)
    {
        System.out.println("void executeSql(String sql)");
        getUsedMemory();
        if (sql == null || sql.isEmpty())
        {
            return;
        }

        Session s = HibernateUtil.getSessionFactory().openSession();

        org.hibernate.Transaction t = null;

        try
        {
            testSession();
            t = s.beginTransaction();

            Query q = s.createSQLQuery(sql);

            q.executeUpdate();

            // The flush pushes any pending session changes before the commit. The native update
            // has already been sent by executeUpdate.
            s.flush();
            t.commit();

        } catch (Exception e)
        {
            if (t != null)
            {
                try
                {
                    t.rollback();
                } catch (Exception er)
                {
                    System.out.println(er);
                }
            }
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
    }

    /**
     * Prints e with a timestamp and shows FormReconectando for it. It then reads all of ./log.txt
     * as ISO-8859-1, adding "\n" after each line, and inserts that text as a new log row stamped
     * with codExecucao and the current time. Failures while logging are only printed.
     */
    private static void handleError(Exception e)
    {
        System.out.println("DBSession.handleError()");
        BufferedReader in = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = "";
        System.out.println(format.format(new GregorianCalendar().getTime()) + " - Erro " + e);

        // A no-argument JDialog gets Swing's shared hidden frame as its owner, and that frame is
        // what the cast hands to the form.
        FormReconectando form = new FormReconectando(((Frame) (new JDialog().getOwner())), e);
        form.setVisible(true);
        Connection c = null;
        Session ls = null;
        PreparedStatement ps = null;
        try
        {
            getUsedMemory();
            in = new BufferedReader(new InputStreamReader(new FileInputStream("./log.txt"), "ISO-8859-1"));

            while (in.ready())
            {
                str = str + in.readLine() + "\n";
            }
            in.close();
            // The log insert runs on the raw JDBC connection of its own session and is committed
            // there directly, because no Hibernate transaction is opened here.
            ls = HibernateUtil.getSessionFactory().openSession();
            c = ls.connection();
            // the log file content is bound as a parameter so quotes in it cannot break the statement
            ps = c.prepareStatement("insert into log (cod_execucao, hora, log) values("
                    + codExecucao + "," + "'" + format.format(new GregorianCalendar().getTime()) + "'," + "?);");
            ps.setString(1, str);
            ps.execute();
            c.commit();
        } catch (Exception e1)
        {
            System.out.println(e1);
        } finally
        {
            try
            {
                if (ps != null)
                {
                    ps.close();
                }
            } catch (Exception e2)
            {
                System.out.println(e2);
            }
            try
            {
                if (ls != null)
                {
                    ls.close();
                }
            } catch (Exception e3)
            {
                System.out.println(e3);
            }
        }

    }

    /**
     * Probes the database with "select 1" on a throwaway session. A failure goes through
     * handleError, and therefore to the reconnect form, but is not rethrown.
     */
    public static void testSession()
    {
        Session s = HibernateUtil.getSessionFactory().openSession();
        try
        {
            Query q = s.createSQLQuery("select 1");
            q.uniqueResult();

        } catch (Exception e)
        {
            handleError(e);
        } finally
        {
            s.clear();
            s.close();
        }
    }

    public static void setCodExecucao(int cod)
    {
        codExecucao = cod;
    }
    
    /**
     * Prints used, free and max heap, each divided by 1024 up to three times. For example,
     * 5,000,000 used bytes become 4,882.8 KB, then about 4.77 MB, which stays MB because it is not
     * above 1024. Values past 1024 GB remain in GB.
     */
    public static void getUsedMemory()
    {
        if (!showUsedMemory)
            return;
        
        // Used is the allocated heap minus its free part. Free is only that free part, not
        // maxMemory minus used.
        Double used = Double.valueOf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        Double free = Double.valueOf(Runtime.getRuntime().freeMemory());
        Double max =  Double.valueOf(Runtime.getRuntime().maxMemory());
        
        String usedUnit = "B";
        String freeUnit = "B";
        String maxUnit = "B";
        if(used > 1024){
            used = used / 1024;
            usedUnit = "KB";
        }
        if(used > 1024){
            used = used / 1024;
            usedUnit = "MB";
        }
        if(used > 1024){
            used = used / 1024;
            usedUnit = "GB";
        }
        
        if(free > 1024){
            free = free / 1024;
            freeUnit = "KB";
        }
        if(free > 1024){
            free = free / 1024;
            freeUnit = "MB";
        }
        if(free > 1024){
            free = free / 1024;
            freeUnit = "GB";
        }
        
        if(max > 1024){
            max = max / 1024;
            maxUnit = "KB";
        }
        if(max > 1024){
            max = max / 1024;
            maxUnit = "MB";
        }
        if(max > 1024){
            max = max / 1024;
            maxUnit = "GB";
        }
        
        
        System.out.println("Used Memory: " + NumberFormat.getInstance().format(used)+ " "+usedUnit);
        System.out.println("Free Memory: " + NumberFormat.getInstance().format(free)+ " "+freeUnit);
        System.out.println("Max Memory: " + NumberFormat.getInstance().format (max)+ " "+maxUnit);
    }
}
