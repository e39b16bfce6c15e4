/*
 * Saves and loads objects as JSON text in the app's private file storage, using Gson with
 * underscore field naming. readObject runs readFile and then Gson, and writeObject runs Gson and
 * then writeFile. Each step turns failure into a null result or a printed stack trace instead of
 * throwing.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class SerializeObject {
    private static final String TAG = "SerializeObject";

    public static Object readObject(Context context, String filename, Class destClass) {
        if (context == null) {
            return null;
        }
        // A missing or unreadable file gives null here, and so null from readObject.
        String json = readFile(context, filename);
        if (json == null) {
            return null;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try {
            return gson.fromJson(json, destClass);
        } catch (com.google.gson.JsonSyntaxException e) {
            // Malformed JSON gives null instead of an exception; destClass has to match the type
            // that was written.
            return null;
        }
    }

    public static String readFile(Context context, String filename) {
        try {
            StringBuilder sb = new StringBuilder();
            InputStream in = context.openFileInput(filename);
            if (in != null) {
                InputStreamReader tmp = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(tmp);
                String str;
                // readLine strips line endings and the lines are joined with nothing between them,
                // so the result has no newlines. For JSON this only matters inside string values.
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                in.close();
            }
            // An existing empty file gives an empty string, not null.
            return sb.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNot Found in ReadSettings filename = " + filename);
        } catch (IOException e) {
            Log.e(TAG, "IO Error in ReadSettings filename = " + filename);
        }
        return null;
    }


    /**
     * Writes an object to a file as JSON.
     */
    public static void writeObject(Context context, String filename, Object object) {
        if (context == null) {
            return;
        }

        // Gson writes the fields of the runtime class, and a null object becomes the text "null".
        String json = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(object);
        writeFile(context, json, filename);
    }

    public static void writeFile(Context context, String json, String filename) {
        FileOutputStream stream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name instead of appending.
            stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(stream);
            outputStreamWriter.write(json);
            outputStreamWriter.flush();
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers cannot tell whether the write
            // happened.
            e.printStackTrace();
        } finally {
            try {
                // The writer is closed first so its buffered bytes reach the stream before the
                // stream itself is closed.
                if (outputStreamWriter != null)
                    outputStreamWriter.close();
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
