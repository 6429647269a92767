/*
 * Checks that Renderer.load_texture reads bitmaps from the assets, and that Tools finds and
 * removes a folder under the game folder together with everything inside it.
 */
package com.lornevo.engine;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ToolsTest extends EngineTestCase {

	@Test
	public void texturesLoadFromTheAssets() {
		Bitmap bitmap = Renderer.load_texture("texture.png");
		assertEquals(8, bitmap.getWidth());
		assertEquals(4, bitmap.getHeight());
		// A missing asset gives null rather than throwing.
		assertNull(Renderer.load_texture("missing.png"));
	}

	@Test
	public void aFolderIsDeletedWithItsFilesAndSubfolders() throws Exception {
		File folder = new File(Tools.GetSdCardGameFolder(), "saves");
		assertTrue(new File(folder, "slot1/deep").mkdirs());
		assertTrue(new File(folder, "slot1/deep/a.dat").createNewFile());
		assertTrue(new File(folder, "b.dat").createNewFile());
		assertTrue(Tools.SdCardFolderExist(folder.getPath()));
		// SdCardFolderExist is false for a plain file, not only for a missing path.
		assertFalse(Tools.SdCardFolderExist(new File(folder, "b.dat").getPath()));
		assertTrue(Tools.deleteSdCardFolder(folder.getPath()));
		assertFalse(folder.exists());
		assertFalse(Tools.SdCardFolderExist(folder.getPath()));
		// A second delete finds nothing there and returns false.
		assertFalse(Tools.deleteSdCardFolder(folder.getPath()));
	}
}
