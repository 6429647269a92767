/*
 * Checks that GameFileDownloader fetches a zip over https from a local TestServer, unpacks it into
 * the game folder and reports completion or error to the engine by request id. It also checks that
 * a file already loaded is fetched again only when forced, and that a failed fetch does not count
 * as loaded.
 */
package com.lornevo.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameFileDownloaderTest extends EngineTestCase {

	/**
	 * Builds a zip containing a folder entry, level/map.txt holding the text map, and an entry
	 * whose name climbs out of the folder with ..; that last entry must not be written outside the
	 * folder.
	 */
	private static byte[] pack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("level/"));
			zip.putNextEntry(new ZipEntry("level/map.txt"));
			zip.write("map".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("../escaped.txt"));
			zip.write("out".getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	@Test
	public void aGameFileIsFetchedOverHttpsAndUnzippedIntoTheGameFolder() throws Exception {
		try (TestServer server = TestServer.https().answer("/pack.zip", 200, pack())) {
			GameFileDownloader.DownloadFile(7, server.url(), "pack.zip", false);
			awaitEngine("onDownloadComplete 7");
			File folder = new File(Tools.GetSdCardGameFolder());
			assertEquals("map", new String(Files.readAllBytes(new File(folder, "level/map.txt").toPath()), "UTF-8"));
			// After unpacking, the downloaded zip itself is gone, and the .. entry has not been
			// written beside the game folder.
			assertFalse(new File(folder, "pack.zip").exists());
			assertFalse(new File(folder.getParentFile(), "escaped.txt").exists());
		}
	}

	@Test
	public void aLoadedFileIsFetchedAgainOnlyWhenForced() throws Exception {
		try (TestServer server = TestServer.https().answer("/pack.zip", 200, pack())) {
			GameFileDownloader.DownloadFile(1, server.url(), "pack.zip", false);
			awaitEngine("onDownloadComplete 1");
			GameFileDownloader.DownloadFile(2, server.url(), "pack.zip", false);
			awaitEngine("onDownloadComplete 2");
			// The second request for the same file completes without a new server hit; only force
			// true fetches it again, which raises hits to 2.
			assertEquals(1, server.hits("/pack.zip"));
			GameFileDownloader.DownloadFile(3, server.url(), "pack.zip", true);
			awaitEngine("onDownloadComplete 3");
			assertEquals(2, server.hits("/pack.zip"));
		}
	}

	@Test
	public void aFailedFetchReachesTheEngineAsAnErrorAndIsNotMarkedLoaded() throws Exception {
		try (TestServer server = TestServer.https()) {
			GameFileDownloader.DownloadFile(4, server.url(), "missing.zip", false);
			// A path with no answer returns 404. The expected url swaps http: for https:, because
			// the request is made over https.
			awaitEngine("onDownloadError 4 HTTP 404 for " + server.url().replace("http:", "https:") + "missing.zip");
			assertFalse(engine().contains("onDownloadComplete 4"));
			server.answer("/missing.zip", 200, pack());
			GameFileDownloader.DownloadFile(5, server.url(), "missing.zip", false);
			awaitEngine("onDownloadComplete 5");
			// The failure did not mark the file as loaded, so this request reaches the server and
			// unpacks map.txt.
			assertEquals(1, server.hits("/missing.zip"));
			assertTrue(new File(Tools.GetSdCardGameFolder(), "level/map.txt").exists());
		}
	}
}
