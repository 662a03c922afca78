/*
 * Messages screen with no code of its own; the Messages row starts it.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public final class ForumMessageActivity extends Activity {
}
