/*
 * Callback for a button press on a list item, giving the item's position and data.
 */
package com.zenlevio.ui.common;

public interface ButtonOnClickDelegate<T> {

    public void buttonOnClick(int position,T data);
}
