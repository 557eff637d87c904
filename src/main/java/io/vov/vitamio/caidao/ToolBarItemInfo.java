/*
 * A toolbar text item whose label follows a numeric type code. setType stores the code and sets
 * the matching label: three labels are fixed strings and the definition label comes from a string
 * resource. The three constructors only pass their arguments to the text view.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorlanex.android.player.R;

/**
 * tool bar type item 标记。
 */

public class ToolBarItemInfo extends AppCompatTextView {
    public static final int TYPE_WATCH_LECTURE = 0;
    public static final int TYPE_PLAY_LIST = 1;
    public static final int TYPE_KEY_POINTS = 2;
    public static final int TYPE_VIDEO_DEFINITION = 3;
    /**
     * Public, so it can be set directly without updating the label; setType does both.
     */
    public int type;

    public ToolBarItemInfo(Context context) { super(context); }

    public ToolBarItemInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolBarItemInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public int getType() {
        return type;
    }

    /**
     * A value outside the four constants is stored, but the text is left as it was.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case TYPE_WATCH_LECTURE:
                setText("看讲义");
                break;
            case TYPE_PLAY_LIST:
                setText("选集");
                break;
            case TYPE_KEY_POINTS:
                setText("延展");
            break;
            case TYPE_VIDEO_DEFINITION:
                setText(getResources().getString(R.string.definition_ultra_clear));
                break;
        }
    }
}
