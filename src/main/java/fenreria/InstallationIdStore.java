/*
 * Keeps one random UUID per install in a file under the app's files directory. The first call
 * creates the file and later calls read it back, and the method is synchronized so two first calls
 * can't create different IDs.
 */
package fenreria;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 生成应用安装后的唯一 ID UUID。当应用重装，该 ID 仍会改变。
 */
public abstract class InstallationIdStore {
    private static final String INSTALLATION = "INSTALLATION_UUID";

    public static synchronized String getInstallationId(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        String id = null;
        try {
            if (!file.exists()) {
                id = UUID.randomUUID().toString();
                writeUuidFile(file, id);
            } else {
                id = readUuidFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String readUuidFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeUuidFile(File file, String uuid) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(uuid.getBytes());
        out.close();
    }
}
