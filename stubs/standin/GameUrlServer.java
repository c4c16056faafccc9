// Stand-in for the H5 game shell's game-URL server (h5.velvonex.example/h5/game/url):
// checks the request's MD5 sign and answers the game page's URL for a known game, in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class GameUrlServer {
    private static final Map<String, String> GAMES = Map.of("1001", "https://h5.velvonex.example/game/index.html");

    private GameUrlServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/h5/game/url", GameUrlServer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (!"/h5/game/url".equals(ex.getRequestURI().getPath())) {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", "");
            return;
        }
        Map<String, String> p;
        try {
            p = StandInServer.parseFlatJson(StandInServer.readBody(ex));
        } catch (RuntimeException e) {
            p = null;
        }
        if (p == null) {
            p = new LinkedHashMap<>();
        }
        StandInServer.sendJson(ex, answer(p));
    }

    static Map<String, Object> answer(Map<String, String> p) {
        Map<String, String> signed = new TreeMap<>(p);
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        Map<String, Object> r = new LinkedHashMap<>();
        if (sign == null || !sign.equals(StandInServer.md5(text.toString()))) {
            r.put("ret", 0);
            r.put("content", "签名错误");
            return r;
        }
        String game = p.get("game_id");
        String base = game == null ? null : GAMES.get(game);
        if (base == null) {
            r.put("ret", 0);
            r.put("content", "游戏不存在");
            return r;
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("game_url", base + "?game_id=" + game + "&channel_id=" + p.get("channel_id")
                + "&game_channel_id=" + p.get("game_channel_id"));
        r.put("ret", 1);
        r.put("content", content);
        return r;
    }
}
