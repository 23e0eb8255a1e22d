/*
 * Ties a fragment to its host activity. onAttach casts the activity to the selection callback,
 * stores it in listener and then calls t.a with the application and the activity. onDestroyView
 * hands off to releaseViews after the superclass has torn down the view.
 */
package app.install.home;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import f.a.k.t;

/**
 * Base fragment whose host activity must implement
 * {@link OnPositionSelectedListener}.
 */
public class BaseDialogFragment extends Fragment {
    /** Callback interface the host activity implements. */
    public interface OnPositionSelectedListener {
        void onPositionSelected(int index);
    }

    public OnPositionSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, and the exception is
            // rethrown with the activity's own description at the front, so t.a is never reached.
            listener = (OnPositionSelectedListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
        }
        t.a(activity.getApplication(), activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    public void releaseViews() {
        throw new NullPointerException();
    }
}
