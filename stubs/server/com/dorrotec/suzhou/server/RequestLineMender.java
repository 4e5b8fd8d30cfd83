// Part of the web-service stand-in (MuseumServer): the app builds its query strings by plain
// concatenation, so requests arrive with raw spaces, quotes, braces and UTF-8 bytes in the request
// line, which com.sun.net.httpserver refuses. This front door percent-encodes those bytes, as the
// real service's host accepted them, and relays each connection to the HttpServer.
package com.dorrotec.suzhou.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

final class RequestLineMender {
    private static final String SAFE = "-._~!$&'()*+,;=:@/?";

    private RequestLineMender() { }

    static void serve(ServerSocket front, int backPort, ExecutorService pool) {
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    pool.execute(() -> relay(c, backPort, pool));
                } catch (IOException | RuntimeException e) {
                    return;
                }
            }
        });
    }

    private static void relay(Socket c, int backPort, ExecutorService pool) {
        try (c; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), backPort)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, crlf = 0; crlf < 4 && (b = in.read()) != -1; ) {
                head.write(b);
                crlf = b == (crlf % 2 == 0 ? '\r' : '\n') ? crlf + 1 : b == '\r' ? 1 : 0;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String line = lines[0];
            int a = line.indexOf(' '), z = line.lastIndexOf(' ');
            if (a < 0 || z <= a) return;
            StringBuilder out = new StringBuilder(line.substring(0, a + 1)).append(mend(line.substring(a + 1, z))).append(line.substring(z)).append("\r\n");
            for (int i = 1; i < lines.length; i++)
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
            out.append("Connection: close\r\n\r\n");
            OutputStream up = s.getOutputStream();
            up.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            pool.execute(() -> { try { in.transferTo(up); } catch (IOException ignored) { } });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** Each char stands for one byte (ISO-8859-1); unsafe ones become %XX, valid escapes stay. */
    static String mend(String target) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char ch = target.charAt(i);
            boolean escape = ch == '%' && isHex(target, i + 1) && isHex(target, i + 2);
            if ((ch < 128 && Character.isLetterOrDigit(ch)) || SAFE.indexOf(ch) >= 0 || escape) sb.append(ch);
            else sb.append(String.format("%%%02X", (int) ch & 0xff));
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }
}
