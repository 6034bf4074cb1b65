package cn.fenbedex.fensib;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the backend stand-in (stubs/server) once per test JVM, unless one already answers on
 * the port, and points the app at it through the fensib.backend setting.
 */
public final class StandInBackend {

    private static final int PORT = Integer.parseInt(System.getProperty("fensib.port", "8900"));
    private static final File LOG = new File("target/server-" + PORT + ".log");
    private static Process process;

    private StandInBackend() {
    }

    public static synchronized String start() throws Exception {
        String base = "http://127.0.0.1:" + PORT;
        System.setProperty("fensib.backend", base);
        if (answers()) {
            return base;
        }
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js");
        builder.environment().put("PORT", String.valueOf(PORT));
        builder.redirectErrorStream(true);
        builder.redirectOutput(LOG);
        process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            throw new IOException("backend stand-in did not start, see " + LOG);
        }
        return base;
    }

    /** The last verification code the stand-in logged for this phone (SMS is a device). */
    public static String lastCode(String phone) throws IOException {
        String log = new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile(Pattern.quote(phone) + "\\D+(\\d{4,6})").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
