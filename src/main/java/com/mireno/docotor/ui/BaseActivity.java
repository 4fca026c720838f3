package com.mireno.docotor.ui;

import com.mireno.android.activity.AbsActivity;

/**
 * Base of the screens that need a logged-in user (messages, consult detail, the two ask forms and
 * my reviews). Everything they use comes from AbsActivity, including View.OnClickListener, which
 * NineImageAdapter relies on when it casts its context to BaseActivity.
 */
public abstract class BaseActivity extends AbsActivity {
}
