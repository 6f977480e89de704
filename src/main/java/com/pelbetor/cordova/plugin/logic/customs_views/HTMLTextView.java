package com.pelbetor.cordova.plugin.logic.customs_views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows the text it is given as HTML (bold, line breaks, links), from code and from
 * the layout's android:text alike.
 */
public class HTMLTextView extends AppCompatTextView {

    public HTMLTextView(Context context) {
        super(context);
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Styled text (already a Spanned) is kept as it is.
        if (text != null && !(text instanceof Spanned)) {
            text = Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY);
        }
        super.setText(text, type);
    }
}
