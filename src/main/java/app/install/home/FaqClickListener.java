/*
 * Handles taps on the FAQ views of HomeFragment by opening the web page through UiState.actions
 * with the fragment's activity.
 */
package app.install.home;

import android.view.View;

import app.download.UiState;

/**
 * Opens the FAQ page; index tells which of the two FAQ views was tapped.
 */
public final class FaqClickListener implements View.OnClickListener {
    public final int index;
    public final HomeFragment fragment;

    public FaqClickListener(int index, HomeFragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, and this call passes it on as it is.
        UiState.actions.openWeb(fragment.getActivity());
    }
}
