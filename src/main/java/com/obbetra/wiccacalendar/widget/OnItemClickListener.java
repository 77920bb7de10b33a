package com.obbetra.wiccacalendar.widget;

/**
 * Told by MosaicLayout which tile was tapped.
 */
public interface OnItemClickListener {

    /**
     * position is the tapped item's position in the layout's adapter.
     */
    void onClick(int position);
}
