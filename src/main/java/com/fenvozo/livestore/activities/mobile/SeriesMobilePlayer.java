package com.fenvozo.livestore.activities.mobile;

import androidx.appcompat.app.AppCompatActivity;

// Player screen of the larger app; DownloadHelper reads the video it plays.
public class SeriesMobilePlayer extends AppCompatActivity {
    /**
     * Public fields, so other classes can read the playing stream's address and name.
     */
    public String contentUrl;
    public String name;
}
