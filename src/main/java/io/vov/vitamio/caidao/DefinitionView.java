/*
 * Offers up to three video definitions as text rows and reports the one the user picks. setData
 * shows a row and makes it clickable only when its string is non-empty, and records which
 * definition is current. onClick sends the tapped definition to the listener unless it is already
 * current, then makes it current. show, hide and showOrHideDependence set this view's own
 * visibility.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlanex.android.player.R;

public class DefinitionView extends LinearLayout implements View.OnClickListener{
    /** 超清 */
    public static final int DEF_ULTRA = 1;
    /** 高清 */
    public static final int DEF_HIGH = 2;
    /** 标清 */
    public static final int DEF_STANDARD = 3;

    /**
     * 60 dp in pixels, rounded to nearest: density 2.0 gives 120.5, truncated to 120; 1.5 gives
     * 90. Field initializers run after the LinearLayout constructor, so getContext is already set
     * here.
     */
    private final int MARGIN_BOTTOM = (int) (60 * getContext().getResources().getDisplayMetrics().density + 0.5f);


    private TextView mDefUltra;
    private TextView mDefHigh;
    private TextView mDefStandard;
    private OnDefinitionClickListener mListener;

    public DefinitionView(Context context) {
        super(context);
        initViews(context);
    }

    public DefinitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DefinitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.definition_layout, DefinitionView.this, true);
        mDefUltra = (TextView) findViewById(R.id.tv_definition_ultra_clear);
        mDefHigh = (TextView) findViewById(R.id.tv_definition_high);
        mDefStandard = (TextView) findViewById(R.id.tv_definition_standard);
    }


    public void setOnDefinitionClickListener(OnDefinitionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Each row follows its string: null or empty hides the row and detaches the click, so a hidden
     * row cannot fire. checkedDef is stored as given, without checking it against the constants.
     */
    public void setData(String ultra, String high, String standard,int checkedDef) {
        if (TextUtils.isEmpty(ultra)) {
            mDefUltra.setVisibility(View.GONE);
            mDefUltra.setOnClickListener(null);
        } else {
            mDefUltra.setVisibility(View.VISIBLE);
            mDefUltra.setOnClickListener(this);
        }

        if (TextUtils.isEmpty(high)) {
            mDefHigh.setVisibility(View.GONE);
            mDefHigh.setOnClickListener(null);
        } else {
            mDefHigh.setVisibility(View.VISIBLE);
            mDefHigh.setOnClickListener(this);
        }

        if (TextUtils.isEmpty(standard)) {
            mDefStandard.setVisibility(View.GONE);
            mDefStandard.setOnClickListener(null);
        } else {
            mDefStandard.setVisibility(View.VISIBLE);
            mDefStandard.setOnClickListener(this);
        }
        this.mCurrentDefinitionType = checkedDef;
    }

    private int mCurrentDefinitionType;

    /**
     * Toggles by this view's own visibility; INVISIBLE counts as hidden, so it leads to show.
     */
    public void showOrHideDependence(View definition) {
        boolean isShow = DefinitionView.this.getVisibility() == View.VISIBLE;
        if (isShow) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        DefinitionView.this.setVisibility(View.VISIBLE);
    }

    public void hide(){
        DefinitionView.this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // With no listener, taps are ignored and the current definition does not change.
        if (mListener == null) {
            return;
        }
        if (viewId == R.id.tv_definition_ultra_clear) {
            // Tapping the current definition does nothing: with the current value 2, a tap on the
            // high row returns. The listener is called before the current value changes, so if it
            // throws, the old value stays.
            if(mCurrentDefinitionType == DEF_ULTRA) {
                return;
            }
            mListener.onDefClick(DEF_ULTRA);
            mCurrentDefinitionType = DEF_ULTRA;
        } else if (viewId == R.id.tv_definition_high) {
            if(mCurrentDefinitionType == DEF_HIGH) {
                return;
            }
            mListener.onDefClick(DEF_HIGH);
            mCurrentDefinitionType = DEF_HIGH;
        } else if (viewId == R.id.tv_definition_standard) {
            if(mCurrentDefinitionType == DEF_STANDARD) {
                return;
            }
            mListener.onDefClick(DEF_STANDARD);
            mCurrentDefinitionType = DEF_STANDARD;
        }
    }

    public interface OnDefinitionClickListener {
        void onDefClick(int definitionType);
    }
}
