/*
 * Decides whether a web view may load a URL itself. Hosts that match the whitelist string array
 * stay in the view; any other URL goes to the system as an ACTION_VIEW intent.
 */
package de.renvevia.acardo.app.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.renvevia.android.R;

public class WebViewUrlHandler {

    public static boolean handleUrl(Context context, String url) {

        // check if the target url is in the whitelist. if it is let the web view load it
        // if not start an intent
        if (!isInWhitelist(context, url)) {
            try {
                if (context != null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (ActivityNotFoundException ignored) {
            }
            // True even when the context is null or no app can open the URL, so the URL is then
            // dropped.
            return true;
        }
        return false;
    }

    private static boolean isInWhitelist(Context context, String targetUrl) {
        if (context != null) {
            String[] whitelist = context.getResources().getStringArray(R.array.whitelist);
            // URLs without a host, such as mailto: links, never match.
            String targetHost = Uri.parse(targetUrl).getHost();
            if(targetHost != null) {
                for (String whitelistEntry : whitelist) {
                    if (matchesHost(targetHost, whitelistEntry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean matchesHost(String host, String entry) {
        if (entry.startsWith(".")) {
            return host.endsWith(entry);
        }
        return host.equals(entry) || host.endsWith("." + entry);
    }
}
