package com.obbetra.wiccacalendar.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obbetra.wiccacalendar.data.FeedItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads an RSS 2.0 feed off the main thread and hands its items, in feed order, to the
 * listener on the main thread. A failed download or parse hands an empty list.
 */
public class Rss extends AsyncTask<Void, Void, List<FeedItem>> {

    private static final String LOG_TAG = Rss.class.getSimpleName();
    /**
     * In milliseconds. The 15 s applies to the connect and to each read, separately.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final ListFeedItemListener listener;

    /**
     * The context is not needed to read the feed.
     */
    public Rss(Context context, String url, ListFeedItemListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected List<FeedItem> doInBackground(Void... params) {
        List<FeedItem> items = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // HttpURLConnection goes through the JVM's http.proxyHost/http.proxyPort when set.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // An HTTP error status makes getInputStream throw, which ends up in the catch.
            InputStream in = connection.getInputStream();
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            in.close();

            // Every item element in document order, at any depth.
            NodeList nodes = document.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element item = (Element) nodes.item(i);
                FeedItem fi = new FeedItem();
                fi.setId(i);
                fi.setTitle(testo(item, "title"));
                fi.setLink(testo(item, "link"));
                fi.setDescription(testo(item, "description"));
                fi.setPub(data(testo(item, "pubDate")));
                items.add(fi);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "feed " + url + ": " + e);
            // Any failure gives an empty list, never a partial one.
            items.clear();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<FeedItem> items) {
        // Runs on the main thread. The listener is called even when the list is empty.
        listener.getListFeedItemListener(items);
    }

    /**
     * The text of the item's first child with this name, or "" without one.
     */
    private static String testo(Element item, String nome) {
        // getElementsByTagName looks at all descendants, not only direct children. The first match
        // in document order wins.
        NodeList nodes = item.getElementsByTagName(nome);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * pubDate is an RFC 822 date with English names; an unreadable one gives null.
     */
    private static Calendar data(String pubDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Locale.ENGLISH lets the day and month names parse whatever the device language. Z
            // takes offsets such as +0200. The result is in the default time zone. An empty or
            // missing pubDate throws ParseException and so gives null.
            calendar.setTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
