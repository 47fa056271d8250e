package icp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Cliente do serviço web de CEP. Pede GET endereco?cep=80010000 (só os 8 dígitos); o serviço
 * responde 200 com linhas chave=valor em UTF-8 (tipo, logradouro, bairro, cidade, uf) ou 404
 * quando não conhece o CEP. Nunca devolve null nem lança exceção: qualquer falha é "CEP não
 * encontrado".
 */
public class WebServiceCepKingHost {
    private boolean cepNotFound = true;
    private String logradouroType;
    private String logradouro;
    private String bairro;
    private String cidade;

    /**
     * Busca o endereço do CEP, que pode vir com a máscara ("80.010-000"). Um CEP sem 8 dígitos,
     * como a máscara vazia "  .   -   ", não é buscado.
     */
    public static WebServiceCepKingHost searchCep(String cep){
        WebServiceCepKingHost ws = new WebServiceCepKingHost();
        String digitos = cep == null ? "" : cep.replaceAll("[^0-9]", "");
        if(digitos.length() != 8)
            return ws;

        HttpURLConnection con = null;
        try{
            URL url = new URL(System.getProperty("icp.cep.url", "http://cep.cephost.example/cep") + "?cep=" + digitos);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            if(con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return ws;

            HashMap<String, String> dados = new HashMap<String, String>();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String linha;
            while((linha = in.readLine()) != null){
                int i = linha.indexOf('=');
                if(i > 0)
                    dados.put(linha.substring(0, i).trim(), linha.substring(i + 1).trim());
            }
            in.close();

            if(dados.get("cidade") == null)
                return ws;
            ws.logradouroType = dados.get("tipo");
            ws.logradouro = dados.get("logradouro");
            ws.bairro = dados.get("bairro");
            ws.cidade = dados.get("cidade");
            ws.cepNotFound = false;
        }catch(Exception e){
            System.out.println("WebServiceCepKingHost.searchCep(): " + e);
        }finally{
            if(con != null)
                con.disconnect();
        }
        return ws;
    }

    public boolean isCepNotFound(){
        return cepNotFound;
    }

    /** Tipo do logradouro, como "Rua" ou "Avenida" (nome em icp.logradouro). */
    public String getLogradouroType(){
        return logradouroType;
    }

    public String getLogradouro(){
        return logradouro;
    }

    public String getBairro(){
        return bairro;
    }

    public String getCidade(){
        return cidade;
    }
}
