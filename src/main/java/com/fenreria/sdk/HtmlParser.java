/*
 * Runs TagSoup over an HTML string and reports each start and end tag to the caller's handler,
 * along with the text collected so far. getAttribute reads attributes from those tag calls.
 */
package com.fenreria.sdk;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

/**
 * Walks an HTML page with TagSoup and hands every tag, img included, to a handler.
 */
public abstract class HtmlParser {
    public interface HtmlTagHandler {
        /**
         * Tag names are lower case; output holds the page's text so far.
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    public static void parse(String html, final HtmlTagHandler handler) {
        // This builder is shared by all three callbacks, so each handleTag call sees every
        // character read before that tag.
        final Editable output = new SpannableStringBuilder();
        Parser parser = new Parser();
        parser.setContentHandler(new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                handler.handleTag(true, localName.toLowerCase(), output, attributes);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // End tags carry no attributes; getAttribute returns null for this null.
                handler.handleTag(false, localName.toLowerCase(), output, null);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                output.append(new String(ch, start, length));
            }
        });
        // A parse failure is printed and swallowed, so the handler has seen only the tags read
        // before it.
        try {
            parser.parse(new InputSource(new StringReader(html)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAttribute(Attributes attributes, String name) {
        // The lookup uses the empty namespace URI, which is how plain HTML attributes are named.
        return attributes != null ? attributes.getValue("", name) : null;
    }
}
