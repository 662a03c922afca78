/*
 * Profile screen with no code of its own; the Profile row starts it.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public final class ForumProfileActivity extends Activity {
}
