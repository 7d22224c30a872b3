package com.fenvozo.livestore.activities;

import androidx.appcompat.app.AppCompatActivity;

// Screen of the larger app that the live screen opens; its content is not part of this code.
public class CatchUpActivity extends AppCompatActivity {
}
