// A stand-in for the Aliyun OSS endpoint the app uploads to: keeps objects in memory and serves them back.
package com.tormerex.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import java.util.LinkedHashMap;
import java.util.List;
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
 * put, copy (x-oss-copy-source), head, get, delete and the multipart upload calls, on its own
 * port ({@link #listen}) for the SDK, and through the business server's port for plain GETs.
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
    private ServerSocket socket;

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

    /** One request as it came over the wire; header names compare without case. */
    static final class Request {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        Request(String method, String path, String rawQuery) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
        }
    }

    /** One answer; its header names go out spelled as given, as the SDK looks them up case-sensitively. */
    static final class Response {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
    }

    Response handle(Request in) {
        String host = String.valueOf(in.headers.get("Host")).replaceFirst(":\\d+$", "");
        String path = in.path.substring(1);
        String bucket = host;
        String key = path;
        if (host.matches("[0-9.]+|\\[.*]|localhost")) {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        Map<String, String> query = query(in.rawQuery);
        String uploadId = query.get("uploadId");
        Response out = new Response();
        out.headers.put("x-oss-request-id", UUID.randomUUID().toString());
        switch (in.method) {
            case "PUT":
                if (uploadId != null) {
                    Upload upload = uploads.get(uploadId);
                    if (upload == null) {
                        return error(out, in, 404, "NoSuchUpload", "upload " + uploadId);
                    }
                    Obj part = new Obj(in.body, null, md5(in.body));
                    upload.parts.put(Integer.valueOf(query.get("partNumber")), part);
                    out.headers.put("ETag", part.etag);
                } else if (in.headers.containsKey("x-oss-copy-source")) {
                    String source = URLDecoder.decode(in.headers.get("x-oss-copy-source").replace("+", "%2B"), StandardCharsets.UTF_8);
                    Obj from = objects.get(source.startsWith("/") ? source.substring(1) : source);
                    if (from == null) {
                        return error(out, in, 404, "NoSuchKey", source);
                    }
                    put(bucket, key, from.data, from.contentType);
                    Obj copy = get(bucket, key);
                    return xml(out, "<CopyObjectResult><LastModified>" + iso(copy.modified) + "</LastModified><ETag>"
                            + copy.etag + "</ETag></CopyObjectResult>");
                } else {
                    put(bucket, key, in.body, in.headers.get("Content-Type"));
                    out.headers.put("ETag", get(bucket, key).etag);
                }
                return out;
            case "HEAD":
            case "GET":
                if (uploadId != null) {
                    return listParts(out, in, uploadId);
                }
                Obj obj = get(bucket, key);
                if (obj == null) {
                    return error(out, in, 404, "NoSuchKey", key);
                }
                out.headers.put("Content-Type", obj.contentType);
                out.headers.put("ETag", obj.etag);
                out.headers.put("Last-Modified", rfc1123(obj.modified));
                out.headers.put("x-oss-object-type", "Normal");
                out.body = obj.data;
                return out;
            case "POST":
                if (query.containsKey("uploads")) {
                    String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                    uploads.put(id, new Upload(bucket, key));
                    return xml(out, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + escape(key)
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                return complete(out, in, uploadId);
            case "DELETE":
                if (uploadId != null) {
                    if (uploads.remove(uploadId) == null) {
                        return error(out, in, 404, "NoSuchUpload", "upload " + uploadId);
                    }
                } else {
                    objects.remove(bucket + "/" + key);
                }
                out.status = 204;
                return out;
            default:
                return error(out, in, 405, "MethodNotAllowed", in.method);
        }
    }

    private Response listParts(Response out, Request in, String uploadId) {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            return error(out, in, 404, "NoSuchUpload", "upload " + uploadId);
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
        return xml(out, xml.append("</ListPartsResult>").toString());
    }

    private Response complete(Response out, Request in, String uploadId) {
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null) {
            return error(out, in, 404, "NoSuchUpload", "upload " + uploadId);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Matcher number = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(new String(in.body, StandardCharsets.UTF_8));
        int count = 0;
        while (number.find()) {
            Obj part = upload.parts.get(Integer.valueOf(number.group(1)));
            if (part == null) {
                return error(out, in, 400, "InvalidPart", "part " + number.group(1));
            }
            data.writeBytes(part.data);
            count++;
        }
        uploads.remove(uploadId);
        put(upload.bucket, upload.key, data.toByteArray(), null);
        String etag = get(upload.bucket, upload.key).etag.replace("\"", "");
        return xml(out, "<CompleteMultipartUploadResult><Location>http://" + in.headers.get("Host") + "/"
                + upload.bucket + "/" + escape(upload.key) + "</Location><Bucket>" + upload.bucket + "</Bucket><Key>"
                + escape(upload.key) + "</Key><ETag>\"" + etag + "-" + count + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private static Response xml(Response out, String xml) {
        out.headers.put("Content-Type", "application/xml");
        out.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        return out;
    }

    private static Response error(Response out, Request in, int status, String code, String message) {
        out.status = status;
        return xml(out, "<Error><Code>" + code + "</Code><Message>" + escape(message) + "</Message><RequestId>"
                + out.headers.get("x-oss-request-id") + "</RequestId><HostId>" + in.headers.get("Host") + "</HostId></Error>");
    }

    /** Serves a request the business server's port received (images the app shows, uploads sent there). */
    void handle(HttpExchange exchange) throws IOException {
        Request in = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            in.headers.put(header.getKey(), header.getValue().get(0));
        }
        in.body = exchange.getRequestBody().readAllBytes();
        Response out = handle(in);
        out.headers.forEach(exchange.getResponseHeaders()::set);
        boolean empty = out.body.length == 0 || "HEAD".equals(in.method) || out.status == 204;
        exchange.sendResponseHeaders(out.status, empty ? -1 : out.body.length);
        if (!empty) {
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out.body);
            }
        }
    }

    /**
     * Listens on its own loopback port with a plain HTTP/1.1 loop (one thread a connection, keep-alive),
     * since the JDK's server rewrites header names ("Content-type", "Etag") and the SDK reads them
     * case-sensitively. Port 0 takes a free one. Returns the bound port.
     */
    int listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        socket = server;
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket connection = server.accept();
                    Thread serve = new Thread(() -> serve(connection), "oss-stand-in");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "oss-stand-in-accept");
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void serve(Socket connection) {
        try (Socket s = connection) {
            InputStream input = new BufferedInputStream(s.getInputStream());
            OutputStream output = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(input)) != null && !line.isEmpty()) {
                String[] first = line.split(" ");
                String target = first[1];
                int q = target.indexOf('?');
                Request in = new Request(first[0], URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"),
                        StandardCharsets.UTF_8), q < 0 ? null : target.substring(q + 1));
                while (!(line = readLine(input)).isEmpty()) {
                    int colon = line.indexOf(':');
                    in.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
                String length = in.headers.get("Content-Length");
                if ("chunked".equalsIgnoreCase(in.headers.get("Transfer-Encoding"))) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int size; (size = Integer.parseInt(readLine(input).split(";")[0].trim(), 16)) > 0; readLine(input)) {
                        body.writeBytes(input.readNBytes(size));
                    }
                    while (!readLine(input).isEmpty()) {
                        // trailer lines
                    }
                    in.body = body.toByteArray();
                } else {
                    in.body = length == null ? new byte[0] : input.readNBytes(Integer.parseInt(length));
                }
                Response out;
                try {
                    out = handle(in);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = new Response();
                    out.status = 500;
                }
                boolean noBody = "HEAD".equals(in.method) || out.status == 204;
                StringBuilder head = new StringBuilder("HTTP/1.1 " + out.status + " " + (out.status < 300 ? "OK" : "Error") + "\r\n");
                out.headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
                if (out.status != 204) {
                    head.append("Content-Length: ").append(out.body.length).append("\r\n");
                }
                head.append("Date: ").append(rfc1123(System.currentTimeMillis())).append("\r\n\r\n");
                output.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!noBody) {
                    output.write(out.body);
                }
                output.flush();
                if ("close".equalsIgnoreCase(in.headers.get("Connection"))) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    /** A line up to CRLF, or null at the end of the stream. */
    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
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
