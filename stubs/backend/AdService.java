package backend;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * REPLACEMENT for the ad network's image server (the ad SDK stand-in's native ads point at it):
 * GET /ad/image.png?w=&h= answers a solid-colour PNG placeholder of that size (at most 1080).
 */
final class AdService {
    private AdService() {
    }

    static void register(HttpServer server) {
        server.createContext("/ad/image.png", exchange -> {
            Map<String, String> query = ReplacementServer.query(exchange);
            BufferedImage image = new BufferedImage(size(query.get("w")), size(query.get("h")), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x3F51B5));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            ReplacementServer.respond(exchange, 200, png.toByteArray());
        });
    }

    private static int size(String value) {
        try {
            return Math.max(1, Math.min(1080, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return 64;
        }
    }
}
