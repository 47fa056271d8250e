/*
 * Stand-in for the map web application that controles.GMaps opens in the browser
 * (http://www.maps-host.example/ICPGoogleMaps/), which cannot be reached from here. It answers
 * through the icp.maps table, as that application does; the forms read the row when they regain
 * focus:
 *   selecionar_ref.jsp?id=K  a form to type latitude and longitude for request K; Salvar writes
 *                            "lat,long" into icp.maps.latlong, Cancelar writes "cancelado".
 *   consolidacao.jsp?id=K    a list of the active cells of a nação; the chosen cell's code is
 *                            written into icp.maps.latlong (the form reads it as the cell).
 *   mostrar.jsp              the active cells that have coordinates.
 * The program writes each request with latlong 'cancelado' (what it reads if the page never
 * opens); showing a page sets it to null, so the request stays pending until answered.
 * No map is drawn. Database: the hibernate.connection.url/username/password system properties.
 * Start (after the build): java -Dhibernate.connection.url=... -Dhibernate.connection.username=...
 *        -Dhibernate.connection.password=... -cp '001_interfaces/target/lib/*' stubs.maps.ServicoMapas [port]
 *        (default port 8091)
 * and run the program with -Dicp.maps.url=http://127.0.0.1:8091/ICPGoogleMaps/
 */
package stubs.maps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServicoMapas
{
    /** Starts the service on the loopback address; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try
            {
                answer(exchange);
            }
            catch (SQLException e)
            {
                send(exchange, 500, "<p>Erro no banco de dados: " + html(e.getMessage()) + "</p>");
            }
        });
        server.start();
        return server;
    }

    private static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(
                System.getProperty("hibernate.connection.url", "jdbc:postgresql://db.example:5432/quasaria"),
                System.getProperty("hibernate.connection.username", "dbuser"),
                System.getProperty("hibernate.connection.password", "DB_PASSWORD"));
    }

    private static void answer(HttpExchange exchange) throws IOException, SQLException
    {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod()))
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
            p.putAll(params(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        }

        try (Connection c = connect())
        {
            if (page.equals("selecionar_ref.jsp"))
                selecionarRef(exchange, c, p);
            else if (page.equals("consolidacao.jsp"))
                consolidacao(exchange, c, p);
            else if (page.equals("mostrar.jsp"))
                mostrar(exchange, c);
            else
                send(exchange, 404, "<p>Página não encontrada.</p>");
        }
    }

    /** The third column of the request row (the address, or for consolidacao the lat/long), or null if there is no row. */
    private static String pedido(Connection c, String id) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement("select endereco from icp.maps where cod_acesso=?"))
        {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? String.valueOf(rs.getString(1)) : null;
            }
        }
    }

    /** The page is open: the request waits for its answer (the program reads null as "not yet"). */
    private static void pendente(Connection c, String id) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement("update icp.maps set latlong=null where cod_acesso=? and latlong='cancelado'"))
        {
            ps.setString(1, id);
            ps.executeUpdate();
        }
    }

    private static void responde(Connection c, String id, String latlong) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement("update icp.maps set latlong=? where cod_acesso=?"))
        {
            ps.setString(1, latlong);
            ps.setString(2, id);
            ps.executeUpdate();
        }
    }

    private static void selecionarRef(HttpExchange exchange, Connection c, Map<String, String> p) throws IOException, SQLException
    {
        String id = p.getOrDefault("id", "");
        String endereco = pedido(c, id);
        if (endereco == null)
        {
            send(exchange, 404, "<p>Pedido não encontrado (o programa já leu a resposta ou fechou a tela).</p>");
            return;
        }
        String erro = "";
        if ("cancelar".equals(p.get("acao")))
        {
            responde(c, id, "cancelado");
            send(exchange, 200, "<p>Cancelado. Retorne ao programa.</p>");
            return;
        }
        if ("salvar".equals(p.get("acao")))
        {
            String lat = p.getOrDefault("lat", "").trim().replace(',', '.');
            String lng = p.getOrDefault("lng", "").trim().replace(',', '.');
            try
            {
                double la = Double.parseDouble(lat);
                double lo = Double.parseDouble(lng);
                if (la >= -90 && la <= 90 && lo >= -180 && lo <= 180)
                {
                    responde(c, id, lat + "," + lng);
                    send(exchange, 200, "<p>Referência gravada: " + html(lat + "," + lng) + ". Retorne ao programa.</p>");
                    return;
                }
            }
            catch (NumberFormatException e)
            {
                // shown below
            }
            erro = "<p style='color:red'>Latitude de -90 a 90 e longitude de -180 a 180, em graus decimais.</p>";
        }
        pendente(c, id);
        // The program writes the address with ' as &#39;, ready for HTML.
        send(exchange, 200, "<h3>Selecionar referência geográfica</h3><p>Endereço: " + endereco.replace("<", "&lt;") + "</p>" + erro
                + "<form method='post' action='selecionar_ref.jsp'><input type='hidden' name='id' value='" + html(id) + "'>"
                + "<p>Latitude: <input name='lat' value='" + html(p.getOrDefault("lat", "")) + "'> "
                + "Longitude: <input name='lng' value='" + html(p.getOrDefault("lng", "")) + "'></p>"
                + "<button name='acao' value='salvar'>Salvar</button> <button name='acao' value='cancelar'>Cancelar</button></form>");
    }

    private static void consolidacao(HttpExchange exchange, Connection c, Map<String, String> p) throws IOException, SQLException
    {
        String id = p.getOrDefault("id", "");
        String latlong = pedido(c, id);
        if (latlong == null)
        {
            send(exchange, 404, "<p>Pedido não encontrado (o programa já leu a resposta ou fechou a tela).</p>");
            return;
        }
        if ("cancelar".equals(p.get("acao")))
        {
            responde(c, id, "cancelado");
            send(exchange, 200, "<p>Cancelado. Retorne ao programa.</p>");
            return;
        }
        if ("salvar".equals(p.get("acao")) && p.getOrDefault("celula", "").matches("[0-9]+"))
        {
            responde(c, id, p.get("celula"));
            send(exchange, 200, "<p>Célula escolhida. Retorne ao programa.</p>");
            return;
        }
        pendente(c, id);
        // Cells the program can use: active, and inside a nação.
        StringBuilder options = new StringBuilder();
        try (PreparedStatement ps = c.prepareStatement("select c.cod_celula, c.nome, l.nome, coalesce(c.latlong,'') from icp.celula c "
                + "join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                + "where cnr.cod_nacao is not null and icp.is_ativa(c.cod_celula) order by c.nome");
                ResultSet rs = ps.executeQuery())
        {
            while (rs.next())
                options.append("<option value='").append(rs.getInt(1)).append("'>").append(html(rs.getString(2) + " - " + rs.getString(3)
                        + (rs.getString(4).isEmpty() ? "" : " (" + rs.getString(4) + ")"))).append("</option>");
        }
        send(exchange, 200, "<h3>Escolher a célula da consolidação</h3><p>Referência da consolidação: " + latlong.replace("<", "&lt;") + "</p>"
                + "<form method='post' action='consolidacao.jsp'><input type='hidden' name='id' value='" + html(id) + "'>"
                + "<p><select name='celula'>" + options + "</select></p>"
                + "<button name='acao' value='salvar'>Salvar</button> <button name='acao' value='cancelar'>Cancelar</button></form>");
    }

    private static void mostrar(HttpExchange exchange, Connection c) throws IOException, SQLException
    {
        StringBuilder rows = new StringBuilder();
        try (PreparedStatement ps = c.prepareStatement("select c.nome, l.nome, c.latlong from icp.celula c "
                + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                + "where c.latlong is not null and icp.is_ativa(c.cod_celula) order by c.nome");
                ResultSet rs = ps.executeQuery())
        {
            while (rs.next())
                rows.append("<tr><td>").append(html(rs.getString(1))).append("</td><td>").append(html(rs.getString(2)))
                        .append("</td><td>").append(html(rs.getString(3))).append("</td></tr>");
        }
        send(exchange, 200, "<h3>Células com referência geográfica</h3><table border='1'>"
                + "<tr><th>Célula</th><th>Líder</th><th>Lat,Long</th></tr>" + rows + "</table>");
    }

    private static Map<String, String> params(String query) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null)
            for (String pair : query.split("&"))
            {
                int i = pair.indexOf('=');
                if (i > 0)
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return map;
    }

    private static String html(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static void send(HttpExchange exchange, int status, String content) throws IOException
    {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>ICP Mapas (substituto)</title></head><body>"
                + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Map application stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/ICPGoogleMaps/");
    }
}
