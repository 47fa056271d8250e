/*
 * Stand-in for the CEP (postal code) web service that icp.WebServiceCepKingHost calls, which
 * cannot be reached from here. It answers the client's request, GET /cep?cep=80020310, from the
 * small data file stubs/cep/ceps.txt that ships beside it: 200 with key=value lines (tipo,
 * logradouro, bairro, cidade, uf) in UTF-8 for a CEP in the file, 404 for any other.
 * Start (after the build): java -cp '001_interfaces/target/lib/*' stubs.cep.ServicoCep [port]   (default 8090)
 * and run the program with -Dicp.cep.url=http://127.0.0.1:8090/cep
 */
package stubs.cep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServicoCep
{
    /** Starts the service on the loopback address; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException
    {
        final Map<String, String[]> ceps = load();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cep", exchange -> answer(exchange, ceps));
        server.start();
        return server;
    }

    /** The data file: CEP digits to {tipo, logradouro, bairro, cidade, uf}. */
    private static Map<String, String[]> load() throws IOException
    {
        Map<String, String[]> ceps = new HashMap<String, String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ServicoCep.class.getResourceAsStream("/stubs/cep/ceps.txt"), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] f = line.split(";", -1);
                ceps.put(f[0].replaceAll("[^0-9]", ""), new String[] { f[1], f[2], f[3], f[4], f[5] });
            }
        }
        return ceps;
    }

    private static void answer(HttpExchange exchange, Map<String, String[]> ceps) throws IOException
    {
        String cep = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith("cep="))
                    cep = URLDecoder.decode(pair.substring(4), "UTF-8").replaceAll("[^0-9]", "");

        String[] f = ceps.get(cep);
        String body = f == null ? "cep nao encontrado\n"
                : "tipo=" + f[0] + "\nlogradouro=" + f[1] + "\nbairro=" + f[2] + "\ncidade=" + f[3] + "\nuf=" + f[4] + "\n";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(f == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("CEP service stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/cep");
    }
}
