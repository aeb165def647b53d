/*
 * Starts external activities from a Context. openUrl sends a VIEW intent for a URI, and sendEmail
 * builds a SEND intent with each non-empty address, subject and body, falling back from the e-mail
 * MIME type to plain text when no activity accepts it.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class IntentHelper
{
    private static final String TAG = SaltoLog.tag(IntentHelper.class);

    public static void openUrl(Context context, String url)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// With no matching activity, startActivity throws ActivityNotFoundException to the caller.
		context.startActivity(intent);
    }
    
    public static void sendEmail(Context context, int emailStringId, int subjectStringId, int bodyStringId)
    {
        // Each resource id must be valid, since getString throws for an unknown one before any
        // intent is built.
        sendEmail(context, context.getString(emailStringId), context.getString(subjectStringId),
                  context.getString(bodyStringId));
    }
    
    /**
     * This method opens an e-mail app with the given data.
     * @param context
     * @param email
     * @param subject
     * @param body
     */
    public static void sendEmail(Context context, String email, String subject, String body)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        // Only add extras when data is available.
        if (!TextUtils.isEmpty(email))
        {
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        if (!TextUtils.isEmpty(subject))
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body))
        {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }

        PackageManager pm = context.getPackageManager();

        try
        {
            List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Fall back to plain text when no activity handles e-mail messages.
            if (matches.size() == 0)
            {
                intent.setType("text/plain");
            }
        }
        catch (Exception e)
        {
            // On a lookup failure the intent keeps message/rfc822 and is still started.
            SaltoLog.warn(TAG, "Exception encountered while looking for email intent receiver.", e);
        }

        context.startActivity(intent);
    }
    
}
