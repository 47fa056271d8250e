/*
 * Uploads an image as PNG to an FTP server, or deletes a file from it; host, port, user and
 * password come from system properties with defaults. Each call opens its own connection, checks
 * the server's greeting code before logging in, and switches to binary transfers. In finally it
 * logs out and disconnects, and the upload also deletes its temporary PNG there. Both methods
 * return the server's result for the store or delete, or false when the connection is refused or
 * an exception occurs before that result.
 */
package icp;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Classe responsável por enviar imagens para repositório FTP.
 */
public class QuasariaFTP {

    /**
     * Envia uma imagem para um repositório de imagens FTP.
     * @param image Imagem a ser salva no repositório.
     * @param filename Nome no qual a imagem será armazenada.
     * @return true se a imagem foi armazenada.
     */
    public static boolean enviaImagemFTP(BufferedImage image, String filename){
        FTPClient ftpClient = new FTPClient();
        File f = null;
        boolean adicionou = false;

        try{
            // The image is written to a temporary PNG and uploaded from disk; finally removes the
            // file whatever the outcome.
            f = File.createTempFile("img", ".png");
            // Integer.getInteger uses port 21 when icp.ftp.port is absent or not a number.
            ftpClient.connect(System.getProperty("icp.ftp.host", "ftp.filehost.example"), Integer.getInteger("icp.ftp.port", 21));

            ImageIO.write(image, "png", f);

            // Verifica se a conexão foi aceita
            if(FTPReply.isPositiveCompletion(ftpClient.getReplyCode())){
                ftpClient.login(System.getProperty("icp.ftp.user", "ftpuser"), System.getProperty("icp.ftp.password", "<FTP_PASSWORD>"));
                // Binary type keeps the PNG bytes from being altered by ASCII line-ending
                // conversion.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.setFileTransferMode(FTP.BINARY_FILE_TYPE);
                
                FileInputStream fis = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(fis);
                adicionou = ftpClient.storeFile(filename, bis);
                bis.close();
                fis.close();
                
                if(adicionou)
                    System.out.println("Arquivo adicionado com sucesso!");
                else
                    System.out.println("Arquivo não adicionado!");
            }else{
                    // A refused connection is closed here and returns false; finally then finds
                    // the client disconnected and only deletes the temp file.
                    ftpClient.disconnect();
                    System.out.println("Conexao recusada");
                    return false;
            }
        }catch(Exception e){
            System.out.println("Ocorreu um erro: " + e);
        }finally{
            // Logout and disconnect errors are swallowed, so the temp file deletion after them is
            // still reached.
            if(ftpClient.isConnected()){
                try{ ftpClient.logout(); }catch(Exception e){}
                try{ ftpClient.disconnect(); }catch(Exception e){}
            }
            if(f != null)
                f.delete();
        }
        return adicionou;
    }

    /**
     * Remove uma imagem de um repositório FTP.
     * @param filename Nome do arquivo.
     * @return true se a imagem foi removida.
     */
    public static boolean removeImagemFTP(String filename){
        FTPClient ftpClient = new FTPClient();
        boolean removido = false;

        try{
            ftpClient.connect(System.getProperty("icp.ftp.host", "ftp.filehost.example"), Integer.getInteger("icp.ftp.port", 21));

            // Verifica se a conexão foi aceita
            if(FTPReply.isPositiveCompletion(ftpClient.getReplyCode())){
                ftpClient.login(System.getProperty("icp.ftp.user", "ftpuser"), System.getProperty("icp.ftp.password", "<FTP_PASSWORD>"));
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.setFileTransferMode(FTP.BINARY_FILE_TYPE);
                // deleteFile yields false when the server refuses, for example when the file does
                // not exist.
                removido = ftpClient.deleteFile(filename);

                if(removido)
                    System.out.println("Arquivo removido com sucesso!");
                else
                    System.out.println("Arquivo não removido!");
            }else{
                    // As in the upload, a refused connection is closed here and the method returns
                    // false before any login.
                    ftpClient.disconnect();
                    System.out.println("Conexao recusada");
                    return false;
            }
        }catch(Exception e){
            System.out.println("Ocorreu um erro: " + e);
        }finally{
            if(ftpClient.isConnected()){
                try{ ftpClient.logout(); }catch(Exception e){}
                try{ ftpClient.disconnect(); }catch(Exception e){}
            }
        }
        return removido;
    }
}
