/*
 * Buffers log lines in a text file under storePath and turns full buffers into numbered upload
 * files. insertLog appends to storeFilePath; once that file exceeds 10240 bytes, each file in the
 * directory ending in "store.txt" is renamed into the next free upload_N.txt slot and
 * StatsManager.startUpload is called. An upload file is claimed with lockFile, which renames it to
 * a ".tmp" name; readFile and deleteFile act only on that ".tmp" name, so lockFile must come
 * first, and resumeFile hands a claimed file back. Each method returns false, null or an empty
 * list when storePath is null.
 */
package com.fenreria.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class DiskLogStore implements StatsManager.LogStore {
    /**
     * Directory holding the store file and all upload files; when null, every operation does
     * nothing.
     */
    private String storePath;
    /**
     * Current append target; only insertLog uses it.
     */
    private String storeFilePath;

    /**
     * Matches by suffix, so it returns this instance's store file and also the store files written
     * under other service names in the same directory.
     */
    private List listStoreFiles() {
        if (storePath == null) {
            return new ArrayList();
        }
        File logDir = new File(storePath);
        List logFile = new ArrayList();
        if (logDir.exists()) {
            for (File f : logDir.listFiles()) {
                if (f.getName().endsWith("store.txt")) {
                    logFile.add(f);
                }
            }
        }
        return logFile;
    }
    /**
     * Moves the file into the next upload slot by renaming it within storePath; false if the file
     * is gone or the rename fails.
     */
    private boolean archiveFile(File logFile) {
        if (storePath == null) {
            return false;
        }
        if (!logFile.exists()) {
            return false;
        }

        File uploadFile = nextUploadFile(storePath);
        return logFile.renameTo(uploadFile);
    }

    /**
     * Writes a newline before line unless the file is empty, so lines are separated with no
     * trailing newline. The platform default charset is used.
     */
    private static boolean appendLine(File file, String line) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            // Append mode does not truncate, so length() still reports the content already in the
            // file.
            if (file.length() != 0) {
                writer.write("\n");
            }
            writer.write(line);
            writer.flush();
            writer.close();
            return true;
        } catch (IOException e) {
            Log.e("Stats DiskLog", e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("Stats DiskLog", e.getMessage());
                }
            }
        }
        return false;
    }

    public boolean insertLog(int statsLogBatchSize, String bodyString) {
        if (storePath == null) {
            Log.e("Stats DiskLog", "insertLog error: mStorePath is null");
            return false;
        }
        File f = new File(this.storeFilePath);
        // Size is checked before appending, so a file is archived on the next insert after it
        // passes 10240 bytes; at 10300 bytes it becomes an upload file and this line starts a new
        // store file.
        if (f.exists() && f.length() > 10240L) {
            rotateStoreFiles();
            StatsManager.startUpload();
        }
        // After a successful rotation f no longer exists, so it is recreated empty here.
        if (!f.exists() || f.isDirectory()) {
            try {
                boolean created = f.createNewFile();
                if (!created) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return appendLine(f, bodyString);
    }

    @Override
    public boolean resumeFile(String fileName) {
        if (this.storePath == null) {
            return false;
        }
        String path = this.storePath + File.separator + fileName;
        File f1 = new File(path);
        File f2 = new File(path + ".tmp");
        if (f2.renameTo(f1)) {
            return true;
        }
        File uploadFile = nextUploadFile(this.storePath);
        return f2.renameTo(uploadFile);
    }

    @Override
    public boolean lockFile(String fileName) {
        if (this.storePath == null) {
            return false;
        }
        String path = this.storePath + File.separator + fileName;
        File f1 = new File(path);
        File f2 = new File(path + ".tmp");
        return f1.renameTo(f2);
    }

    @Override
    public String readFile(String fileName) {
        if (this.storePath == null) {
            return null;
        }
        String path = this.storePath + File.separator + fileName;
        File f = new File(path + ".tmp");
        try {
            return FileIo.readString(f, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean deleteFile(String fileName) {
        if (this.storePath == null) {
            return false;
        }
        String path = this.storePath + File.separator + fileName;
        File f = new File(path + ".tmp");
        return f.delete();
    }

    /**
     * Both names end in "store.txt", which rotateStoreFiles relies on; with a null storePath the
     * path starts with "null", but insertLog checks storePath first.
     */
    public DiskLogStore(boolean clearlog, String mainServiceName, String storePath) {
        this.storePath = storePath;
        String filename;
        if (clearlog) {
            filename = this.storePath + File.separator + "store.txt";
        } else {
            filename = this.storePath + File.separator + mainServiceName + "_" + "store.txt";
        }
        this.storeFilePath = filename;
    }

    /**
     * Returns the lowest upload_i.txt for i in 0..19 that is absent; with upload_0 to upload_2
     * present it returns upload_3.txt. Only the .txt name is checked, so a slot locked as .tmp
     * counts as free.
     */
    private static File nextUploadFile(String dirPath) {
        int maxUploadFiles = 20;
        String pattern = "upload";

        File targetFile = null;
        for (int i = 0; i < maxUploadFiles; i++) {
            String name = String.format("%s_%d.txt", pattern, i);
            File file = new File(dirPath + File.separator + name);
            if (!file.exists()) {
                targetFile = file;
                break;
            }
        }
        if (targetFile == null) {
            // All slots taken: drop the oldest and shift the rest down by one
            String name = String.format("%s_%d.txt", pattern, 0);
            File file = new File(dirPath + File.separator + name);
            file.delete();
            for (int i = 1; i < maxUploadFiles; i++) {
                String fromName = String.format("%s_%d.txt", pattern, i);
                File fromFile = new File(dirPath + File.separator + fromName);
                String toName = String.format("%s_%d.txt", pattern, i - 1);
                File toFile = new File(dirPath + File.separator + toName);
                if (fromFile.exists() && !fromFile.renameTo(toFile)) {
                    Log.e("Stats DiskLog", "rename: " + fromName + " failed.");
                }
            }
            // With all 20 present, upload_0 is deleted, upload_1..upload_19 become
            // upload_0..upload_18, and upload_19.txt is returned.
            targetFile = new File(dirPath + File.separator + String.format("%s_%d.txt", pattern, maxUploadFiles - 1));
        }
        return targetFile;
    }

    /**
     * Returns bare names, the form lockFile and the other methods take, skipping locked ".tmp"
     * files; order follows File.listFiles and is not sorted.
     */
    public List listUploadFiles() {
        if (storePath == null) {
            return new ArrayList();
        }
        File uploadDir = new File(storePath);
        List uploadFiles = new ArrayList();
        if (uploadDir.exists()) {
            File[] filenames = uploadDir.listFiles();
            if (filenames != null) {
                for (File f : filenames) {
                    if (f.getName().startsWith("upload") && !f.getName().endsWith(".tmp")) {
                        uploadFiles.add(f.getName());
                    }
                }
            }
        }
        return uploadFiles;
    }

    /**
     * True if at least one store file moved; an exception stops the loop and is printed, and files
     * already moved stay moved.
     */
    public boolean rotateStoreFiles() {
        if (storePath == null) {
            return false;
        }
        boolean changed = false;
        try {
            List logFiles = listStoreFiles();
            for (Object file : logFiles) {
                boolean moved = archiveFile((File) file);
                if (moved) {
                    changed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }
}
