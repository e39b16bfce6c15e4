/*
 * Checks the file cycle of the stats log store. Inserts go to store.txt, rotation turns it into
 * numbered upload files, and locking hides a file from the upload list and lets it be read.
 * Resuming puts the file back, and a locked file can be deleted. The in-memory buffer follows the
 * same lock, read and delete cycle.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DiskLogStoreTest {
    @Test
    public void rotationAndLocking() throws Exception {
        File dir = Files.createTempDirectory("stats").toFile();
        DiskLogStore store = new DiskLogStore(true, "main", dir.getPath());
        assertTrue(store.insertLog(0, "{\"a\":1}"));
        assertTrue(store.insertLog(0, "{\"a\":2}"));
        assertTrue(store.rotateStoreFiles());
        assertFalse(new File(dir, "store.txt").exists());
        assertEquals(List.of("upload_0.txt"), store.listUploadFiles());

        assertTrue(store.lockFile("upload_0.txt"));
        assertTrue(store.listUploadFiles().isEmpty());
        // Entries are joined by newlines, with none after the last.
        assertEquals("{\"a\":1}\n{\"a\":2}", store.readFile("upload_0.txt"));
        assertTrue(store.resumeFile("upload_0.txt"));
        assertEquals(List.of("upload_0.txt"), store.listUploadFiles());
        // Once resumed the file is unlocked, and reading it gives null.
        assertNull(store.readFile("upload_0.txt"));

        store.insertLog(0, "{\"b\":1}");
        store.rotateStoreFiles();
        assertEquals(2, store.listUploadFiles().size());
        store.lockFile("upload_0.txt");
        assertTrue(store.deleteFile("upload_0.txt"));
        // The second rotation's file is upload_1, and it remains after upload_0 is deleted.
        assertEquals(List.of("upload_1.txt"), store.listUploadFiles());
    }

    @Test
    public void memoryBufferFreesAnUploadedBatch() {
        LogBuffer buffer = new LogBuffer();
        buffer.writeEntry(0, "{\"a\":1}");
        buffer.flushBuffer();
        String key = (String) buffer.getActiveKeys().get(0);
        assertTrue(buffer.lockFile(key));
        assertEquals("{\"a\":1}", buffer.readFile(key));
        assertTrue(buffer.deleteFile(key));
        // A deleted batch can't be resumed, and its key leaves the active list.
        assertFalse(buffer.resumeFile(key));
        assertTrue(buffer.getActiveKeys().isEmpty());
    }
}
