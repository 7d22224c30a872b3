/*
 * Checks that FileCopyTask copies a named asset into the cache directory only when no file is
 * there yet. Its callback must report true when the file is in place and false when the asset is
 * missing.
 */
package com.obvidor.Task;

import static com.fenvozo.livestore.TestSupport.context;
import static com.fenvozo.livestore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTaskTest {
    private final List<Boolean> results = new ArrayList<>();

    /**
     * The task finishes asynchronously, so this waits until its callback has added one more
     * result.
     */
    private void copy(String name) throws Exception {
        int before = results.size();
        new FileCopyTask(context(), name, results::add).execute();
        waitFor(() -> results.size() > before);
    }

    @Test
    public void copiesAssetOnceAndReportsMissingOnes() throws Exception {
        File copied = new File(context().getCacheDir(), "logos.txt");
        copy("logos.txt");
        assertEquals("channel logos\n", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
        // Overwriting the copy shows that the second run keeps an existing file.
        Files.write(copied.toPath(), "kept".getBytes("UTF-8"));
        copy("logos.txt");
        assertEquals("kept", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
        copy("missing.txt");
        assertEquals(java.util.Arrays.asList(true, true, false), results);
    }
}
