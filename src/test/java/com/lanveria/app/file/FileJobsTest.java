/*
 * Runs the file jobs that Lua starts (download, dump upload, unzip and sound preload) against a
 * local HttpServer and a temporary folder. Each test waits for the job's event and checks both the
 * JSON Lua receives and what reached the disk or the server. The last test covers failures, each
 * of which must still report CallResult 1.
 */
package com.lanveria.app.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.engineddz.LuaHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileJobsTest extends LuaHarness {
	/**
	 * Fixed bytes served by /head.png and compared byte for byte with every saved file.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's thread and read on the test thread after the job's event, hence
	 * volatile.
	 */
	private volatile String uploaded;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/head.png", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The length is sent before the body, so the client receives exactly these 7
				// bytes.
				ex.sendResponseHeaders(200, PNG.length);
				ex.getResponseBody().write(PNG);
				ex.close();
			}
		});
		server.createContext("/upload", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileDownload.copy(ex.getRequestBody(), body);
				uploaded = body.toString("UTF-8");
				// A length of -1 means the response has no body.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Each call makes a new folder. The trailing slash lets tests append names directly.
	 */
	private String dir() throws IOException {
		return tmp.newFolder().getPath() + "/";
	}

	/**
	 * Starts the job and waits up to 5 seconds for its event, returning the JSON that Lua gets.
	 */
	private String run(String method, String event) throws Exception {
		call(method);
		waitFor(event, 5000);
		return result(event);
	}

	@Test
	public void downloadFileSavesTheUrlAsPathPlusName() throws Exception {
		String dir = dir();
		// The path ends in a new/ folder that does not exist yet, so the download must create it.
		// File in the reply is Path plus Name.
		param("downloadFile", "{\"Url\":\"" + base + "/head.png\",\"Path\":\"" + dir + "new/\",\"Name\":\"a.png\"}");
		String res = run("downloadFile", "downloadFile");
		assertEquals(0, callResult("downloadFile"));
		assertEquals(dir + "new/a.png", new JSONObject(res).getString("File"));
		assertArrayEquals(PNG, Files.readAllBytes(new File(dir + "new/a.png").toPath()));
	}

	@Test
	public void downloadImageTellsLuaTheSavedName() throws Exception {
		String dir = dir();
		set("DownloadImage", "Url", base + "/head.png");
		set("DownloadImage", "Path", dir);
		set("DownloadImage", "Name", "p7.png");
		// DownloadImage takes its inputs as separate keys set one by one rather than as a JSON
		// string. Lua gets back only the name, under SaveImageName.
		String res = run("DownloadImage", "DownloadImage");
		assertEquals("p7.png", new JSONObject(res).getString("SaveImageName"));
		assertArrayEquals(PNG, Files.readAllBytes(new File(dir + "p7.png").toPath()));
	}

	@Test
	public void downloadHeadImageTellsLuaTheSavedName() throws Exception {
		String dir = dir();
		param("DownloadHeadImage", "{\"Url\":\"" + base + "/head.png\",\"Path\":\"" + dir + "\",\"Name\":\"me.png\"}");
		String res = run("DownloadHeadImage", "DownloadHeadImage");
		// Head images report the name under SaveHeadImageName instead.
		assertEquals("me.png", new JSONObject(res).getString("SaveHeadImageName"));
		assertArrayEquals(PNG, Files.readAllBytes(new File(dir + "me.png").toPath()));
	}

	@Test
	public void uploadDumpFilePostsEveryFile() throws Exception {
		File a = tmp.newFile("1.dmp");
		File b = tmp.newFile("2.dmp");
		Files.write(a.toPath(), "dump-one".getBytes("UTF-8"));
		Files.write(b.toPath(), "dump-two".getBytes("UTF-8"));
		// Both dump files go in one request, and the body must hold each file's name and content.
		param("uploadDumpFile", "{\"Url\":\"" + base + "/upload\",\"Files\":[\"" + a + "\",\"" + b + "\"]}");
		run("uploadDumpFile", "uploadDumpFile");
		assertEquals(0, callResult("uploadDumpFile"));
		// The message argument prints the whole body if the check fails.
		assertTrue(uploaded, uploaded.contains("filename=\"1.dmp\"") && uploaded.contains("dump-one"));
		assertTrue(uploaded, uploaded.contains("filename=\"2.dmp\"") && uploaded.contains("dump-two"));
	}

	@Test
	public void unZipFileForLuaUnpacksIntoTheFolder() throws Exception {
		String dir = dir();
		// The zip holds only res/a.txt, with no entry for res itself, so the unzip must create
		// that folder.
		File zip = zip("res/a.txt");
		param("unZipFileForLua", "{\"File\":\"" + zip + "\",\"Path\":\"" + dir + "\"}");
		run("unZipFileForLua", "unZipFileForLua");
		assertEquals(0, callResult("unZipFileForLua"));
		assertEquals("x", new String(Files.readAllBytes(new File(dir + "res/a.txt").toPath()), "UTF-8"));
	}

	@Test
	public void preloadSoundLoadsTheListedFiles() throws Exception {
		File s = tmp.newFile("deal.ogg");
		param("preloadSound", "{\"Files\":[\"" + s + "\"]}");
		String res = run("preloadSound", "preloadSound");
		assertEquals(0, callResult("preloadSound"));
		// The reply echoes the Files list as it was sent.
		assertEquals(s.getPath(), new JSONObject(res).getJSONArray("Files").getString(0));
	}

	@Test
	public void failuresReachLuaAsCallResultOne() throws Exception {
		// 404: nothing is left on disk
		String dir = dir();
		param("downloadFile", "{\"Url\":\"" + base + "/none.png\",\"Path\":\"" + dir + "\",\"Name\":\"b.png\"}");
		run("downloadFile", "downloadFile");
		assertEquals(1, callResult("downloadFile"));
		assertFalse(new File(dir + "b.png").exists());

		// connection refused
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		File dump = tmp.newFile("3.dmp");
		param("uploadDumpFile", "{\"Url\":\"http://127.0.0.1:" + port + "/upload\",\"Files\":[\"" + dump + "\"]}");
		run("uploadDumpFile", "uploadDumpFile");
		assertEquals(1, callResult("uploadDumpFile"));

		// a zip entry that climbs out of its folder is not written
		File root = tmp.newFolder("root");
		// Inside root/in, the entry ../evil.txt resolves to root/evil.txt, outside the target, so
		// the unzip stops before writing it.
		param("unZipFileForLua", "{\"File\":\"" + zip("../evil.txt") + "\",\"Path\":\"" + root + "/in\"}");
		run("unZipFileForLua", "unZipFileForLua");
		assertEquals(1, callResult("unZipFileForLua"));
		assertFalse(new File(root, "evil.txt").exists());

		// bad JSON
		param("preloadSound", "not json");
		run("preloadSound", "preloadSound");
		assertEquals(1, callResult("preloadSound"));
	}

	/**
	 * Builds a zip in a fresh folder with one entry holding the single byte x. The name is used as
	 * given, so it can contain "..".
	 */
	private File zip(String entry) throws IOException {
		File zip = new File(tmp.newFolder(), "z.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry(entry));
		out.write('x');
		out.close();
		return zip;
	}
}
