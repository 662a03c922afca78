/*
 * Search screen with no code of its own; a submitted menu search starts it.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public final class ForumSearchActivity extends Activity {
}
