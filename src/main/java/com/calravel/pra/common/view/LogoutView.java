/*
 * Builds a centered vertical panel from the pra_common_view_logout layout and lets callers set its
 * texts, text color and button look. The four child views are looked up once in the constructor,
 * so the layout must contain logout_title, logout_description, logout_user_name and logout_button.
 * Colors are passed as resource ids and resolved against the view's context on each call.
 */
package com.calravel.pra.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.calravel.R;
import com.calravel.commons.android.util.Ui;

/**
 * Screen of a signed-in user: a title, a description, the user's name and a log-out button
 * ({@code R.id.logout_button}).
 */
public class LogoutView extends LinearLayout {

    private static final int BUTTON_STROKE_DP = 1;
    private static final int BUTTON_CORNER_DP = 4;
    private static final int PADDING_DP = 24;

    private final TextView mTitle;
    private final TextView mDescription;
    private final TextView mUserName;
    private final Button mButton;

    public LogoutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Same 24 dp padding on all sides, converted to pixels for the screen density.
        int padding = Ui.dp2px(context, PADDING_DP);
        setPadding(padding, padding, padding, padding);
        // Inflates the layout straight into this view as its children, so the lookups below can
        // find them.
        inflate(context, R.layout.pra_common_view_logout, this);

        mTitle = Ui.find(this, R.id.logout_title);
        mDescription = Ui.find(this, R.id.logout_description);
        mUserName = Ui.find(this, R.id.logout_user_name);
        mButton = Ui.find(this, R.id.logout_button);
    }

    public void setTitle(@StringRes int textId) {
        mTitle.setText(textId);
    }

    public void setDescription(@StringRes int textId) {
        mDescription.setText(textId);
    }

    public void setUserName(String userName) {
        mUserName.setText(userName);
    }

    public void setButtonText(@StringRes int textId) {
        mButton.setText(textId);
    }

    /**
     * Applies one color to the three texts only; the button keeps its own text color, set by
     * setButtonColors.
     */
    public void setTextColor(@ColorRes int colorId) {
        int color = ContextCompat.getColor(getContext(), colorId);
        mTitle.setTextColor(color);
        mDescription.setTextColor(color);
        mUserName.setTextColor(color);
    }

    public void setButtonColors(@ColorRes int normalId, @ColorRes int pressedId, @ColorRes int strokeId,
                                @ColorRes int textColorId) {
        int stroke = ContextCompat.getColor(getContext(), strokeId);
        // The pressed state is added first because a StateListDrawable uses the first state set
        // that matches. The empty set matches every state, so it must come last.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                buttonShape(ContextCompat.getColor(getContext(), pressedId), stroke));
        background.addState(new int[0], buttonShape(ContextCompat.getColor(getContext(), normalId), stroke));
        mButton.setBackground(background);
        mButton.setTextColor(ContextCompat.getColor(getContext(), textColorId));
    }

    public void setOnLogoutClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    /**
     * Fill color plus a 1 dp border and 4 dp rounded corners; a new drawable is built per state,
     * since the two states need different fills.
     */
    private GradientDrawable buttonShape(int fillColor, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setStroke(Ui.dp2px(getContext(), BUTTON_STROKE_DP), strokeColor);
        shape.setCornerRadius(Ui.dp2px(getContext(), BUTTON_CORNER_DP));
        return shape;
    }
}
