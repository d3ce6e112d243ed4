package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

/** Host of the composing steps: it holds the theme manager. */
public interface SelectionListener {
    ThemeManager getThemeManager();
}
