package com.velnotro.laundryBox;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class for activities that want to use the support-based
 * action bar features.
 */
@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
