package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

// Stand-in: this screen belongs to the rest of the program and is not part of this project.
public class ForumSearchActivity extends AppCompatActivity {
}
