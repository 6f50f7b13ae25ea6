/*
 * Gives the app's menu resource ids as constants in this package, for MenuInflater.inflate.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Menu resource ids of the app, as R gives them.
 */
public final class MenuIds
{
    public static final int base_web_menu = R.menu.base_web_menu;
    public static final int main_menu = R.menu.main_menu;
}
