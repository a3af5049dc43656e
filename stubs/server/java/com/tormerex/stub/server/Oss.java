// A stand-in for the Aliyun OSS endpoint the app uploads to: keeps objects in memory and serves them back.
package com.tormerex.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Objects by bucket and key. With an IP endpoint the SDK puts the bucket first in the path
 * (/bucket/key); with a host name it sends /key and the host stands for the bucket. Serves
 * put, copy (x-oss-copy-source), head, get, delete and the multipart upload calls.
 */
public final class Oss {

    /** One stored object. */
    public static final class Obj {
        public final byte[] data;
        public final String contentType;
        final String etag;
        final long modified = System.currentTimeMillis();

        Obj(byte[] data, String contentType, String etag) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    private static final class Upload {
        final String bucket;
        final String key;
        final TreeMap<Integer, Obj> parts = new TreeMap<>();

        Upload(String bucket, String key) {
            this.bucket = bucket;
            this.key = key;
        }
    }

    private final Map<String, Obj> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** Seeds the objects found under folder/<bucket>/<key>. */
    Oss(File folder) {
        if (!folder.isDirectory()) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = folder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                int slash = name.indexOf('/');
                put(name.substring(0, slash), name.substring(slash + 1), Files.readAllBytes(file), null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Obj get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public void put(String bucket, String key, byte[] data, String contentType) {
        if (contentType == null || contentType.isEmpty()) {
            contentType = URLConnection.guessContentTypeFromName(key);
        }
        objects.put(bucket + "/" + key, new Obj(data, contentType == null ? "application/octet-stream" : contentType, md5(data)));
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath().substring(1);
        String bucket = host;
        String key = path;
        if (host.matches("[0-9.]+|\\[.*]")) {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Headers in = exchange.getRequestHeaders();
        String uploadId = query.get("uploadId");
        switch (exchange.getRequestMethod()) {
            case "PUT":
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (uploadId != null) {
                    Upload upload = uploads.get(uploadId);
                    if (upload == null) {
                        error(exchange, 404, "NoSuchUpload", "upload " + uploadId);
                        return;
                    }
                    Obj part = new Obj(body, null, md5(body));
                    upload.parts.put(Integer.valueOf(query.get("partNumber")), part);
                    empty(exchange, 200, part.etag);
                } else if (in.containsKey("x-oss-copy-source")) {
                    String source = URLDecoder.decode(in.getFirst("x-oss-copy-source").replace("+", "%2B"), StandardCharsets.UTF_8);
                    Obj from = objects.get(source.startsWith("/") ? source.substring(1) : source);
                    if (from == null) {
                        error(exchange, 404, "NoSuchKey", source);
                        return;
                    }
                    put(bucket, key, from.data, from.contentType);
                    Obj copy = get(bucket, key);
                    xml(exchange, "<CopyObjectResult><LastModified>" + iso(copy.modified) + "</LastModified><ETag>"
                            + copy.etag + "</ETag></CopyObjectResult>");
                } else {
                    put(bucket, key, body, in.getFirst("Content-Type"));
                    empty(exchange, 200, get(bucket, key).etag);
                }
                return;
            case "HEAD":
            case "GET":
                if (uploadId != null) {
                    listParts(exchange, uploadId);
                    return;
                }
                Obj obj = get(bucket, key);
                if (obj == null) {
                    error(exchange, 404, "NoSuchKey", key);
                    return;
                }
                Headers out = exchange.getResponseHeaders();
                out.set("Content-Type", obj.contentType);
                out.set("ETag", obj.etag);
                out.set("Last-Modified", rfc1123(obj.modified));
                out.set("x-oss-object-type", "Normal");
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    send(exchange, 200, obj.data);
                }
                return;
            case "POST":
                if (query.containsKey("uploads")) {
                    String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                    uploads.put(id, new Upload(bucket, key));
                    xml(exchange, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + escape(key)
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                } else {
                    complete(exchange, uploadId, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                return;
            case "DELETE":
                if (uploadId != null) {
                    if (uploads.remove(uploadId) == null) {
                        error(exchange, 404, "NoSuchUpload", "upload " + uploadId);
                        return;
                    }
                } else {
                    objects.remove(bucket + "/" + key);
                }
                empty(exchange, 204, null);
                return;
            default:
                error(exchange, 405, "MethodNotAllowed", exchange.getRequestMethod());
        }
    }

    private void listParts(HttpExchange exchange, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            error(exchange, 404, "NoSuchUpload", "upload " + uploadId);
            return;
        }
        StringBuilder xml = new StringBuilder("<ListPartsResult><Bucket>" + upload.bucket + "</Bucket><Key>" + escape(upload.key)
                + "</Key><UploadId>" + uploadId + "</UploadId><PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>"
                + (upload.parts.isEmpty() ? 0 : upload.parts.lastKey()) + "</NextPartNumberMarker><MaxParts>1000</MaxParts>"
                + "<IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, Obj> part : upload.parts.entrySet()) {
            xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><LastModified>")
                    .append(iso(part.getValue().modified)).append("</LastModified><ETag>").append(part.getValue().etag)
                    .append("</ETag><Size>").append(part.getValue().data.length).append("</Size></Part>");
        }
        xml(exchange, xml.append("</ListPartsResult>").toString());
    }

    private void complete(HttpExchange exchange, String uploadId, String body) throws IOException {
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null) {
            error(exchange, 404, "NoSuchUpload", "upload " + uploadId);
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Matcher number = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(body);
        int count = 0;
        while (number.find()) {
            Obj part = upload.parts.get(Integer.valueOf(number.group(1)));
            if (part == null) {
                error(exchange, 400, "InvalidPart", "part " + number.group(1));
                return;
            }
            data.write(part.data);
            count++;
        }
        uploads.remove(uploadId);
        put(upload.bucket, upload.key, data.toByteArray(), null);
        String etag = get(upload.bucket, upload.key).etag.replace("\"", "");
        xml(exchange, "<CompleteMultipartUploadResult><Location>http://" + exchange.getRequestHeaders().getFirst("Host") + "/"
                + upload.bucket + "/" + escape(upload.key) + "</Location><Bucket>" + upload.bucket + "</Bucket><Key>"
                + escape(upload.key) + "</Key><ETag>\"" + etag + "-" + count + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private static void empty(HttpExchange exchange, int status, String etag) throws IOException {
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, -1);
    }

    private static void xml(HttpExchange exchange, String xml) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + escape(message) + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>"
                + exchange.getRequestHeaders().getFirst("Host") + "</HostId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String rfc1123(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
