/*
 * Loads a string resource, parses it as HTML with the given mode and sets it with the buffer type.
 */
package app.util;

import android.content.res.Resources;
import android.text.Html;
import android.widget.TextView;

public abstract class HtmlStrings {
    public static void setHtmlText(Resources resources, int source_string, int mode, TextView textView, TextView.BufferType bufferType) {
        textView.setText(Html.fromHtml(resources.getString(source_string), mode), bufferType);
    }
}
