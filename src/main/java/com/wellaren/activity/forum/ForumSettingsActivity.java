package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger app, which these sources don't hold. */
public final class ForumSettingsActivity extends AppCompatActivity {
}
