package rss;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the RSS 2.0 feed at a URL on a thread of its own. getItems() stays empty until the whole
 * feed has been read, then holds each item in the feed's order. isFinished() tells when the reading
 * has ended, read or failed.
 */
public class RssParser {

    private volatile List<Item> items = new ArrayList<>();
    private volatile boolean finished;

    public static class Item {
        public String title = "";
        public String link = "";
        public String description = "";
    }

    public RssParser(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(in).getElementsByTagName("item");
                    in.close();
                    List<Item> read = new ArrayList<>();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);
                        Item item = new Item();
                        item.title = text(element, "title");
                        item.link = text(element, "link");
                        item.description = text(element, "description");
                        read.add(item);
                    }
                    items = read;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finished = true;
            }
        }).start();
    }

    // the text of the item's first child of that name, CDATA included and entities decoded
    private static String text(Element element, String name) {
        NodeList nodes = element.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    public boolean isFinished() {
        return finished;
    }

    public List<Item> getItems() {
        return items;
    }

    public Item getItem(int i) {
        return items.get(i);
    }
}
