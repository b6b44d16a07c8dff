// Stand-in for HTextView's FadeTextView, which is not served here: a TextView whose animateText
// shows the text at once, without the fade.
package com.hanks.htextview.fade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadeTextView extends TextView {

    public FadeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        setText(text);
    }
}
