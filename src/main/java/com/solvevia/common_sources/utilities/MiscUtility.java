/*
 * Builds a SENDTO intent, adds the subject, the body and an optional attachment stream, and starts
 * it through a chooser titled with the send-mail string.
 */
package com.solvevia.common_sources.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvevia.stopwatch.R;

public class MiscUtility
{
    /**
     * Offers a mail composer for the mailto: address in to. The attachment is optional.
     */
    public static void sendEmail(Context context, String to, String subject, String body, Uri attachment)
    {
        // SENDTO matches apps on the URI scheme, so to must parse as a mailto: URI; the tests pass
        // the bare scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if(attachment != null)
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.IDS_SEND_MAIL)));
    }
}
