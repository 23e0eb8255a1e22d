package app.install.home;

import android.app.Activity;

import f.a.k.t;

/**
 * Base fragment whose host activity must implement
 * {@link OnPositionSelectedListener}.
 */
public class BaseDialogFragment extends f.j.a.e {
    /** Callback interface the host activity implements. */
    public interface OnPositionSelectedListener {
        void onPositionSelected(int index);
    }

    public OnPositionSelectedListener listener;

    @Override
    public void a(Activity activity) {
        G = true;
        try {
            listener = (OnPositionSelectedListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString().toString() + "must implement OnArticleSelectedListener");
        }
        t.a(activity.getApplication(), activity);
    }

    @Override
    public void u() {
        G = true;
        initViews();
    }

    public void initViews() {
        throw new NullPointerException();
    }
}
