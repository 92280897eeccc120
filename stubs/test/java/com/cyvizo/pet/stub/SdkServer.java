package com.cyvizo.pet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the SDK server the checks talk to (ttConf's service_host), which can't be had
 * here. It listens on 127.0.0.1 only. The licence endpoints always refuse; the conf endpoint gives
 * each check its thresholds and model list, with the models served here as small placeholder
 * files; the diagnosis uploads are answered from what was uploaded: a usable file for every part
 * gives OK (PENDING for the joint video), an unusable one RETRY with an entry for that part, no
 * file at all ERROR. No analysis is run. Run it alone with main (-Dport, default 8080).
 */
public final class SdkServer {

    /**
     * One request as the server received it.
     */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Received(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }

    public final HttpServer server;
    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The newest request to path, or null.
     */
    public Received last(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(path)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Received request = new Received(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = request.headers.getOrDefault("content-type", "");
        if (contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        parseQuery(exchange.getRequestURI().getRawQuery(), request.fields);
        received.add(request);

        if (path.equals("/sdk/v1/token") || path.equals("/sdk/v1/token/refresh")) {
            send(exchange, 401, "{\"status\":\"ERROR\",\"message\":\"The license key is not valid\"}");
        } else if (path.equals("/sdk/v1/diagnosis/conf")) {
            send(exchange, 200, conf(request.fields.getOrDefault("part", "")));
        } else if (path.startsWith("/sdk/v1/models/")) {
            send(exchange, 200, "placeholder model " + path.substring(15));
        } else if (path.startsWith("/sdk/v1/diagnosis/")) {
            send(exchange, 200, diagnosis(path.substring(18), request));
        } else {
            send(exchange, 404, "{\"status\":\"ERROR\"}");
        }
    }

    private String conf(String part) {
        String[] names;
        switch (part) {
            case "JOINT":
                names = new String[]{"dog_joint_detect"};
                break;
            case "EYE":
                names = new String[]{"v2_common_detect_eye", "v2_common_classification_eye", "v3_dog_crop_blur_eye", "v3_cat_crop_blur_eye"};
                break;
            case "TOOTH":
                names = new String[]{"tooth_blur_dog", "tooth_blur_cat", "tooth_classification", "tooth_detect", "dog_crop_blur_tooth", "cat_crop_blur_tooth"};
                break;
            default:
                names = new String[0];
        }
        StringBuilder models = new StringBuilder();
        for (String name : names) {
            models.append(models.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
                    .append("\",\"version\":1,\"path2\":\"").append(url()).append("/sdk/v1/models/").append(name).append(".tflite\"}");
        }
        String eye = "{\"BBOX_SIZE_MIN\":40,\"BBOX_SIZE_MAX\":2000,\"CROP_BLUR_BLUR\":0.5,\"CROP_BLUR_CLOSE_EYE\":0.5,"
                + "\"CROP_BLUR_FUR\":0.5,\"CROP_BLUR_RED\":0.5,\"CROP_BLUR_OK\":0.5,\"CLASSIFICATION_DOG\":0.5,"
                + "\"CLASSIFICATION_CAT\":0.5,\"CLASSIFICATION_HUMAN\":0.5,\"CLASSIFICATION_ETC\":0.5,\"DETECT_EYEL\":0.5,\"DETECT_EYER\":0.5}";
        String tooth = "{\"DIAG_PHOTO_RATIO_A_H\":0.1,\"DIAG_PHOTO_RATIO_A_L\":0.05,\"BLUR_BLUR\":0.5,\"BLUR_CLOSE_MOUTH\":0.5,"
                + "\"BLUR_DARK\":0.5,\"BLUR_FAR\":0.5,\"BLUR_OK\":0.5,\"CLASSIFICATION_DOG\":0.5,\"CLASSIFICATION_CAT\":0.5,"
                + "\"CLASSIFICATION_HUMAN\":0.5,\"CLASSIFICATION_ETC\":0.5,\"DETECT_TCENTER\":0.5,\"DETECT_TRIGHT\":0.5,\"DETECT_TLEFT\":0.5}";
        return "{\"status\":\"OK\",\"eye\":{\"dog\":" + eye + ",\"cat\":" + eye + "},\"tooth\":{\"dog\":" + tooth
                + ",\"cat\":" + tooth + "},\"models\":[" + models + "]}";
    }

    /**
     * OK (PENDING for a video) when every uploaded file is usable, RETRY with an entry per part
     * whose file is not, ERROR when nothing was uploaded.
     */
    private String diagnosis(String kind, Received request) {
        if (request.files.isEmpty()) {
            return "{\"status\":\"ERROR\",\"message\":\"No file was uploaded\"}";
        }
        StringBuilder retry = new StringBuilder();
        StringBuilder parts = new StringBuilder();
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            String part = file.getKey().replaceAll("\\..*$", "").toUpperCase(Locale.ROOT);
            parts.append(parts.length() == 0 ? "" : ",").append('"').append(part).append('"');
            if (!usable(file.getKey(), file.getValue())) {
                retry.append(retry.length() == 0 ? "" : ",").append("[\"").append(part).append("\",\"UNUSABLE\",\"<b>")
                        .append(part).append("</b> could not be read\",\"Take this part again.\",\"")
                        .append(url()).append("/sdk/v1/guide/").append(part).append(".png\",\"Keep the part in the frame, in good light.\"]");
            }
        }
        if (retry.length() > 0) {
            return "{\"status\":\"RETRY\",\"data\":[" + retry + "]}";
        }
        String status = kind.endsWith("joint") ? "PENDING" : "OK";
        return "{\"status\":\"" + status + "\",\"kind\":\"" + kind + "\",\"parts\":[" + parts + "]}";
    }

    /**
     * An image must be a PNG or JPEG; any other file must not be empty.
     */
    static boolean usable(String name, byte[] data) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        }
        return data.length > 0;
    }

    private static void parseMultipart(byte[] body, String boundary, Received request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String section : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            String content = section.substring(headerEnd + 4, Math.max(headerEnd + 4, section.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                request.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.getInteger("port", 8080));
        System.out.println("SDK stand-in listening on " + server.url());
    }
}
