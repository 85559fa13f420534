// Stand-in for the online translation service that the app's com.talteza.language client
// talks to; a small working replacement on this machine, translating word by word through
// glossary.tsv. Run alone from the repo root:
//   java stubs/translator/src/translator/TranslatorService.java 8765
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public final class TranslatorService {
    static final String GLOSSARY = "stubs/translator/glossary.tsv";
    static final List<String> DIALECTS = List.of(
            "en-us", "en-gb", "en-au", "fr-fr", "fr-ca", "es-es", "es-mx", "de-de", "it-it");
    static final int MAX_TEXT = 1000, MAX_PHRASE = 4, RATE = 8000;

    private final List<String> languages;                               // column headers
    private final List<String[]> rows = new ArrayList<>();              // one meaning per row
    private final List<Map<String, Integer>> index = new ArrayList<>(); // per column: entry -> row

    /** A client error, answered with 400 and the body "Type: reason". */
    @SuppressWarnings("serial")
    static final class BadRequest extends Exception {
        BadRequest(String type, String reason) { super(type + ": " + reason); }
    }

    /** A whitespace token split into leading punctuation, the word itself, trailing punctuation. */
    record Token(String lead, String core, String trail) {
        static Token of(String s) {
            int b = 0, e = s.length();
            while (b < e && !Character.isLetterOrDigit(s.codePointAt(b))) b += Character.charCount(s.codePointAt(b));
            while (e > b && !Character.isLetterOrDigit(s.codePointBefore(e))) e -= Character.charCount(s.codePointBefore(e));
            return new Token(s.substring(0, b), s.substring(b, e), s.substring(e));
        }
    }

    TranslatorService(List<String> lines) throws IOException {
        languages = List.of(lines.get(0).replace("\uFEFF", "").split("\t"));
        for (int c = 0; c < languages.size(); c++) index.add(new HashMap<>());
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] row = line.split("\t", -1);
            if (row.length != languages.size()) throw new IOException("bad glossary line: " + line);
            for (int c = 0; c < row.length; c++) index.get(c).putIfAbsent(row[c].toLowerCase(Locale.ROOT), rows.size());
            rows.add(row);
        }
    }

    public static HttpServer start(int port) throws IOException {
        TranslatorService service = new TranslatorService(Files.readAllLines(Path.of(GLOSSARY), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port);
        System.out.println("Translator stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    // ---- translation ----

    static List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        for (String s : text.trim().split("\\s+")) if (!s.isEmpty()) tokens.add(Token.of(s));
        return tokens;
    }

    /** Longest glossary phrase of column col starting at token i, as {row, length}; null if none.
     *  A phrase may not span punctuation inside it. */
    int[] match(List<Token> tokens, int i, int col) {
        for (int n = Math.min(MAX_PHRASE, tokens.size() - i); n >= 1; n--) {
            StringJoiner key = new StringJoiner(" ");
            boolean ok = true;
            for (int k = i; k < i + n; k++) {
                Token t = tokens.get(k);
                ok &= !t.core().isEmpty() && (k == i || t.lead().isEmpty()) && (k == i + n - 1 || t.trail().isEmpty());
                key.add(t.core().toLowerCase(Locale.ROOT));
            }
            Integer row = ok ? index.get(col).get(key.toString()) : null;
            if (row != null) return new int[] {row, n};
        }
        return null;
    }

    /**
     * Unlike a real translation service, words with no glossary entry come back unchanged with
     * their punctuation. A matched phrase keeps only its first token's leading and its last
     * token's trailing punctuation.
     */
    String translate(String text, int from, int to) {
        List<Token> tokens = tokenize(text);
        StringJoiner out = new StringJoiner(" ");
        for (int i = 0; i < tokens.size(); ) {
            int[] m = match(tokens, i, from);
            Token first = tokens.get(i);
            if (m == null) { out.add(first.lead() + first.core() + first.trail()); i++; continue; }
            out.add(first.lead() + rows.get(m[0])[to] + tokens.get(i + m[1] - 1).trail());
            i += m[1];
        }
        return out.toString();
    }

    /** Column whose entries cover the most tokens; ties go to the earlier column, no match to column 0. */
    int detect(String text) {
        List<Token> tokens = tokenize(text);
        int best = 0, bestCount = 0;
        for (int col = 0; col < languages.size(); col++) {
            int count = 0;
            for (int i = 0; i < tokens.size(); ) {
                int[] m = match(tokens, i, col);
                if (m != null) count += m[1];
                i += m == null ? 1 : m[1];
            }
            if (count > bestCount) { best = col; bestCount = count; }
        }
        return best;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!ex.getRequestMethod().equals("GET")) { send(ex, 405, "text/plain; charset=utf-8", bytes("Method not allowed")); return; }
            try {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                switch (ex.getRequestURI().getPath()) {
                    case "/Translate" -> {
                        String text = text(q), from = q.getOrDefault("from", "");
                        int f = from.isEmpty() ? detect(text) : language(from);
                        ok(ex, translate(text, f, language(q.getOrDefault("to", ""))));
                    }
                    case "/Detect" -> ok(ex, languages.get(detect(text(q))));
                    case "/GetLanguagesForTranslate" -> ok(ex, String.join("\n", languages));
                    case "/GetLanguagesForSpeak" -> ok(ex, String.join("\n", DIALECTS));
                    case "/Speak" -> {
                        String text = text(q), dialect = q.getOrDefault("language", "");
                        dialect(dialect);
                        String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host"))
                                .orElse("localhost:" + ex.getLocalAddress().getPort());
                        ok(ex, "http://" + host + "/Audio?text=" + URLEncoder.encode(text, StandardCharsets.UTF_8)
                                + "&language=" + URLEncoder.encode(dialect, StandardCharsets.UTF_8));
                    }
                    case "/Audio" -> {
                        String text = text(q);
                        int d = dialect(q.getOrDefault("language", ""));
                        // Unlike the spoken audio of a real speech service, this is a plain sine
                        // tone. It lasts 60 ms per character (at least 200 ms) and sits at 220 Hz
                        // plus 40 Hz per dialect position. For example, "hello" in "fr-fr" gives
                        // 300 ms at 340 Hz.
                        send(ex, 200, "audio/wav", wav(Math.max(200, 60 * text.length()), 220 + 40 * d));
                    }
                    default -> send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
                }
            } catch (BadRequest e) {
                send(ex, 400, "text/plain; charset=utf-8", bytes(e.getMessage()));
            }
        }
    }

    static Map<String, String> query(String raw) throws BadRequest {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new BadRequest("ArgumentException", "malformed query string");
        }
        return q;
    }

    static String text(Map<String, String> q) throws BadRequest {
        String text = q.get("text");
        if (text == null) throw new BadRequest("ArgumentException", "text is required");
        if (text.length() > MAX_TEXT)
            throw new BadRequest("ArgumentOutOfRangeException", "TEXT_TOO_LARGE - the text must be at most " + MAX_TEXT + " characters");
        return text;
    }

    /** Glossary column of a language code (case-insensitive). */
    int language(String code) throws BadRequest { return find(languages, code); }

    /** Position of a speech dialect code (case-insensitive). */
    static int dialect(String code) throws BadRequest { return find(DIALECTS, code); }

    static int find(List<String> codes, String code) throws BadRequest {
        for (int i = 0; i < codes.size(); i++) if (codes.get(i).equalsIgnoreCase(code)) return i;
        throw new BadRequest("ArgumentException", "Invalid language code '" + code + "'");
    }

    /** A mono 8-bit PCM WAV file holding a sine tone of the given length and pitch. */
    static byte[] wav(int millis, int hertz) {
        int n = RATE * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put(bytes("RIFF")).putInt(36 + n).put(bytes("WAVE"));
        b.put(bytes("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1) // PCM, mono
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8); // byte rate, block align, bits
        b.put(bytes("data")).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + Math.round(60 * Math.sin(2 * Math.PI * hertz * i / RATE))));
        return b.array();
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static void ok(HttpExchange ex, String body) throws IOException { send(ex, 200, "text/plain; charset=utf-8", bytes(body)); }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
