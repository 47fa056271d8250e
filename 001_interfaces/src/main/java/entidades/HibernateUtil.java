/*
 * Holds the single SessionFactory from which DBSession opens every session. The factory is built
 * when the class is first loaded and can be rebuilt through reconnect. reconnect closes the
 * current factory and configures a new one for PostgreSQL, using system properties or built-in
 * defaults and the listed hbm.xml mapping resources.
 */
package entidades;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil
{
    /**
     * Replaced by each successful reconnect. getSessionFactory hands out whatever factory is
     * stored at that moment.
     */
    private static SessionFactory sessionFactory;

    static {
        // Runs on the first use of the class, so a factory exists before any caller reaches
        // getSessionFactory.
        reconnect();
    }

    public static SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    public static void reconnect()
    {
        try
        {
            // Only a factory that was already built is closed. On the first run, from the static
            // block, the field is still null.
            if (sessionFactory != null)
            {
                sessionFactory.close();
            }

            Configuration cfg = new Configuration();

            cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
            cfg.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
            // Each connection setting can be overridden with a -D system property of the same
            // name. Otherwise the default written here is used.
            cfg.setProperty("hibernate.connection.url", System.getProperty("hibernate.connection.url", "jdbc:postgresql://db.example:5432/quasaria"));
            cfg.setProperty("hibernate.connection.username", System.getProperty("hibernate.connection.username", "dbuser"));
            cfg.setProperty("hibernate.connection.password", System.getProperty("hibernate.connection.password", "DB_PASSWORD"));
            cfg.setProperty("hibernate.current_session_context_class", "thread");
            cfg.setProperty("hibernate.show_sql", "true");
            // Connections are closed, not pooled: a read outside a transaction would otherwise leave
            // one open, and a later current_timestamp (celula_historico) would be its start time.
            cfg.setProperty("hibernate.connection.pool_size", "0");

            // Each entry is an hbm.xml mapping read from the classpath. An entity without a file
            // listed here is unknown to the factory, and HQL that names it fails.
            cfg.addResource("entidades/Pessoa.hbm.xml");
            cfg.addResource("entidades/Cidade.hbm.xml");
            cfg.addResource("entidades/Bairro.hbm.xml");
            cfg.addResource("entidades/Permissao.hbm.xml");

            cfg.addResource("entidades/Celula.hbm.xml");
            cfg.addResource("entidades/DiaSemana.hbm.xml");
            cfg.addResource("entidades/Logradouro.hbm.xml");
            cfg.addResource("entidades/Oferta.hbm.xml");
            cfg.addResource("entidades/Reuniao.hbm.xml");
            cfg.addResource("entidades/Vila.hbm.xml");
            cfg.addResource("entidades/Telefone.hbm.xml");
            cfg.addResource("entidades/TipoTelefone.hbm.xml");
            cfg.addResource("entidades/Consolidacao.hbm.xml");
            cfg.addResource("entidades/Usuario.hbm.xml");
            cfg.addResource("entidades/SituacaoCons.hbm.xml");

            cfg.addResource("entidades/Encontro.hbm.xml");
            cfg.addResource("entidades/TipoEncontro.hbm.xml");
            cfg.addResource("entidades/PessoaEncontro.hbm.xml");
            cfg.addResource("entidades/ConsolidacaoTelefone.hbm.xml");
            cfg.addResource("entidades/Ministerio.hbm.xml");
            cfg.addResource("entidades/Etiqueta.hbm.xml");

            sessionFactory = cfg.buildSessionFactory();
        } catch (Throwable ex)
        {
            // Any failure, including a missing mapping resource, is rethrown as
            // ExceptionInInitializerError. Raised during the static initializer, that error leaves
            // the class unusable for the rest of the run.
            System.err.println("Initial SessionFactory creation failed." + ex);
            throw new ExceptionInInitializerError(ex);
        }
    }

}
