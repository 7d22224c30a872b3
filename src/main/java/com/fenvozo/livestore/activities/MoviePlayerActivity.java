package com.fenvozo.livestore.activities;

import androidx.appcompat.app.AppCompatActivity;

// Player screen of the larger app; DownloadHelper reads the video it plays.
public class MoviePlayerActivity extends AppCompatActivity {
    /**
     * Public fields, so other classes can read the playing video's address and name.
     */
    public String cont_url;
    public String movie_name;
}
