/*
 * Holds a sorted map from string keys to string values or nested XmlDict objects and converts it
 * to and from a small XML form: a dict root with key elements, each followed by a value element or
 * by a properties element that wraps a nested body. toXml builds the text through serializeBody
 * and wrapDocument, and parseXml rebuilds the map from it with a stack of open properties blocks.
 * equals and hashCode compare the serialized XML, so dicts whose contents serialize the same way
 * are equal.
 */
package app.disk;

import app.files2.FileUtils;
import com.cyrezo.fora.kernel.FDLibrary;
import wiki.markup.XmlParsers;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlDict {

  /**
   * TreeMap keeps keys sorted, so serialization order, and with it equals and hashCode, does not
   * depend on insertion order.
   */
  private TreeMap<String, Object> map = new TreeMap<String, Object>();

  private static String closeTag(String s) {
    return "</" + s + ">";
  }

  /**
   * A null string yields an empty dict.
   */
  public static XmlDict fromString(String xml) {
    XmlDict dict = new XmlDict();
    if (xml != null) {
      try {
        dict.parseXml(xml);
      } catch (Exception ex) {
        FDLibrary.logThrowable(ex);
        dict = new XmlDict();
      }
    }
    return dict;
  }

  /**
   * A missing file yields an empty dict; a parse failure is logged inside parseXml and leaves the
   * new dict empty.
   */
  public static XmlDict fromFile(File file) {
    XmlDict dict = new XmlDict();
    if (file.isFile()) {
      try {
        dict.parseXml(FileUtils.readText(file));
      } catch (Exception ex) {
        FDLibrary.logThrowable(ex);
        dict = new XmlDict();
      }
    }
    return dict;
  }

  private static String openTag(String s) {
    return "<" + s + ">";
  }

  /**
   * Writes each entry at the given indent, and nested dicts recurse with four more spaces, so
   * toXml puts top-level keys at 4 spaces and a child's keys at 8. Keys and string values pass
   * through XmlParsers.escape.
   */
  public static String serializeBody(XmlDict dict, int indent) {
    StringBuilder sb = new StringBuilder();
    char[] spaces = new char[indent];
    Arrays.fill(spaces, ' ');
    String indentString = new String(spaces);
    for (String key : dict.map.keySet()) {
      sb.append(indentString);
      sb.append(openTag("key"));
        sb.append(XmlParsers.escape(key));
      sb.append(closeTag("key"));
      sb.append("\n");
      Object value = dict.map.get(key);
      if (value instanceof String) {
        sb.append(indentString);
          sb.append(openTag("value"));
            sb.append(XmlParsers.escape((String) value));
          sb.append(closeTag("value"));
        sb.append("\n");
      }
      if (value instanceof XmlDict) {
        sb.append(indentString);
          sb.append(openTag("properties"));
        sb.append("\n");
        sb.append(serializeBody((XmlDict) value, indent + 4));
        sb.append(indentString);
          sb.append(closeTag("properties"));
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  public static String wrapDocument(String body) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
    sb.append("<dict version=\"1.0\">").append("\n");
    sb.append(body);
    sb.append("</dict>");
    return sb.toString();
  }

  public static void save(File file, XmlDict dict) {
    // A null dict is saved as an empty document.
    if (dict == null) dict = new XmlDict();
    String xml = dict.toXml();
    FileUtils.writeText(xml, file);
  }

  /**
   * Returns null when the key is absent or holds a string.
   */
  public XmlDict getDict(String key) {
    Object value = map.get(key);
    if (value instanceof XmlDict) {
      return (XmlDict) value;
    } else {
      return null;
    }
  }

  public String[] getKeys() {
    return map.keySet().toArray(new String[0]);
  }

  public String getStringOrDefault(String key, String def) {
      return getString(key, def);
  }

  /**
   * Returns def when the key is absent or holds a nested dict.
   */
  public String getString(String key, String def) {
    Object value = map.get(key);
    if (value instanceof String) {
      return (String) value;
    } else {
      return def;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    XmlDict xmlDict = (XmlDict) o;
    return toXml().equals(xmlDict.toXml());
  }

  /**
   * Keeps two parallel stacks, keys and dicts, with the root at index 0. Key and value text
   * collects across TEXT events. A closing value stores its text under the latest key in the
   * innermost open dict. A closing properties pops that dict into its parent under the key read
   * just before it opened. Tag names match case-insensitively, and the dict root and other tags
   * are ignored.
   */
  public boolean parseXml(String xml) {
    XmlPullParser parser = XmlParsers.newParser();
    try {
      ArrayList<String> keys = new ArrayList<String>();
      ArrayList<XmlDict> values = new ArrayList<XmlDict>();
      keys.add("");
      values.add(new XmlDict());
      parser.setInput(new StringReader(xml));
      int eventType = parser.getEventType();
      String key = null;
      String value = null;
      boolean isKey = false;
      boolean isValue = false;
      while (true) {
        if (eventType == XmlPullParser.END_DOCUMENT) {
          break;
        }
        String name = parser.getName();
        if (eventType == XmlPullParser.START_TAG) {
          if ("key".equalsIgnoreCase(name)) {
            key = "";
            isKey = true;
          }
          if ("value".equalsIgnoreCase(name)) {
            value = "";
            isValue = true;
          }
          if ("properties".equalsIgnoreCase(name)) {
            keys.add(key);
            values.add(new XmlDict());
          }
        } else if (eventType == XmlPullParser.END_TAG) {
          if ("key".equalsIgnoreCase(name)) {
            isKey = false;
          }
          if ("value".equalsIgnoreCase(name)) {
            values.get(values.size() - 1).putStringValue(key, value);
            isValue = false;
          }
          if ("properties".equalsIgnoreCase(name)) {
            int index = keys.size() - 1;
            String k = keys.get(index);
            keys.remove(index);
            XmlDict d = values.get(index);
            values.remove(index);
            values.get(values.size() - 1).putDict(k, d);
          }
        } else if (eventType == XmlPullParser.TEXT) {
          String text = parser.getText();
          if (isKey) {
            key += text;
          }
          if (isValue) {
            value += text;
          }
        }
        eventType = parser.next();
      }
      // The map is replaced only after a full parse, so a failure returns false and leaves the
      // previous contents untouched.
      this.map = values.get(0).map;
      return true;
    } catch (Exception ex) {
      FDLibrary.logThrowable(ex);
      return false;
    }
  }

  @Override
  public int hashCode() {
    return toXml().hashCode();
  }

  /**
   * Removes a string or nested dict alike and returns it, or null if the key was absent.
   */
  public Object remove(String accountKey) {
    return map.remove(accountKey);
  }

  public void putDict(String key, XmlDict dict) {
    map.put(key, dict);
  }

  public void putString(String key, String value) {
    putStringValue(key, value);
  }

  public void putStringValue(String key, String value) {
    map.put(key, value);
  }

  public String toXml() {
    String body = serializeBody(this, 4);
    String xmlDoc = wrapDocument(body);
    return xmlDoc;
  }

  @Override
  public String toString() {
    return toXml();
  }

  /* the names other files call these by */
  public static XmlDict parse(String xml) { return fromString(xml); }
  public XmlDict getChild(String key) { return getDict(key); }
  public void setChild(String key, XmlDict dict) { putDict(key, dict); }
  public String getProperty(String key, String def) { return getString(key, def); }
  public String getValue(String key, String def) { return getString(key, def); }
  public void setProperty(String key, String value) { putStringValue(key, value); }
  public void setString(String key, String value) { putStringValue(key, value); }
  public String serialize() { return toXml(); }
}
