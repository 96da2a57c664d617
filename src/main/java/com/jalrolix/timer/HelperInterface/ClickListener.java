/*
 * Callback contract for handling taps and long presses on a list item, given its position.
 */
package com.jalrolix.timer.HelperInterface;

import android.view.View;

public interface ClickListener {
    
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
