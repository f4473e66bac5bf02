package com.abc.alessandro.castup;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

public class TimeInterval {

    /*************************************************************************************************
     * Formatting time interval
     *************************************************************************************************/

    static SpannableString format (Context context, int seconds, float relativeSize) {

        // Splits seconds into hours, minutes and seconds, then enlarges the digits by
        // relativeSize. For example, 3725 gives 1 hour, 2 minutes and 5 seconds. From 100 hours
        // on, no span is set.
        int hours = seconds / 3600;                                     // get hours
        int minutesAll = (seconds % 3600) / 60;                         // get minutes (all)
        int secondsInMinutes = (seconds % 3600) % 60;                   // get seconds in minutes

        // Add leading ZERO if shorter than 2
        String timeText;
        // Minutes and seconds are padded to two digits, so without hours the minutes always take
        // the first two characters.
        timeText = String.format("%02d%s %02d%s", minutesAll, context.getString(R.string.param_time_min), secondsInMinutes, context.getString(R.string.param_time_sec));
        // Hours are prepended only when nonzero, which moves every later offset; the span branches
        // below rely on this.
        if (hours > 0) timeText = String.format("%02d%s ", hours, context.getString(R.string.param_time_hr)) + timeText;

        SpannableString span = new SpannableString(timeText);               // create spannable string from text

        // Select values from string which need to be resized
        if(hours < 1) {
            span.setSpan(new RelativeSizeSpan(relativeSize), 0, 2, 0);                                     // resize number which represents <minutes>
            // The span starts at this space, so it covers the space and the two seconds digits.
            int space = timeText.indexOf(" ");                                                                 // find space
            span.setSpan(new RelativeSizeSpan(relativeSize), space, space + 3, 0);                         // resize number which represents <seconds>
        }else if (hours < 100) {
            span.setSpan(new RelativeSizeSpan(relativeSize), 0, 2, 0);                                     // resize number which represents <hours>
            int space = timeText.indexOf(" ");                                                                 // find space
            span.setSpan(new RelativeSizeSpan(relativeSize), space, space + 3, 0);                         // resize number which represents <minutes>
            int space2 = timeText.substring(space + 1, timeText.length()).indexOf(" ") + space;         // find following space
            span.setSpan(new RelativeSizeSpan(relativeSize), space2 + 2, space2 + 4, 0);                   // resize number which represents <seconds>
        }
        return span;
    }

}
