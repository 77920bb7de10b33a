/*
 * Callback interface through which a list of FeedItem objects is handed to an implementer.
 */
package com.obbetra.wiccacalendar.utils;

import com.obbetra.wiccacalendar.data.FeedItem;

import java.util.List;

public interface ListFeedItemListener {

    void getListFeedItemListener(List<FeedItem> feedItemList);
}
