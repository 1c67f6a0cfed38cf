package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in: link extraction (part of {@link BackendServer}). It fetches the first link of the submitted text:
 * a media response (video/audio/image by Content-Type or extension, {@code .m3u8} as HLS) becomes one resource
 * pointing at it; an HTML page gives one resource per {@code <video>}, {@code <audio>} and {@code <img>}. A video
 * with several sources becomes a {@code formats} resource: its {@code video_list} (quality and sound from ffprobe
 * on the fetched source), the page's audios as {@code audio_list}, its {@code <track>}s as {@code sub_list}.
 * {@code <title>} gives the title. A DASH manifest ({@code .mpd}) becomes a {@code formats} resource of its
 * Representations, marked {@code is_dash} with their {@code fragments}.
 */
final class MediaExtractor {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", FLAGS);
    private static final Pattern VIDEO = Pattern.compile("<video\\b([^>]*)>(.*?)</video>", FLAGS);
    private static final Pattern AUDIO = Pattern.compile("<audio\\b([^>]*)>(.*?)</audio>", FLAGS);
    private static final Pattern SOURCE = Pattern.compile("<source\\b([^>]*)>", FLAGS);
    private static final Pattern TRACK = Pattern.compile("<track\\b([^>]*)>", FLAGS);
    private static final Pattern IMG = Pattern.compile("<img\\b([^>]*)>", FLAGS);
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern ADAPTATION_SET = Pattern.compile("<AdaptationSet\\b([^>]*)>(.*?)</AdaptationSet>", FLAGS);
    private static final Pattern REPRESENTATION = Pattern.compile("<Representation\\b([^>]*)>(.*?)</Representation>", FLAGS);
    private static final Pattern BASE_URL = Pattern.compile("<BaseURL>\\s*(.*?)\\s*</BaseURL>", FLAGS);
    private static final Pattern LINK = Pattern.compile("https?://\\S+");
    private static final long DASH_RANGE = 1024 * 1024;

    private final HttpClient http = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    void register(BackendServer server) {
        server.route("POST", "/media/extract", request -> {
            request.user();
            // 分享文案里取出第一个链接
            Matcher link = LINK.matcher(request.field("url"));
            if (!link.find()) throw new BackendServer.ApiException("400", "链接不能为空");
            return extract(link.group());
        });
    }

    Map<String, Object> extract(String url) throws Exception {
        HttpResponse<InputStream> response = get(url);
        Map<String, Object> model = new LinkedHashMap<>();
        List<Map<String, Object>> resources = new ArrayList<>();
        String type = response.headers().firstValue("Content-Type").orElse("").toLowerCase(Locale.ROOT);
        try (InputStream body = response.body()) {
            if (type.startsWith("text/html")) {
                String html = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                Matcher title = TITLE.matcher(html);
                model.put("title", title.find() ? title.group(1).trim() : null);
                fromPage(URI.create(url), html, resources);
            } else if (type.contains("dash+xml") || "mpd".equals(extOf(url, ""))) {
                fromManifest(URI.create(url), new String(body.readAllBytes(), StandardCharsets.UTF_8), resources);
            } else {
                String kind = kindOf(url, type);
                if (kind == null) throw new BackendServer.ApiException("500", "不支持的链接类型: " + type);
                Map<String, Object> res = resource(kind, url);
                if (res.get("ext") == null && type.contains("/")) res.put("ext", type.substring(type.indexOf('/') + 1).split(";")[0]);
                resources.add(res);
            }
        }
        model.put("resources", resources);
        return model;
    }

    private void fromPage(URI page, String html, List<Map<String, Object>> resources) throws Exception {
        List<String> audios = new ArrayList<>();
        Matcher audio = AUDIO.matcher(html);
        while (audio.find()) {
            List<String> sources = sources(page, audio.group(1), audio.group(2));
            if (!sources.isEmpty()) audios.add(sources.get(0));
        }
        Map<String, Object> formats = null;
        Matcher video = VIDEO.matcher(html);
        while (video.find()) {
            Map<String, String> attrs = attrs(video.group(1));
            List<String> sources = sources(page, video.group(1), video.group(2));
            List<Map<String, Object>> subs = new ArrayList<>();
            Matcher track = TRACK.matcher(video.group(2));
            while (track.find()) {
                Map<String, String> t = attrs(track.group(1));
                if (t.get("src") == null) continue;
                Map<String, Object> sub = new LinkedHashMap<>();
                sub.put("id", "s" + (subs.size() + 1));
                sub.put("quality", t.getOrDefault("label", t.getOrDefault("srclang", "字幕")));
                sub.put("url", page.resolve(t.get("src")).toString());
                sub.put("ext", extOf(t.get("src"), "vtt"));
                subs.add(sub);
            }
            String poster = attrs.get("poster") == null ? null : page.resolve(attrs.get("poster")).toString();
            if (sources.size() == 1) {
                Map<String, Object> single = resource(sources.get(0).contains(".m3u8") ? "hls" : "video", sources.get(0));
                single.put("preview_url", poster);
                resources.add(single);
                for (Map<String, Object> sub : subs) resources.add(resource("subtitle", (String) sub.get("url")));
            } else if (sources.size() > 1) {
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("media_type", "formats");
                res.put("preview_url", poster);
                List<Map<String, Object>> videoList = new ArrayList<>();
                for (String src : sources) videoList.add(format("v" + (videoList.size() + 1), src, true));
                res.put("video_list", videoList);
                res.put("sub_list", subs);
                resources.add(res);
                if (formats == null) formats = res;
            }
        }
        if (formats != null) {
            // 页面里的音频作为格式资源的音轨（可与无声视频合成）
            List<Map<String, Object>> audioList = new ArrayList<>();
            for (String src : audios) audioList.add(format("a" + (audioList.size() + 1), src, false));
            formats.put("audio_list", audioList);
        } else {
            for (String src : audios) resources.add(resource("audio", src));
        }
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            String src = attrs(img.group(1)).get("src");
            if (src != null) resources.add(resource("image", page.resolve(src).toString()));
        }
    }

    /**
     * A DASH manifest: each Representation names one media file (BaseURL); they become one formats resource, a
     * video_list item per video Representation (silent, height from the Representation) and an audio_list item per
     * audio one, each downloaded in ranges of at most 1 MiB.
     */
    private void fromManifest(URI manifest, String mpd, List<Map<String, Object>> resources) throws Exception {
        List<Map<String, Object>> videoList = new ArrayList<>();
        List<Map<String, Object>> audioList = new ArrayList<>();
        Matcher set = ADAPTATION_SET.matcher(mpd);
        while (set.find()) {
            Map<String, String> setAttrs = attrs(set.group(1));
            Matcher representation = REPRESENTATION.matcher(set.group(2));
            while (representation.find()) {
                Map<String, String> attrs = attrs(representation.group(1));
                Matcher base = BASE_URL.matcher(representation.group(2));
                if (!base.find()) continue;
                String type = attrs.getOrDefault("mimetype", setAttrs.getOrDefault("mimetype", ""));
                boolean video = type.startsWith("video");
                if (!video && !type.startsWith("audio")) continue;
                String url = manifest.resolve(base.group(1)).toString();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", video ? "v" + (videoList.size() + 1) : "a" + (audioList.size() + 1));
                item.put("url", url);
                item.put("ext", extOf(url, video ? "mp4" : "m4a"));
                if (video) {
                    item.put("quality", attrs.containsKey("height") ? attrs.get("height") + "p" : "未知");
                    item.put("with_sound", false);
                } else {
                    item.put("quality", attrs.containsKey("bandwidth") ? Long.parseLong(attrs.get("bandwidth")) / 1000 + "kbps" : "audio");
                }
                HttpResponse<InputStream> head = get(url, "HEAD");
                head.body().close();
                long length = head.headers().firstValueAsLong("Content-Length").orElse(-1);
                item.put("filesize", Math.max(length, 0));
                item.put("is_hls", false);
                item.put("is_dash", true);
                item.put("fragments", length > 0 ? (int) ((length + DASH_RANGE - 1) / DASH_RANGE) : 1);
                (video ? videoList : audioList).add(item);
            }
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("media_type", "formats");
        res.put("video_list", videoList);
        res.put("audio_list", audioList);
        res.put("sub_list", new ArrayList<>());
        resources.add(res);
    }

    /** One entry of video_list / audio_list: the source is fetched and probed for its size, height and sound. */
    private Map<String, Object> format(String id, String url, boolean video) throws Exception {
        Path file = Files.createTempFile("extract", ".media");
        try {
            try (InputStream in = get(url).body()) {
                Files.copy(in, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("url", url);
            item.put("ext", extOf(url, video ? "mp4" : "m4a"));
            item.put("filesize", Files.size(file));
            boolean sound = false;
            String quality = video ? "未知" : "audio";
            for (JsonElement s : probe(file)) {
                JsonObject stream = s.getAsJsonObject();
                String codecType = stream.has("codec_type") ? stream.get("codec_type").getAsString() : "";
                if ("audio".equals(codecType)) {
                    sound = true;
                    if (!video && stream.has("bit_rate")) quality = stream.get("bit_rate").getAsLong() / 1000 + "kbps";
                } else if ("video".equals(codecType) && stream.has("height")) {
                    quality = stream.get("height").getAsInt() + "p";
                }
            }
            item.put("quality", quality);
            if (video) item.put("with_sound", sound);
            item.put("is_hls", url.contains(".m3u8"));
            return item;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static JsonArray probe(Path file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,height,bit_rate", "-of", "json", file.toString())
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            JsonObject json = JsonParser.parseString(out).getAsJsonObject();
            return json.has("streams") ? json.getAsJsonArray("streams") : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private HttpResponse<InputStream> get(String url) throws Exception {
        return get(url, "GET");
    }

    private HttpResponse<InputStream> get(String url, String method) throws Exception {
        HttpResponse<InputStream> response;
        try {
            response = http.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                            .method(method, HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.ofInputStream());
        } catch (IOException | IllegalArgumentException e) {
            throw new BackendServer.ApiException("500", "链接无法访问: " + e.getMessage());
        }
        if (response.statusCode() >= 400) {
            response.body().close();
            throw new BackendServer.ApiException("500", "链接无法访问: HTTP " + response.statusCode());
        }
        return response;
    }

    private static List<String> sources(URI page, String attrs, String inner) {
        List<String> list = new ArrayList<>();
        String src = attrs(attrs).get("src");
        if (src != null) list.add(page.resolve(src).toString());
        Matcher source = SOURCE.matcher(inner);
        while (source.find()) {
            String s = attrs(source.group(1)).get("src");
            if (s != null) list.add(page.resolve(s).toString());
        }
        return list;
    }

    private static Map<String, Object> resource(String kind, String url) {
        Map<String, Object> res = new LinkedHashMap<>();
        boolean hls = "hls".equals(kind);
        res.put("media_type", hls ? "video" : kind);
        res.put("resource_url", url);
        res.put("ext", hls ? "mp4" : extOf(url, null));
        res.put("is_hls", hls);
        return res;
    }

    /** video / audio / image / hls from the Content-Type, else from the extension; null when it is none of them. */
    private static String kindOf(String url, String contentType) {
        String ext = extOf(url, "");
        if (ext.equals("m3u8") || contentType.contains("mpegurl")) return "hls";
        for (String kind : new String[]{"video", "audio", "image"}) {
            if (contentType.startsWith(kind + "/")) return kind;
        }
        if (ext.matches("mp4|webm|mkv|mov")) return "video";
        if (ext.matches("mp3|m4a|aac|wav|ogg")) return "audio";
        if (ext.matches("jpg|jpeg|png|gif|webp")) return "image";
        return null;
    }

    private static String extOf(String url, String fallback) {
        String path = URI.create(url).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? fallback : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> attrs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = ATTR.matcher(text);
        while (m.find()) map.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2));
        return map;
    }
}
