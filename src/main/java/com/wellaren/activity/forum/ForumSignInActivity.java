package com.wellaren.activity.forum;

import android.app.Activity;

public final class ForumSignInActivity extends Activity {
}
