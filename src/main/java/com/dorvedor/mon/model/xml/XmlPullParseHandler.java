package com.dorvedor.mon.model.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the mask model asset: a plist-like list of dict elements, each a run of
 * key/string element pairs that are handed to MaskModelEntry.setEntry.
 */
public class XmlPullParseHandler {

    /**
     * Returns one entry per dict, in file order. Malformed XML is reported as an IOException.
     */
    public List<MaskModelEntry> parse(InputStream inputStream) throws IOException {
        List<MaskModelEntry> entries = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            MaskModelEntry entry = null;
            String key = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("dict".equals(tag)) {
                        entry = new MaskModelEntry();
                    } else if ("key".equals(tag)) {
                        key = parser.nextText().trim();
                    } else if ("string".equals(tag)) {
                        String value = parser.nextText().trim();
                        if (entry != null && key != null) {
                            entry.setEntry(key, value);
                        }
                        key = null;
                    }
                } else if (eventType == XmlPullParser.END_TAG && "dict".equals(parser.getName()) && entry != null) {
                    entries.add(entry);
                    entry = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
        return entries;
    }
}
