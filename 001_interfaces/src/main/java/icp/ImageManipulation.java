package icp;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Operações com as imagens das redes e nações (logo e miniatura da árvore).
 */
public class ImageManipulation {

    /**
     * Reduz a imagem para caber em maxW x maxH, mantendo a proporção. Uma imagem que já cabe é
     * devolvida como está. Por exemplo, 400x100 em 200x200 dá 200x50.
     */
    public static BufferedImage resizeProportional(BufferedImage img, int maxW, int maxH){
        double escala = Math.min(1.0, Math.min((double)maxW / img.getWidth(), (double)maxH / img.getHeight()));
        if(escala >= 1.0)
            return img;

        int w = Math.max(1, (int)Math.round(img.getWidth() * escala));
        int h = Math.max(1, (int)Math.round(img.getHeight() * escala));
        BufferedImage nova = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = nova.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return nova;
    }

    /**
     * A imagem em bytes PNG, como é gravada nas colunas imagem e miniatura. Null se falhar.
     */
    public static byte[] imageToByte(BufferedImage img){
        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }catch(IOException e){
            System.out.println("ImageManipulation.imageToByte(): " + e);
            return null;
        }
    }

    /**
     * Lê os bytes gravados por imageToByte. Null se não forem uma imagem.
     */
    public static BufferedImage byteToImage(byte[] bytes){
        try{
            return ImageIO.read(new ByteArrayInputStream(bytes));
        }catch(IOException e){
            System.out.println("ImageManipulation.byteToImage(): " + e);
            return null;
        }
    }
}
