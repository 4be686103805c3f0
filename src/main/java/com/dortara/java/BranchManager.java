/*
 * Holds the query values of the link that launched the activity and builds share links for the
 * native engine. init must run first: it reads the launching intent's data URI, fills params in
 * launchKeys order and marks the singleton ready. Until then createLink returns false. Once ready,
 * it builds a link on the domain from a string resource, passes it to native branchLinkCallback
 * with the engine's callback and data handles, and can open the system share chooser.
 */
package com.dortara.java;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lantenor.teon.R;

// Deep links: the link that launched the game, and links that the engine asks for to share
public class BranchManager {
    private static BranchManager instance;
    private static final String[] launchKeys = new String[]{"channel", "alias", "author", "tags"};
    private Activity activity;
    private boolean ready;
    private final String[] params = new String[4];

    public static BranchManager getInstance() {
        if (instance == null)
            instance = new BranchManager();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
        for (int i = 0; i < launchKeys.length; ++i) {
            // Opaque URIs such as mailto: cannot be queried, so they give null in every slot, as a
            // missing link does; an absent key also gives null for that slot alone.
            params[i] = link == null || link.isOpaque() ? null : link.getQueryParameter(launchKeys[i]);
        }
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public String[] getParams() {
        return params;
    }

    public boolean createLink(String channel, String buttonText, String alias, String author, String tags, String title, String description, long callback, long data, boolean showShare) {
        if (!ready)
            return false;
        String link = Uri.parse(activity.getString(R.string.branch_link_domain)).buildUpon()
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("alias", alias)
                .appendQueryParameter("author", author)
                .appendQueryParameter("tags", tags)
                .appendQueryParameter("title", title)
                .appendQueryParameter("description", description)
                .build().toString();
        // The engine gets the link before any chooser opens, and also when showShare is false.
        branchLinkCallback(callback, data, link);
        if (showShare) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, link);
            activity.startActivity(Intent.createChooser(share, buttonText));
        }
        return true;
    }

    public native void branchLinkCallback(long callback, long data, String link);
}
