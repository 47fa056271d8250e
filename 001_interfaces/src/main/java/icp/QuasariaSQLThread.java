/*
 * Coordinates overlapping background queries so only the newest one's result is kept. search
 * starts a worker thread per query and queues it; this thread's run loop polls the newest worker
 * every 100 ms. When that worker is ready, it copies the rows into data, drops it with all older
 * workers, and waits for the next search. Callers read data through getData once isFinished
 * reports true.
 */
package icp;

import entidades.DBSession;

import interfaces.FormPrincipal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuasariaSQLThread extends Thread implements Runnable {

    private List listThread;
    /**
     * alive ends the run loop; loading and finished report whether a result is pending or
     * available.
     */
    private boolean alive = true, loading, finished;
    private ArrayList<Object[]> data;
    private String sql;
    
    public QuasariaSQLThread(String sql) {
        listThread = Collections.synchronizedList(new ArrayList());
        this.sql = sql;
    }

    public void die() {
        alive = false;
    }
    
    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized void setFinished(boolean finished) {
        this.finished = finished;
    }
    
    public synchronized boolean isLoading() {
        return loading;
    }

    public ArrayList<Object[]> getData() {
        return data;
    }
    
    public void setSQL(String sql) {
        this.sql = sql;
        search();
    }
    
    /**
     * Holds this object's monitor, so notify can wake run when it is waiting for new work; the
     * previous newest worker is interrupted and left in the list.
     */
    public synchronized void search() {
        SQLThread t = new SQLThread(sql);
        t.start();

        SQLThread last = null;
        if (listThread.size() > 0) {
            last = (SQLThread) listThread.get(listThread.size() - 1);
            last.interrupt();
        }
        listThread.add(t);
        notify();
    }

    @Override
    public void run() {
        
        ArrayList<SQLThread> listRemove = new ArrayList<SQLThread>();
        SQLThread last = null, aux = null;

        while (alive) {
            if (!listThread.isEmpty()) {
                
                // The newest entry is always the one watched, so a query queued mid-poll replaces
                // the earlier target.
                if (listThread.size() > 0) {
                    last = (SQLThread) listThread.get(listThread.size() - 1);
                    loading = true;
                    finished = false;
                    FormPrincipal.startLoading();
                }

                // once the newest query is done, it and all older ones are discarded
                if (last != null && last.isReady()) {
                    data = last.getList();
                    // With workers [A, B, C] and C ready, data takes C's rows and A, B and C are
                    // all removed, even if A or B never finished.
                    for (int j = listThread.indexOf(last); j >= 0; j--) {
                        aux = ((SQLThread) listThread.get(j));
                        listRemove.add(aux);
                    }
                    listThread.removeAll(listRemove);
                    if (listThread.isEmpty()) {
                        loading = false;
                        finished = true;
                        synchronized (this) {
                            try {
                                // The emptiness check is repeated under the lock so a search that
                                // arrived in between is not missed.
                                if (listThread.isEmpty()) wait();
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        }
                    }
                } else {
                    try {
                        // Polls the newest worker every 100 ms until it is ready.
                        sleep(100);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }
        }
    }

    private class SQLThread extends Thread implements Runnable {

        private boolean ready;
        private String sql;
        private ArrayList list;

        public SQLThread(String sql) {
            this.sql = sql;
        }

        public boolean isReady() {
            return ready;
        }

        public ArrayList<Object[]> getList() {
            return list;
        }

        @Override
        public void run() {
            ready = false;
            list = (ArrayList) DBSession.sqlGet(sql);
            ready = true;
        }

    }

}
