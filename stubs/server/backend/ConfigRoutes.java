package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;

/**
 * Backend stand-in: the app configuration, and the web pages and banner images its URLs point at.
 */
final class ConfigRoutes {

    private ConfigRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/app/config", request -> server.appConfig);

        // 规则页面 /pages/<name>：标题取自配置中指向它的规则
        server.rawRoute("/pages/", ex -> {
            String url = BackendServer.BASE_URL.replaceAll("/$", "") + ex.getRequestURI().getPath();
            String title = "";
            for (JsonElement rule : server.appConfig.getAsJsonArray("rules")) {
                if (url.equals(rule.getAsJsonObject().get("content").getAsString())) {
                    title = rule.getAsJsonObject().get("title").getAsString();
                }
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1></body></html>";
            BackendServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            ex.close();
        });

        // 轮播图片 /images/<name>.png：按名字生成一张纯色图
        server.rawRoute("/images/", ex -> {
            BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(ex.getRequestURI().getPath().hashCode() | 0xFF000000));
            g.fillRect(0, 0, 320, 160);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            BackendServer.send(ex, 200, "image/png", out.toByteArray());
            ex.close();
        });
    }
}
