package support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import entidades.DBSession;
import entidades.Usuario;
import icp.Acesso;

/** Raw SQL on the test database that HibernateUtil is pointed at (the hibernate.connection.* properties). */
public final class Db
{
    private static Connection connection;

    private Db()
    {
    }

    public static synchronized Connection conn() throws SQLException
    {
        if (connection == null || connection.isClosed())
            connection = DriverManager.getConnection(System.getProperty("hibernate.connection.url"),
                    System.getProperty("hibernate.connection.username"), System.getProperty("hibernate.connection.password"));
        return connection;
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException
    {
        PreparedStatement ps = conn().prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            ps.setObject(i + 1, params[i]);
        return ps;
    }

    /** Runs an insert, update or delete; a statement ending in "returning x" gives x instead of the count. */
    public static Object exec(String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = prepare(sql, params))
        {
            if (sql.toLowerCase().contains(" returning "))
            {
                try (ResultSet rs = ps.executeQuery())
                {
                    rs.next();
                    return rs.getObject(1);
                }
            }
            return ps.executeUpdate();
        }
    }

    public static List<Object[]> rows(String sql, Object... params) throws SQLException
    {
        List<Object[]> list = new ArrayList<Object[]>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery())
        {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++)
                    row[i] = rs.getObject(i + 1);
                list.add(row);
            }
        }
        return list;
    }

    /** The first column of the first row, or null when there is no row. */
    public static Object one(String sql, Object... params) throws SQLException
    {
        List<Object[]> list = rows(sql, params);
        return list.isEmpty() ? null : list.get(0)[0];
    }

    /** Logs in as the seeded user (login admin), the way FormLogin hands the user to Acesso. */
    public static Usuario loginAdmin()
    {
        List<?> list = DBSession.get("from Usuario where usuarioPK.usuario=:u", new Object[][] { { "u", "admin" } });
        Usuario u = (Usuario) list.get(0);
        Acesso.setUsuario(u);
        return u;
    }
}
