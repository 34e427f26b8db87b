package app.util;

import androidx.fragment.app.Fragment;

/**
 * Finds the listener a fragment reports to.
 */
public final class FragmentListeners {

    /**
     * The parent fragment where it implements the type, else the activity where it does; else null.
     */
    public static <T> T find(Fragment fragment, Class<T> type) {
        Fragment parent = fragment.getParentFragment();
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        Object activity = fragment.getActivity();
        return type.isInstance(activity) ? type.cast(activity) : null;
    }
}
