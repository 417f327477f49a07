/*
 * Wraps single fragment transactions on a support FragmentManager. A fragment can replace a
 * container's content, optionally with a tag, arguments or a target fragment, or it can be added
 * with no container at all. Each method begins, fills and commits its own transaction. commit
 * schedules the change instead of running it at once, and only replaceFragmentWithTarget records
 * it on the back stack.
 */
package cn.dradaria.fitapp.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.fitapp.home.settings.FragmentTab;

/**
 * fragment 处理工具类
 *
 */
public class FragmentUtils {

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId ){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }

    public static void replaceFragmentWithTag(FragmentManager fragmentManager, Fragment fragment, int containerId, String tag ) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment, tag);
        fragmentTransaction.commit();
    }

    public static void replaceFragmentWithArguments(FragmentManager fragmentManager, Fragment fragment, Bundle args, int containerId){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Arguments are attached before the transaction adds the fragment, because setArguments is
        // refused once a fragment is already active.
        fragment.setArguments(args);
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }

    //替换fragment
    public static void replaceFragmentWithTarget(FragmentManager fragmentManager, Fragment fragment, FragmentTab sourceFragmentTag, int containerId){
        // The tab supplies the target fragment, its index as the request code, and the arguments,
        // so no caller Bundle is taken here.
        fragment.setTargetFragment(sourceFragmentTag.getFragment(),sourceFragmentTag.getIndex());
        fragment.setArguments(sourceFragmentTag.getArguments());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        // Back pops this transaction, which restores the container's previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // With no container id the fragment gets no view slot, and only its tag finds it later.
        fragmentTransaction.add(fragment,tag);
        fragmentTransaction.commit();
    }
}
