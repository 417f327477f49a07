/*
 * Bundles a Fragment with an int index and an argument Bundle, set once in the constructor and
 * read back through getters; the class has no setters.
 */
package cn.dradaria.fitapp.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentTab {
    private Fragment fragment;
    private int index;
    private Bundle arguments;

    public FragmentTab(Fragment fragment, int index, Bundle arguments) {
        this.fragment = fragment;
        this.index = index;
        this.arguments = arguments;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getIndex() {
        return index;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
