package com.game;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One role started through Main in a JVM of its own, as a real server process runs, on
 * 127.0.0.1; it is ended by close(), or by timeout after a minute.
 */
class ChildServer implements AutoCloseable {
	private final Process process;
	/**
	 * StringBuffer, since the reader thread appends while the test thread reads.
	 */
	private final StringBuffer log = new StringBuffer();

	ChildServer(String role, File configDir) throws IOException {
		// timeout ends a child the test never closes. The child runs on this JVM's java and class
		// path.
		process = new ProcessBuilder("timeout", "60", System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName(), role, configDir.getPath())
				.redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) {
					log.append(line).append('\n');
				}
			} catch (IOException e) {
				// the process ended
			}
		});
		// Daemon, so a reader blocked on a live child does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/** A config folder for any role: its servers are the one (webId 1, id), so key 100000 + id. */
	static File config(int version, int id, int type, int innerPort, int publicPort) throws IOException {
		File dir = Files.createTempDirectory("inner").toFile();
		write(new File(dir, "server.properties"), "gameVersion=" + version + "\nserver." + id + ".webId=1\nserver." + id + ".type=" + type
				+ "\nmina_port=" + (innerPort + 1) + "\nmina_ssl_port=" + (innerPort + 2) + "\n");
		write(new File(dir, "inner-server.properties"), "connectIp=127.0.0.1\nconnectPort=" + innerPort + "\n");
		// Every role points at the public port as type 2. Roles that read no client file ignore
		// it.
		write(new File(dir, "inner-client.properties"), "public=2,127.0.0.1:" + publicPort + "\n");
		return dir;
	}

	private static void write(File file, String text) throws IOException {
		try (Writer out = new FileWriter(file)) {
			out.write(text);
		}
	}

	/** Waits up to 15 s until the log has count lines that match regex. */
	void await(String regex, int count) throws InterruptedException {
		// 300 tries of 50 ms make the 15 s.
		for (int i = 0; i < 300 && matches(regex) < count; i++) {
			Thread.sleep(50);
		}
		assertTrue("no " + regex + " in:\n" + log, matches(regex) >= count);
	}

	int matches(String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(log);
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	public void close() throws InterruptedException {
		process.destroy();
		// Waits for the child to end, so its ports are free for the next test.
		process.waitFor();
	}
}
