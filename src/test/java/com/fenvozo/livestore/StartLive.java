package com.fenvozo.livestore;

import static com.fenvozo.livestore.TestSupport.playlist;
import static com.fenvozo.livestore.TestSupport.server;
import static com.fenvozo.livestore.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.activities.LiveActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start (not one of the tests): serves the sample playlist from the stand-in server, opens the
 * live screen on Robolectric, the Android host here, and prints what it shows. Run it with
 * mvn -q test -Dtest=StartLive [-Dstandin.port=8765].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLive {

    @Test
    public void start() throws Exception {
        StandInServer server = server();
        playlist(server);
        System.out.println("Stand-in server for the provider and the panel: " + server.url());
        // setupActivity runs create, start and resume; network answers come later on the looper,
        // hence the wait below.
        LiveActivity activity = Robolectric.setupActivity(LiveActivity.class);
        // The EPG rows appear only after the programme fetch has answered and the looper has
        // delivered the result.
        waitFor(() -> activity.recycler_epg.getChildCount() > 0);

        System.out.println("Categories:");
        rows(activity.recycler_category, activity.category_pos);
        System.out.println("Channels of " + activity.categoryModels.get(activity.category_pos).getName() + ":");
        rows(activity.recycler_channel, activity.channel_pos);
        System.out.println("Playing: " + activity.player.getCurrentMediaItem().localConfiguration.uri);
        System.out.println("Now: " + activity.txt_current_time.getText() + " " + activity.txt_current_program.getText()
                + " (" + activity.seekBar.getProgress() + "%)");
        System.out.println("EPG:");
        for (int i = 0; i < activity.recycler_epg.getChildCount(); i++) {
            System.out.println("   " + ((TextView) activity.recycler_epg.getChildAt(i)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view is sized by the qualifiers: 960x540 dp at xhdpi's 2x density gives about
        // 1920x1080 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Written under target in the working directory.
        File png = new File("target/live-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        server.stop();
    }

    // The texts of the rows on screen, the current one marked.
    private static void rows(RecyclerView list, int current) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // The adapter position, not the child index, is compared with the saved position,
            // since the first child on screen may be a later row.
            StringBuilder line = new StringBuilder(list.getChildAdapterPosition(row) == current ? " > " : "   ");
            for (int j = 0; j < row.getChildCount(); j++) {
                // Only direct TextView children count; text inside nested layouts is left out.
                if (row.getChildAt(j) instanceof TextView) {
                    line.append(((TextView) row.getChildAt(j)).getText()).append("  ");
                }
            }
            System.out.println(line);
        }
    }
}
