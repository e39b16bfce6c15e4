/*
 * Log lines collect in a StringBuffer. When it holds more than 10240 characters, the next write
 * first moves its contents into the active pool and starts an upload. lockFile moves an entry from
 * active to suspended, where readFile can see it. After that, deleteFile drops the entry and
 * resumeFile returns it to active.
 */
package com.fenreria.sdk;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Buffers log lines and groups them into keyed entries for upload
class LogBuffer implements StatsManager.LogStore {
    private StringBuffer buffer = new StringBuffer();
    private Hashtable activeEntries = new Hashtable();
    private Hashtable suspendedEntries = new Hashtable();
    /**
     * Returns a snapshot of the keys, so later changes to the pool do not affect the returned
     * list.
     */
    public List getActiveKeys() {
        List list = new ArrayList();
        Enumeration enumeration = activeEntries.keys();
        while (enumeration.hasMoreElements()) {
            list.add(enumeration.nextElement());
        }
        return list;
    }

    public synchronized boolean writeEntry(int seq, String data) {
        // The size is checked before appending, so the buffer can go past the limit by one line.
        // The line that triggers a flush starts the next buffer.
        if (buffer.length() > 10240L) {
            flushBuffer();
            StatsManager.startUpload();
        }
        appendLine(data);
        return true;
    }

    public boolean flushBuffer() {
        if (buffer.length() > 0) {
            String data = buffer.toString();
            buffer.delete(0, buffer.length());
            // The key is the current milliseconds, a colon and the character count. Two flushes in
            // the same millisecond with equal lengths share a key, and the later one replaces the
            // earlier.
            String key = System.currentTimeMillis() + ":" + data.length();
            activeEntries.put(key, data);
            return true;
        }
        return false;
    }

    // Moves a suspended entry back to the active pool
    @Override
    public boolean resumeFile(String key) {
        String data = (String) suspendedEntries.remove(key);
        if (data != null) {
            activeEntries.put(key, data);
            return true;
        }
        return false;
    }

    // Moves an active entry to the suspended pool
    @Override
    public boolean lockFile(String key) {
        String data = (String) activeEntries.remove(key);
        if (data != null) {
            suspendedEntries.put(key, data);
            return true;
        }
        return false;
    }

    // Removes the entry that lockFile moved to the suspended pool
    @Override
    public boolean deleteFile(String key) {
        return suspendedEntries.remove(key) != null;
    }

    @Override
    public String readFile(String key) {
        // Only suspended entries can be read; an active key returns null.
        return (String) suspendedEntries.get(key);
    }
    private void appendLine(String data) {
        if (buffer.length() > 0) {
            buffer.append("\n");
        }
        buffer.append(data);
    }
}
