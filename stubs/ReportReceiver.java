/*
 * STAND-IN: a small report receiver that replaces the remote report service ReportUploader posts
 * to, which cannot be reached here. It is not part of the phone application.
 *
 * It takes the post (one header line of '|' separated fields, then one line per exported item),
 * checks the header's field count and export type, and writes the items in each requested format
 * (Csv with the chosen separator, Excel as tab-separated text) to one file per recipient in an
 * outbox folder, then answers OK. A malformed post is answered with 400.
 *
 * Run: java stubs/ReportReceiver.java [port, default 8765] [outbox folder, default outbox]
 * stubs/report.jad points the MIDlet's Report-URL at it.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ReportReceiver {

    /** Positions in the header line, as ReportUploader writes it. */
    static final int HEADER_FIELDS = 28;
    static final int CSV = 12;
    static final int EXCEL = 13;
    static final int SEPARATOR = 14;
    static final int RECIPIENT = 15;
    static final int SUBJECT = 16;
    static final int EXPORT_TYPE = 27;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File outbox = new File(args.length > 1 ? args[1] : "outbox");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> receive(exchange, outbox));
        server.start();
        System.out.println("Report receiver on http://127.0.0.1:" + port + "/ writing to " + outbox);
    }

    static void receive(HttpExchange exchange, File outbox) throws IOException {
        String[] lines = read(exchange.getRequestBody()).split("\n");
        String[] header = lines[0].split("\\|", -1);
        String problem = null;
        if (header.length != HEADER_FIELDS) {
            problem = "Header has " + header.length + " fields, not " + HEADER_FIELDS;
        } else if (!header[EXPORT_TYPE].matches("[012]")) {
            problem = "Unknown export type " + header[EXPORT_TYPE];
        } else if (header[RECIPIENT].trim().isEmpty()) {
            problem = "No recipient";
        }
        if (problem != null) {
            answer(exchange, 400, problem);
            return;
        }

        StringBuilder mail = new StringBuilder();
        mail.append("To: ").append(header[RECIPIENT]).append('\n');
        mail.append("Subject: ").append(header[SUBJECT]).append('\n');
        if (Boolean.parseBoolean(header[CSV])) {
            String separator = header[SEPARATOR].replace("(", "").replace(")", "");
            mail.append("\nCsv\n");
            for (int i = 1; i < lines.length; i++) {
                mail.append(csvLine(lines[i].split("\\|", -1), separator)).append('\n');
            }
        }
        if (Boolean.parseBoolean(header[EXCEL])) {
            mail.append("\nExcel\n");
            for (int i = 1; i < lines.length; i++) {
                mail.append(String.join("\t", lines[i].split("\\|", -1))).append('\n');
            }
        }
        outbox.mkdirs();
        File file = new File(outbox, header[RECIPIENT].replaceAll("[^A-Za-z0-9@._-]", "_") + ".txt");
        Files.write(file.toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
        answer(exchange, 200, "OK");
    }

    /** Quotes a field that holds the separator, a quote or a line break. */
    static String csvLine(String[] fields, String separator) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.contains(separator) || field.contains("\"") || field.contains("\r")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.append(i == 0 ? "" : separator).append(field);
        }
        return line.toString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] reply = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
