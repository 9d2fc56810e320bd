/*
 * Plain data for one row of a settings list: a row type, icon and text resource ids, and an action
 * code compared with the ACTION_ constants.
 */
package com.zenlevio.ui.more;

class SettingItem
{
    public static final int ACTION_PERIOD = 1;
    public static final int ACTION_ARROUND_HOSPITAL = 2;
    public static final int ACTION_CLEAR_CACHE = 3;
    public static final int ACTION_CHECK_VERTION = 4;
    public static final int ACTION_ABOUT_US = 5;
    public static final int ACTION_DISCLAIMER = 6;
    
    public int type;
    public int iconId;
    public int textId;
    public int action;

    /**
     * Leaves iconId and action at 0, which matches no ACTION_ constant, so such a row has no icon
     * and no action.
     */
    public SettingItem(int type, int textId)
    {
        this(type, 0, textId, 0);
    }

    public SettingItem(int type, int iconId, int textId, int action)
    {
        this.type = type;
        this.iconId = iconId;
        this.textId = textId;
        this.action = action;
    }
}
