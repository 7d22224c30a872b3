package com.obvidor.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one asset into the app cache directory once; an existing file of the same name counts as
 * success and is never overwritten.
 */
public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FileCopyTask";
    private Context context;
    private String fileName;
    private FileCopyListener listener;

    public interface FileCopyListener {
        void onFileCopyComplete(boolean success);
    }

    public FileCopyTask(Context context, String fileName, FileCopyListener listener) {
        this.context = context;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Closes both streams only after a full copy; if read or write throws, neither is closed here,
     * and the caller's try closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.flush();
        out.close();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File outputFile = new File(context.getCacheDir(), fileName);

        // Only existence is checked; a failed copy deletes its partial file, so the next run copies
        // again.
        if (outputFile.exists()) {
            Log.d(TAG, "File already exists, no need to copy");
            return true;
        }

        try (InputStream inputStream = context.getAssets().open(fileName);
             OutputStream outputStream = new FileOutputStream(outputFile)) {
            copyFile(inputStream, outputStream);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error copying file: " + e.getMessage());
            outputFile.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread; a null listener just drops the result.
        if (listener != null) {
            listener.onFileCopyComplete(success);
        }
    }
}
